/*
 * Robolectric tests of logging in and out through UserLoginActivity, ShowUserActivity and
 * UserInfoActivity. Each test checks the static Config.User fields, the "Data" shared preferences
 * and the toasts that each step leaves behind. A login answer arrives asynchronously, so each test
 * clicks and then waits for the activity to finish or for the expected toast before asserting.
 * Local refusals are asserted at once. Later screens read the state an earlier step put in
 * Config.User, so the order of steps within a test matters.
 */
package com.sellara.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellara.Config;
import com.sellara.ShowUserActivity;
import com.sellara.StandInTest;
import com.sellara.UserInfoActivity;
import com.sellara.UserLoginActivity;
import com.sellara.UserRegisterActivity;
import com.sellara.XXXXXXXXXX.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A14: login on the UBSC server, my info and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends StandInTest {

	/**
	 * Static and package-visible so UserRegisterActivityTest can import it; setText replaces the
	 * field's text, which lets a test retype one field between clicks.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; this is the same "Data" file the activities persist the
	 * login into.
	 */
	private SharedPreferences data() {
		return app.getSharedPreferences("Data", 0);
	}

	@Test
	public void loginThenMyInfoAndLogout() throws Exception {
		// setup() runs the activity to its resumed, visible state, so its views exist before
		// typing.
		final UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.username, "13800000000");
		type(a, R.id.userpwd, "123456");
		a.findViewById(R.id.login).performClick();
		// finish() is the activity's sign that the login was accepted.
		waitFor(a::isFinishing);
		// The success toast is the username followed by the login_success string.
		assertEquals("13800000000" + a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals("u1", Config.User.User_ID);
		// Both image URLs are built from RQS_Uri_Base and the user ID, here "u1".
		assertEquals(Config.ServerConfig.RQS_Uri_Base + "/head/u1.jpg", Config.User.User_iconimg);
		assertEquals(Config.ServerConfig.RQS_Uri_Base + "/tdc/2014/u1.jpg", Config.User.User_tdcimg);
		// The token held in memory must also have been persisted.
		assertEquals(Config.User.User_Token, data().getString("USER_TOKEN", ""));

		// Built after the login, so it shows the name already held in Config.User.
		ShowUserActivity show = Robolectric.buildActivity(ShowUserActivity.class).setup().get();
		assertEquals("13800000000", ((TextView) show.findViewById(R.id.Uname)).getText().toString());
		show.findViewById(R.id.logout).performClick();
		assertTrue(show.isFinishing());
		// Both defaults are "x", so the joined string is empty only when both keys exist and hold
		// ""; a missing key would leave an x, so logout writes empty values rather than removing
		// the keys.
		assertEquals("", data().getString("USER_NAME", "x") + data().getString("USER_TOKEN", "x"));
	}

	@Test
	public void emptyAndWrongPasswordsAreRefusedThenTheRightOneLogsIn() throws Exception {
		final UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.username, "13800000000");
		// No password was typed; the logusernull toast is checked without waiting, so this refusal
		// happens before any asynchronous step.
		a.findViewById(R.id.login).performClick();
		assertEquals(a.getString(R.string.logusernull), ShadowToast.getTextOfLatestToast());

		type(a, R.id.userpwd, "654321");
		a.findViewById(R.id.login).performClick();
		// The wrong password is refused asynchronously, so the test polls for the toast; the
		// activity stays open for another try.
		waitFor(() -> a.getString(R.string.logusererror).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		type(a, R.id.userpwd, "123456");
		a.findViewById(R.id.login).performClick();
		waitFor(a::isFinishing);
		assertEquals("u1", Config.User.User_ID);
	}

	@Test
	public void loggedInUserLogsOutOnTheLoginScreen() throws Exception {
		// Setting the static fields before the activity is built makes it open in its logged-in
		// state.
		Config.User.User_Name = "13800000000";
		Config.User.User_ID = "u1";
		Config.User.User_Token = "tu1.1";
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Button send = (Button) a.findViewById(R.id.login);
		assertEquals(a.getString(R.string.user_logout), send.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.userpwd).getVisibility());
		// In this state a click logs out at once, without waiting, and turns the screen back into
		// a login form.
		send.performClick();
		assertEquals("", Config.User.User_Token);
		// Getting "" rather than the default "x" shows the key was written empty, not removed.
		assertEquals("", data().getString("USER_ID", "x"));
		assertEquals(a.getString(R.string.user_login), send.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.userpwd).getVisibility());

		// The register link starts UserRegisterActivity and finishes the login screen.
		a.findViewById(R.id.reg).performClick();
		assertEquals(UserRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void userInfoScreenLogsInAndOut() throws Exception {
		final UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		type(a, R.id.user_id, "13800000000");
		type(a, R.id.password, "123456");
		a.findViewById(R.id.login).performClick();
		waitFor(a::isFinishing);
		assertEquals("u1", Config.User.User_ID);

		// A second UserInfoActivity finds the login already made, labels itself with login_user,
		// and its login button then logs out.
		UserInfoActivity b = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(b.getString(R.string.login_user), ((TextView) b.findViewById(R.id.label_name)).getText().toString());
		b.findViewById(R.id.login).performClick();
		// A null field would concatenate as "null", so this proves that both fields are empty
		// strings.
		assertEquals("", Config.User.User_ID + Config.User.User_Token);
		assertEquals(View.VISIBLE, b.findViewById(R.id.password).getVisibility());
	}
}
