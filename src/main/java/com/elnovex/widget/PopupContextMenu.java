/*
 * Shows a context menu for an adapter item as a popup. The constructor asks the Activity or Dialog
 * container to fill mMenuBuilder through onCreateContextMenu, passing an AdapterContextMenuInfo
 * for the item. It then inflates a list over the menu's items. A tap is sent to the container's
 * onContextItemSelected, after which the popup is dismissed.
 */
package com.elnovex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnovex.R;

public class PopupContextMenu extends PopupMenu {
    private Object mContainer;
    
    public PopupContextMenu(Context context, Object container, View view, int position, long id) {
        super(context);
        
        // Only an Activity or a Dialog is accepted; any other container throws before any menu is
        // built.
        if(container instanceof Activity || container instanceof Dialog)
            mContainer = container;
        else 
            throw new IllegalArgumentException("PopupContextMenu: unknown container.");
        
        // The builder must be filled before the list is built, so the adapter already has the
        // items.
        initMenuBuilder(view, position, id);
        initContextMenu();
    }

    private void initMenuBuilder(View view, int position, long id) {
        AdapterView.AdapterContextMenuInfo mi = new AdapterView.AdapterContextMenuInfo(view, position, id);
        // Records the item's view, position and id on the builder before the container fills the
        // menu.
        mMenuBuilder.setCurrentMenuInfo(mi);
        
        if(mContainer instanceof  Activity) {
            ((Activity)mContainer).onCreateContextMenu(mMenuBuilder, view, mi);
        } else if(mContainer instanceof Dialog) {
            ((Dialog)mContainer).onCreateContextMenu(mMenuBuilder, view, mi);
        }
    }
    
    private void initContextMenu() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.ebenap_popup_context_menu, null, false);
        
        ListView listView = (ListView) contentView.findViewById(R.id.ebenap_context_menu_list);
        listView.setAdapter(new PopupMenu.MenuAdapter(mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped list position is used directly as the builder's item index.
                if(mContainer instanceof Activity) {
                    ((Activity)mContainer).onContextItemSelected(mMenuBuilder.getItem(position));
                } else if(mContainer instanceof Dialog) {
                    ((Dialog)mContainer).onContextItemSelected(mMenuBuilder.getItem(position));
                }
                
                // The popup is dismissed after every tap, whatever the container's handler
                // returned.
                PopupContextMenu.this.dismiss();
            }
        });
        
        // Installs the inflated list as the popup's content.
        setView(contentView);
    }
}
