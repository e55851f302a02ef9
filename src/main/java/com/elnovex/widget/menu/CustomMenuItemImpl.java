/*
 * MenuItem that keeps its ids, title, icon, shortcuts, flags, intent, submenu, click listener and
 * context-menu info in fields and returns them as stored. The MenuItem setters return this so
 * calls can be chained. The resource-id setters for title and icon store nothing. The action-view
 * and action-provider methods keep no state and return this, null or false.
 */
package com.elnovex.widget.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class CustomMenuItemImpl implements MenuItem {
	/**
	 * Group, id and order come from the constructor and can be changed later through plain setters
	 * that MenuItem itself doesn't declare.
	 */
	private int groupId;
	private int itemId;
	private int order;
	
	private CharSequence title;
	private CharSequence titleCondensed;
	private Drawable icon;
	private Intent intent;
	private SubMenu subMenu;
	private char alphabeticShortcut;
	private char numericShortcut;
	private boolean checkable;
	private boolean checked;
	/**
	 * enabled and visible start false because the constructor never sets them, so a new item
	 * reports disabled and hidden until setEnabled(true) and setVisible(true) are called.
	 */
	private boolean enabled;
	private boolean visible;
	private OnMenuItemClickListener listener;
	/**
	 * Set only through setMenuInfo, so it is null until then.
	 */
	private ContextMenu.ContextMenuInfo menuInfo;
	
	
	/**
	 * The menu argument is not stored. Only group, id, order and title are kept.
	 */
	public CustomMenuItemImpl(CustomMenuBuilder menu, 
							  int group,
							  int id,
							  int categoryOrder,
							  CharSequence title) {
		
		this.groupId = group;
		this.itemId = id;
		this.order = categoryOrder;
		
		this.title = title;
		
	}
	
	
	@Override
	public Intent getIntent() {
		return intent;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}
	
	public ContextMenu.ContextMenuInfo getMenuInfo(){
		return menuInfo;
	}
	
	public void setMenuInfo(ContextMenu.ContextMenuInfo menuInfo){
		this.menuInfo = menuInfo;
	}
	
	

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	@Override
	public MenuItem setTitle(int title) {
		return this;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return titleCondensed;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence titleCondensed) {
		this.titleCondensed = titleCondensed;
		return this;
	}

	public int getGroupId() {
		return groupId;
	}
	
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getItemId() {
		return itemId;
	}
	
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}
	@Override
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}
	@Override
	public MenuItem setIcon(int iconRes) {
		return this;
	}
	@Override
	public char getAlphabeticShortcut() {
		return alphabeticShortcut;
	}
	
	
	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		alphabeticShortcut = alphaChar;
		return this;
	}
	
	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		numericShortcut = numericChar;
		return this;
	}
	
	@Override
	public MenuItem setShortcut(char alphaChar, char numericChar) {
		alphabeticShortcut = alphaChar;
		numericShortcut = numericChar;
		return this;
	}
	
	@Override
	public char getNumericShortcut() {
		return numericShortcut;
	}

	@Override
	public SubMenu getSubMenu() {
		return subMenu;
	}
	
	/**
	 * Not part of MenuItem. hasSubMenu becomes true once a non-null submenu is set here.
	 */
	public void setSubMenu(SubMenu subMenu) {
		this.subMenu = subMenu;
	}
	
	@Override
	public boolean hasSubMenu() {
		return subMenu != null;
	}

	@Override
	public boolean isCheckable() {
		return checkable;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Exposes the stored listener, since MenuItem itself declares no getter for it.
	 */
	public OnMenuItemClickListener getOnMenuItemClickListener() {
		return listener;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	@Override
	public MenuItem setChecked(boolean flag) {
		this.checked = flag;
		return this;
	}

	@Override
	public MenuItem setEnabled(boolean flag) {
		this.enabled = flag;
		return this;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public MenuItem setVisible(boolean flag) {
		this.visible = flag;
		return this;
	}


	

	/**
	 * The popups show no action bar, so an item has no action view or provider to show.
	 */
	@Override
	public void setShowAsAction(int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return this;
	}

	@Override
	public View getActionView() {
		// No action view is ever stored, so this is null even after setActionView.
		return null;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public boolean expandActionView() {
		// Returns false because there is no action view to expand.
		return false;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		// The listener is dropped, since no action view ever expands.
		return this;
	}
}
