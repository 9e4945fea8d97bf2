// Stand-in for the Flutter activity and its engine: the Flutter engine cannot run here.
package m4

import android.app.Activity
import android.os.Bundle

import o4.b_2

class DartExecutor {
    val c0 = b_2()
}

class FlutterEngine {
    val c = DartExecutor()
}

open class d_2 : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(FlutterEngine())
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }
}
