/*
 * Pager screen built on MainActivity: content is set after super.onCreate, so
 * MainActivity.onPostCreate can wrap it in the side menu, and the circle indicator follows the
 * same pager.
 */
package com.rennobex.mc.help;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.view.McViewPager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The help pages: one HelpFragment per generic text, HelpFragment's first to last id, in a pager.
 */
public class HelpActivity extends MainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		McViewPager pager = (McViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return HelpFragment.newInstance(HelpFragment.FIRST_FRAGMENT_ID + position);
			}

			@Override
			public int getCount() {
				// The id range is inclusive: ids 3 to 5 would give 3 pages, with positions 0, 1
				// and 2 mapping to ids 3, 4 and 5.
				return HelpFragment.LAST_FRAGMENT_ID - HelpFragment.FIRST_FRAGMENT_ID + 1;
			}
		});
		((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}

	/**
	 * The font of the help pages.
	 */
	public Typeface getFont() {
		return McApplication.fontMedium;
	}
}
