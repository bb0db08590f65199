package com.solvimex.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: its action id, title and icon.
 */
public class ActionItem {
	/**
	 * Fixed at construction. After setTitle or setIcon, QuickAction.refresh must be called to
	 * redraw the item.
	 */
	private final int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/** A sticky item leaves the popup open when clicked. */
	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
