/*
 * Sends requests through the root page's XmlHttpMgr object to the /echo and /down contexts of a
 * StandInServer and checks the onData URLs loaded back. A request is built with open, given
 * optional post fields, then sent with send. The answer comes as onData(id, status, body), with
 * status 1 for success and -1 for failure. The tests cover GET, POST, a timeout, no active
 * network, an error body that needs escaping and requests kept per view.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.dalretra.mdm.callback.XmlHttpMgrCallback;
import com.sellara.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** XmlHttpMgr requests from a page of MDMActivity to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XmlHttpMgrTest {

	private StandInServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// /echo answers with the method, the query and the form body, each separated by a space,
		// as the expected bodies show.
		base = "http://127.0.0.1:" + StandInServer.port() + "/echo";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getPostTimeoutAndNoNetwork() throws Exception {
		WebView root = Mdm.top(Mdm.start());
		XmlHttpMgrCallback x = Mdm.js(root, "XmlHttpMgr");

		x.open(1, "GET", base + "?q=1", 0);
		x.send(1);
		assertEquals("javascript:uexXmlHttpMgr.onData(1,1,'GET q=1 ')", last(Mdm.until(root, "XmlHttpMgr.onData(1")));

		x.open(2, "POST", base, 0);
		x.setPostData(2, 0, "name", "Li's shop");
		x.send(2);
		// The form value is URL-encoded in the body (apostrophe as %27, space as +), so the answer
		// needs no escaping.
		assertEquals("javascript:uexXmlHttpMgr.onData(2,1,'POST  name=Li%27s+shop')", last(Mdm.until(root, "XmlHttpMgr.onData(2")));
		x.close(2);

		// the server answers after 3 s, the request gives up after 1 s (the least timeout the client takes)
		x.open(3, "GET", base + "?wait=3000", 1000);
		x.send(3);
		assertTrue(last(Mdm.until(root, "XmlHttpMgr.onData(3")).startsWith("javascript:uexXmlHttpMgr.onData(3,-1,"));

		ConnectivityManager cm = (ConnectivityManager) root.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, open alone answers at once with status -1 and '404', without any
		// send.
		shadowOf(cm).setActiveNetworkInfo(null);
		x.open(4, "GET", base, 0);
		assertEquals("javascript:uexXmlHttpMgr.onData(4,-1,'404')", Mdm.last(root));
	}

	@Test
	public void errorBodyIsEscapedAndEachViewKeepsItsRequests() throws Exception {
		server.createContext("/down", ex -> StandInServer.reply(ex, 503, "text/plain", "it's\ndown"));
		WebView root = Mdm.top(Mdm.start());
		XmlHttpMgrCallback x = Mdm.js(root, "XmlHttpMgr");
		x.open(1, "GET", "http://127.0.0.1:" + StandInServer.port() + "/down", 0);
		x.send(1);
		// The 503 body comes back with status -1, its apostrophe and newline escaped so the
		// JavaScript string stays valid.
		assertEquals("javascript:uexXmlHttpMgr.onData(1,-1,'it\\'s\\ndown')", last(Mdm.until(root, "XmlHttpMgr.onData(1")));

		// another view's XmlHttpMgr, opened while this one has a request waiting to be sent
		x.open(2, "GET", base + "?q=2", 0);
		// Creating another view's callback does not drop request 2, which was opened here but not
		// yet sent.
		new XmlHttpMgrCallback(root.getContext(), new WebView(root.getContext()));
		x.send(2);
		assertEquals("javascript:uexXmlHttpMgr.onData(2,1,'GET q=2 ')", last(Mdm.until(root, "XmlHttpMgr.onData(2")));
	}

	private static String last(List<String> urls) {
		return urls.get(urls.size() - 1);
	}
}
