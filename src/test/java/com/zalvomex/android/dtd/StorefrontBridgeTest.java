/*
 * Robolectric tests of StorefrontBridge's public calls. The bridge answers by return value or by a
 * local broadcast on StorefrontBridge.NOTIFICATION that carries a code and, where one was given,
 * the ticket or SMIL token. A receiver registered in setUp collects the broadcasts in order, and
 * notice() takes them one at a time, idling the main looper until one arrives. Each test takes the
 * bridge singleton after the receiver is registered and shuts it down afterwards.
 */
package com.zalvomex.android.dtd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvomex.android.dtd.download.PrepareTitleForDownload;
import com.zalvomex.android.dtd.download.QueueManager;
import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.persistence.DTDSqliteHelper;
import com.zalvomex.android.dtd.storefrontbridge.StorefrontBridge;
import com.zalvomex.android.dtd.util.dvs.SmilParser;
import com.zalvomex.android.dtd.util.dvs.SmilTokenBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The kit's public calls on StorefrontBridge; the licence libraries are absent, so every licence call is refused. */
@RunWith(RobolectricTestRunner.class)
public class StorefrontBridgeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private StorefrontBridge bridge;
	/**
	 * Filled by receiver and emptied front first by notice().
	 */
	private final List<Intent> notices = new ArrayList<Intent>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notices.add(intent);
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(StorefrontBridge.NOTIFICATION));
		bridge = StorefrontBridge.getInstance(app);
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		bridge.shutdown();
	}

	/** the next notification, waiting for background tasks and the main looper */
	private Intent notice() throws InterruptedException {
		// Up to 500 rounds of 10 ms; LocalBroadcastManager hands out broadcasts from the main
		// looper, so idling it is what delivers them.
		for (int i = 0; i < 500 && notices.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse("no notification", notices.isEmpty());
		// Oldest first, so successive calls return notifications in the order they were sent.
		return notices.remove(0);
	}

	private static int code(Intent i) {
		// 0 when the intent has no code extra.
		return i.getIntExtra(StorefrontBridge.NOTIFICATION_CODE, 0);
	}

	@Test
	public void startDownloadChecksLimitAndFolderThenLicenceIsRefused() throws Exception {
		// With a limit of 0 no title fits, so the request is refused even though the folder is
		// valid.
		bridge.setProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES, "0");
		bridge.startDownload("ticket-1", tmp.getRoot());
		Intent i = notice();
		assertEquals(StorefrontBridge.TITLE_LIMIT_REACHED, code(i));
		assertEquals("ticket-1", i.getStringExtra(StorefrontBridge.TICKET_TOKEN));

		bridge.setProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES, "3");
		// A plain file where a folder is expected fails the download, and the ticket is echoed
		// back.
		bridge.startDownload("ticket-2", tmp.newFile("not-a-folder"));
		i = notice();
		assertEquals(StorefrontBridge.TITLE_DOWNLOAD_FAILURE, code(i));
		assertEquals("ticket-2", i.getStringExtra(StorefrontBridge.TICKET_TOKEN));

		bridge.startDownload("ticket-3", tmp.getRoot());
		i = notice();
		// With room and a real folder, the request gets as far as the licence step, which refuses
		// it with a message.
		assertEquals(StorefrontBridge.ICP_LOAD_LIBRARY_FAILURE, code(i));
		assertEquals("ticket-3", i.getStringExtra(StorefrontBridge.TICKET_TOKEN));
		assertNotNull(i.getStringExtra(StorefrontBridge.ERROR_MESSAGE));
		// The refusal takes no queue slot and creates no DTD folder.
		assertTrue(QueueManager.getInstance().canAddAnotherTitle());
		assertFalse(new File(tmp.getRoot(), "DTD").exists());
	}

	@Test
	public void pauseAndResumeOfAnUnknownTokenAreRefused() throws Exception {
		bridge.pauseDownload("SMIL:file:///nowhere/a.smil");
		Intent i = notice();
		// Unknown tokens are refused by broadcast, with the token echoed under SMIL_TOKEN.
		assertEquals(StorefrontBridge.INVALID_SMIL_TOKEN, code(i));
		assertEquals("SMIL:file:///nowhere/a.smil", i.getStringExtra(StorefrontBridge.SMIL_TOKEN));
		bridge.resumeDownload("SMIL:file:///nowhere/b.smil");
		i = notice();
		assertEquals(StorefrontBridge.INVALID_SMIL_TOKEN, code(i));
		assertEquals("SMIL:file:///nowhere/b.smil", i.getStringExtra(StorefrontBridge.SMIL_TOKEN));
	}

	@Test
	public void progressAndStatusOfAnUnknownToken() {
		// These two calls answer by return value only, with no broadcast.
		assertNull(bridge.getDownloadProgress("SMIL:file:///nowhere/a.smil"));
		assertEquals(StorefrontBridge.INVALID_SMIL_TOKEN, bridge.getDownloadStatus("SMIL:file:///nowhere/a.smil"));
	}

	@Test
	public void propertiesKeepTheLatestValueAndResizeTheQueue() {
		bridge.setProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES, "1");
		bridge.setProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES, "2");
		assertEquals("2", bridge.getProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES));
		// The queue's title array takes the new limit as its length.
		assertEquals(2, ((Object[]) QueueManager.getInstance().getQmTitles()).length);
		// -1 is stored as given but leaves the array at its earlier length of 2.
		bridge.setProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES, "-1");
		assertEquals("-1", bridge.getProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES));
		assertEquals(2, ((Object[]) QueueManager.getInstance().getQmTitles()).length);
		assertNull(bridge.getProperty("NO_SUCH_PROPERTY"));
		// a raised database version starts both tables afresh
		DTDSqliteHelper helper = DTDSqliteHelper.getInstance(app);
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertNull(bridge.getProperty(StorefrontBridge.MAX_DOWNLOAD_TITLES));
	}

	@Test
	public void rentalsAreRefused() throws Exception {
		// Refused both as the return value and as a broadcast with an error message.
		assertEquals(StorefrontBridge.START_RENTAL_FAILURE, bridge.startRental("42", 0));
		Intent i = notice();
		assertEquals(StorefrontBridge.START_RENTAL_FAILURE, code(i));
		assertNotNull(i.getStringExtra(StorefrontBridge.ERROR_MESSAGE));

		// The return value reads RENEW_RENTAL_SUCCESS, while the broadcast that follows carries
		// ICP_LOAD_LIBRARY_FAILURE for the ticket.
		assertEquals(StorefrontBridge.RENEW_RENTAL_SUCCESS, bridge.renewRental("SMIL:file:///x/DTD/g/g.smil", "ticket-4"));
		i = notice();
		assertEquals(StorefrontBridge.ICP_LOAD_LIBRARY_FAILURE, code(i));
		assertEquals("ticket-4", i.getStringExtra(StorefrontBridge.TICKET_TOKEN));
	}

	@Test
	public void removeContentDeletesTheTitleFolderAndTriesItsLicence() throws Exception {
		String smil = "<smil><head><paramGroup><param name=\"content-id\" value=\"77\" valuetype=\"data\"/></paramGroup></head>"
				+ "<body><video src=\"http://127.0.0.1/v.mp4\" systemBitrate=\"1\" width=\"2\" height=\"3\"/>"
				+ "<audio src=\"http://127.0.0.1/a.aac\" xml:lang=\"en\"/></body></smil>";
		Title title = new SmilParser().createTitle(smil, "guid-1", 77, new byte[] { 1, 2, 3 });
		// prepareTitle creates the title folder under the root and returns its path.
		String folder = new PrepareTitleForDownload().prepareTitle(title, tmp.getRoot());
		// The token for guid-1's SMIL file under the same root.
		String token = SmilTokenBuilder.build("guid-1", tmp.getRoot());

		// the folder goes; the licence removal is then refused by the absent licence library
		assertEquals(StorefrontBridge.ICP_LOAD_LIBRARY_FAILURE, bridge.removeContent(token));
		assertFalse(new File(folder).exists());
		// A second removal finds nothing left and answers INVALID_CONTENT_ID; an empty token gets
		// INVALID_SMIL_TOKEN.
		assertEquals(StorefrontBridge.INVALID_CONTENT_ID, bridge.removeContent(token));
		assertEquals(StorefrontBridge.INVALID_SMIL_TOKEN, bridge.removeContent(""));
	}

	@Test
	public void licenceByTicketTokenIsNull() {
		assertNull(bridge.getLicenseByTicketToken("ticket-5"));
	}
}
