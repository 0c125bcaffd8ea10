/*
 * Reads a UTF-8 XML stream of chapter entries into a list of Chapter objects using Android's SAX
 * element listeners. The constructor wires the listeners once. A chapter start tag creates a new
 * Chapter in the shared field mChapter, the name, time and icon text ends fill it in, and the
 * chapter end tag appends it to the list. parse empties the list and feeds the stream through the
 * root element's handler. getChapters gives a read-only view of that same list, so a later parse
 * refills what earlier callers see.
 */
package com.zalvomex.android.playerpack.reference.player.chapters;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChapterParser {

	/**
	 * Chapter being built; the child listeners write into it and rely on the chapter start
	 * listener having created it first.
	 */
	private Chapter	mChapter;

	private final List<Chapter> mChapters = new ArrayList<Chapter>();

	private final RootElement mChaptersElement = new RootElement("chapters");
	/**
	 * Only name, time and icon elements nested directly in a chapter under the chapters root are
	 * registered, so any other element is skipped.
	 */
	private final Element mChapterElement = mChaptersElement.getChild("chapter"); 
	private final Element mChapterElementName = mChapterElement.getChild("name");
	private final Element mChapterElementTime = mChapterElement.getChild("time");
	private final Element mChapterElementIcom = mChapterElement.getChild("icon");
	public ChapterParser() {
		mChapterElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				mChapter = new Chapter();
			}
		});
		mChapterElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				mChapters.add(mChapter);
			}
		});
		
		mChapterElementName.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mChapter.setName(body);
			}
		});
		
		mChapterElementTime.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Text that is not a plain integer throws NumberFormatException out of the
				// handler; parse catches it and returns false.
				mChapter.setTime(body);
			}
		});
		
		mChapterElementIcom.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				mChapter.setIcon(body);
			}
		});
	}

	public List<Chapter> getChapters(){
		// The view is not a copy, so it reflects later parse calls.
		return Collections.unmodifiableList(mChapters);
	}

	public boolean parse(final InputStream is) {
		if (is == null) {throw new NullPointerException();}

		// Clearing first lets one parser be reused without mixing results from an earlier stream.
		mChapters.clear();
		boolean parsingSuccessful = true;
		try {

			// On a SAX or I/O failure, or a time body that is not a plain number, chapters
			// completed before the error stay in the list.
			Xml.parse(is, Xml.Encoding.UTF_8, mChaptersElement.getContentHandler());

		} catch (SAXException e) {
			parsingSuccessful = false;
		} catch (IOException e) {
			parsingSuccessful = false;
		} catch (NumberFormatException e) {
			parsingSuccessful = false;
		}
		return parsingSuccessful;
	}

}
