// Stand-in for a media player's shared state, read under its lock.
package state

object SharedState {
    val lock = Any()
    var ready = false
}
