// Stand-in for a media player's argument checks.
package util

object Checks {
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}
