/*
 * A ViewPager whose touch input can be switched off. While the lock flag is set, it neither
 * intercepts nor handles touch events, so the user cannot swipe between pages. When the flag is
 * clear, both calls go straight to ViewPager.
 */
package com.rennobex.mc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class McViewPager extends ViewPager {
	
	public McViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public McViewPager(Context context) {
		super(context);
	}

	/**
	 * The flag starts false, so the pager swipes normally until it is locked.
	 */
	private boolean mLockUserInteractions;
	
	public void setLockUserInteractions(boolean isLockUserInteractions) {
		Log.i("Pager", String.valueOf(isLockUserInteractions));
		mLockUserInteractions = isLockUserInteractions;
	}
	
	public boolean isLockUserInteractions() {
		return mLockUserInteractions;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		if (!isLockUserInteractions()) {
			return super.onTouchEvent(ev);
		} else {
			// Returning false leaves the touch unconsumed, so the pager does not turn.
			return false;
		}
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isLockUserInteractions()) {
			return super.onInterceptTouchEvent(ev);
		} else {
			// Declining to intercept lets the child pages still receive their own touches while
			// paging is locked.
			return false;
		}
    }

}
