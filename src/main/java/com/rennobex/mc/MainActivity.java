/*
 * Every screen extends this activity. Its onCreate fits the custom action bar and, except on the
 * loading screen, builds the side menu list; onPostCreate then attaches that menu around whatever
 * content the subclass set in between. A tap on a list row goes to openScreen, which maps the row
 * position to SCREENS and either starts that screen or just slides the menu shut. Subclasses must
 * call super.onCreate before setContentView, so the menu exists when onPostCreate runs.
 */
package com.rennobex.mc;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rennobex.mc.account.AccountActivity;
import com.rennobex.mc.food_menu.MenuActivity;
import com.rennobex.mc.game.GameActivity;
import com.rennobex.mc.help.HelpActivity;
import com.rennobex.mc.promotions.PromotionsActivity;
import com.rennobex.mc.restaurant.FindRestMapActivity;
import com.rennobex.mc.vouchers.VouchersActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Base of the screens: installs the action bar layout (menu, back and option buttons) and the side
 * menu that the menu button opens.
 */
public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Screens of the side menu, in the order of R.array.side_menu_items.
	 */
	private static final Class<?>[] SCREENS = { PromotionsActivity.class, MenuActivity.class,
			FindRestMapActivity.class, VouchersActivity.class, GameActivity.class,
			AccountActivity.class, HelpActivity.class, AboutActivity.class, AboutActivity.class };

	/**
	 * The last two entries open AboutActivity with "abouttype" 0 and 1.
	 */
	private static final int ABOUT_POSITION = 7;

	/**
	 * Stays null when isLoadingActivity is true, which is why onPostCreate checks it.
	 */
	protected SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(R.layout.actionbar);
		// The bar is set up before this check, so the loading screen still gets the custom bar,
		// only without the side menu and the menu button handler.
		if (isLoadingActivity()) {
			return;
		}
		menu = new SlidingMenu(this);
		ListView list = (ListView) getLayoutInflater().inflate(R.layout.side_menu, null);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.side_menu_item, getResources()
				.getStringArray(R.array.side_menu_items)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openScreen(position);
			}
		});
		menu.setMenu(list);
		// This runs before the subclass sets its content, so menubtn is found in the action bar
		// layout set above.
		findViewById(R.id.menubtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// After the subclass has set its content, the screen is moved under the menu.
		if (menu != null) {
			menu.attachToActivity(this);
		}
	}

	/**
	 * Opens the chosen screen; the screen showing now only closes the menu.
	 */
	private void openScreen(int position) {
		// Example: row 8 on an AboutActivity opened with abouttype 1 only closes the menu, while
		// with abouttype 0 a new AboutActivity with abouttype 1 is started; for rows below
		// ABOUT_POSITION a matching class is enough.
		if (SCREENS[position] == getClass() && (position < ABOUT_POSITION
				|| getIntent().getIntExtra("abouttype", 0) == position - ABOUT_POSITION)) {
			menu.showContent();
			return;
		}
		Intent intent = new Intent(this, SCREENS[position]);
		if (position >= ABOUT_POSITION) {
			intent.putExtra("abouttype", position - ABOUT_POSITION);
		}
		// The menu stays open here: back from the new screen returns to it (GameActivity finishes on back then).
		startActivity(intent);
	}

	/**
	 * The splash screen returns true: it has no side menu.
	 */
	protected boolean isLoadingActivity() {
		return false;
	}

	/**
	 * Sets the typeface on every TextView (buttons and edit texts too) of the tree.
	 */
	protected void setFont(ViewGroup group, Typeface font) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(font);
			} else if (v instanceof ViewGroup) {
				setFont((ViewGroup) v, font);
			}
		}
	}
}
