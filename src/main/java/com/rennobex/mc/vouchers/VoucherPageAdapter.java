/*
 * Feeds a pager one VoucherPageFragment for each entry of the voucher array, building each page on
 * demand. Each page gets its index in the arguments and its voucher set directly on the fragment.
 * Page titles are empty.
 */
package com.rennobex.mc.vouchers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rennobex.mc.entities.Vouchers;

public class VoucherPageAdapter extends FragmentStatePagerAdapter {

	private Vouchers[] objects;
	
	public VoucherPageAdapter(FragmentManager fm, Vouchers[] items) {
        super(fm);
        objects = items;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

	@Override
	public Fragment getItem(int i) {
        VoucherPageFragment fragment = new VoucherPageFragment();
        Bundle args = new Bundle();
        args.putInt(VoucherPageFragment.PAGE_NUM, i);
        fragment.setArguments(args);
        // The voucher is not in the bundle, so a fragment the pager restores from saved state has
        // no item and shows only its bare layout.
        fragment.setItem(objects[i]);
        
        return fragment;
	}

	@Override
	public int getCount() {
		return objects.length;
	}

	public Vouchers getObjectItem(int position) {
		return objects[position];
	}
	
}
