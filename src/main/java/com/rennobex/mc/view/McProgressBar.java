/*
 * A ProgressBar whose two constructors both swap in the app's own progressbar drawable as the
 * indeterminate animation.
 */
package com.rennobex.mc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.rennobex.mc.R;

public class McProgressBar extends ProgressBar {
	
	public McProgressBar(Context context) {
		super(context);
		init();
	}

	public McProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	void init() {
		super.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
	}
}
