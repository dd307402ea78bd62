/*
 * Stand-in for the side menu library (not served): a frame that holds the activity's screen and,
 * over its left part, the menu view, which showMenu() shows and showContent() hides. A touch on the
 * content beside the open menu hides it.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Moves the activity's whole screen (action bar and content) under this frame. */
	public void attachToActivity(Activity activity) {
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		final View screen = decor.getChildAt(0);
		decor.removeView(screen);
		addView(screen, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		if (menu.getBackground() == null) {
			menu.setBackgroundColor(0xFF303030);
		}
		menu.setVisibility(View.GONE);
		menu.setClickable(true);
		// Fixed at 4/5 of screen width, so 576 px of 720; the library lets this be set.
		final int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (menu != null) {
			// Appears at once; the library slides it in.
			menu.setVisibility(View.VISIBLE);
			menu.bringToFront();
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Taps only: unlike the library, no swipe opens or closes the menu.
		if (isMenuShowing() && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > menu.getRight()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}
}
