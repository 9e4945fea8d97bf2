// Stand-in for a menu library's delayed hover action: closes the next menu, shows the item's submenu.
package actions

import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuGroup
import menu.ShownMenu

import scanner.support.ScannerHolder

class HoverAction(val holder: ScannerHolder, val next: ShownMenu?, val item: MenuEntry, val menu: MenuGroup, val kind: Int) : Runnable {
    override fun run() {
        val popup = holder.target as CascadingPopup
        if (next != null) {
            popup.showingMenus.remove(next)
        }
        item.subMenu?.let { popup.showingMenus.add(ShownMenu(it)) }
    }
}
