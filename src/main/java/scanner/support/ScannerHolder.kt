/*
 * Adapts one untyped target object to many callback, builder and flow interfaces, so a single
 * class can stand in for several small listeners. The constructor chosen decides what target holds
 * (a latch, a task, a content-info builder or value, a suspend block), and kind records that role.
 * Each override casts target to the type its role needs, so calling a method meant for another
 * role fails with ClassCastException. Only onSuccess and toString branch on kind; the others rely
 * on the caller having built the holder with the matching target.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package scanner.support

import actions.HoverAction

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.ContentInfo

import callbacks.EventCallback

import channel.MethodResult

import content.ContentInfoBuilder
import content.ContentInfoSource
import content.ContentInfoWrapper

import holders.Container

import io.flutter.view.u_2

import java.io.IOException
import java.nio.ByteBuffer
import java.util.ConcurrentModificationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector

import loader.LoadCallback
import loader.LoadTask
import loader.TaskLoader

import media.MediaCallback

import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuGroup
import menu.ShownMenu

import messaging.MessageCodec
import messaging.MessageHandler

import platform.ContentInfoHelper

import plugin.PluginState

import reply.MessageReply

import retry.RetryAction

import source.LoadRequest

import state.SharedState

import tasks.CancelListener
import tasks.FailureListener
import tasks.ResultTask
import tasks.SuccessListener
import tasks.TaskSource

import util.Checks

import video.FirstFrameTask
import video.FrameListener
import video.VideoRenderer

import widget.HoverListener

/**
 * target is mutable and untyped, while kind is fixed at construction and chooses the branch in
 * onSuccess and toString.
 */
