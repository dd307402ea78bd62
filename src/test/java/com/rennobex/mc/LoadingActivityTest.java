/*
 * Drives only LoadingActivity.onCreate (create() without start or resume) against the default
 * shared preferences. Tests write the preferences, create the activity and read back either the
 * filter flags or McApplication's login state.
 */
package com.rennobex.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LoadingActivity's own start rules, run through the real activity's onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Android's putString with null removes the key, so a null password or Facebook id is absent
	 * rather than stored empty; the progress bar check proves the layout was inflated.
	 */
	private boolean createWith(boolean flag, String pass, String fbuid) {
		prefs().edit().putBoolean(LoadingActivity.USER_IS_LOGGED, flag)
				.putString(LoadingActivity.USER_PASS, pass)
				.putString(LoadingActivity.USER_FBUID, fbuid).commit();
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).create().get();
		assertNotNull(a.findViewById(R.id.progressBar1ss));
		return McApplication.getIslogged();
	}

	@Test
	public void onCreateClearsEveryRestaurantFilter() {
		int n = RuntimeEnvironment.getApplication().getResources()
				.getStringArray(R.array.restaurant_filter_items).length;
		SharedPreferences.Editor e = prefs().edit();
		// Sets every filter flag so that any flag onCreate misses stays true.
		for (int i = 0; i < n; i++) {
			e.putBoolean("restaurant_filter" + i, true);
		}
		e.commit();
		Robolectric.buildActivity(LoadingActivity.class).create();
		// Checked after creation; the clearing loop uses n whatever its value.
		assertEquals(8, n);
		for (int i = 0; i < n; i++) {
			assertFalse(prefs().getBoolean("restaurant_filter" + i, true));
		}
	}

	@Test
	public void loginStateNeedsTheFlagAndAPasswordOrAFacebookId() {
		assertTrue(createWith(true, "secret", null));
		assertTrue(createWith(true, null, "fb1"));
		// The flag alone is not enough: without a password or a Facebook id the user counts as
		// logged out.
		assertFalse(createWith(true, null, null));
		assertFalse(createWith(false, "secret", "fb1"));
		// The default of true makes the check fail unless the stored flag is false.
		assertFalse(prefs().getBoolean(LoadingActivity.USER_IS_LOGGED, true));
	}
}
