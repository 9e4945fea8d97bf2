// Stand-in for the androidx window insets controller and its versions.
package n0

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

class r0_2

class n0_2(val window: Window)

class o0_2(val window: Window)

class p0_2(val controller: WindowInsetsController?) {
    @JvmField var b: Window? = null
}

class q0_2(val controller: WindowInsetsController?) {
    @JvmField var b: Window? = null
}

object J_2 {
    fun c(view: View): r0_2? = view.windowInsetsController?.let { r0_2() }
}
