/*
 * Feeds a view pager one page fragment per promotion, in array order, with blank titles.
 * FragmentStatePagerAdapter can destroy off-screen pages and rebuild them through getItem, so each
 * call makes a new fragment from the array element.
 */
package com.rennobex.mc.promotions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rennobex.mc.entities.Promotion;

public class PromoPageAdapter extends FragmentStatePagerAdapter {

	private Promotion[] promotions;

	public PromoPageAdapter(FragmentManager fm, Promotion[] items) {
		super(fm);
		// The given array is kept as it is, and its length sets the page count.
		promotions = items;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Fragment getItem(int position) {
		Promotion promotion = promotions[position];
		return PromoPageFragment.newInstance(promotion);

	}

	@Override
	public int getCount() {
		return promotions.length;
	}

}
