// Stand-in for a menu library's hover listener.
package widget

import menu.MenuEntry
import menu.MenuGroup

interface HoverListener {
    fun onItemHoverEnter(f: MenuGroup, j: MenuEntry)

    fun onItemHoverExit(f: MenuGroup, j: MenuEntry)
}
