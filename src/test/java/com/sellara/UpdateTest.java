/*
 * Downloads an APK from the test server's file folder with FileDownloadThread, the same way the
 * update task does. It checks that every byte arrives, that the count matches and that the thread
 * reports it has finished. A second run asks for a file the server lacks, and the test only checks
 * that this thread also finishes instead of hanging.
 */
package com.sellara;

import static org.junit.Assert.*;

import com.sellara.loaddata.FileDownloadThread;
import com.sellara.res.ProductConfig;
import com.sellara.stub.StandInServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A2: the download of a new APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends StandInTest {

	@Test
	public void apkDownloadGetsTheWholeFileAndAFailedOneFinishes() throws Exception {
		// 1025 bytes is not a multiple of 1024, so the copy must handle a short final piece;
		// (byte) i wraps the values through 0 to 255 so no two adjacent bytes are equal.
		byte[] apk = new byte[1025];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		File dir = new File(StandInServer.FILES, ProductConfig.DOWNLOAD_FOLDER + "/package");
		dir.mkdirs();
		Files.write(new File(dir, "SellaRa-9.9.9.apk").toPath(), apk);
		String base = "http://" + ProductConfig.domainName + "/" + ProductConfig.DOWNLOAD_FOLDER + "/package/";
		File got = new File(app.getCacheDir(), "SellaRa-9.9.9.apk");
		// as SplashActivity.DownloadTaskForUpdate runs it: bytes 0 to size-1
		FileDownloadThread t = new FileDownloadThread(new URL(base + "SellaRa-9.9.9.apk"), got, 0, apk.length - 1);
		t.start();
		// The wait is capped at ten seconds, and isFinished is asserted afterwards, so a hung
		// download fails the test instead of blocking it.
		t.join(10000);
		assertTrue(t.isFinished());
		assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
		assertEquals(apk.length, t.getDownloadSize());

		// This file was never written under the package folder, so the request fails; only
		// finishing is asserted, not the content or the size.
		t = new FileDownloadThread(new URL(base + "SellaRa-0.0.1.apk"), new File(app.getCacheDir(), "x.apk"), 0, 99);
		t.start();
		t.join(10000);
		assertTrue(t.isFinished());
	}
}
