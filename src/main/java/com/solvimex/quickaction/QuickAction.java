/*
 * Builds a popup window of action rows and opens it next to an anchor view. Each addActionItem
 * inflates a row into the tracks container and appends to two parallel lists, items and itemViews,
 * which refresh and the click handlers index by position. show measures the content, picks a side
 * and an arrow, then opens the window. A row click reports its position and action id, and any
 * dismissal of the window is passed on to the registered OnDismissListener.
 */
package com.solvimex.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvimex.android.myappmarlybd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of action items anchored to a view: below it, with the arrow up, where there is
 * room, else above it with the arrow down. Only the vertical list exists.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final View root;
	private final ViewGroup tracks;
	/**
	 * Kept in step with itemViews: both grow only in addActionItem, in the same order, so one
	 * index names the same item in each.
	 */
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private final List<View> itemViews = new ArrayList<View>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickAction(Context context, int orientation) {
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.quickaction_popup_vertical, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(context);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem item) {
		// The position is taken before the add, so the first item gets 0. The handler looks the
		// item up again at click time, so a later setSticky counts.
		final int pos = items.size();
		items.add(item);
		View view = inflater.inflate(R.layout.quickaction_action_item_vertical, tracks, false);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, items.get(pos).getActionId());
				if (!items.get(pos).isSticky())
					window.dismiss();
			}
		});
		itemViews.add(view);
		tracks.addView(view);
		// Fills the new row's icon and title; this works only because the view was added to
		// itemViews at this position just before.
		refresh(pos);
	}

	public ActionItem getActionItem(int index) {
		return items.get(index);
	}

	/** Redraws the item at index after its icon or title changed. */
	public void refresh(int index) {
		ActionItem item = items.get(index);
		View view = itemViews.get(index);
		((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
		((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int screenHeight = anchor.getRootView().getHeight();
		// The popup goes below when it fits under the anchor or when the anchor starts in the
		// upper half of the root view. For example, with height 800, an anchor from 650 to 700 and
		// a popup of 200, the 100 px below is too little and 650 is not under 400, so the popup
		// goes above at y 450.
		boolean below = screenHeight - anchorRect.bottom >= root.getMeasuredHeight() || anchorRect.top < screenHeight / 2;
		root.findViewById(R.id.arrow_up).setVisibility(below ? View.VISIBLE : View.INVISIBLE);
		root.findViewById(R.id.arrow_down).setVisibility(below ? View.INVISIBLE : View.VISIBLE);
		window.setAnimationStyle(below ? R.style.Animations_PopDownMenu_Center : R.style.Animations_PopUpMenu_Center);
		int y = below ? anchorRect.bottom : anchorRect.top - root.getMeasuredHeight();
		// x is the anchor's left edge, and y is clamped to 0, so a popup taller than the space
		// above is shown from the top of the screen.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left, Math.max(0, y));
	}

	/**
	 * The PopupWindow calls this on every dismissal, including the one after a non-sticky row
	 * click.
	 */
	public void onDismiss() {
		if (dismissListener != null)
			dismissListener.onDismiss();
	}
}
