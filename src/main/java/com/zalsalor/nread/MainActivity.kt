/*
 * Hosts the Flutter UI and connects it to Android through method channels. configureFlutterEngine
 * stores the engine in EngineHolder and opens three channels: one for volume-key control, one that
 * returns shared text on request, and one that pushes incoming links. onCreate makes the system
 * bars transparent, picks the fastest display mode, asks for notification permission, turns a
 * launch URI into intentContent and registers call-state listening. onNewIntent converts later
 * URIs the same way but pushes the result to Dart instead of storing it. Volume keys are captured
 * only after Dart turns that on, and onDestroy unregisters the call listener if it was ever
 * created.
 */
package com.zalsalor.nread

import phonestate.CallStateListener

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.core.app.ActivityCompat

import java.util.Locale

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import insets.InsetsCompat
import insets.InsetsController
import insets.InsetsControllerImpl20
import insets.InsetsControllerImpl26
import insets.InsetsControllerImpl30
import insets.InsetsControllerImpl35

class MainActivity : FlutterActivity() {
    /**
     * Created in configureFlutterEngine; onKeyDown sends volume presses on it, so it must not be
     * used before the engine is configured.
     */
    lateinit var listeningchannel: MethodChannel
    /**
     * Used only by onNewIntent to push a converted URI to Dart under the method name "listen".
     */
    lateinit var linkchannel: MethodChannel
    /**
     * Set from Dart through setVolumeKeysEnabled; while false, onKeyDown passes every key to the
     * default handling.
     */
    var volumeKeysEnabled = false
    lateinit var telephonyManager: TelephonyManager
    lateinit var phoneStateListener: CallStateListener

    val sharedDataChannelName = "app.channel.shared.data"
    /**
     * Filled in onCreate from the launch intent and read on demand by getSharedText; stays empty
     * when the activity starts without a data URI.
     */
    var intentContent: String = ""

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Saved so registerPhoneStateListener can reach the binary messenger; until this runs,
        // that method returns without doing anything.
        EngineHolder.engine = flutterEngine
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        listeningchannel = MethodChannel(messenger, "app.channel.listening")
        linkchannel = MethodChannel(messenger, "app.channel.link")
        // Only setVolumeKeysEnabled is handled; any other method name gets no result, and a
        // non-Boolean argument throws ClassCastException.
        listeningchannel.setMethodCallHandler { method, arguments, result ->
            if (method == "setVolumeKeysEnabled") {
                volumeKeysEnabled = arguments as Boolean
                result.success(null)
            }
        }
        // Reads intentContent when Dart calls, not when the handler is set, so a value assigned
        // later in onCreate is still returned.
        MethodChannel(messenger, sharedDataChannelName).setMethodCallHandler { method, _, result ->
            if (method == "getSharedText") {
                result.success(intentContent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On Android 10 and later, turning off enforced contrast stops the system from adding a
        // scrim behind the transparent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // Applied here and again after each focus gain in onWindowFocusChanged; it does nothing on
        // devices from other manufacturers.
        applySamsungNavigationBarFix()

        // 设置高刷新率
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 使用 Display Mode API
                val displayManager = getSystemService(android.content.Context.DISPLAY_SERVICE)
                    as? android.hardware.display.DisplayManager
                displayManager?.let { dm ->
                    val display = dm.getDisplay(android.view.Display.DEFAULT_DISPLAY)

                    display?.let { disp ->
                        val currentMode = disp.mode
                        val modes = disp.supportedModes

                        // Keeps the first mode with the strictly highest rate. For example, with a
                        // current mode of 60 Hz and supported modes of 60, 90 and 120 Hz, bestMode
                        // becomes the 120 Hz mode; a mode that only ties the best rate found so
                        // far never replaces it.
                        if (modes != null && modes.isNotEmpty()) {
                            // 找到最高刷新率模式
                            var bestMode = currentMode
                            var highestRefreshRate = currentMode.refreshRate

                            for (mode in modes) {
                                if (mode.refreshRate > highestRefreshRate) {
                                    highestRefreshRate = mode.refreshRate
                                    bestMode = mode
                                }
                            }

                            // When the current mode is already the fastest, the window attributes
                            // are left unchanged.
                            if (highestRefreshRate > currentMode.refreshRate) {
                                try {
                                    val params = window.attributes
                                    params.preferredDisplayModeId = bestMode.modeId
                                    window.attributes = params
                                    Log.d("MainActivity", "已启用高刷新率: ${highestRefreshRate} Hz")
                                } catch (e: Exception) {
                                    Log.e("MainActivity", "应用高刷新率模式失败: ${e.message}")
                                }
                            }
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 使用 preferredRefreshRate
                val params = window.attributes
                // Before Android 11 the code just asks for 90 Hz without checking the supported
                // modes; the system may still pick another rate.
                params.preferredRefreshRate = 90f
                window.attributes = params
                Log.d("MainActivity", "已尝试设置刷新率为90Hz")
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "高刷新率设置失败: ${e.message}")
        }

        // The request code is NOTIFICATION_PERMISSION_REQUEST_CODE (0), which
        // onRequestPermissionsResult does not act on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_PERMISSION_REQUEST_CODE)
        }

        val intent = intent
        val uri = intent.data

        if (uri != null) {
            // For a content URI named .txt or .epub (in any letter case), the file is copied into
            // app storage and its path is stored, or an empty string if the copy fails. Other
            // content URIs are read in full as text, and non-content URIs are stored as their
            // string form.
            intentContent = if (uri.scheme == "content") {
                val displayName = getDisplayName(uri)
                if (displayName != null && (displayName.endsWith(".txt", ignoreCase = true) || displayName.endsWith(".epub", ignoreCase = true))) {
                    val file = copyUriToFile(uri, displayName)
                    file?.absolutePath ?: ""
                } else {
                    contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
                }
            } else {
                uri.toString()
            }
        }
        // Returns early if EngineHolder has no engine yet, so it relies on super.onCreate having
        // already configured the engine.
        registerPhoneStateListener()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 123 leads to a new call-listener registration; results for any other
        // code are ignored here.
        if (requestCode == 123) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                registerPhoneStateListener()
            } else {
                Log.e("MainActivity", "电话状态权限被拒绝")
            }
        }
    }

