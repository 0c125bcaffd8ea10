/*
 * Opens CommentActivity for PAGE and posts through its write box and button, with the login taken
 * from the static Config.User fields. A logged-in user known to the server gets a success toast, a
 * cleared box and the new comment in the list. With no user id set, the activity asks for a login
 * and starts UserLoginActivity. With an id the server refuses, the list, the box and the toasts
 * stay as they were.
 */
package com.sellara.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellara.CommentActivity;
import com.sellara.Config;
import com.sellara.StandInTest;
import com.sellara.UserLoginActivity;
import com.sellara.XXXXXXXXXX.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A13: the comments of a page, posted with and without a login. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends StandInTest {

	/**
	 * CurrentURL names the page being commented; the list has an adapter only once the comments
	 * are in, so open returns after that.
	 */
	private CommentActivity open() throws Exception {
		Intent i = new Intent();
		i.putExtra("CurrentURL", BrowserActivityTest.PAGE);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.comment_reply_list);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	/**
	 * Fills the write box and presses the send button, as a user would.
	 */
	private static void send(CommentActivity a, String text) {
		((EditText) a.findViewById(R.id.comment_reply_write)).setText(text);
		a.findViewById(R.id.comment_reply_button).performClick();
	}

	@Test
	public void loggedInUserPostsAndSeesTheComment() throws Exception {
		// Set before open; the post reads these static fields.
		Config.User.User_ID = "u1";
		Config.User.User_Name = "13800000000";
		CommentActivity a = open();
		final ListView list = (ListView) a.findViewById(R.id.comment_reply_list);
		// The server starts with no comments for PAGE.
		assertEquals(0, list.getAdapter().getCount());
		// The ampersand and the non-ASCII text must come back unchanged in the row.
		send(a, "很好 & 实惠");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(a.getString(R.string.add_comment_Success), ShadowToast.getTextOfLatestToast());
		// A successful post empties the write box.
		assertEquals("", ((EditText) a.findViewById(R.id.comment_reply_write)).getText().toString());
		// The row is built through the adapter to read the name and the text it shows.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13800000000", ((TextView) row.findViewById(R.id.username)).getText().toString());
		assertEquals("很好 & 实惠", ((TextView) row.findViewById(R.id.usercomments)).getText().toString());
	}

	@Test
	public void postWithoutLoginOrRefusedIsNotAdded() throws Exception {
		// No user id is set in this test, so the post goes to the login path.
		CommentActivity a = open();
		send(a, "好");
		assertEquals(a.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

		// a user id the server doesn't know: it refuses the post
		Config.User.User_ID = "u9";
		Config.User.User_Name = "13900000000";
		// Cleared so that any toast the refused post might raise would be seen.
		ShadowToast.reset();
		send(a, "好");
		// Nothing changes when the post is refused, so there is no condition to wait for; the test
		// sleeps a fixed second and then runs what was posted to the main looper.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.comment_reply_list)).getAdapter().getCount());
		// The text stays in the box when the post is refused.
		assertEquals("好", ((EditText) a.findViewById(R.id.comment_reply_write)).getText().toString());
	}
}
