/*
 * Checks the Facebook button on the login screen. Each test starts logged out, with
 * AccountActivity built into AccountJobTest.a so that class's static helpers act on it.
 * Session.setTestUser sets which Facebook user appears to be signed in, and the @After clears it
 * so it cannot carry over into the next test. The cases are: a known fbuid logs in as the existing
 * user "1"; an unknown fbuid adds a second user; no signed-in user shows err_in_facebook; and a
 * new fbuid whose email is already taken shows err_email_in_use.
 */
package com.rennobex.mc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.rennobex.mc.Jobs;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Facebook login of the login screen, with and without a Facebook user signed in on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	@Before
	public void loginScreen() throws Exception {
		StubServer.reset();
		McApplication.loadUser(null);
		McApplication.setIslogged(false, RuntimeEnvironment.getApplication());
		AccountJobTest.a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		AccountJobTest.waitShown(AccountLoginFragment.class);
	}

	@After
	public void signOut() {
		Session.setTestUser(null);
	}

	@Test
	public void knownFacebookUserLogsInByFbuid() throws Exception {
		// The first stored user gets the fbuid before the Facebook user is set, so the login can
		// match it by fbuid and user "1" is expected.
		StubServer.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("fbuid", "fb100");
		Session.setTestUser(GraphUser.create("fb100", "Test User", "user@example.com"));
		AccountJobTest.click(R.id.btnLoginFacebook);
		AccountJobTest.waitShown(AccountInfoFragment.class);
		assertTrue(McApplication.getIslogged());
		assertEquals("1", McApplication.getCurrentUser().getId());
		assertEquals("user@example.com", AccountJobTest.text(R.id.useremail));
	}

	@Test
	public void unknownFacebookUserGetsAnAccount() throws Exception {
		Session.setTestUser(GraphUser.create("fb200", "New Person", "new@example.com"));
		AccountJobTest.click(R.id.btnLoginFacebook);
		AccountJobTest.waitShown(AccountInfoFragment.class);
		assertTrue(McApplication.getIslogged());
		assertEquals("fb200", McApplication.getCurrentUser().getFbuid());
		assertEquals("New Person", AccountJobTest.text(R.id.username));
		// There are two users: the one the reset data already holds, whose id is "1", and the
		// account made for fb200.
		assertEquals(2, StubServer.data().getAsJsonArray("users").size());
	}

	@Test
	public void noSignedInUserShowsTheError() throws Exception {
		// No test user is set here, and a Facebook package is installed in the shadow package
		// manager, so the click runs with the app present but nobody signed in.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.versionCode = 4000000;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
		AccountJobTest.click(R.id.btnLoginFacebook);
		AccountJobTest.alert(R.string.err_in_facebook);
		assertFalse(McApplication.getIslogged());
		assertTrue(AccountJobTest.shown() instanceof AccountLoginFragment);
	}

	@Test
	public void newFacebookUserWithAnEmailInUseIsTold() throws Exception {
		// The email belongs to the existing user, while fb300 matches no one, so the account
		// cannot be created.
		Session.setTestUser(GraphUser.create("fb300", "Other Person", "user@example.com"));
		AccountJobTest.click(R.id.btnLoginFacebook);
		AccountJobTest.alert(R.string.err_email_in_use);
		assertFalse(McApplication.getIslogged());
	}
}
