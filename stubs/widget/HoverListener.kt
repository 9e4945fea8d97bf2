// Stand-in for a menu library's hover listener.
package widget

import menu.MenuEntry
import menu.MenuGroup

interface HoverListener {
    fun onItemHoverEnter(menu: MenuGroup, item: MenuEntry)

    fun onItemHoverExit(menu: MenuGroup, item: MenuEntry)
}
