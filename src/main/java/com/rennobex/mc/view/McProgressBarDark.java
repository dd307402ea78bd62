/*
 * A ProgressBar whose two constructors both swap in the app's progressbar2version drawable as its
 * indeterminate animation, a second style of spinner.
 */
package com.rennobex.mc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.rennobex.mc.R;

public class McProgressBarDark extends ProgressBar {
	
	public McProgressBarDark(Context context) {
		super(context);
		init();
	}

	public McProgressBarDark(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	void init() {
		super.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar2version));
	}
	
}
