/*
 * Runs the app once under Robolectric with the nread.open system property. An existing file path
 * is shared as a content URI, and anything else is parsed as a URI. It then prints the shared-text
 * answer and every message sent to Dart.
 */
package com.zalsalor.nread

import android.content.Intent
import android.net.Uri

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The start: Robolectric hosts the app, and this plays the Dart side.
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        // Null when the property is unset, and File(null) then throws NullPointerException.
        val open = System.getProperty("nread.open")
        val uri = if (File(open).exists()) BookProvider.share(File(open)) else Uri.parse(open)
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        val messenger = EngineHolder.engine!!.dartExecutor.binaryMessenger
        // Asks through the channel name the activity exposes, as Dart would.
        println("getSharedText: " + messenger.call(activity.sharedDataChannelName, "getSharedText", null))
        messenger.sent.forEach { (channel, method, arguments) -> println("sent on $channel: $method($arguments)") }
    }
}
