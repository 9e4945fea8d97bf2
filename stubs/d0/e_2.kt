// Stand-in for the androidx permission helpers.
package d0

import android.app.Activity
import android.content.Context

object e_2 {
    fun a(context: Context, permission: String): Int = context.checkSelfPermission(permission)

    fun i(activity: Activity, permissions: Array<String>, requestCode: Int) {
        activity.requestPermissions(permissions, requestCode)
    }
}
