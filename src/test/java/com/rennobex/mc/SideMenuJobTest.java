/*
 * Robolectric tests of the side menu shared by the screens, of the about and policy pages, of the
 * help pager and of ServiceInfoActivity. menuEntry opens the menu with the menu button, clicks an
 * entry of its list and returns the intent this click started. That list is taken as the menu's
 * last child. StubServer is started once for the class, and the text the pages show arrives
 * asynchronously, so checks wait with Jobs.waitFor.
 */
package com.rennobex.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.mc.account.AccountActivity;
import com.rennobex.mc.food_menu.MenuActivity;
import com.rennobex.mc.game.GameActivity;
import com.rennobex.mc.help.HelpActivity;
import com.rennobex.mc.promotions.PromotionsActivity;
import com.rennobex.mc.stub.StubServer;
import com.rennobex.mc.restaurant.FindRestMapActivity;
import com.rennobex.mc.vouchers.VouchersActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The side menu job, the about pages and the location-off prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	private static AboutActivity about(int type) throws Exception {
		// abouttype picks the page: 0 is about and 1 the policy.
		Intent i = new Intent().putExtra("abouttype", type);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
		TextView content = (TextView) a.findViewById(R.id.aboutContent);
		// The content is filled asynchronously, so about returns only once it is non-empty.
		Jobs.waitFor(() -> content.getText().length() > 0);
		return a;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the menu with its button, clicks entry p and gives the screen it started, or null.
	 */
	private static Intent menuEntry(MainActivity a, int p) {
		if (!a.menu.isMenuShowing()) {
			a.findViewById(R.id.menubtn).performClick();
		}
		assertTrue(a.menu.isMenuShowing());
		ListView list = (ListView) a.menu.getChildAt(a.menu.getChildCount() - 1);
		// Clicks position p with a null view and id p.
		list.performItemClick(null, p, p);
		// getNextStartedActivity consumes the intent, so each call sees only what this click
		// started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void theMenuOpensEveryOtherScreenAndOnlyClosesOnTheCurrentOne() throws Exception {
		McApplication.setIslogged(false, RuntimeEnvironment.getApplication());
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView list = (ListView) a.menu.getChildAt(a.menu.getChildCount() - 1);
		// Entry 5 is null because the test runs on the account screen itself, whose entry must
		// only close the menu; entries 7 and 8 both open AboutActivity.
		Class<?>[] screens = { PromotionsActivity.class, MenuActivity.class, FindRestMapActivity.class,
				VouchersActivity.class, GameActivity.class, null, HelpActivity.class,
				AboutActivity.class, AboutActivity.class };
		assertEquals(screens.length, list.getCount());
		for (int p = 0; p < screens.length; p++) {
			Intent i = menuEntry(a, p);
			if (screens[p] == null) {
				assertNull(i);
				assertFalse(a.menu.isMenuShowing());
			} else {
				assertEquals(screens[p].getName(), i.getComponent().getClassName());
				// Entries before 7 carry no abouttype (-1); 7 gives 0 and 8 gives 1.
				assertEquals(p < 7 ? -1 : p - 7, i.getIntExtra("abouttype", -1));
			}
		}
	}

	/** Help, the policy and the location prompt set no screen id: the screen before them must not count. */
	@Test
	public void fromHelpThePolicyAndTheLocationPromptThePreviousScreenOpens() throws Exception {
		// Set up first so that account is the last screen to have set a screen id.
		Robolectric.buildActivity(AccountActivity.class).setup();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Help sets no id, so entry 5 still opens account while help's own entry 6 starts nothing
		// and closes the menu.
		assertEquals(AccountActivity.class.getName(), menuEntry(help, 5).getComponent().getClassName());
		assertNull(menuEntry(help, 6));
		assertFalse(help.menu.isMenuShowing());

		about(0);
		AboutActivity policy = about(1);
		// From the policy, entry 7 opens the about page again; entry 8, the policy itself, starts
		// nothing.
		assertEquals(0, menuEntry(policy, 7).getIntExtra("abouttype", -1));
		assertNull(menuEntry(policy, 8));

		Robolectric.buildActivity(FindRestMapActivity.class).setup();
		ServiceInfoActivity prompt = Robolectric.buildActivity(ServiceInfoActivity.class).setup().get();
		// From the prompt, the map entry still opens the map screen set up just before it.
		assertEquals(FindRestMapActivity.class.getName(), menuEntry(prompt, 2).getComponent().getClassName());
	}

	@Test
	public void helpPagesShowTheFourTitlesAndTexts() throws Exception {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		CirclePageIndicator dots = (CirclePageIndicator) a.findViewById(R.id.indicator);
		assertEquals(0xFFBBBBBB, dots.getPageColor());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		String[] titles = { "WELCOME", "FOOD MENU", "RESTAURANTS", "VOUCHERS" };
		assertEquals(titles.length, pager.getAdapter().getCount());
		String[] texts = { "Swipe through these pages to learn what the app can do.",
				"Browse the menu and filter out the allergens you avoid.",
				"Find the nearest restaurant, its hours and its features.",
				"Log in and slide to claim a voucher at the counter." };
		for (int p = 0; p < titles.length; p++) {
			pager.setCurrentItem(p, false);
			// Copies the loop index into a variable the lambda can capture.
			int n = p;
			Jobs.waitFor(() -> shows(pager, titles[n], texts[n]));
		}
	}

	/**
	 * ViewPager keeps neighbouring pages as children too, so any child showing both texts counts.
	 */
	private static boolean shows(ViewPager pager, String title, String desc) {
		for (int c = 0; c < pager.getChildCount(); c++) {
			View page = pager.getChildAt(c);
			if (title.equals(((TextView) page.findViewById(R.id.helptitle)).getText().toString())
					&& desc.equals(((TextView) page.findViewById(R.id.helpdesc)).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aboutShowsItsTextAndThePolicyBothPartsInOrder() throws Exception {
		AboutActivity a = about(0);
		assertEquals("About", text(a, R.id.abtTitle));
		assertEquals("Find food, restaurants, vouchers and a daily gift in one app. Version 1.0.",
				text(a, R.id.aboutContent));

		AboutActivity p = about(1);
		// Both parts are in once a newline appears; only then is the full text compared.
		Jobs.waitFor(() -> text(p, R.id.aboutContent).contains("\n"));
		assertEquals(p.getString(R.string.privacy_and_cookie_policy), text(p, R.id.abtTitle));
		assertEquals("We keep your name and e-mail address only to run your account.\n"
				+ "We use cookies only to keep you logged in.", text(p, R.id.aboutContent));
	}

	@Test
	public void theSettingsButtonOpensTheLocationSettings() {
		ServiceInfoActivity a = Robolectric.buildActivity(ServiceInfoActivity.class).setup().get();
		a.findViewById(R.id.btnRunSettings).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// Launching the settings also finishes the prompt.
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aHelpPageWithAShortNameShowsItWholeInTheHelpTextSizes() throws Exception {
		// Edits StubServer's data, which the class shares; the finally block resets it for the
		// tests that follow.
		StubServer.data().getAsJsonArray("generics").get(2).getAsJsonObject().addProperty("name", "Welcome");
		try {
			HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
			ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
			Jobs.waitFor(() -> shows(pager, "WELCOME", "Swipe through these pages to learn what the app can do."));
			TextView title = (TextView) a.findViewById(R.id.helptitle);
			assertEquals("WELCOME", title.getText().toString());
			// The font sizes must match the dimensions at xhdpi to within half a pixel.
			assertEquals(a.getResources().getDimension(R.dimen.help_title_font), title.getTextSize(), 0.5f);
			assertEquals(a.getResources().getDimension(R.dimen.help_context_font),
					((TextView) a.findViewById(R.id.helpdesc)).getTextSize(), 0.5f);
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void swipingPastAHelpPageBeforeItsTextArrivesIsQuiet() throws Exception {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(2, false);
		// Runs the page transactions right away, so the jump to page 2 happens before any text
		// arrives; the test passes if nothing throws and page 2 later shows its texts.
		a.getSupportFragmentManager().executePendingTransactions();
		Jobs.waitFor(() -> shows(pager, "RESTAURANTS", "Find the nearest restaurant, its hours and its features."));
	}
}
