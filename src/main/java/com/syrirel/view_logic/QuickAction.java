package com.syrirel.view_logic;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrirel.live_dataActivities.R;

/**
 * Popup menu of action items shown at an anchor view (the slide handles). It opens above the anchor
 * when the anchor sits in the lower half of the screen, else below it, with the matching arrow.
 */
public class QuickAction {

	private final View anchor;
	private final Context context;
	private final PopupWindow window;
	private final List<ActionItem> actionList = new ArrayList<ActionItem>();
	private int animStyle;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		this.context = anchor.getContext();
		window = new PopupWindow(context);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		actionList.add(action);
	}

	/** Only the style 5 that the screens pass is used: the animation follows the side the popup opens on. */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.popup, null);
		ViewGroup tracks = (ViewGroup) root.findViewById(R.id.tracks);
		for (final ActionItem item : actionList) {
			View container = inflater.inflate(R.layout.action_item, tracks, false);
			((TextView) container.findViewById(R.id.title)).setText(item.getTitle());
			container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					if (item.getListener() != null)
						item.getListener().onClick(v);
				}
			});
			tracks.addView(container);
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		boolean onTop = location[1] > screenHeight / 2;
		root.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down).setVisibility(View.GONE);
		if (animStyle == 5)
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		window.setContentView(root);
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int y = onTop ? location[1] - root.getMeasuredHeight() : location[1] + anchor.getHeight();
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
