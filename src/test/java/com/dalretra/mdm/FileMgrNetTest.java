package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;

import com.dalretra.mdm.callback.FileMgrCallback;
import com.dalretra.mdm.callback.NetCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** FileMgr on box:// paths and Net, through the objects MDMActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class FileMgrNetTest {

	@Test
	public void fileMgrOnBoxPaths() throws Exception {
		WebView root = Mdm.top(Mdm.start());
		FileMgrCallback f = Mdm.js(root, "FileMgr");
		String real = Environment.getExternalStorageDirectory().getPath() + "/lingshi/notes/a.txt";

		f.createFile(1, "box://notes/a.txt");
		assertEquals("javascript:uexFileMgr.cbCreateFile(1,2,0)", Mdm.last(root));
		f.createFile(2, "box://notes/a.txt");
		// Creating a path that already exists ends with 1 instead of 0.
		assertEquals("javascript:uexFileMgr.cbCreateFile(2,2,1)", Mdm.last(root));
		f.writeFile(1, 0, "hello 'box'\n");
		f.closeFile(1);
		f.openFile(3, "box://notes/a.txt", 1);
		assertEquals("javascript:uexFileMgr.cbOpenFile(3,2,0)", Mdm.last(root));
		f.readFile(3, -1);
		// The text comes back as a JS string literal, with each quote and the newline escaped.
		assertEquals("javascript:uexFileMgr.cbReadFile(0,0,'hello \\'box\\'\\n')", Mdm.last(root));
		f.readFile(3, 5);
		// A length of 5 returns the first five characters; -1 above returned all of them.
		assertEquals("javascript:uexFileMgr.cbReadFile(0,0,'hello')", Mdm.last(root));
		f.isFileExistByPath(4, "box://notes/a.txt");
		assertEquals("javascript:uexFileMgr.cbIsFileExistByPath(4,2,1)", Mdm.last(root));
		f.getFileRealPath("box://notes/a.txt");
		assertEquals("javascript:uexFileMgr.cbGetFileRealPath(0,0,'" + real + "')", Mdm.last(root));
		f.createDir(5, "box://notes/sub");
		assertEquals("javascript:uexFileMgr.cbCreateDir(5,2,0)", Mdm.last(root));
		// The notes folder, parent of a.txt, must be a directory.
		assertTrue(new File(real).getParentFile().isDirectory());

		f.deleteFileByPath("box://notes/a.txt");
		assertEquals("javascript:uexFileMgr.cbDeleteFileByPath(0,2,0)", Mdm.last(root));
		assertFalse(new File(real).exists());
		f.isFileExistByPath("box://notes/a.txt");
		// The single-argument form reports 0 as its first value; the file is gone, so the last
		// value is 0.
		assertEquals("javascript:uexFileMgr.cbIsFileExistByPath(0,2,0)", Mdm.last(root));
		f.deleteFileByPath("box://notes/a.txt");
		// Deleting the file again ends with 1, as does opening the missing file below.
		assertEquals("javascript:uexFileMgr.cbDeleteFileByPath(0,2,1)", Mdm.last(root));
		f.openFile(6, "box://notes/a.txt", 1);
		assertEquals("javascript:uexFileMgr.cbOpenFile(6,2,1)", Mdm.last(root));

		// an empty file read with a length gives empty content
		f.createFile(7, "box://notes/empty.txt");
		f.readFile(7, 10);
		assertEquals("javascript:uexFileMgr.cbReadFile(0,0,'')", Mdm.last(root));
		// a folder that still holds files is not deleted
		f.deleteFileByPath("box://notes");
		assertEquals("javascript:uexFileMgr.cbDeleteFileByPath(0,2,1)", Mdm.last(root));
	}

	@Test
	public void netStateFollowsConnectivity() throws Exception {
		WebView root = Mdm.top(Mdm.start());
		NetCallback net = Mdm.js(root, "Net");
		ConnectivityManager cm = (ConnectivityManager) root.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		net.getNetState();
		assertEquals("javascript:uexNet.cbNetState(0,1,'wifi')", Mdm.last(root));
		net.isNetworkAvailable();
		// An active, connected network gives 'true'.
		assertEquals("javascript:uexNet.cbNetAvailable(0,1,'true')", Mdm.last(root));

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// For a mobile network the extra info is reported, in lowercase.
		shadowOf(mobile).setExtraInfo("CMNET");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		net.getNetState();
		assertEquals("javascript:uexNet.cbNetState(0,1,'cmnet')", Mdm.last(root));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		net.getNetState();
		// An active network that is disconnected reads as 'none' and as not available.
		assertEquals("javascript:uexNet.cbNetState(0,1,'none')", Mdm.last(root));
		net.isNetworkAvailable();
		assertEquals("javascript:uexNet.cbNetAvailable(0,1,'false')", Mdm.last(root));
	}
}
