// Stand-in for a media player's video renderer and its event dispatcher.
package video

import android.os.Handler
import android.view.Surface

interface FrameListener {
    fun onFirstFrameRendered()

    fun onFrameDropped()
}

fun interface RenderListener {
    fun onRenderedFirstFrame(surface: Surface?, renderTimeMs: Long)
}

class EventDispatcher(val handler: Handler?, val listener: RenderListener)

class FirstFrameTask(val dispatcher: EventDispatcher, val surface: Surface?, val renderTimeMs: Long) : Runnable {
    override fun run() {
        dispatcher.listener.onRenderedFirstFrame(surface, renderTimeMs)
    }
}

class VideoRenderer(val eventDispatcher: EventDispatcher) {
    var displaySurface: Surface? = null
    var renderedFirstFrame = false
    var droppedFrames = 0
        private set

    fun updateDroppedBufferCounters(droppedInput: Int, droppedDecoder: Int) {
        droppedFrames += droppedInput + droppedDecoder
    }
}
