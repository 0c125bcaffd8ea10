package com.dalretra.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's MediaStore provider as an app that targets API 16 sees it (legacy storage): rows
 * carry the _data path the app gives. Robolectric's own media provider refuses _data, as it is for apps that
 * target API 29 and up. Register it with Robolectric.setupContentProvider(LegacyMediaStore.class, "media").
 * insert adds a row to the collection its Uri names and answers the row's Uri; query answers a row
 * (a Uri ending in its id) or the whole collection; the scanner's scan_file call (Intent turns a camera's
 * file:// output into a content Uri with it) adds the file to external/file and answers its Uri.
 */
public class LegacyMediaStore extends ContentProvider {

	private final Map<String, List<ContentValues>> collections = new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private List<ContentValues> collection(Uri uri) {
		if (!collections.containsKey(uri.getPath()))
			collections.put(uri.getPath(), new ArrayList<ContentValues>());
		return collections.get(uri.getPath());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = collection(uri);
		ContentValues row = new ContentValues(values);
		row.put("_id", rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> rows;
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+")) {
			List<ContentValues> all = collection(uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build());
			int id = Integer.parseInt(last);
			rows = id <= all.size() ? all.subList(id - 1, id) : new ArrayList<ContentValues>();
		} else {
			rows = collection(uri);
		}
		Set<String> columns = new LinkedHashSet<String>();
		if (projection != null)
			for (String c : projection)
				columns.add(c);
		else
			for (ContentValues row : rows)
				columns.addAll(row.keySet());
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (ContentValues row : rows) {
			MatrixCursor.RowBuilder b = cursor.newRow();
			for (String c : columns)
				b.add(row.get(c));
		}
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		ContentValues file = new ContentValues();
		file.put(MediaStore.MediaColumns.DATA, arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), file));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
