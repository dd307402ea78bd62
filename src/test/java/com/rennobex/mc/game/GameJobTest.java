/*
 * Plays GameActivity's gift game against StubServer, with user "1" logged in before each test.
 * Progress is stored in the "curr_step" preference: 1 after the claim (SecondFragment), 2 after
 * scratching (WonFragment), 3 when keeping (VoucherFragment), and 0 after a redeem or a decline.
 * Meanwhile the first gift instance's server state goes from claimed to redeemed or returned. The
 * scratch card's surface callbacks are called by hand with a given size, and the card is destroyed
 * once a test is done with it. Other cases cover the daily limit, an empty stock, resuming a
 * stored step, a map info window, and replies that arrive after their screen is gone.
 */
package com.rennobex.mc.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.rennobex.mc.Jobs;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.stub.StubServer;
import com.rennobex.mc.vouchers.VouchersActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The gift game against the stand-in server: claim, scratch, keep and redeem or decline, the
 * daily limit and the stored step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	@Before
	public void phone() {
		StubServer.reset();
		Context app = RuntimeEnvironment.getApplication();
		User u = new User();
		u.setId("1");
		u.setEmail("user@example.com");
		u.setPass("secret12");
		McApplication.setUser(u, app);
		McApplication.setIslogged(true, app);
		// The static mask path is cleared, so start() waits for this test's own load and not for a
		// value left over from an earlier test.
		McApplication.pathImageMASK_NEW = null;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Fragment now(GameActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.gameFragment);
	}

	private static Fragment shown(GameActivity a, Class<? extends Fragment> c) throws Exception {
		// Unlike AccountJobTest's check, this only needs the fragment in R.id.gameFragment to have
		// the right type, not to be resumed.
		Jobs.waitFor(() -> c.isInstance(now(a)));
		return now(a);
	}

	private static boolean hasPicture(View v, int id) {
		Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
		// A null or non-bitmap drawable counts as no picture, because instanceof is false for
		// null.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	/** Waits until the page shows its picture. */
	private static Fragment pictured(Fragment f) throws Exception {
		Jobs.waitFor(() -> hasPicture(f.getView(), R.id.imageBg));
		return f;
	}

	private static void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and the event time are both now, with metaState 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static JsonObject instance() {
		return StubServer.data().getAsJsonArray("gift_instances").get(0).getAsJsonObject();
	}

	/** The first page with its background and the scratch card's mask loaded. */
	private static GameActivity start() throws Exception {
		return start(Robolectric.buildActivity(GameActivity.class).setup());
	}

	private static GameActivity start(ActivityController<GameActivity> c) throws Exception {
		GameActivity a = c.get();
		pictured(shown(a, FirstFragment.class));
		// start returns only once both the first page's background and the mask path have loaded,
		// because the scratch card needs the mask.
		Jobs.waitFor(() -> McApplication.pathImageMASK_NEW != null);
		return a;
	}

	/** The scratch card now shown, with its surface made as the phone makes it. */
	private static SurfaceView card(GameActivity a) {
		return card(a, 320, 400);
	}

	private static SurfaceView card(GameActivity a, int width, int height) {
		SurfaceView card = (SurfaceView) now(a).getView().findViewById(R.id.iceSurfaceView1);
		// The callbacks run in a real surface's order: created first, then changed with its size,
		// here 320x400 unless another size is given.
		card.surfaceCreated(card.getHolder());
		card.surfaceChanged(card.getHolder(), 0, width, height);
		return card;
	}

	/** Claims today's gift and scratches the card, up to the won page. */
	private static Fragment claimAndScratch(GameActivity a) throws Exception {
		click(now(a), R.id.buttonLogin);
		Fragment play = pictured(shown(a, SecondFragment.class));
		assertEquals(1, prefs().getInt("curr_step", 0));
		click(play, R.id.buttonLogin);
		SurfaceView card = card(a);
		// A single drag from (40,40) to (200,200) on the 320x400 card is enough to reach the won
		// page.
		touch(card, MotionEvent.ACTION_DOWN, 40, 40);
		touch(card, MotionEvent.ACTION_MOVE, 200, 200);
		touch(card, MotionEvent.ACTION_UP, 200, 200);
		Fragment won = pictured(shown(a, WonFragment.class));
		// The surface is destroyed once the won page shows, so the card stops its work before the
		// test goes on.
		card.surfaceDestroyed(card.getHolder());
		assertEquals(2, prefs().getInt("curr_step", 0));
		// instance() reads the first entry of gift_instances, which this claim created.
		assertEquals("claimed", instance().get("state").getAsString());
		return won;
	}

	@Test
	public void claimScratchKeepAndRedeem() throws Exception {
		GameActivity a = start();
		click(claimAndScratch(a), R.id.buttonYes);
		assertEquals(3, prefs().getInt("curr_step", 0));
		View slider = pictured(shown(a, VoucherFragment.class)).getView().findViewById(R.id.slider);
		// The slider is dragged from x=5 to x=2000, far past its width, which raises a
		// confirmation dialog whose positive button redeems the gift.
		touch(slider, MotionEvent.ACTION_DOWN, 5, 5);
		touch(slider, MotionEvent.ACTION_MOVE, 2000, 5);
		touch(slider, MotionEvent.ACTION_UP, 2000, 5);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fragment thanks = pictured(shown(a, ThanksFragment.class));
		assertEquals("redeemed", instance().get("state").getAsString());
		// With a default of -1, this passes only if 0 was actually written.
		assertEquals(0, prefs().getInt("curr_step", -1));
		click(thanks, R.id.buttonVouchers);
		assertEquals(VouchersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the vouchers screen also finishes the game.
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpShowsItsPagesThenDeclineReturnsTheGift() throws Exception {
		GameActivity a = start();
		claimAndScratch(a);
		a.findViewById(R.id.optionbtn).performClick();
		Fragment help = shown(a, HelpFragment.class);
		ViewPager pager = (ViewPager) help.getView().findViewById(R.id.pager);
		Button next = (Button) help.getView().findViewById(R.id.buttonNext);
		// For pages 0 to 2, the loop waits until the pager is on that page and the child fragment
		// whose PAGE_NUM matches shows its image, then presses next.
		for (int i = 0; i < 3; i++) {
			final int page = i;
			Jobs.waitFor(() -> pager.getCurrentItem() == page && help.getChildFragmentManager().getFragments().stream()
					.anyMatch(f -> f != null && f.getView() != null && f.getArguments().getInt(HelpPageFragment.PAGE_NUM) == page
							&& hasPicture(f.getView(), R.id.image)));
			next.performClick();
		}
		// After the third page the button reads button_play, and pressing it returns to
		// WonFragment.
		assertEquals(a.getString(R.string.button_play), next.getText());
		click(shown(a, WonFragment.class), R.id.buttonNo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shown(a, ThanksFragment.class);
		assertEquals("returned", instance().get("state").getAsString());
		assertEquals(100, StubServer.data().getAsJsonObject("gift").get("available").getAsInt());
		assertEquals(0, prefs().getInt("curr_step", -1));
	}

	@Test
	public void aSecondClaimWithinADayGoesStraightToThanks() throws Exception {
		// The last gift was 2 hours ago, within a day, so the claim goes straight to thanks and no
		// gift instance is created.
		prefs().edit().putLong("last_gift_date", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
		GameActivity a = start();
		click(now(a), R.id.buttonLogin);
		shown(a, ThanksFragment.class);
		assertEquals(0, StubServer.data().getAsJsonArray("gift_instances").size());
	}

	@Test
	public void theStoredStepResumesAfterARestart() throws Exception {
		ActivityController<GameActivity> before = Robolectric.buildActivity(GameActivity.class).setup();
		// This waits only for the first fragment and the mask, not for the background picture.
		Jobs.waitFor(() -> now(before.get()) instanceof FirstFragment && McApplication.pathImageMASK_NEW != null);
		click(now(before.get()), R.id.buttonLogin);
		shown(before.get(), SecondFragment.class);
		// The first activity is destroyed at step 1. The new one reads the stored step, so its
		// claim button opens ScrapeFragment directly, with the gift instance id and scratch image
		// path restored.
		before.pause().stop().destroy();

		GameActivity a = start();
		click(now(a), R.id.buttonLogin);
		assertTrue(now(a) instanceof ScrapeFragment);
		SurfaceView card = card(a);
		assertEquals(instance().get("id").getAsInt(), a.getGift_instance_id());
		assertEquals("assets/img/gift/scratch.png", a.getScraping_img_url());
		// The progress bar going away marks the end of the card's loading, and only after that is
		// the surface destroyed.
		Jobs.waitFor(() -> now(a).getView().findViewById(R.id.progressBarItem1).getVisibility() == View.GONE);
		card.surfaceDestroyed(card.getHolder());
	}

	@Test
	public void noGiftLeftGoesToThanks() throws Exception {
		// With available set to 0, the claim goes to thanks without creating an instance.
		StubServer.data().getAsJsonObject("gift").addProperty("available", 0);
		GameActivity a = start();
		click(now(a), R.id.buttonLogin);
		shown(a, ThanksFragment.class);
		assertEquals(0, StubServer.data().getAsJsonArray("gift_instances").size());
	}

	@Test
	public void anInfoWindowClickOpensTheScratchCardOfItsSmoothie() throws Exception {
		GameActivity a = start();
		// The gift claim is sent after the smoothie list, so that list has loaded.
		click(now(a), R.id.buttonLogin);
		shown(a, SecondFragment.class);
		// The info window click gets a marker whose snippet is "0", and ScrapeFragment must
		// follow.
		a.onInfoWindowClick(new SupportMapFragment().getMap().addMarker(new MarkerOptions().snippet("0")));
		shown(a, ScrapeFragment.class);
		SurfaceView card = card(a);
		Jobs.waitFor(() -> now(a).getView().findViewById(R.id.progressBarItem1).getVisibility() == View.GONE);
		card.surfaceDestroyed(card.getHolder());
	}

	/** The stand-in's mask is 64x64: a surface half its size takes it at the sample factor 2. */
	@Test
	public void aMaskAtAnExactSampleFactorStaysOnTheCardWithThePicture() throws Exception {
		GameActivity a = start();
		click(now(a), R.id.buttonLogin);
		click(pictured(shown(a, SecondFragment.class)), R.id.buttonLogin);
		// A 64x64 mask on a 32x32 surface gives 64/32 = 2, so the private foregroundBitmap must be
		// 32x32, and pictureBitmap must still arrive.
		SurfaceView card = card(a, 32, 32);
		Bitmap mask = ReflectionHelpers.getField(card, "foregroundBitmap");
		assertEquals(32, mask.getWidth());
		assertEquals(32, mask.getHeight());
		Jobs.waitFor(() -> ReflectionHelpers.getField(card, "pictureBitmap") != null);
		card.surfaceDestroyed(card.getHolder());
	}

	@Test
	public void repliesAfterLeavingAScreenAreDropped() throws Exception {
		// The first screen is left before its mask's address arrives.
		Robolectric.buildActivity(GameActivity.class).create().start().resume().pause().stop().destroy();
		GameActivity a = start();
		// The pager drops the first help page before its image's address arrives.
		a.findViewById(R.id.optionbtn).performClick();
		Fragment help = shown(a, HelpFragment.class);
		// Idling runs the pending main-thread tasks, so the first help page sends its image
		// request before the jump.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) help.getView().findViewById(R.id.pager)).setCurrentItem(2, false);
		Jobs.waitFor(() -> help.getChildFragmentManager().getFragments().stream()
				.anyMatch(f -> f != null && f.getView() != null && hasPicture(f.getView(), R.id.image)));
	}

	/**
	 * Scratches, then leaves the screen (the phone's home button) before the picture and the timer
	 * come, and comes back.
	 */
	@Test
	public void leavingTheCardBeforeItsPictureAndTimerKeepsTheGiftToPlay() throws Exception {
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity a = start(c);
		click(now(a), R.id.buttonLogin);
		click(pictured(shown(a, SecondFragment.class)), R.id.buttonLogin);
		SurfaceView card = card(a);
		View progress = now(a).getView().findViewById(R.id.progressBarItem1);
		touch(card, MotionEvent.ACTION_DOWN, 40, 40);
		// Pausing right after the touch down and then destroying the surface is how the home
		// button behaves.
		c.pause();
		card.surfaceDestroyed(card.getHolder());
		Jobs.waitFor(() -> progress.getVisibility() == View.GONE);
		// Sleeping for 5.5 seconds of real time and then idling the main looper gives any work
		// timed during the pause a chance to run before the resume.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		c.resume();
		// After coming back, the game shows FirstFragment with the step still at 1, so the gift
		// can still be played.
		assertTrue(now(a) instanceof FirstFragment);
		assertEquals(1, prefs().getInt("curr_step", 0));
	}

	@Test
	public void aDeclineAnsweredAfterLeavingStillResetsTheStep() throws Exception {
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		click(claimAndScratch(start(c)), R.id.buttonNo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Pausing right after confirming the decline checks that the late answer still resets the
		// step to 0 and leaves the instance returned.
		c.pause();
		Jobs.waitFor(() -> prefs().getInt("curr_step", -1) == 0);
		assertEquals("returned", instance().get("state").getAsString());
	}

	@Test
	public void aRedeemAnsweredAfterLeavingStillResetsTheStep() throws Exception {
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity a = start(c);
		click(claimAndScratch(a), R.id.buttonYes);
		View slider = pictured(shown(a, VoucherFragment.class)).getView().findViewById(R.id.slider);
		touch(slider, MotionEvent.ACTION_DOWN, 5, 5);
		touch(slider, MotionEvent.ACTION_MOVE, 2000, 5);
		touch(slider, MotionEvent.ACTION_UP, 2000, 5);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Likewise, pausing right after confirming the redeem must still end with step 0 and the
		// instance redeemed.
		c.pause();
		Jobs.waitFor(() -> prefs().getInt("curr_step", -1) == 0);
		assertEquals("redeemed", instance().get("state").getAsString());
	}
}
