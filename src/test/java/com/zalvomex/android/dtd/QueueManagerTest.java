/*
 * Robolectric tests of QueueManager downloading a title's video and audio from StandInServer into
 * a temporary folder. The tests observe it through the message codes it sends to a main-looper
 * handler, its status and progress calls, the files written and the live controller threads. A
 * latch-guarded "/gate/" path holds the video's first request, so a test can pause the title
 * before any video byte is written. setUp and tearDown both reset the QueueManager singleton, so
 * no test sees another's queue. The last test shuts down the StorefrontBridge and checks that both
 * singletons are renewed.
 */
package com.zalvomex.android.dtd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.sellara.stub.StandInServer;
import com.zalvomex.android.dtd.download.QueueManager;
import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.storefrontbridge.StorefrontBridge;
import com.zalvomex.android.dtd.util.dvs.SmilParser;

import org.apache.commons.io.FileUtils;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Callable;

/** QueueManager downloading a title's assets from the stand-in server, and the bridge's shutdown. */
@RunWith(RobolectricTestRunner.class)
public class QueueManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer server;
	private String base;
	/**
	 * Counted down by pausedTitle or by tearDown; until then each /gate/ request blocks in the
	 * server's handler.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * 300000 plus 100000 bytes, so a whole title is 400000 bytes.
	 */
	private final byte[] video = new byte[300000], audio = new byte[100000];
	/**
	 * The msg.what values in the order the handler received them.
	 */
	private final List<Integer> msgs = Collections.synchronizedList(new ArrayList<Integer>());
	private QueueManager qm;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		base = "http://127.0.0.1:" + StandInServer.port();
		// holds an asset's first request until the test opens it, then sends it on to the static file
		server.createContext("/gate/", ex -> {
			try {
				// Waits at most 10 seconds, so a test that never opens the gate still gets an
				// answer; an interrupt is ignored and the redirect is sent anyway.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Stripping "/gate" makes "/gate/dtd/v.mp4" redirect to "/dtd/v.mp4", the plain file;
			// -1 sends the 302 without a body.
			ex.getResponseHeaders().set("Location", ex.getRequestURI().getPath().substring("/gate".length()));
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		// Fixed seeds give the same content on every run, for byte-by-byte comparison.
		new Random(1).nextBytes(video);
		new Random(2).nextBytes(audio);
		// Written under StandInServer.FILES, so the server serves them at /dtd/v.mp4 and
		// /dtd/a.aac.
		FileUtils.writeByteArrayToFile(new File(StandInServer.FILES, "dtd/v.mp4"), video);
		FileUtils.writeByteArrayToFile(new File(StandInServer.FILES, "dtd/a.aac"), audio);
		// Clearing the instance first makes getInstance build a fresh QueueManager for this test.
		QueueManager.setInstance(null);
		qm = QueueManager.getInstance();
		// The handler runs on the main looper, so messages are recorded only while something idles
		// that looper, as waitFor does.
		qm.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				msgs.add(msg.what);
			}
		});
	}

	@After
	public void tearDown() {
		// Releases any request still held at the gate before the server stops.
		gate.countDown();
		server.stop();
		QueueManager.setInstance(null);
	}

	private Title title(String videoPath, String audioPath) throws Exception {
		// Content-id 9 with one video and one audio asset, both resolved against the current base,
		// so changing base changes the asset URLs.
		String smil = "<smil><head><paramGroup><param name=\"content-id\" value=\"9\" valuetype=\"data\"/></paramGroup></head>"
				+ "<body><video src=\"" + base + videoPath + "\" systemBitrate=\"1\" width=\"2\" height=\"3\"/>"
				+ "<audio src=\"" + base + audioPath + "\" xml:lang=\"en\"/></body></smil>";
		Title title = new SmilParser().createTitle(smil, "g", 9, new byte[] { 1 });
		// UID 7 is the key the tests pass to the pause, resume, status and progress calls.
		title.setUID(7);
		return title;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
		// pending handler messages run before the next check.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checking once more makes a timeout fail with an assertion.
		assertTrue(condition.call());
	}

	/** no download controller thread (named by its URL) still runs */
	private boolean settled() {
		// Controller threads are recognised by a name starting with base, which includes the port.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().startsWith(base)) return false;
		return true;
	}

	/** queues title 7 (the video held at the gate, the audio partly on disk already) and pauses it */
	private File pausedTitle() throws Exception {
		File folder = tmp.getRoot();
		// The first 1000 audio bytes are already on disk for the resumed download to continue
		// from.
		FileUtils.writeByteArrayToFile(new File(folder, "a.aac"), Arrays.copyOf(audio, 1000));
		assertTrue(qm.addTitle(title("/gate/dtd/v.mp4", "/dtd/a.aac"), folder.getPath()));
		// The pause comes while the video's request is still held, so no video byte can be written
		// before it.
		qm.pauseDownload(7);
		// Opening the gate only after the pause lets the held request end.
		gate.countDown();
		// Status 1 together with no live controller thread is the state this helper hands on.
		waitFor(() -> qm.getTitleStatus(7) == 1 && settled());
		assertFalse(new File(folder, "v.mp4").exists());
		return folder;
	}

	@Test
	public void downloadsTitleAssetsWithPauseAndResume() throws Exception {
		File folder = pausedTitle();
		qm.resumeDownload(7);
		// Status 2 after the resume, with both files complete.
		waitFor(() -> qm.getTitleStatus(7) == 2);
		assertArrayEquals(video, FileUtils.readFileToByteArray(new File(folder, "v.mp4")));
		// the audio went on from its 1000 bytes on disk: Range and 206
		assertArrayEquals(audio, FileUtils.readFileToByteArray(new File(folder, "a.aac")));
		Pair<Long, Long> progress = qm.getTitleProgress(7);
		// 300000 video plus 100000 audio bytes, 400000 for both values.
		assertEquals(400000L, (long) progress.first);
		assertEquals(400000L, (long) progress.second);
		assertTrue(msgs.toString(), msgs.containsAll(Arrays.asList(21, 26, 25, 20)));
		// UID 8 was never queued.
		assertNull(qm.getTitleProgress(8));
		assertEquals(24, qm.getTitleStatus(8));
	}

	@Test
	public void missingAssetIsReportedAsFailure() throws Exception {
		assertTrue(qm.addTitle(title("/dtd/v.mp4", "/dtd/none.aac"), tmp.getRoot().getPath()));
		// No file exists at the audio path; the test waits for message 29.
		waitFor(() -> msgs.contains(29));
	}

	@Test
	public void assetGoneAfterItsSizeProbeIsNoCompletion() throws Exception {
		// the video answers its size probe, then is gone when its download asks for it
		final AtomicInteger asked = new AtomicInteger();
		// The first request, the size probe, is redirected to the real file; every later request
		// gets a 404.
		server.createContext("/gone/", ex -> {
			ex.getResponseHeaders().set("Location", ex.getRequestURI().getPath().substring("/gone".length()));
			ex.sendResponseHeaders(asked.getAndIncrement() == 0 ? 302 : 404, -1);
			ex.close();
		});
		assertTrue(qm.addTitle(title("/gone/dtd/v.mp4", "/dtd/a.aac"), tmp.getRoot().getPath()));
		// Two requests: the probe, and the download that finds the asset gone.
		waitFor(() -> asked.get() == 2 && settled());
		// File.length is 0 for an empty or missing file, so no video byte was kept.
		assertEquals(0, new File(tmp.getRoot(), "v.mp4").length());
		assertFalse(msgs.toString(), msgs.contains(20));
		assertEquals(0, qm.getTitleStatus(7));
	}

	@Test
	public void secureAssetUrlsAreQueued() throws Exception {
		// title() and settled() both read base, so the queued URLs and the thread names follow
		// this https address on port 1.
		base = "https://127.0.0.1:1";
		assertTrue(qm.addTitle(title("/v.mp4", "/a.aac"), tmp.getRoot().getPath()));
		// Passes once addTitle has accepted the https URLs and their controller threads have
		// ended.
		waitFor(this::settled);
	}

	@Test
	public void shutdownCancelsQueuedTitlesAndRenewsTheBridge() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> codes = new ArrayList<Integer>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getIntExtra(StorefrontBridge.NOTIFICATION_CODE, 0));
			}
		};
		// Registered before the bridge exists, so no notification from the shutdown is missed.
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(StorefrontBridge.NOTIFICATION));
		StorefrontBridge bridge = StorefrontBridge.getInstance(app);
		pausedTitle();
		bridge.shutdown();
		// Shutdown cancels the paused title and broadcasts TITLE_CANCELED.
		waitFor(() -> codes.contains(StorefrontBridge.TITLE_CANCELED));
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		// After the shutdown, both getInstance calls return new objects.
		assertNotSame(qm, QueueManager.getInstance());
		assertNotSame(bridge, StorefrontBridge.getInstance(app));
		// The renewed bridge is shut down too, so it does not outlive the test.
		StorefrontBridge.getInstance(app).shutdown();
	}
}
