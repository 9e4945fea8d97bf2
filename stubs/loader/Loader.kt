// Stand-in for a media player's loader and its callbacks.
package loader

import java.io.IOException

import retry.RetryAction

class LoadTask

interface LoadCallback {
    fun onLoadCompleted(task: LoadTask, l: Long, l2: Long)

    fun onLoadCanceled(task: LoadTask, l: Long, l2: Long, told: Boolean)

    fun onLoadError(task: LoadTask, l: Long, l2: Long, exception: IOException?, bytesTransferred: Int): RetryAction
}

object TaskLoader {
    val NO_RETRY = RetryAction(false)
}
