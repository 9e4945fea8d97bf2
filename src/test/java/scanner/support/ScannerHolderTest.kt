/*
 * Tests ScannerHolder, whose constructors wrap different targets and whose methods act on them.
 * The cases cover dial-key checks, camera permission answers, ContentInfo building, task
 * completion, a flow builder, delayed submenu hover, video frame events and load results. Each
 * test builds its holder around stub objects and asserts what reached them.
 */
package scanner.support

import android.content.ClipData
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContentInfo
import android.view.Surface

import channel.MethodResult

import java.io.IOException
import java.time.Duration
import java.util.ConcurrentModificationException
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

import loader.LoadTask
import loader.TaskLoader

import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuGroup
import menu.ShownMenu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import source.LoadRequest

import state.SharedState

import tasks.ResultTask
import tasks.TaskSource

import video.EventDispatcher
import video.VideoRenderer

@RunWith(RobolectricTestRunner::class)
class ScannerHolderTest {
    @Test
    fun acceptsDialKeysOnly() {
        // Character codes are passed, not chars; digits, # and * pass, while letters and + do not.
        assertTrue("0123456789#*".all { ScannerHolder.isEmailOrPhoneInput(it.code) })
        assertFalse(ScannerHolder.isEmailOrPhoneInput('a'.code))
        assertFalse(ScannerHolder.isEmailOrPhoneInput('+'.code))
    }

    @Test
    fun answersCameraPermission() {
        val answers = mutableListOf<Any?>()
        // Records success values and error codes in the order they arrive.
        val result = object : MethodResult {
            override fun success(result: Any?) {
                answers.add(result)
            }

            override fun error(code: String, message: String?, details: Any?) {
                answers.add(code)
            }
        }
        // A fresh holder is made for each answer, and a null error code means the permission was
        // granted.
        listOf(null, "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED", "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING", "other")
            .forEach { ScannerHolder(result, 0).onPermissionResult(it) }
        // Granted answers true and denied answers success(false). Pending is passed on as an error
        // code, and any other code becomes the generic error.
        assertEquals(listOf(true, false, "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING", "MOBILE_SCANNER_GENERIC_ERROR"), answers)
    }

    @Test
    fun buildsContentInfo() {
        val clip = ClipData.newPlainText("label", "text")
        // Built from a ClipData and a source, the holder acts as the builder; build().source
        // exposes the result through clip, flags, source and wrapped.
        val builder = ScannerHolder(clip, ContentInfo.SOURCE_CLIPBOARD)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        builder.setLinkUri(Uri.parse("https://example.com"))
        builder.setExtras(Bundle().apply { putString("key", "value") })
        val info = builder.build().source
        assertSame(clip, info.clip())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags())
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source())
        assertEquals(Uri.parse("https://example.com"), info.wrapped().linkUri)
        assertEquals("value", info.wrapped().extras!!.getString("key"))
        // toString is expected in the compat format rather than the platform one.
        assertTrue(info.toString().startsWith("ContentInfoCompat{"))
    }

    @Test
    fun completesTasks() {
        // Success, failure and cancel are each expected to count down the latch of a kind-14
        // holder to zero.
        listOf<(ScannerHolder) -> Unit>({ it.onSuccess(null) }, { it.onFailure(Exception()) }, { it.onCanceled() }).forEach { call ->
            val holder = ScannerHolder(14)
            call(holder)
            assertEquals(0, (holder.target as CountDownLatch).count)
        }
        // A kind-12 holder is expected to wrap another holder whose target is a ResultTask, which
        // completeTask completes.
        val holder = ScannerHolder(12)
        holder.completeTask()
        assertTrue(((holder.target as ScannerHolder).target as ResultTask).isComplete)
        val source = TaskSource()
        // Kind 13 wraps a kind-0 holder of a TaskSource, and success is expected to reach the
        // source's task.
        ScannerHolder(ScannerHolder(source, 0), 13).onSuccess(null)
        assertTrue(source.task.isComplete)
    }

    @Test
    fun collectsWhatTheBlockEmits() = runBlocking {
        // runBlocking because toList suspends; the flow emits whatever the block emits, in order.
        assertEquals(listOf(1, 2), ScannerHolder { emit(1); emit(2) }.toList())
    }

    @Test
    fun opensTheHoveredSubmenuAfterADelay() {
        val popup = CascadingPopup()
        val menu = MenuGroup()
        val next = MenuGroup()
        val submenu = MenuGroup()
        // Two menus are already showing: menu is the one hovered later, and next is the one after
        // it.
        popup.showingMenus.addAll(listOf(ShownMenu(menu), ShownMenu(next)))
        val holder = ScannerHolder(popup, 0)
        val item = MenuEntry(submenu)
        val looper = shadowOf(Looper.getMainLooper())
        // Hovering inside a menu that is not showing is expected to change nothing, even after the
        // delay.
        holder.onItemHoverEnter(MenuGroup(), item)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(listOf(menu, next), popup.showingMenus.map { it.menu })
        holder.onItemHoverEnter(menu, item)
        // Leaving before 200 ms pass is expected to cancel the pending action, so the shown menus
        // stay as they were.
        holder.onItemHoverExit(menu, item)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(listOf(menu, next), popup.showingMenus.map { it.menu })
        holder.onItemHoverEnter(menu, item)
        // Staying for 200 ms runs the action: the menu after the hovered one is removed and the
        // item's submenu is shown.
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(listOf(menu, submenu), popup.showingMenus.map { it.menu })
    }

    @Test
    fun reportsVideoFrames() {
        val frames = mutableListOf<Surface?>()
        // The listener records every surface it is handed, and events go through the main looper.
        val renderer = VideoRenderer(EventDispatcher(Handler(Looper.getMainLooper())) { surface, _ -> frames.add(surface) })
        val holder = ScannerHolder(renderer, 0)
        // With no display surface set, reporting the first frame is expected to throw
        // NullPointerException.
        assertThrows(NullPointerException::class.java) { holder.onFirstFrameRendered() }
        renderer.displaySurface = Surface(SurfaceTexture(0))
        holder.onFirstFrameRendered()
        // The first-frame report is posted to the main looper, so it arrives only after idle().
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(renderer.displaySurface), frames)
        assertTrue(renderer.renderedFirstFrame)
        holder.onFrameDropped()
        // One dropped-frame call is expected to add exactly 1.
        assertEquals(1, renderer.droppedFrames)
    }

    @Test
    fun finishesOrFailsLoads() {
        val errors = mutableListOf<IOException?>()
        val request = LoadRequest { errors.add(it) }
        val holder = ScannerHolder(request, 0)
        // While SharedState.ready is false, completion is expected to pass an IOException wrapping
        // a ConcurrentModificationException to the listener and leave the request unfinished.
        SharedState.ready = false
        holder.onLoadCompleted(LoadTask(), 0, 0)
        assertTrue(errors.single()!!.cause is ConcurrentModificationException)
        assertFalse(request.finished)
        SharedState.ready = true
        holder.onLoadCompleted(LoadTask(), 0, 0)
        assertTrue(request.finished)
        val error = IOException()
        // An error is expected to answer NO_RETRY and hand the same exception object to the
        // listener.
        assertSame(TaskLoader.NO_RETRY, holder.onLoadError(LoadTask(), 0, 0, error, 0))
        assertSame(error, errors.last())
    }
}
