package com.dalretra.mdm;

import static org.junit.Assert.*;

import android.os.Environment;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.UploaderMgrCallback;
import com.dalretra.mdm.upload.HttpMultipartPost;
import com.sellara.stub.StandInServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/** UploaderMgr posts a box:// file as multipart to the stand-in server and hands its answer to the page. */
@RunWith(RobolectricTestRunner.class)
public class UploaderMgrTest {

	/**
	 * Started before each test and stopped after it; the second test adds its own contexts to it.
	 */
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
	public void uploadPostsTheFileAndReportsTheAnswer() throws Exception {
		// 50000 zero bytes: this size is the second argument of every onStatus call for this
		// upload and the size in the server's parts JSON.
		byte[] photo = new byte[50000];
		FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory(), "lingshi/photo/p.jpg"), photo);
		String url = "http://127.0.0.1:" + StandInServer.port() + "/upload";
		WebView root = Mdm.top(Mdm.start());
		UploaderMgrCallback u = Mdm.js(root, "UploaderMgr");

		u.createUploader(1, url);
		// The uploader answers at creation, before any upload, through cbCreateUploader with its
		// id first.
		assertEquals("javascript:uexUploaderMgr.cbCreateUploader(1,2,0)", Mdm.last(root));
		u.uploadToast(1, "Upload", "sending");
		u.uploadFile(1, "box://photo/p.jpg", "pic", "0");
		// The list runs up to the URL holding the given text. Entries before the last report
		// progress; the last carries 100, the server's JSON and status 1.
		List<String> status = Mdm.until(root, "UploaderMgr.onStatus('1', '50000', '100','{");
		// A progress entry holds the id, the total size, a percentage and status 0 with an empty
		// answer in double quotes.
		assertTrue(status.get(0), status.get(0).matches("javascript:uexUploaderMgr.onStatus\\('1', '50000', '[0-9]+',\"\", 0\\)"));
		assertEquals("javascript:uexUploaderMgr.onStatus('1', '50000', '100','{\"parts\":[{\"name\":\"pic\",\"filename\":\"p.jpg\",\"size\":50000}]}', 1)",
				status.get(status.size() - 1));

		u.createUploader(2, url);
		// none.jpg was never written, so the status comes with size 0, percentage 0 and status 2.
		u.uploadFile(2, "box://photo/none.jpg", "pic", "0");
		assertEquals("javascript:uexUploaderMgr.onStatus('2', '0', '0',\"\", 2)", Mdm.until(root, "UploaderMgr.onStatus('2'").get(0));
	}

	@Test
	public void aLargeAnswerIsReadAndAnUnreadableOneReportsFailure() throws Exception {
		FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory(), "lingshi/photo/q.jpg"), new byte[5000]);
		// 100000 characters, to show the whole answer is read and passed unchanged into the
		// onStatus URL.
		String big = "a".repeat(100000);
		server.createContext("/mdm/big", ex -> {
			// The request body is read in full before replying, so the multipart upload is
			// consumed before the answer goes out.
			ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
			StandInServer.reply(ex, 200, "text/plain; charset=UTF-8", big);
		});
		// an answer in a charset that this device does not know
		server.createContext("/mdm/odd", ex -> {
			ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
			StandInServer.reply(ex, 200, "text/plain; charset=x-none", "ok");
		});
		String base = "http://127.0.0.1:" + StandInServer.port() + "/mdm/";
		MDMActivity activity = Mdm.start();
		WebView root = Mdm.top(activity);

		// HttpMultipartPost, the uploader's copy
		HttpMultipartPost post = new HttpMultipartPost(activity, 3, base + "big", root);
		// The path and input name are set before execute starts the post; id 3 from the
		// constructor is the first argument of each onStatus call.
		post.setPath("box://photo/q.jpg");
		post.setInputName("pic");
		post.execute();
		List<String> status = Mdm.until(root, "UploaderMgr.onStatus('3', '5000', '100','a");
		// The whole 100000-character body comes back inside single quotes with status 1.
		assertEquals("javascript:uexUploaderMgr.onStatus('3', '5000', '100','" + big + "', 1)", status.get(status.size() - 1));
		post = new HttpMultipartPost(activity, 4, base + "odd", root);
		post.setPath("box://photo/q.jpg");
		post.setInputName("pic");
		post.execute();
		// The body's charset x-none cannot be used, so status 2 comes with an empty answer, while
		// the percentage still reads 100 for the sent file.
		Mdm.until(root, "UploaderMgr.onStatus('4', '5000', '100',\"\", 2)");

		UploaderMgrCallback u = Mdm.js(root, "UploaderMgr");
		// The same two endpoints are reached through the UploaderMgr callback; ids 6 and 5 keep
		// these calls apart from the direct posts above.
		u.createUploader(6, base + "big");
		u.uploadFile(6, "box://photo/q.jpg", "pic", "0");
		Mdm.until(root, "UploaderMgr.onStatus('6', '5000', '100','a");
		u.createUploader(5, base + "odd");
		u.uploadFile(5, "box://photo/q.jpg", "pic", "0");
		Mdm.until(root, "UploaderMgr.onStatus('5', '5000', '100',\"\", 2)");
	}
}
