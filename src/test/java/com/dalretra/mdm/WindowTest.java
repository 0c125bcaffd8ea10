/*
 * Exercises the Window object that MDMActivity puts on each page's WebView, watching the views the
 * activity holds and the URLs or data they load. The tests cover the window stack, reached through
 * open, goBackTo, back, close, the back key and exitApp. They also cover the header and footer
 * sibling views, popovers wrapped in a PullToRefreshWebView, and script evaluation per view. Root
 * link handling, dialogs and toasts, and the bounce and animation calls come last. Work posted to
 * the main thread runs only when idle() drains the looper, so checks on such results come after an
 * idle call.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.WindowCallback;
import com.dalretra.mdm.view.PullToRefreshWebView;
import com.sellara.stub.StandInServer;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The TmbWindow engine through the Window object that MDMActivity registers on each window. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

	/**
	 * Runs the tasks waiting on the paused main looper; evaluateScript, openPopover and closeToast
	 * show their effect here only after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** opens that come less than 1000 ms after the last one are dropped */
	private static void open(WindowCallback w, String name, String url) throws InterruptedException {
		// 1050 ms leaves 50 ms over the 1000 ms gap, so each helper open is kept; the trailing
		// empty strings fill arguments these tests leave unset.
		Thread.sleep(1050);
		w.open(name, "0", url, "", "", "", "", "");
	}

	@Test
	public void openResolvesKeepsQueryStacksAndGoesBack() throws Exception {
		MDMActivity activity = Mdm.start();
		WebView root = Mdm.top(activity);
		WindowCallback w = Mdm.js(root, "Window");

		open(w, "two", "sub/two.html?a=1&b=2");
		WebView two = Mdm.top(activity);
		assertNotSame(root, two);
		assertEquals("file:///android_asset/www/sub/two.html?a=1&b=2", Mdm.last(two));
		assertEquals("a=1&b=2", w.getUrlQuery());
		assertNotNull(Mdm.js(two, "FileMgr"));
		// The root's container no longer has a parent: opening a window takes the previous page
		// off the screen.
		assertNull(root.getParent().getParent());

		// too soon after the last open: dropped, with a toast
		w.open("early", "0", "early.html", "", "", "", "", "");
		assertSame(two, Mdm.top(activity));
		assertEquals("too short between two open", ShadowToast.getTextOfLatestToast());

		open(w, "three", "three.html");
		WebView three = Mdm.top(activity);
		// three.html resolves against sub/, the folder of the window on top, even though the call
		// goes through the root's Window object.
		assertEquals("file:///android_asset/www/sub/three.html", Mdm.last(three));
		// A URL without a query makes getUrlQuery empty rather than keeping the earlier a=1&b=2.
		assertEquals("", w.getUrlQuery());

		// a name that is not on the stack leaves the windows as they are
		w.goBackTo("nowhere");
		assertSame(three, Mdm.top(activity));
		// root is the name of the first window; going back to it drops two and three, and the root
		// page is told through onResume().
		w.goBackTo("root");
		assertSame(root, Mdm.top(activity));
		assertEquals("javascript:onResume()", Mdm.last(root));

		open(w, "four", "four.html");
		// back, close(-1) and the back key each take off the single window above root; the back
		// key does not finish the activity while such a window exists.
		w.back();
		assertSame(root, Mdm.top(activity));
		open(w, "five", "five.html");
		w.close(-1);
		assertSame(root, Mdm.top(activity));
		open(w, "six", "six.html");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(root, Mdm.top(activity));
		assertFalse(activity.isFinishing());

		// exitApp posts its work, so the activity is finishing only once the looper is idle.
		w.exitApp();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void headerFooterPopoversAndScripts() throws Exception {
		MDMActivity activity = Mdm.start();
		WebView root = Mdm.top(activity);
		ViewGroup page = (ViewGroup) root.getParent();
		WindowCallback w = Mdm.js(root, "Window");

		// Types 1 and 2 add a header and a footer WebView as children 1 and 2 of the root's page
		// container, each loading the given HTML fragment as data.
		w.openSlibing("1", "0", "index.html", "<p>head</p>", 0, 60);
		w.openSlibing("2", "0", "/index.html", "<p>foot</p>", 0, 60);
		WebView header = (WebView) page.getChildAt(1), footer = (WebView) page.getChildAt(2);
		ShadowWebView.LoadDataWithBaseURL h = shadowOf(header).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/www/", h.baseUrl);
		// The data is a whole HTML page titled MDM, with the fragment at the end of its body,
		// loaded against the www folder.
		assertTrue(h.data.contains("<title>MDM</title>") && h.data.endsWith("<p>head</p></body></html>"));
		assertTrue(shadowOf(footer).getLastLoadDataWithBaseURL().data.endsWith("<p>foot</p></body></html>"));
		assertNotNull(Mdm.js(header, "Window"));
		// the page finished loading in the footer
		shadowOf(footer).getWebViewClient().onPageFinished(footer, "file:///android_asset/www/");
		assertEquals("javascript:window.uexOnload(2)", Mdm.last(root));
		header.setVisibility(View.GONE);
		// showSlibing makes the hidden header visible again and tells the root page through
		// uexOnshow with its type.
		w.showSlibing("1");
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("javascript:window.uexOnshow(1)", Mdm.last(root));

		// The second argument picks the target: 1 is the header, 2 the footer, and 0 with the name
		// root is the main window.
		w.evaluateScript("", "1", "h()");
		w.evaluateScript("", "2", "f()");
		w.evaluateScript("root", "0", "m()");
		idle();
		assertEquals("javascript:h()", Mdm.last(header));
		assertEquals("javascript:f()", Mdm.last(footer));
		assertEquals("javascript:m()", Mdm.last(root));

		// The popover is wrapped in a PullToRefreshWebView added as the fourth child, after the
		// header and footer. Its loaded URL drops the query, which getUrlQuery returns instead.
		w.openPopover("pop", "0", "pop.html?p=1", "", 10, 60, 200, 100, 0, "0");
		idle();
		PullToRefreshWebView pull = (PullToRefreshWebView) page.getChildAt(3);
		WebView pop = pull.getRefreshableView();
		assertEquals("file:///android_asset/www/pop.html", Mdm.last(pop));
		assertEquals("p=1", w.getUrlQuery());
		assertNotNull(Mdm.js(pop, "Window"));
		// setPopoverFrame changes the pull view's margins and size in place: it keeps its parent,
		// and the header keeps its index.
		w.setPopoverFrame("pop", 5, 6, 70, 80);
		idle();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pull.getLayoutParams();
		assertEquals(page, pull.getParent());
		assertSame(header, page.getChildAt(1));
		assertEquals("5,6,70,80", lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);

		w.evaluatePopoverScript("", "pop", "p()");
		idle();
		assertEquals("javascript:p()", Mdm.last(pop));
		// Two history entries let the pop view go back and forward; the call on nopop, a name with
		// no popover, adds no second back.
		shadowOf(pop).pushEntryToHistory("file:///android_asset/www/pop.html");
		shadowOf(pop).pushEntryToHistory("file:///android_asset/www/pop2.html");
		w.historyBack("", "pop");
		w.historyForward("root", "pop");
		w.historyBack("", "nopop");
		assertEquals(1, shadowOf(pop).getGoBackInvocations());
		assertEquals(1, shadowOf(pop).getGoForwardInvocations());

		// closePopover takes the pull view out of the page once the looper has run.
		w.closePopover("pop");
		idle();
		assertNull(pull.getParent());
	}

	@Test
	public void linksLoadOnceTheServerAnswersAndMailGoesToTheMailApp() throws Exception {
		MDMActivity activity = Mdm.start();
		WebView root = Mdm.top(activity);
		WebViewClient client = shadowOf(root).getWebViewClient();
		// The page goes under StandInServer.FILES so the server serves it at /mdm/www/page.html.
		FileUtils.writeStringToFile(new File(StandInServer.FILES, "mdm/www/page.html"), "<p>page</p>", "UTF-8");
		String base = "http://127.0.0.1:" + StandInServer.port() + "/mdm/www/";
		StandInServer server = StandInServer.start();
		try {
			// the server is asked off the UI thread; the page or the error page loads once it answers
			assertTrue(client.shouldOverrideUrlLoading(root, base + "page.html"));
			for (int i = 0; i < 250 && !(base + "page.html").equals(Mdm.last(root)); i++) {
				Thread.sleep(20);
				idle();
			}
			assertEquals(base + "page.html", Mdm.last(root));
			// For a missing page, error HTML is loaded as data with the requested URL as base, and
			// the last loaded URL stays page.html.
			assertTrue(client.shouldOverrideUrlLoading(root, base + "missing.html"));
			for (int i = 0; i < 250 && shadowOf(root).getLastLoadDataWithBaseURL() == null; i++) {
				Thread.sleep(20);
				idle();
			}
			assertEquals(base + "missing.html", shadowOf(root).getLastLoadDataWithBaseURL().baseUrl);
			assertEquals(base + "page.html", Mdm.last(root));
		} finally {
			server.stop();
		}

		// A mailto link loads nothing: an activity is started with the address in EXTRA_EMAIL, and
		// the WebView keeps page.html.
		assertTrue(client.shouldOverrideUrlLoading(root, "mailto:shop@example.com"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] { "shop@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(base + "page.html", Mdm.last(root));
	}

	@Test
	public void alertConfirmActionSheetAndToasts() throws Exception {
		MDMActivity activity = Mdm.start();
		WebView root = Mdm.top(activity);
		WindowCallback w = Mdm.js(root, "Window");

		// alert shows a dialog with the message and a positive button labelled with the given
		// text.
		w.alert("T", "saved", "OK");
		idle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("saved", shadowOf(alert).getMessage());
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		// With two buttons the second is the negative one, and pressing it reports index 1 through
		// cbConfirm; a single button is positive and reports 0.
		w.confirm("T", "sure?", new String[] { "Yes", "No" });
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("javascript:uexWindow.cbConfirm(0, 0, 1)", Mdm.last(root));
		w.confirm("T", "sure?", new String[] { "Yes" });
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("javascript:uexWindow.cbConfirm(0, 0, 0)", Mdm.last(root));

		// The first argument is the URL opened for item 1. clickOnItem(1) reports index 1 through
		// cbActionSheet and starts an ACTION_VIEW activity on it.
		w.actionSheet("http://127.0.0.1/shop", "Cancel", new String[] { "share", "open" });
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("javascript:uexWindow.cbActionSheet('', 2, '1')", Mdm.last(root));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/shop", view.getDataString());

		// toast(type, position, message, duration): type 1 is a progress box until closeToast
		w.toast("0", 0, "hello", 1000);
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// Type 1 shows a dialog that stays up, with duration 0, until closeToast dismisses it.
		w.toast("1", 0, "loading", 0);
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		w.closeToast();
		idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void bounceAnimationAndIndexLoadFlag() throws Exception {
		MDMActivity activity = Mdm.start();
		WebView root = Mdm.top(activity);
		WindowCallback w = Mdm.js(root, "Window");

		// a main window sits in a plain layout: the pull-to-refresh calls leave it as it is
		w.setBounce("1");
		w.showBounceView("0", "#ff0000", "1");
		w.notifyBounceEvent("0", "1");
		w.setBounceParams("0", "{\"releaseToReloadText\":\"r\",\"loadingText\":\"l\"}");
		w.resetBounceView("0");
		w.hiddenBounceView("1");
		w.bringToFront();
		w.beginAnimition();
		w.makeScale(2f, 2f, 1f);
		w.setAnimitionDuration(100);
		w.setAnimitionDelay(10);
		w.setAnimitionRepeatCount(1);
		w.setAnimitionAutoReverse(1);
		w.commitAnimition();
		// None of those calls changed the window on top.
		assertSame(root, Mdm.top(activity));

		// a popover sits in a pull view: the calls from its page act on that view
		ViewGroup page = (ViewGroup) root.getParent();
		w.openPopover("pop", "0", "pop.html", "", 0, 60, 200, 100, 0, "0");
		idle();
		// With no header or footer open, the popover's pull view is child 1 of the page.
		PullToRefreshWebView pull = (PullToRefreshWebView) page.getChildAt(1);
		WindowCallback p = Mdm.js(pull.getRefreshableView(), "Window");
		// p is the Window of the page inside the popover, so its calls act on pull.
		p.setBounce("1");
		p.showBounceView("0", "#ff0000", "1");
		// Showing type 1 allows pulling up; isAllowForPullUp reads false again after
		// hiddenBounceView(1) and resetBounceView(0).
		p.showBounceView("1", "#00ff00", "1");
		idle();
		assertTrue(pull.isAllowForPullUp);
		p.hiddenBounceView("1");
		// isAllowNotifyUp stays off after type 0 with flag 0 and turns on with type 1 and flag 1.
		p.notifyBounceEvent("0", "0");
		assertFalse(pull.isAllowNotifyUp);
		p.notifyBounceEvent("1", "1");
		assertTrue(pull.isAllowNotifyUp);
		p.notifyBounceEvent("0", "1");
		// The JSON sets the header labels; resetBounceView then hides the header even though it
		// was made visible.
		p.setBounceParams("0", "{\"pullToReloadText\":\"pull\",\"releaseToReloadText\":\"r\",\"loadingText\":\"l\"}");
		pull.headerLayout.setVisibility(View.VISIBLE);
		p.resetBounceView("0");
		idle();
		assertTrue(pull.isAllowForPull && pull.isAllowForPullDown && pull.isAllowNotifyDown && pull.isAllowNotify);
		assertFalse(pull.isAllowForPullUp);
		assertEquals("pull", pull.headerLayout.pullLabel);
		assertEquals(View.GONE, pull.headerLayout.getVisibility());
		p.beginAnimition();
		p.makeScale(2f, 2f, 1f);
		p.commitAnimition();
		// The animation built between beginAnimition and commitAnimition is set on the pull view,
		// not on the WebView inside it.
		assertNotNull(pull.getAnimation());
		// The header opened now is added after pull, so bringToFront has to move pull back to the
		// last child.
		w.openSlibing("1", "0", "index.html", "<p>head</p>", 0, 60);
		p.bringToFront();
		idle();
		assertSame(pull, page.getChildAt(page.getChildCount() - 1));

		// www/MDMConfig.json asks to show the index once the page says it has loaded
		root.setVisibility(View.INVISIBLE);
		// finishLoadIndexData shows the root again after it was made invisible.
		w.finishLoadIndexData();
		assertEquals(View.VISIBLE, root.getVisibility());
	}
}
