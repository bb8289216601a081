/*
 * Stand-in for the SimpleSideDrawer library (not served by any registry): the behind layout joins
 * the activity's window over its content, hidden until toggleLeftDrawer shows it.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {

	private final Activity activity;
	private View behind;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
	}

	public void setLeftBehindContentView(int layout) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		behind = activity.getLayoutInflater().inflate(layout, content, false);
		behind.setVisibility(View.GONE);
		content.addView(behind);
	}

	public void toggleLeftDrawer() {
		behind.setVisibility(behind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
