/*
 * Exercises the UBSC client against the test server: login with the arguments the login screen
 * passes, registration and a repeat that is refused, a page comment posted and listed back, a
 * reply that is not JSON, and the saved user's images. The callbacks write into one-element arrays
 * because anonymous classes can only capture final locals. The test then polls with waitFor until
 * those slots fill. The plain-text test points ProductConfig.Server_UBSC at another path and puts
 * it back in finally, so the tests after it reach the real path again.
 */
package com.sellara;

import static org.junit.Assert.*;

import com.sellara.loaddata.ConfigUtils;
import com.sellara.res.ProductConfig;
import com.sellara.service.ServiceResponse;
import com.sellara.service.ubsc.CommentListResponse;
import com.sellara.service.ubsc.UbscService;
import com.sellara.ubsc.LoginResponse;
import com.sellara.ubsc.RegisterResponse;
import com.sellara.ubsc.Ubsc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A13, A14, A15: login and register on the UBSC server, page comments posted and listed. */
@RunWith(RobolectricTestRunner.class)
public class UbscTest extends StandInTest {

	// as UserLoginActivity.LoginLoader asks
	private static LoginResponse login(String name, String pwd) throws Exception {
		// Only the name and password vary between calls; every other argument stays as the login
		// screen passes it, so each test logs in the same way.
		return Ubsc.login(name, pwd, null, null, null, "2", "1.0.0", null, null, null, "3", Constants.Epg.APP_ID, null);
	}

	@Test
	public void loginAndRegister() throws Exception {
		LoginResponse ok = login("13800000000", "123456");
		// A retcode of "0" is success in these tests, and a wrong password for a known number
		// gives "2".
		assertEquals("0", ok.retcode);
		assertEquals("u1", ok.userid);
		assertTrue(ok.tdc_img.length() >= 8);
		assertEquals("2", login("13800000000", "654321").retcode);

		RegisterResponse reg = Ubsc.reg("13912345678", "abc_123", "3", Constants.Epg.APP_ID, "13912345678");
		assertEquals("0", reg.retcode);
		// The new account logs in with the number and password it was registered with, and gets
		// back the userid that reg returned.
		assertEquals(reg.userid, login("13912345678", "abc_123").userid);
		// Registering the same number again must fail whatever the password, so any retcode but
		// "0" passes.
		assertNotEquals("0", Ubsc.reg("13912345678", "other1", "3", Constants.Epg.APP_ID, "13912345678").retcode);
	}

	@Test
	public void commentsArePostedAndListedPerUrl() throws Exception {
		// The query holds an ampersand and a non-ASCII character, so the listing only matches if
		// the URL survives encoding on the way to the server.
		final String url = "http://127.0.0.1/site/c1.html?a=1&b=二";
		final ServiceResponse[] posted = { null };
		UbscService.getInstance().Comment(url, "很好 & 实惠", "u1", new UbscService.OnCommentListener() {
			public void OnCommentListSuccess(ServiceResponse resp) {
				posted[0] = resp;
			}

			public void OnCommentListError(Exception e) {
			}
		});
		waitFor(() -> posted[0] != null);
		assertTrue(posted[0].isSucess());

		final CommentListResponse[] list = { null, null };
		// The loop index is final, so each listener can write its own slot: slot 0 for the plain
		// URL and slot 1 for the URL with "#" appended.
		for (final int i : new int[] { 0, 1 })
			UbscService.getInstance().CommentList(i == 0 ? url : url + "#", new UbscService.OnCommentListListener() {
				public void OnCommentListSuccess(CommentListResponse resp) {
					list[i] = resp;
				}

				public void OnCommentListError(Exception e) {
				}
			});
		waitFor(() -> list[0] != null && list[1] != null);
		assertEquals(1, list[0].getItems().size());
		assertEquals("很好 & 实惠", list[0].getItems().get(0).content);
		assertEquals("13800000000", list[0].getItems().get(0).username);
		// The URL that differs only by a trailing "#" lists nothing, so comments are kept against
		// the exact URL string.
		assertEquals(0, list[1].getItems().size());
	}

	@Test
	public void anAnswerThatIsNoJsonReachesTheErrorCallback() throws Exception {
		// The real address is saved here and restored in finally even if the wait below fails.
		String ubsc = ProductConfig.Server_UBSC;
		// a web server that answers plain text at that path
		ProductConfig.Server_UBSC = ubsc.replace("/ubsc", "/echo");
		final Exception[] error = { null };
		try {
			UbscService.getInstance().CommentList("http://127.0.0.1/site/c1.html", new UbscService.OnCommentListListener() {
				public void OnCommentListSuccess(CommentListResponse resp) {
				}

				public void OnCommentListError(Exception e) {
					error[0] = e;
				}
			});
			// The success callback stores nothing, so this wait ends only when the error callback
			// has set the slot.
			waitFor(() -> error[0] != null);
		} finally {
			ProductConfig.Server_UBSC = ubsc;
		}
	}

	@Test
	public void savedUserKeepsHeadAndQrImagesApart() {
		// The head and QR images sit under different paths, so a swap of the two on save or load
		// makes the asserts below fail.
		Config.User.User_iconimg = Config.ServerConfig.RQS_Uri_Base + "/head/u1.jpg";
		Config.User.User_tdcimg = Config.ServerConfig.RQS_Uri_Base + "/tdc/2014/u1.jpg";
		ConfigUtils.SaveUserInfo(app);
		// Both fields are blanked, so the values asserted next can only come from what
		// SaveUserInfo wrote to the prefs.
		Config.User.User_iconimg = Config.User.User_tdcimg = "";
		ConfigUtils.LoadConfigLocal(app);
		assertEquals(Config.ServerConfig.RQS_Uri_Base + "/head/u1.jpg", Config.User.User_iconimg);
		assertEquals(Config.ServerConfig.RQS_Uri_Base + "/tdc/2014/u1.jpg", Config.User.User_tdcimg);
		// the key constants name the keys that were saved
		assertEquals(Config.User.User_tdcimg, app.getSharedPreferences("Data", 0).getString(Constants.User.USER_TDCIMG, ""));
	}
}
