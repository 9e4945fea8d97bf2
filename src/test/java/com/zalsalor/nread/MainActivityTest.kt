/*
 * Tests MainActivity under Robolectric while playing the Dart side through the stub messenger.
 * Handlers the activity registers are called with messenger.call, and whatever the activity sends
 * is read back from messenger.sent. Each test launches the activity with a VIEW intent, then
 * checks shared text, link hand-off, volume keys, call state or window setup.
 */
package com.zalsalor.nread

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.Display
import android.view.KeyEvent

import java.io.File

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A getter, read anew on each use, so it reaches whatever engine EngineHolder holds at that
     * moment; it throws before any launch.
     */
    private val messenger get() = EngineHolder.engine!!.dartExecutor.binaryMessenger

    /**
     * setup() runs the activity through create, start and resume; a null uri still gives a VIEW
     * intent, just with no data.
     */
    private fun launch(uri: Uri? = null) = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()

    private fun book(name: String, text: String) = BookProvider.share(folder.newFile(name).apply { writeText(text) })

    /**
     * Calls the activity's handler on app.channel.shared.data as Dart would, and gives null if
     * there is no handler or it answers nothing.
     */
    private fun sharedText() = messenger.call("app.channel.shared.data", "getSharedText", null)

    /**
     * Method and argument pairs sent on one channel, in the order they were sent.
     */
    private fun sent(channel: String) = messenger.sent.filter { it.first == channel }.map { it.second to it.third }

    @Test
    fun opensABookTextOrLinkAtLaunch() {
        val activity = launch(book("a.txt", "chapter one")).get()
        // A shared a.txt is expected to be copied into filesDir under its display name, with the
        // copy's path returned instead of its text.
        assertEquals(File(activity.filesDir, "a.txt").path, sharedText())
        assertEquals("chapter one", File(sharedText() as String).readText())
        // Unlike a.txt, this name is expected to give back the file's contents rather than a path.
        launch(book("note", "plain text"))
        assertEquals("plain text", sharedText())
        launch(Uri.parse("https://example.com/book"))
        assertEquals("https://example.com/book", sharedText())
    }

    @Test
    fun handsANewBookOrLinkToDart() {
        val controller = launch()
        // newIntent reaches the already running activity; each intent is expected on
        // app.channel.link as listen, with the file copied into filesDir first.
        controller.newIntent(Intent(Intent.ACTION_VIEW, book("b.epub", "epub")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/c")))
        val path = File(controller.get().filesDir, "b.epub").path
        assertEquals(listOf("listen" to path, "listen" to "https://example.com/c"), sent("app.channel.link"))
    }

    @Test
    fun passesVolumeKeysOnlyWhenEnabled() {
        val activity = launch().get()
        // Volume keys are expected to be left unhandled (false) until Dart enables them.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        messenger.call("app.channel.listening", "setVolumeKeysEnabled", true)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
        // One send per press, with true for up and false for down.
        assertEquals(listOf("volumeButtonPressed" to true, "volumeButtonPressed" to false), sent("app.channel.listening"))
    }

    @Test
    fun passesCallStateUntilDestroyed() {
        val controller = launch()
        val telephony = shadowOf(controller.get().getSystemService(TelephonyManager::class.java))
        // Setting the shadow's call state notifies the registered listeners, so the activity's
        // listener sends RINGING.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertEquals("onCallStateChanged" to TelephonyManager.CALL_STATE_RINGING, sent("phone_state_channel").last())
        controller.pause().stop().destroy()
        // Cleared so the next check sees only what is sent after destroy.
        messenger.sent.clear()
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertEquals(emptyList<Any>(), sent("phone_state_channel"))
        // Granting READ_PHONE_STATE with request code 123, even on the destroyed activity, is
        // expected to register a listener again.
        controller.get().onRequestPermissionsResult(123, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals("onCallStateChanged" to TelephonyManager.CALL_STATE_IDLE, sent("phone_state_channel").last())
    }

    @Test
    fun setsUpTheWindow() {
        // Three 1080x1920 modes at 60, 120 and 90 Hz; id 2 is expected to be picked, the one with
        // the highest refresh rate.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, Display.Mode(1, 1080, 1920, 60f), Display.Mode(2, 1080, 1920, 120f), Display.Mode(3, 1080, 1920, 90f))
        val activity = launch().get()
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertEquals(Color.TRANSPARENT, activity.window.navigationBarColor)
        assertFalse(activity.window.isNavigationBarContrastEnforced)
        assertEquals(2, activity.window.attributes.preferredDisplayModeId)
        // POST_NOTIFICATIONS is expected to be requested at launch with request code 0.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        assertEquals(0, request.requestCode)
    }
}
