/*
 * Maps menu items and submenus that implement the key types to wrapper objects created on first
 * use, and caches one wrapper per key so repeated lookups return the same instance. Objects of any
 * other type pass through unchanged. Each cache is created lazily, and the clear and remove
 * methods drop entries so that later wrap calls build fresh wrappers.
 */
package view;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import android.util.ArrayMap;
import menu.MenuItemKey;
import menu.SubMenuKey;

public abstract class MenuWrapper {

    public final Context context;

    /**
     * Null until the first wrapMenuItem with a key; the remove methods treat null as nothing to
     * remove.
     */
    public ArrayMap<MenuItemKey, MenuItem> menuItemCache;
    public ArrayMap<SubMenuKey, SubMenu> subMenuCache;

    public MenuWrapper(final Context context) {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(final MenuItem base) {
        if (base instanceof MenuItemKey) {
            final MenuItemKey key = (MenuItemKey) base;

            if (menuItemCache == null) {
                menuItemCache = new ArrayMap<MenuItemKey, MenuItem>();
            }

            // A key seen before gets its cached wrapper back, until the cache is cleared or the
            // entry is removed.
            MenuItem wrapper = menuItemCache.get(key);

            if (wrapper == null) {
                wrapper = new MenuItemWrapper(context, key);
                menuItemCache.put(key, wrapper);
            }

            return wrapper;
        }

        return base;
    }

    public final SubMenu wrapSubMenu(final SubMenu base) {
        if (base instanceof SubMenuKey) {
            final SubMenuKey key = (SubMenuKey) base;

            if (subMenuCache == null) {
                subMenuCache = new ArrayMap<SubMenuKey, SubMenu>();
            }

            SubMenu wrapper = subMenuCache.get(key);

            if (wrapper == null) {
                wrapper = new SubMenuWrapper(context, key);
                subMenuCache.put(key, wrapper);
            }

            return wrapper;
        }

        return base;
    }

    public final void clearCaches() {
        if (menuItemCache != null) {
            menuItemCache.clear();
        }

        if (subMenuCache != null) {
            subMenuCache.clear();
        }
    }

    public final void removeItemsByGroup(final int groupId) {
        if (menuItemCache == null) {
            return;
        }

        // Stepping i back after removeAt keeps the index on the entry that shifted into slot i;
        // without that step, the entry after each removed one would be skipped.
        for (int i = 0; i < menuItemCache.size(); i++) {
            if(menuItemCache.valueAt(i).getGroupId() == groupId) {
                menuItemCache.removeAt(i);
                i--;
            }
        }
    }

    public final void removeItemById(final int id) {
        if (menuItemCache == null) {
            return;
        }

        // Stops at the first match, so only one cached item with this id is removed even if
        // several share it.
        for (int i = 0; i < menuItemCache.size(); i++) {
            if (menuItemCache.valueAt(i).getItemId() == id) {
                menuItemCache.removeAt(i);
                break;
            }
        }
    }
}
