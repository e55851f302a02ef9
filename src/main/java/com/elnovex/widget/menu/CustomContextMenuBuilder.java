/*
 * Context menu builder that takes its item handling from CustomMenuBuilder but stores no header.
 * Each header setter returns this without keeping its argument, clearHeader does nothing, and both
 * header getters return null. Callers can still chain header calls as ContextMenu expects.
 */
package com.elnovex.widget.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;

public class CustomContextMenuBuilder extends CustomMenuBuilder implements ContextMenu {

    public CustomContextMenuBuilder(Context context) {
        super(context);
    }

    @Override
    public void clearHeader() {
    }

    @Override
    public ContextMenu setHeaderIcon(int iconRes) {
        return this;
    }

    @Override
    public ContextMenu setHeaderIcon(Drawable icon) {
        return this;
    }

    public Drawable getHeaderIcon() {
        return null;
    }

    @Override
    public ContextMenu setHeaderTitle(int titleRes) {
        return this;
    }

    @Override
    public ContextMenu setHeaderTitle(CharSequence title) {
        return this;
    }

    public CharSequence getHeaderTitle() {
        return null;
    }

    @Override
    public ContextMenu setHeaderView(View view) {
        return this;
    }

}
