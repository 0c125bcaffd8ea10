/*
 * Robolectric tests of UserRegisterActivity. One test registers a taken name, waits for the
 * refusal, then registers a free name and checks that it ends up logged in as a login would leave
 * it. The other test runs a table of bad inputs; each input is refused by a local check with its
 * own toast, and no loader is started.
 */
package com.sellara.user;

import static com.sellara.user.UserLoginActivityTest.type;
import static org.junit.Assert.*;

import com.sellara.Config;
import com.sellara.StandInTest;
import com.sellara.UserRegisterActivity;
import com.sellara.XXXXXXXXXX.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A15: register, with the local checks made before the server is asked. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest extends StandInTest {

	/**
	 * The activity is reused between calls, so each call overwrites all three fields before
	 * pressing Register.
	 */
	private static void register(UserRegisterActivity a, String name, String pwd, String pwd2) {
		type(a, R.id.Regname, name);
		type(a, R.id.Regpwd, pwd);
		type(a, R.id.Regpwd2, pwd2);
		a.findViewById(R.id.Register).performClick();
	}

	@Test
	public void takenNameIsRefusedThenANewOneRegisters() throws Exception {
		final UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		register(a, "13800000000", "abc_123", "abc_123");
		// The taken name is refused asynchronously, hence the polling for the regmsguser toast.
		waitFor(() -> a.getString(R.string.regmsguser).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		register(a, "13912345678", "abc_123", "abc_123");
		waitFor(a::isFinishing);
		assertEquals("13912345678" + a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", Config.User.User_Name);
		assertEquals("13912345678", app.getSharedPreferences("Data", 0).getString("USER_NAME", ""));
		// Only a non-empty token is required, since its value comes from the answer.
		assertTrue(Config.User.User_Token.length() > 0);
		// the avatar URL as a login gives it
		assertEquals(Config.ServerConfig.RQS_Uri_Base + "/head/" + Config.User.User_ID + ".jpg", Config.User.User_iconimg);
	}

	@Test
	public void eachLocalCheckStopsTheRequest() throws Exception {
		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Each row holds the name, the password, the confirmation and the expected toast's string
		// id, and breaks one rule; for example the five-character "12345" fails the length check
		// where the six-character "123456" of other rows passes.
		Object[][] cases = { { "", "123456", "123456", R.string.regmsgnamenull }, { "13812345678", "", "", R.string.regmsgpwdnull },
				{ "13812345678", "123456", "123457", R.string.regmsgpwdsame }, { "13812345678", "12345", "12345", R.string.regmsgpwdleng },
				{ "138-1234567", "123456", "123456", R.string.regmsgnametype }, { "13812345678", "12345!", "12345!", R.string.regmsgpwdtype },
				{ "15412345678", "123456", "123456", R.string.RegType } };
		for (Object[] c : cases) {
			register(a, (String) c[0], (String) c[1], (String) c[2]);
			// The assert message names the row's name and password, so a failing row can be told
			// apart.
			assertEquals(c[0] + "/" + c[1], a.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
		}
		// no request was made
		assertNull(a.getSupportLoaderManager().getLoader(1));
	}
}
