// Stand-in for the androidx window helper that keeps the navigation bar transparent.
package J0

import android.view.Window

object c_2 {
    fun r(window: Window) {
        window.isNavigationBarContrastEnforced = false
    }
}
