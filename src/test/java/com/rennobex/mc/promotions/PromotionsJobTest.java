/*
 * Drives PromotionsActivity under Robolectric against the StubServer data, whose promotions list
 * has three entries. open() builds the activity and waits for its pager to hold three pages,
 * page() finds a page by where it sits on screen, and shown() tells whether an image view has a
 * loaded bitmap, so tests wait on shown() before reading images. One test rewrites the StubServer
 * data and another swaps the AsyncTask executor; both restore the defaults in finally blocks,
 * which later tests rely on.
 */
package com.rennobex.mc.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.rennobex.mc.Jobs;
import com.rennobex.mc.R;
import com.rennobex.mc.food_menu.MenuActivity;
import com.rennobex.mc.restaurant.FindRestMapActivity;
import com.rennobex.mc.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The promotions job against the stand-in server's three promotions.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	private static PromotionsActivity open() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so the pager
		// exists and can be found.
		PromotionsActivity a = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The adapter and three child views mean every promotion has a page attached, though its
		// image loads may still be running.
		Jobs.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 3);
		return a;
	}

	private static View page(PromotionsActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		for (int c = 0; c < pager.getChildCount(); c++) {
			View v = pager.getChildAt(c);
			// The pager's children need not be in page order, so a page is found by its left edge:
			// page i starts at i pager widths, e.g. page 2 of a 480 px pager at 960.
			if (v.getLeft() == i * pager.getWidth()) {
				return v;
			}
		}
		// Fails the test instead of returning null when no child sits at that offset.
		throw new AssertionError("no page " + i);
	}

	private static boolean shown(View page, int id) {
		View v = page.findViewById(id);
		// False while the view still has a background without a bitmap, so a wait on this ends
		// only once the downloaded image has been set.
		return v.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getBackground()).getBitmap() != null;
	}

	@Test
	public void pagesShowImagesAndNutritionOfPromotionsThatHaveIt() throws Exception {
		PromotionsActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// All three pages must show both the background and the button image before the nutrition
		// button is read.
		Jobs.waitFor(() -> {
			for (int i = 0; i < 3; i++) {
				if (!shown(page(a, i), R.id.promoBg) || !shown(page(a, i), R.id.buttonPromo)) {
					return false;
				}
			}
			return true;
		});
		View nutrition = a.findViewById(R.id.nutritionbtn);
		assertTrue(nutrition.isEnabled());

		// Moving to page 1 turns the nutrition button off, since the promotion on that page has no
		// nutrition; page 0 is the one that does.
		a.findViewById(R.id.btnNext).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(nutrition.isEnabled());

		a.findViewById(R.id.btnPrev).performClick();
		// Back on page 0 the enabled button opens PromoDetailsActivity, whose nutrition list and,
		// after tab3, allergens list both hold rows.
		nutrition.performClick();
		PromoDetailsActivity details = Jobs.next(a, PromoDetailsActivity.class);
		ListView list = (ListView) details.findViewById(R.id.nutrition_list_view);
		assertTrue(list.getAdapter().getCount() > 0);
		details.findViewById(R.id.tab3).performClick();
		list = (ListView) details.findViewById(R.id.allergens_list_view);
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void appLinksOpenTheNamedScreenAndWebAddressesAViewIntent() throws Exception {
		PromotionsActivity a = open();
		page(a, 0).findViewById(R.id.buttonPromo).performClick();
		// getNextStartedActivity takes the intent off the queue, so each later call reads only the
		// intent its own click started.
		Intent menu = shadowOf(a).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// Page 0's link names the menu screen and carries item "11" as TARGET_ITEM.
		assertEquals("11", menu.getStringExtra(PromoPageFragment.TARGET_ITEM));

		page(a, 1).findViewById(R.id.buttonPromo).performClick();
		assertEquals(FindRestMapActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		page(a, 2).findViewById(R.id.buttonPromo).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertNotNull(web);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/offers", web.getDataString());
	}

	@Test
	public void downloadedImagesHideTheWaitDialogAndAFailedOneStopsItsSpinner() throws Exception {
		PromotionsActivity a = open();
		Jobs.waitFor(() -> shown(page(a, 0), R.id.promoBg) && shown(page(a, 1), R.id.promoBg)
				&& shown(page(a, 2), R.id.promoBg));
		// Once every background is drawn the wait dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		JsonObject first = StubServer.data().getAsJsonArray("promotions").get(0).getAsJsonObject();
		// The first promotion now points at an image path and has no button image, so page 0 of a
		// freshly opened activity fails its load and its spinner must still leave the VISIBLE
		// state.
		first.addProperty("image_url", "/img/none");
		first.remove("button_image_url");
		try {
			View spinner = page(open(), 0).findViewById(R.id.mcProgressBar1);
			Jobs.waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void leavingTheScreenBeforeThePagesLookUpTheirImagesIsQuiet() throws Exception {
		List<Runnable> lookups = new ArrayList<Runnable>();
		// Lookups queued by AsyncTasks are only collected here, not run, until the activity has
		// been destroyed.
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		try {
			ActivityController<PromotionsActivity> c = Robolectric.buildActivity(PromotionsActivity.class).setup();
			ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
			Jobs.waitFor(() -> pager.getChildCount() == 3);
			c.get().finish();
			c.pause().stop().destroy();
			// Running them after destroy and idling the main looper lets their results reach the
			// dead activity; the test passes when nothing throws.
			for (Runnable r : lookups) {
				r.run();
			}
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}
}
