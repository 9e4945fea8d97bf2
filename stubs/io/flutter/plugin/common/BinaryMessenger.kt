// Stand-in for the Flutter engine's binary messenger. The Dart side is not here: the
// messenger keeps every call the app sends, and lets a caller play Dart through call().
package io.flutter.plugin.common

import channel.MethodResult

class BinaryMessenger {
    val sent = mutableListOf<Triple<String, String, Any?>>()
    val handlers = mutableMapOf<String, (String, Any?, MethodResult) -> Unit>()

    fun send(channel: String, method: String, arguments: Any?) {
        sent.add(Triple(channel, method, arguments))
    }

    fun call(channel: String, method: String, arguments: Any?): Any? {
        var answer: Any? = null
        handlers[channel]?.invoke(method, arguments, object : MethodResult {
            override fun success(result: Any?) {
                answer = result
            }

            override fun error(code: String, message: String?, details: Any?) {
                // Throws here, unlike Flutter, which replies to Dart with an error.
                throw IllegalStateException("$code: $message")
            }
        })
        return answer
    }
}
