/*
 * Holds one popup menu entry: the id handed back when it is clicked, and the title and icon that
 * QuickAction shows.
 */
package com.km.blur.touch;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}
}
