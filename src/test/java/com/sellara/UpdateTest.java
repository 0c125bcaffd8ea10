package com.sellara;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellara.Provider.CategoryPicTable;
import com.sellara.Provider.RecommendedTable;
import com.sellara.Update.UdapterFactory;
import com.sellara.Update.Updater;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.loaddata.FileDownloadThread;
import com.sellara.res.ProductConfig;
import com.sellara.stub.StandInServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A2, A3: the bundled-data upgrade V1 and the download of a new APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends StandInTest {

	private void site(String url, MicroSite.Source source) {
		ContentValues v = new ContentValues();
		v.put(RecommendedTable.COL_NAME, url);
		v.put(RecommendedTable.COL_ICON, "drawable://1");
		v.put(RecommendedTable.COL_SITE, url);
		v.put(RecommendedTable.COL_RATING, 3f);
		v.put(RecommendedTable.COL_SOURCE, source.ordinal());
		v.put(RecommendedTable.COL_TYPE, 0);
		app.getContentResolver().insert(RecommendedTable.CONTENT_URI, v);
		v.put(CategoryPicTable.COL_CATEGORY_ID, 1);
		app.getContentResolver().insert(CategoryPicTable.CONTENT_URI, v);
	}

	private String sites() {
		Cursor c = app.getContentResolver().query(RecommendedTable.CONTENT_URI, null, null, null, RecommendedTable.COL_SITE);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			b.append(c.getString(c.getColumnIndex(RecommendedTable.COL_SITE))).append(';');
		c.close();
		c = app.getContentResolver().query(CategoryPicTable.CONTENT_URI, null, null, null, null);
		b.append(c.getCount());
		c.close();
		return b.toString();
	}

	@Test
	public void v1DropsFixedSitesAndCategoryPicturesOnce() {
		site("http://fixed/", MicroSite.Source.Fixed);
		site("http://mine/", MicroSite.Source.UserDefined);
		ConfigUtils.SaveDataPreferences(app, "RecommendDataVersion", "7");
		Updater v = UdapterFactory.CreateUdapter(app);
		v.Update(1);
		assertEquals("http://fixed/;http://mine/;2", sites());
		v.Update(0);
		assertEquals("http://mine/;0", sites());
		assertEquals("", app.getSharedPreferences("Data", 0).getString("RecommendDataVersion", null));
	}

	@Test
	public void apkDownloadGetsTheWholeFileAndAFailedOneFinishes() throws Exception {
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
		t.join(10000);
		assertTrue(t.isFinished());
		assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
		assertEquals(apk.length, t.getDownloadSize());

		t = new FileDownloadThread(new URL(base + "SellaRa-0.0.1.apk"), new File(app.getCacheDir(), "x.apk"), 0, 99);
		t.start();
		t.join(10000);
		assertTrue(t.isFinished());
	}
}
