// Stand-in for a cascading menu library: the popup, its shown menus and their items.
package menu

import android.os.Handler
import android.os.Looper

class MenuGroup

class MenuEntry(val subMenu: MenuGroup? = null)

class ShownMenu(val menu: MenuGroup)

class CascadingPopup {
    val uiHandler = Handler(Looper.getMainLooper())
    val showingMenus = mutableListOf<ShownMenu>()
}
