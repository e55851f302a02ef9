/*
 * Fills a popup list with the options menu of an Activity or Dialog and sends taps back to that
 * container's onOptionsItemSelected before dismissing. The superclass constructor runs first and
 * builds its own list. Then the container is checked, the builder is filled through
 * onCreateOptionsMenu, and a new list that uses the same builder is set as the view.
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

public class PopupOptionsMenu extends PopupMenu {
    private Object mContainer;

    public PopupOptionsMenu(Context context, Object container) {
        super(context);
        if (container instanceof Activity || container instanceof Dialog) {
            mContainer = container;
        } else {
            // Any other container type is rejected here, after the superclass constructor has
            // already run.
            throw new IllegalArgumentException("PopupOptionsMenu: unknown container.");
        }
        initMenuBuilder();
        initOptionsMenu();
    }

    private void initMenuBuilder() {
        if (mContainer instanceof Activity) {
            ((Activity) mContainer).onCreateOptionsMenu(mMenuBuilder);
        } else if (mContainer instanceof Dialog) {
            ((Dialog) mContainer).onCreateOptionsMenu(mMenuBuilder);
        }
    }

    /**
     * This content does not consult the listener set through setOnMenuItemSelectedListener; a
     * selection goes only to the container.
     */
    private void initOptionsMenu() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.ebenap_popup_context_menu, null, false);
        ListView listView = (ListView) contentView.findViewById(R.id.ebenap_context_menu_list);
        listView.setAdapter(new MenuAdapter(mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mContainer instanceof Activity) {
                    ((Activity) mContainer).onOptionsItemSelected(mMenuBuilder.getItem(position));
                } else if (mContainer instanceof Dialog) {
                    ((Dialog) mContainer).onOptionsItemSelected(mMenuBuilder.getItem(position));
                }

                dismiss();
            }
        });
        setView(contentView);
    }
}
