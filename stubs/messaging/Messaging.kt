// Stand-in for Flutter's platform message handler and string codec.
package messaging

import java.nio.ByteBuffer

import reply.MessageReply

interface MessageHandler {
    fun onMessage(buffer: ByteBuffer?, reply: MessageReply)
}

object MessageCodec {
    fun decode(buffer: ByteBuffer?): String? = buffer?.let { Charsets.UTF_8.decode(it).toString() }
}
