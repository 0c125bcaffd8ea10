/*
 * Robolectric tests of the SMIL round trip. SmilParser reads the content id, the licence reference
 * and a Title from a hand-written SMIL file. SmilWriter then writes that Title into a DTD/t
 * folder, and the written file is parsed again. The checks confirm that asset URLs and the licence
 * now point into that folder while the other attributes carry over. A second test checks that a
 * SMIL without audio is refused with DTDException.
 */
package com.zalvomex.android.dtd;

import static org.junit.Assert.*;

import com.zalvomex.android.dtd.download.DTDException;
import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.util.dvs.SmilParser;
import com.zalvomex.android.dtd.util.dvs.SmilWriter;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

/** SmilParser reads a title from a SMIL file, SmilWriter writes it back for the downloaded copy. */
@RunWith(RobolectricTestRunner.class)
public class SmilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the trick track's systemProfile, as the kit's own writer spells it */
	private static String trickProfile() throws Exception {
		// Read by reflection from the private constant, so the input uses exactly the spelling the
		// writer emits for a trick track.
		Field f = SmilWriter.class.getDeclaredField("ASSET_SYSTEM_PROFILE_ATTRIBUTE_VALUE_TPT");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	@Test
	public void parsesASmilFileAndWritesItBack() throws Exception {
		File in = tmp.newFile("in.smil");
		// Two videos in one switch at bitrates 500 and 2000, a trick track in a second switch, two
		// audio tracks, and one textstream with reservedBandwidth 1000.
		FileUtils.writeStringToFile(in, "<smil><head><paramGroup xml:id=\"cache-data\">"
				+ "<param name=\"content-id\" value=\"123456789\" valuetype=\"data\"/>"
				+ "<param name=\"license\" value=\"file:///sd/t/t.icp\" valuetype=\"ref\"/></paramGroup></head><body><par><excl>"
				+ "<switch><video src=\"http://h/low.mp4\" systemBitrate=\"500\" width=\"320\" height=\"240\"/>"
				+ "<video src=\"http://h/high.mp4\" systemBitrate=\"2000\" width=\"1280\" height=\"720\"><param name=\"k\" value=\"v\"/></video></switch>"
				+ "<switch><video src=\"http://h/trick.mp4\" width=\"160\" height=\"90\" systemProfile=\"" + trickProfile() + "\"/></switch></excl>"
				+ "<excl><audio src=\"http://h/en.aac\" xml:lang=\"en\"/><audio src=\"http://h/fr.aac\" xml:lang=\"fr\"/></excl>"
				+ "<excl><textstream src=\"http://h/de.srt\" xml:lang=\"de\" reservedBandwidth=\"1000\"/></excl></par></body></smil>",
				StandardCharsets.UTF_8);
		SmilParser parser = new SmilParser();
		assertEquals(123456789L, parser.getContentID(in));
		assertEquals("file:///sd/t/t.icp", parser.getIcpFile(in));
		Title t = parser.createTitle(in, "t", parser.getContentID(in), new byte[] { 1 });
		// Of the two switch entries, the 2000-bitrate one at 1280 by 720 becomes the video asset.
		assertEquals("http://h/high.mp4", t.getVideoAsset().getDownloadUrl());
		assertEquals(720, (int) t.getVideoAsset().getHeight());
		assertEquals("http://h/trick.mp4", t.getTrickPlayAsset().getDownloadUrl());
		assertEquals("fr", t.getAudioAssets().get(1).getLanguage());
		assertEquals("de", t.getSubtextAsset().get(0).getLanguage());

		// DTD/t/t.smil inside the temporary folder; the title folder is the file's parent.
		File out = new File(tmp.newFolder("DTD", "t"), "t.smil");
		new SmilWriter().writeSMIL(out, t);
		String folder = "file://" + out.getParent() + "/";
		assertEquals(123456789L, parser.getContentID(out));
		assertEquals(folder + "t.icp", parser.getIcpFile(out));
		Title back = parser.createTitle(out, "t", parser.getContentID(out), new byte[] { 1 });
		// The video URL now names the local high.mp4 in that folder, and the nested param k=v
		// survives the round trip.
		assertEquals(new File(out.getParent(), "high.mp4").toURI().toString(), back.getVideoAsset().getDownloadUrl());
		assertEquals("v", back.getVideoAsset().getParams().get(0).get("value"));
		assertTrue(back.getTrickPlayAsset().getDownloadUrl().endsWith("/t/trick.mp4"));
		assertEquals("en", back.getAudioAssets().get(0).getLanguage());
		assertEquals("1000", back.getSubtextAsset().get(0).getReservedBandwidth());
		// the copy is the same title, also under another UID
		back.setUID(2);
		// The set keeps one element, so equality and hashCode do not depend on the UID.
		assertEquals(1, new HashSet<Title>(Arrays.asList(t, back)).size());
	}

	@Test(expected = DTDException.class)
	public void aSmilWithoutAudioIsRefused() throws Exception {
		// Video only, with no audio element.
		new SmilParser().createTitle("<smil><body><video src=\"http://h/v.mp4\" systemBitrate=\"1\" width=\"1\" height=\"1\"/></body></smil>",
				"t", 1, new byte[] { 1 });
	}
}
