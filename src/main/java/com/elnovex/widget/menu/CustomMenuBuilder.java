/*
 * Implements the Menu interface over one sorted list of items. Each add overload ends in the
 * four-argument text add, which makes the item, stamps it with the current menu info and inserts
 * it by order. Removal and the group setters walk the same list by id or group id. Sub-menus
 * throw, intent options add nothing, and the shortcut and action calls report false.
 */
package com.elnovex.widget.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * In-memory menu that the popups fill and list: items are kept sorted by their order, and each
 * item added gets the menu info that is current at that time.
 */
public class CustomMenuBuilder implements Menu {
    private final Context mContext;
    private final ArrayList<CustomMenuItemImpl> mItems = new ArrayList<CustomMenuItemImpl>();
    /**
     * Null until setCurrentMenuInfo is called; items read it only when added, so a later change
     * leaves existing items as they were.
     */
    private ContextMenu.ContextMenuInfo mCurrentMenuInfo;

    public CustomMenuBuilder(Context context) {
        mContext = context;
    }

    /**
     * The menu info that items added from now on hand back through getMenuInfo().
     */
    public void setCurrentMenuInfo(ContextMenu.ContextMenuInfo menuInfo) {
        mCurrentMenuInfo = menuInfo;
    }

    public MenuItem add(CharSequence title) {
        // Menu.NONE is 0, so the item has group, id and order 0.
        return add(NONE, NONE, NONE, title);
    }

    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, titleRes);
    }

    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, mContext.getText(titleRes));
    }

    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        CustomMenuItemImpl item = new CustomMenuItemImpl(this, groupId, itemId, order, title);
        item.setMenuInfo(mCurrentMenuInfo);
        // Every new item starts visible and enabled.
        item.setVisible(true);
        item.setEnabled(true);
        int index = mItems.size();
        // Walks back past items with a greater order, so equal orders keep the order they were
        // added in; for orders 0, 2, 2, 5 an item of order 2 stops at index 3, giving 0, 2, 2, 2,
        // 5.
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        return item;
    }

    public SubMenu addSubMenu(CharSequence title) {
        // Every addSubMenu overload ends here and throws.
        throw new UnsupportedOperationException("sub-menus are not shown by the popups");
    }

    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(mContext.getText(titleRes));
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        // Group, id and order are dropped.
        return addSubMenu(title);
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(mContext.getText(titleRes));
    }

    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Adds no items and reports 0 added.
        return 0;
    }

    public void removeItem(int id) {
        // Stops after the first match from the end, so of duplicate ids only the last item is
        // removed.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getItemId() == id) {
                mItems.remove(i);
                return;
            }
        }
    }

    public void removeGroup(int groupId) {
        // Walking backwards keeps indices valid as items are removed.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) {
                mItems.remove(i);
            }
        }
    }

    public void clear() {
        mItems.clear();
    }

    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (CustomMenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    public void setGroupVisible(int group, boolean visible) {
        for (CustomMenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    public void setGroupEnabled(int group, boolean enabled) {
        for (CustomMenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * False for an empty menu.
     */
    public boolean hasVisibleItems() {
        for (CustomMenuItemImpl item : mItems) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public MenuItem findItem(int id) {
        for (CustomMenuItemImpl item : mItems) {
            // First match in list order; duplicates after it are never found.
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    public int size() {
        return mItems.size();
    }

    public MenuItem getItem(int index) {
        // Index is into the order-sorted list; an out-of-range index throws
        // IndexOutOfBoundsException.
        return mItems.get(index);
    }

    public void close() {
    }

    /**
     * The menu handles no keys or shortcuts, so these always report false.
     */
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    public void setQwertyMode(boolean isQwerty) {
    }
}
