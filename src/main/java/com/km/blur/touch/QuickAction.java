/*
 * Builds its popup from one LinearLayout: each addActionItem call appends a TextView with the icon
 * above the title, and show drops the popup below the anchor. An item's position is captured when
 * it is added, so positions follow the order of the calls, starting at 0. The listener is read at
 * click time, so it may be set after the items but before the first click.
 */
package com.km.blur.touch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup beside its anchor that lists action items with icon and title. A click on an item
 * closes it and calls the listener with that item's position and id.
 */
public class QuickAction {
	private Context context;
	private LinearLayout list;
	private PopupWindow popup;
	private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/** @param orientation 0 horizontal, 1 vertical, as in LinearLayout */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		list = new LinearLayout(context);
		list.setOrientation(orientation);
		// The last argument makes the popup focusable, so it takes key input such as back.
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
	}

	public void addActionItem(ActionItem item) {
		// The index this item gets in items, captured for its click handler.
		final int pos = items.size();
		items.add(item);
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setPadding(16, 16, 16, 16);
		// The icon sits above the text at its own size; a null icon leaves just the title.
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup closes on every pick, before the listener runs.
				popup.dismiss();
				listener.onItemClick(QuickAction.this, pos, getActionItem(pos).getActionId());
			}
		});
		list.addView(view);
	}

	public ActionItem getActionItem(int pos) {
		// Throws IndexOutOfBoundsException for a position that was never added.
		return items.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		// showAsDropDown places the popup below the anchor's bottom-left corner, or above the
		// anchor when there is no room below.
		popup.showAsDropDown(anchor);
	}
}
