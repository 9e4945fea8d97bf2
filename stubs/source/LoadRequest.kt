// Stand-in for a media player's load request: its error listener, and finish().
package source

import java.io.IOException

fun interface ErrorListener {
    fun onError(exception: IOException?)
}

class LoadRequest(val listener: ErrorListener) {
    var finished = false
        private set

    fun finish() {
        finished = true
    }
}
