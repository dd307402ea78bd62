/*
 * Walks AccountActivity's screens: register validation, login, forgot password, name, email and
 * password changes, the privacy policy, persistence across a restart, and logout. The static field
 * a holds the activity under test, and every helper reads the fragment currently in
 * R.id.fragmentContainer, so each helper acts on whatever screen is shown at that moment.
 * FacebookLoginTest reuses these helpers by assigning a. Before each test the server is reset and
 * the local user is cleared and marked logged out. The main test's steps run in one fixed order
 * because each one depends on the state the previous one left behind.
 */
package com.rennobex.mc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.rennobex.mc.Jobs;
import com.rennobex.mc.LoadingActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.UserInfo;
import com.rennobex.mc.entities.Vouchers;
import com.rennobex.mc.stub.StubServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account job against the stand-in server: register, log in, forgot password, change details,
 * privacy policy, log out, and the login state across restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	/**
	 * This field must be set before any helper runs, because every helper dereferences it.
	 */
	static AccountActivity a;

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	@Before
	public void loggedOut() {
		// StubServer is reset first, then the in-memory user and the stored login flag are
		// cleared, so every test starts on the login screen.
		StubServer.reset();
		McApplication.loadUser(null);
		McApplication.setIslogged(false, RuntimeEnvironment.getApplication());
	}

	static Fragment shown() {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	static void waitShown(Class<?> c) throws Exception {
		// The check needs both the type and isResumed, because a fragment can already be in the
		// container while its transaction is still moving it through its lifecycle, and its view
		// may not be ready yet.
		Jobs.waitFor(() -> c.isInstance(shown()) && shown().isResumed());
	}

	static String text(int id) {
		// This reads from the fragment shown right now, so callers first use waitShown to make
		// sure it is the expected screen.
		return ((TextView) shown().getView().findViewById(id)).getText().toString();
	}

	static void type(int id, String s) {
		((TextView) shown().getView().findViewById(id)).setText(s);
	}

	static void click(int id) {
		shown().getView().findViewById(id).performClick();
	}

	/** Waits for the alert bar to show the message, then lets it time out. */
	static void alert(int msg) throws Exception {
		Jobs.waitFor(() -> {
			// The alert bar lives on the activity rather than on the fragment, and it may not
			// exist until the first alert appears, hence the null check.
			TextView t = (TextView) a.findViewById(R.id.regmessage);
			return t != null && t.getText().toString().equals(a.getString(msg));
		});
		// Advancing the main looper by 10 seconds lets the bar time out. Without this, a second
		// alert with the same text, such as the two err_pass alerts in a row, would match the
		// stale message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private static void register(String name, String email, String pass, String conf, boolean adult) {
		type(R.id.reg_fullname, name);
		type(R.id.reg_email, email);
		type(R.id.reg_password, pass);
		type(R.id.repeat_password, conf);
		((ToggleButton) shown().getView().findViewById(R.id.ageCheckbox)).setChecked(adult);
		click(R.id.btnRegister);
	}

	private static void open(int row) throws Exception {
		click(row);
		// This is only used for the info screen's rows, each of which leads to
		// AccountChangeFragment.
		waitShown(AccountChangeFragment.class);
	}

	private static void accept(int msg) throws Exception {
		click(R.id.btnAccept);
		alert(msg);
		// After the confirmation alert, the screen must go back to AccountInfoFragment, because
		// the assertions that follow read its fields.
		waitShown(AccountInfoFragment.class);
	}

	private static void restart() {
		// The in-memory user is cleared before LoadingActivity is created, so the login state and
		// user checked afterwards can only come from what was stored.
		McApplication.loadUser(null);
		Robolectric.buildActivity(LoadingActivity.class).create();
		a = Robolectric.buildActivity(AccountActivity.class).setup().get();
	}

	@Test
	public void accountJob() throws Exception {
		a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitShown(AccountLoginFragment.class);
		click(R.id.link_to_register);
		waitShown(AccountCreateFragment.class);
		// An empty name, mismatched passwords, an email without "@" and an unticked age box are
		// each refused with their own alert. Only the fifth, valid attempt moves on to the success
		// screen.
		register("", "ann@example.com", "pw123456", "pw123456", true);
		alert(R.string.err_pass);
		register("Ann", "ann@example.com", "pw123456", "pw999999", true);
		alert(R.string.err_pass);
		register("Ann", "ann.example.com", "pw123456", "pw123456", true);
		alert(R.string.err_incorrect_email);
		register("Ann", "ann@example.com", "pw123456", "pw123456", false);
		alert(R.string.alert_low_18_years);
		register("Ann", "ann@example.com", "pw123456", "pw123456", true);
		waitShown(AccountSuccessFragment.class);
		// Advancing 5 seconds lets the success screen's timed return to the login screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitShown(AccountLoginFragment.class);

		type(R.id.logEmail, "ann@example.com");
		type(R.id.logPass, "wrong");
		click(R.id.btnLogin);
		alert(R.string.err_incorrect_pass_email);
		assertFalse(McApplication.getIslogged());

		// The forgot-password form reuses AccountChangeFragment, with only eEmail filled in.
		click(R.id.btnFogPass);
		waitShown(AccountChangeFragment.class);
		type(R.id.eEmail, "ann@example.com");
		click(R.id.btnAccept);
		alert(R.string.alert_password_sended);
		waitShown(AccountLoginFragment.class);

		// The original password still logs in after the forgot-password request.
		type(R.id.logEmail, "ann@example.com");
		type(R.id.logPass, "pw123456");
		click(R.id.btnLogin);
		waitShown(AccountInfoFragment.class);
		assertEquals("Ann", text(R.id.username));
		assertEquals("ann@example.com", text(R.id.useremail));

		open(R.id.chgName);
		type(R.id.eName, "Ann Lee");
		accept(R.string.alert_name_changed);
		assertEquals("Ann Lee", text(R.id.username));
		open(R.id.chgEmail);
		type(R.id.eEmail, "ann.lee@example.com");
		accept(R.string.alert_email_changed);
		assertEquals("ann.lee@example.com", text(R.id.useremail));
		open(R.id.chgPass);
		type(R.id.eExPass, "pw123456");
		type(R.id.eNewPass, "newpw789");
		type(R.id.eConfPass, "newpw789");
		accept(R.string.alert_password_changed);

		// A signed call after the password change: the voucher list with the stored user and pass.
		User u = McApplication.getCurrentUser();
		// A null value means there is no answer yet. The callback stores true or false, so the
		// wait ends on either outcome and the assertion then tells them apart.
		AtomicReference<Boolean> answered = new AtomicReference<Boolean>();
		// The restaurant id is taken from StubServer's own data, so the request names a restaurant
		// the server knows.
		String rid = StubServer.data().getAsJsonArray("restaurants").get(0).getAsJsonObject().get("id").getAsString();
		EntitesController._getAllRestaurantVouchersWithFilterAndLogin(a, rid, u.getEmail(), u.getPass(), false,
				(Vouchers[] result, Exception e, int c) -> answered.set(result != null));
		Jobs.waitFor(() -> answered.get() != null);
		assertTrue(answered.get());

		click(R.id.Policy);
		waitShown(AccountPrivacyPolicyFragment.class);
		String policy = null;
		for (JsonElement g : StubServer.data().getAsJsonArray("generics")) {
			// The loop keeps the content of the last generic whose id is 3, which is the text the
			// policy screen must show.
			if (g.getAsJsonObject().get("id").getAsInt() == 3) {
				policy = g.getAsJsonObject().get("content").getAsString();
			}
		}
		// This is copied into an effectively final local so the lambda can capture it, since
		// policy is reassigned inside the loop.
		String expected = policy;
		Jobs.waitFor(() -> expected.equals(text(R.id.policyContent)));
		a.onBackPressed();
		waitShown(AccountInfoFragment.class);

		restart();
		assertTrue(McApplication.getIslogged());
		// The stored password equals the changed one, which shows the change reached storage and
		// not just memory.
		assertEquals("newpw789", McApplication.getCurrentUser().getPass());
		waitShown(AccountInfoFragment.class);
		assertEquals("ann.lee@example.com", text(R.id.useremail));

		click(R.id.LogOut);
		// Logging out first opens a confirmation dialog, and clicking its continue view performs
		// the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogContinue).performClick();
		waitShown(AccountLoginFragment.class);
		restart();
		assertFalse(McApplication.getIslogged());
		waitShown(AccountLoginFragment.class);
	}

	/** A change the server refuses (a stale password) reaches the listener with its status, 403. */
	@Test
	public void aRefusedChangeReachesTheListenerWithTheServersStatus() throws Exception {
		// This is the form-style body that updateUser posts, with the user's email and a password
		// the server refuses.
		Map<String, String> post = new HashMap<String, String>();
		post.put("user", "user@example.com");
		post.put("pass", "changed-elsewhere");
		post.put("object[name]", "Ann Lee");
		AtomicInteger code = new AtomicInteger();
		EntitesController.updateUser("1", post, (UserInfo r, Exception e, int c) -> code.set(c));
		// The status starts at 0, and the wait ends on any non-zero status the listener delivers.
		Jobs.waitFor(() -> code.get() != 0);
		assertEquals(403, code.get());
	}

	/** A change the server can't take stays on its form; a login answered after the screen is gone is dropped. */
	@Test
	public void failedChangeStaysOnItsFormAndALateLoginAnswerIsDropped() throws Exception {
		User u = new User();
		u.setId("1");
		u.setName("Test User");
		u.setEmail("user@example.com");
		u.setPass("secret12");
		McApplication.setUser(u, RuntimeEnvironment.getApplication());
		McApplication.setIslogged(true, RuntimeEnvironment.getApplication());
		a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitShown(AccountInfoFragment.class);
		open(R.id.chgName);
		type(R.id.eName, "Ann Lee");
		// The server is stopped only after typing, so only the accept request fails.
		StubServer.stop();
		try {
			click(R.id.btnAccept);
			alert(R.string.err_internet);
		} finally {
			StubServer.start();
		}
		assertTrue(shown() instanceof AccountChangeFragment);
		// The failed change leaves both the form on screen and the in-memory name as they were.
		assertEquals("Test User", McApplication.getCurrentUser().getName());

		// loggedOut is called again here to switch to a logged-out state partway through the test.
		loggedOut();
		ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
		a = c.get();
		waitShown(AccountLoginFragment.class);
		type(R.id.logEmail, "user@example.com");
		type(R.id.logPass, "secret12");
		click(R.id.btnLogin);
		// The activity is destroyed while the login request is still in flight. The test passes
		// once the latest dialog is no longer showing, so the late answer must not leave it open
		// or fail on the gone screen.
		c.pause().stop().destroy();
		Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