    fun registerPhoneStateListener() {
        val engine = EngineHolder.engine
        // Without an engine there is no messenger for the channel, so listening is skipped
        // entirely.
        val binaryMessenger = engine?.dartExecutor?.binaryMessenger ?: return
        val phoneStateChannel = MethodChannel(binaryMessenger, "phone_state_channel")

        try {
            telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            // A new listener is created on every call and replaces the field; it sends call states
            // on phone_state_channel.
            phoneStateListener = CallStateListener(phoneStateChannel)

            // 先移除旧的监听器
            try {
                // This removal is wrapped in its own try block so that a failure is logged without
                // stopping the registration that follows.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            } catch (e: Exception) {
                Log.e("MainActivity", "移除旧监听器失败: ${e.message}")
            }

            // 设置新的监听器
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                Log.d("MainActivity", "电话状态监听器设置成功")
            } catch (e: SecurityException) {
                Log.e("MainActivity", "无法监听电话状态: ${e.message}")
            } catch (e: Exception) {
                Log.e("MainActivity", "设置电话状态监听器失败: ${e.message}")
            }
        } catch (e: SecurityException) {
            Log.e("MainActivity", "无法监听电话状态: ${e.message}")
        } catch (e: Exception) {
            Log.e("MainActivity", "设置电话状态监听器失败: ${e.message}")
        }
    }

    override fun onDestroy() {
        try {
            // 仅在已初始化时移除监听器，避免 lateinit 异常
            if (::telephonyManager.isInitialized && ::phoneStateListener.isInitialized) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
                Log.d("MainActivity", "电话状态监听器已移除")
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "移除电话状态监听器失败: ${e.message}")
        }
        super.onDestroy()
    }

    fun copyUriToFile(uri: Uri, fileName: String): java.io.File? {
        return try {
            val inputStream = contentResolver.openInputStream(uri) ?: return null
            // 只取文件名部分，防止路径穿越
            val file = java.io.File(filesDir, java.io.File(fileName).name)
            inputStream.use { input ->
                java.io.FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var read: Int
                    // read returns -1 at end of stream, which ends the loop; a read of 0 bytes
                    // just writes nothing and the loop continues.
                    while (input.read(buffer).also { read = it } >= 0) {
                        output.write(buffer, 0, read)
                    }
                }
            }
            file
        } catch (e: Exception) {
            Log.e("MainActivity", "复制文件失败: ${e.message}")
            null
        }
    }

    fun getDisplayName(uri: Uri): String? {
        // Returns null when the query returns no cursor, the cursor has no rows, or the
        // DISPLAY_NAME column is missing. The cursor is closed by use.
        return contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (idx != -1) cursor.getString(idx) else null
            } else {
                null
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the press so the system volume does not change. Volume up sends
        // true and volume down sends false; all other keys fall through.
        if (volumeKeysEnabled) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    listeningchannel.invokeMethod("volumeButtonPressed", true, null)
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    listeningchannel.invokeMethod("volumeButtonPressed", false, null)
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // Delayed by 300 ms after the window gains focus and run on the UI thread through the
            // decor view.
            window.decorView.postDelayed({
                applySamsungNavigationBarFix()
            }, 300)
        }
    }

    override fun onNewIntent(intent: Intent) {
        val uri: Uri? = intent.data

        if (uri != null) {
            if (uri.scheme == "content") {
                val displayName = getDisplayName(uri)
                if (displayName != null && (displayName.endsWith(".txt", ignoreCase = true) || displayName.endsWith(".epub", ignoreCase = true))) {
                    val file = copyUriToFile(uri, displayName)
                    linkchannel.invokeMethod("listen", file?.absolutePath ?: "", null)
                } else {
                    // This local val hides the intentContent field, so getSharedText keeps
                    // returning the value stored in onCreate.
                    val intentContent = contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
                    linkchannel.invokeMethod("listen", intentContent, null)
                }
            } else {
                linkchannel.invokeMethod("listen", uri.toString(), null)
            }
        }
        super.onNewIntent(intent)
    }

    /**
     * On a matching manufacturer, sets vendor-specific WindowManager.LayoutParams fields by
     * reflection and then calls setNavigationBarBackground(0, true) on an insets controller. Each
     * stage logs and swallows its own failures.
     */
    fun applySamsungNavigationBarFix() {
        // 仅针对三星品牌生效
        if ("samsung".lowercase(Locale.ROOT) == Build.MANUFACTURER.lowercase(Locale.ROOT)) {
            try {
                val lp = window.attributes
                val c: Class<*> = lp.javaClass
                // getDeclaredField throws NoSuchFieldException when these fields do not exist,
                // which skips the remaining fields and the reassignment of window.attributes.
                val f = c.getDeclaredField("semAddNavigationBar")
                f.isAccessible = true
                f.set(lp, false)

                val f2 = c.getDeclaredField("semSetNavigationBarBackgroundEffect")
                f2.isAccessible = true
                f2.set(lp, 0)

                val f3 = c.getDeclaredField("semNavigationBarBackgroundBlurRadius")
                f3.isAccessible = true
                f3.set(lp, 0)

                // Reassigning attributes is what makes the window apply the changed field values.
                window.attributes = lp
            } catch (e: Exception) {
                Log.e("SamsungFix", "Reflection failed: " + e.localizedMessage)
            }

            try {
                val decorView: View = window.decorView

                val controller: InsetsController?
                if (Build.VERSION.SDK_INT < 30) {
                    // 向上查找所属 Activity 的窗口
                    var context: Context? = decorView.context
                    var found: InsetsController? = null
                    // Walks the ContextWrapper chain until it reaches an Activity, and stops at
                    // the first one found.
                    while (context is ContextWrapper) {
                        if (context is Activity) {
                            val activityWindow = context.window
                            if (activityWindow != null) {
                                found = InsetsController()
                                val sdk = Build.VERSION.SDK_INT
                                if (sdk >= 35) {
                                    InsetsControllerImpl35(activityWindow.insetsController).window = activityWindow
                                } else if (sdk >= 30) {
                                    InsetsControllerImpl30(activityWindow.insetsController).window = activityWindow
                                } else if (sdk >= 26) {
                                    InsetsControllerImpl26(activityWindow)
                                } else {
                                    InsetsControllerImpl20(activityWindow)
                                }
                            }
                            break
                        }
                        context = context.baseContext
                    }
                    controller = found
                } else {
                    // From API 30 on, the controller comes from InsetsCompat for the decor view
                    // and may be null, in which case no call is made.
                    controller = InsetsCompat.getInsetsController(decorView)
                }

                if (controller != null) {
                    // The method is looked up through reflection with primitive int and boolean
                    // parameter types, so it must match that signature exactly or the lookup
                    // throws.
                    val method = InsetsController::class.java.getMethod("setNavigationBarBackground",
                        Int::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType)
                    method.invoke(controller, 0, true)
                }
            } catch (e: Exception) {
                Log.e("GestureBar", "Samsung handle reflection failed")
            }
        }
    }

    companion object {
        /**
         * Passed to requestPermissions in onCreate.
         */
        const val NOTIFICATION_PERMISSION_REQUEST_CODE = 0
    }
}
