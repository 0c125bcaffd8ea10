/*
 * Runs DownloaderMgr through the top WebView of MDMActivity against a StandInServer that is
 * started and stopped around each test, checking the onStatus URLs and the saved files. A second
 * test checks DownloadDbOp's stored position directly. Each status here carries the downloader id,
 * the total length and a percent, then a final value. That value is 0 in the running statuses, 1
 * in the finished one and 2 for a missing file.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;

import android.os.Environment;
import android.webkit.WebView;

import com.dalretra.mdm.callback.DownloaderMgrCallback;
import com.dalretra.mdm.download.db.DownloadDbOp;
import com.sellara.stub.StandInServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** DownloaderMgr downloads from the stand-in server into a box:// folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderMgrTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadReportsProgressAndCompletionOrError() throws Exception {
		byte[] data = new byte[200000];
		// A fixed seed makes the 200000 bytes the same on every run.
		new Random(7).nextBytes(data);
		FileUtils.writeByteArrayToFile(new File(StandInServer.FILES, "mdm/dl/movie.bin"), data);
		String base = "http://127.0.0.1:" + StandInServer.port() + "/mdm/dl/";
		WebView root = Mdm.top(Mdm.start());
		DownloaderMgrCallback d = Mdm.js(root, "DownloaderMgr");

		d.createDownloader(1);
		assertEquals("javascript:uexDownloaderMgr.cbCreateDownloader('1',2,'0')", Mdm.last(root));
		d.download(1, base + "movie.bin", "box://Download/", 0);
		List<String> status = Mdm.until(root, "DownloaderMgr.onStatus(1,200000,100,1)");
		// More than two statuses means progress came in steps, and the first must be between 1 and
		// 99 percent.
		assertTrue(status.size() > 2);
		assertTrue(status.get(0), status.get(0).matches("javascript:uexDownloaderMgr.onStatus\\(1,200000,[1-9][0-9]?,0\\)"));
		File saved = new File(Environment.getExternalStorageDirectory(), "lingshi/Download/movie.bin");
		assertArrayEquals(data, FileUtils.readFileToByteArray(saved));

		d.createDownloader(2);
		d.download(2, base + "missing.bin", "box://Download/", 0);
		List<String> error = Mdm.until(root, "DownloaderMgr.onStatus(2,");
		assertTrue(error.toString(), error.get(0).matches("javascript:uexDownloaderMgr.onStatus\\(2,[0-9]+,0,2\\)"));
		// A failed download must leave no file behind.
		assertFalse(new File(saved.getParentFile(), "missing.bin").exists());

		// a URL asked before its downloader was made, and one whose download is over, can be downloaded again
		d.download(7, base + "late.bin", "box://Download/", 0);
		d.createDownloader(7);
		d.download(7, base + "late.bin", "box://Download/", 0);
		Mdm.until(root, "DownloaderMgr.onStatus(7,");
		d.createDownloader(8);
		d.download(8, base + "movie.bin", "box://Download/", 0);
		Mdm.until(root, "DownloaderMgr.onStatus(8,200000,100,1)");
		// a server that sends no length: a file begun before is fetched whole, with no percent until the end
		server.createContext("/mdm/chunked/", ex -> {
			// A length of 0 in sendResponseHeaders makes the JDK server send the body chunked,
			// with no Content-Length.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(data);
			}
		});
		File part = new File(saved.getParentFile(), "part.bin");
		// part.bin already holds the first 1000 bytes. Afterwards it must hold exactly the 200000,
		// not 1000 plus the whole body.
		FileUtils.writeByteArrayToFile(part, Arrays.copyOf(data, 1000));
		d.createDownloader(3);
		d.download(3, "http://127.0.0.1:" + StandInServer.port() + "/mdm/chunked/part.bin", "box://Download/", 0);
		// The single status reports -1 as the length.
		assertEquals(List.of("javascript:uexDownloaderMgr.onStatus(3,-1,100,1)"), Mdm.until(root, "DownloaderMgr.onStatus(3,"));
		assertArrayEquals(data, FileUtils.readFileToByteArray(part));
	}

	@Test
	public void aPositionSavedAgainReplacesTheFirst() {
		DownloadDbOp db = DownloadDbOp.getInstance(RuntimeEnvironment.getApplication());
		String url = "http://127.0.0.1/mdm/dl/movie.bin";
		// Two saves for one URL: getPosition returns the later value, 4096.
		db.savePosition(url, 0);
		db.savePosition(url, 4096);
		assertEquals(4096, db.getPosition(url));
	}
}
