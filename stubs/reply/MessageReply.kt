// Stand-in for Flutter's platform message reply; nothing is called on it.
package reply

interface MessageReply
