// Stand-in for the androidx window insets controller and its versions.
package insets

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

class InsetsController

class InsetsControllerImpl20(val window: Window)

class InsetsControllerImpl26(val window: Window)

class InsetsControllerImpl30(val controller: WindowInsetsController?) {
    @JvmField var window: Window? = null
}

class InsetsControllerImpl35(val controller: WindowInsetsController?) {
    @JvmField var window: Window? = null
}

object InsetsCompat {
    /**
     * The controller returned here is empty and controls no insets, unlike the androidx one.
     */
    fun getInsetsController(view: View): InsetsController? = view.windowInsetsController?.let { InsetsController() }
}
