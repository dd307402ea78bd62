/*
 * Feeds a view pager with PAGE_COUNT help pages. Each page is a fresh HelpPageFragment that learns
 * its position from the PAGE_NUM argument, and every page title is empty.
 */
package com.rennobex.mc.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class HelpPageAdapter extends FragmentStatePagerAdapter {

	static final int PAGE_COUNT = 3;

	public HelpPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return "";
	}


	@Override
	public Fragment getItem(int position) {
		HelpPageFragment fragment = getFragment(position);

		Bundle args = new Bundle();
		// The position travels in the arguments because the state pager may destroy a page and
		// later rebuild it, and the arguments are restored along with it.
		args.putInt(HelpPageFragment.PAGE_NUM, position);
		fragment.setArguments(args);
		return fragment;
	}

	private HelpPageFragment getFragment(int position) {
		return new HelpPageFragment();
	}


	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

}