class ScannerHolder(@JvmField var target: Any?, @JvmField val kind: Int) : MediaCallback, LoadCallback, FrameListener, u_2,
    Flow<Any?>, SuccessListener<Any?>, FailureListener, CancelListener, ContentInfoBuilder, ContentInfoSource, EventCallback,
    HoverListener, MessageHandler {
    companion object {
        // Digits 0-9, '#' or '*'
        @JvmStatic
        fun isEmailOrPhoneInput(userInput: Int): Boolean {
            // Compares raw character codes, so 0x35 ('5') and 0x2A ('*') return true while 0x2B
            // ('+') returns false.
            return userInput in 0x30..0x39 || userInput == 0x23 || userInput == 0x2A
        }
    }

    /**
     * The flag argument is ignored and target stays null, so only methods that never read target
     * can be used on this holder.
     */
    constructor(kind: Int, flag: Boolean) : this(null, kind)

    /**
     * Maps kind to a fresh target, for example 4 gives a list, 14 a one-count latch and 15 a
     * ResultTask. Kind 12 builds a nested holder of kind 15, so its ResultTask sits two levels
     * down, which is the path completeTask follows. Any unlisted kind gets a Container(4).
     */
    constructor(kind: Int) : this(
        when (kind) {
            4 -> {
                CopyOnWriteArrayList<Any>()
            }
            12 -> {
                ScannerHolder(15)
            }
            14 -> {
                CountDownLatch(1)
            }
            15  -> {
                ResultTask()
            }
            else -> {
                Container(4)
            }
        },
        kind
    )

    /**
     * Kind 10 marks a holder whose target is the suspend block that collect runs.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(block, 10)

    /**
     * Kind 24 wraps a finished ContentInfo, which toString then labels.
     */
    constructor(info: ContentInfo) : this(info, 24)

    /**
     * Kind 23 wraps a builder created from the clip, used by setFlags, setExtras, setLinkUri and
     * build.
     */
    constructor(data: ClipData, source: Int) : this(ContentInfoHelper.newBuilder(data, source), 23)

    /**
     * A null result means permission was granted and answers true. The denied code answers false,
     * the pending code answers an error, and any other string falls through to the generic error.
     */
    fun onPermissionResult(result: String?) {
        val r = target as MethodResult
        if (result == null) {
            r.success(true)
            return
        }
        when (result) {
            "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED" -> {
                r.success(false)
                return
            }
            "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING" -> {
                r.error("MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING",
                    "Another request is ongoing and multiple requests cannot be handled at once.", null)
                return
            }
        }
        r.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)
    }

    override fun clip(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun onLoadCanceled(task: LoadTask, l: Long, l2: Long, told: Boolean) {
    }

    /**
     * Returns a new kind 24 holder around the built ContentInfo, so the builder holder itself
     * stays kind 23.
     */
    override fun build(): ContentInfoWrapper {
        val info = this.target as ContentInfo.Builder
        val newInfo = info.build()

        return ContentInfoWrapper(ScannerHolder(newInfo))
    }

    fun completeTask() {
        val task = (target as ScannerHolder).target as ResultTask
        task.setResult(null)
    }

    override fun flags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onMessage(buffer: ByteBuffer?, reply: MessageReply) {
        MessageCodec.decode(buffer)

        target as PluginState
    }

    override fun setFlags(flags: Int) {
        val builder = target as ContentInfo.Builder
        ContentInfoHelper.setFlags(builder, flags)
    }

    /**
     * Clears every pending callback on the handler, then finds the hovered menu among the menus
     * currently shown. If the menu is not shown, nothing is scheduled. Otherwise the next shown
     * menu, or null when the hovered one is last, is passed to the action. For example, hovering
     * the menu at index 0 of two shown menus passes the one at index 1.
     */
    override fun onItemHoverEnter(menu: MenuGroup, item: MenuEntry) {
        val handler = target as CascadingPopup
        handler.uiHandler.removeCallbacksAndMessages(null)
        val features = handler.showingMenus
        var index = -1
        for (i in 0 until features.size) {
            val c = features[i] as ShownMenu
            if (menu === c.menu) {
                index = i
                break
            }
        }

        if (index == -1) return

        val c = if (index + 1 < features.size) features[index + 1] as ShownMenu else null
        val m = HoverAction(this, c, item, menu, 5)
        val updateDelay = 200L

        // Posting with menu as the token lets onItemHoverExit cancel just this delayed action by
        // that token.
        handler.uiHandler.postAtTime(m, menu, SystemClock.uptimeMillis() + updateDelay)
    }

    override fun onItemHoverExit(menu: MenuGroup, item: MenuEntry) {
        val handler = target as CascadingPopup
        handler.uiHandler.removeCallbacksAndMessages(menu)
    }

    /**
     * With a count of one, as kind 14 creates, the first of success, failure or cancel releases
     * the waiters, and later countDown calls have no effect.
     */
    override fun onFailure(exception: java.lang.Exception) {
        val latch = target as CountDownLatch
        latch.countDown()
    }

    override fun setExtras(extras: Bundle?) {
        val builder = target as ContentInfo.Builder

        ContentInfoHelper.setExtras(builder, extras)
    }

    /**
     * The surface is checked before any event is posted. The first-frame event is sent only when
     * the dispatcher has a handler, yet renderedFirstFrame is set in either case.
     */
    override fun onFirstFrameRendered() {
        val codec = target as VideoRenderer
        Checks.checkNotNull(codec.displaySurface)
        val surface = codec.displaySurface
        val eventDispatcher = codec.eventDispatcher
        val handler = eventDispatcher.handler
        if (handler != null) {
            val nowMs = SystemClock.elapsedRealtime()
            handler.post(FirstFrameTask(eventDispatcher, surface, nowMs))
        }
        codec.renderedFirstFrame = true
    }

    override fun onFrameDropped() {
        (target as VideoRenderer).updateDroppedBufferCounters(0, 1)
    }

    override fun onCanceled() {
        val latch = (target as CountDownLatch)
        latch.countDown()
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val r = target as suspend FlowCollector<Any?>.() -> Unit
        // SafeCollector binds emissions to the calling coroutine's context, and the finally block
        // releases it even when the block throws or is cancelled.
        val c = SafeCollector(collector, coroutineContext)
        try {
            r.invoke(c)
        } finally {
            c.releaseIntercepted()
        }
    }

    override fun onSuccess(o: Any?) {
        when (kind) {
            13 -> {
                // Kind 13 expects target to be another holder whose own target is a TaskSource,
                // and completes that source's task.
                val source = (this.target as ScannerHolder).target as TaskSource

                source.task.complete()
            }


            else -> {
                val latch = (this.target as CountDownLatch)
                latch.countDown()
            }
        }
    }

    override fun wrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun onLoadCompleted(task: LoadTask, l: Long, l2: Long) {
        val call = target as LoadRequest
        // The ready flag is read under SharedState.lock. When it is false, the request fails with
        // an IOException wrapping ConcurrentModificationException instead of finishing.
        val ready = synchronized(SharedState.lock) {
            SharedState.ready
        }
        if (!ready) {
            call.listener.onError(IOException(ConcurrentModificationException()))
            return
        }
        call.finish()
    }

    override fun onLoadError(task: LoadTask, l: Long, l2: Long, exception: IOException?, bytesTransferred: Int): RetryAction {
        val call = target as LoadRequest
        call.listener.onError(exception)
        // After the error is passed to the listener, NO_RETRY tells the loader not to retry.
        return TaskLoader.NO_RETRY
    }

    override fun source(): Int {
        return (target as ContentInfo).source
    }

    override fun setLinkUri(linkUri: Uri?) {
        val builder = target as ContentInfo.Builder
        ContentInfoHelper.setLinkUri(builder, linkUri)
    }

    override fun toString(): String {
        val r = when (kind) {
            // Only kind 24 prints its wrapped ContentInfo; every other kind uses the default
            // Object text.
            24 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
        return r
    }
}
