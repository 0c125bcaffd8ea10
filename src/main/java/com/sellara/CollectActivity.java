/*
 * Lists saved collection entries, each a URL and title read from CollectionTable through the
 * content resolver, newest row first. The layout is built in code, showing a message instead of a
 * list when there are no entries. Tapping an entry returns its URL in the result intent with code
 * 1119 and finishes. A long-press shows a popup whose delete button removes that URL from the
 * provider and the entry from the shared info list, then refreshes the adapter.
 */
package com.sellara;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellara.Provider.CollectionTable;
import com.sellara.XXXXXXXXXX.R;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends Activity {
	/**
	 * A URL and title pair for one collection row.
	 */
	public class collections {
		private String url;
		private String title;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public collections() {
			super();
		}

		public collections(String url, String title) {
			this.url = url;
			this.title = title;
		}

		public String toString() {
			return "url:" + this.url + "title:" + this.title;
		}
	}

	private MicroSiteProvider.DatabaseHelper databasehelper = new MicroSiteProvider.DatabaseHelper(this);

	int f;
	List<collections> info = new ArrayList<collections>();

	PopupWindow pop;
	View view;
	CollectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		view = this.getLayoutInflater().inflate(R.layout.mark_edit, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// This query only chooses which layout to build; the list itself is filled from the second
		// query below.
		int size = queryCollectData().size();
		if (size != 0) {
			TextView tv = new TextView(this);
			tv.setText(getResources().getString(R.string.my_collectioin));
			tv.setPadding(0, 10, 0, 0);
			tv.setTextSize(20);
			tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			layout.addView(tv);

			info = queryCollectData();
			ListView mListView = new ListView(this);
			adapter = new CollectAdapter(info);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					// Rows are shown in reverse: position p maps to index size-p-1, e.g. with 5
					// entries position 0 reads index 4, the last cursor row.
					intent.putExtra("url",
							info.get(info.size() - position - 1).getUrl());
					// The caller must look for result code 1119 and the "url" extra.
					setResult(1119, intent);
					finish();
				}
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					pop.setOutsideTouchable(false);
					pop.setFocusable(true);
					pop.setBackgroundDrawable(new BitmapDrawable());
					// Offsets the popup by the row's width and minus its height, placing it to the
					// right of the pressed row at the row's top.
					pop.showAsDropDown(view, view.getWidth(),
							-view.getHeight());
					// Rebinds the popup's delete button on each long-press so it acts on the row
					// just pressed.
					deleteMarks(position);
					return true;
				}
			});
			layout.addView(mListView);
		} else {
			TextView collect = new TextView(this);
			collect.setText(getResources()
					.getString(R.string.have_no_collect_record));
			collect.setGravity(Gravity.CENTER);
			collect.setTextSize(25);
			layout.addView(collect);
		}
		setContentView(layout);
	}

	private class CollectAdapter extends BaseAdapter {
		List<collections> info = new ArrayList<collections>();

		public CollectAdapter(List<collections> info) {
			this.info = info;
		}

		@Override
		public int getCount() {
			return info.size();
		}

		/**
		 * Returns the position, not the entry.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds new views on every call; convertView is not reused.
			LinearLayout view = new LinearLayout(CollectActivity.this);
			view.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(CollectActivity.this);
			title.setTextSize(20);
			title.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			title.setPadding(10, 15, 0, 10);
			title.setText(info.get(info.size() - position - 1).getTitle());

			TextView url = new TextView(CollectActivity.this);
			url.setTextSize(15);
			url.setPadding(10, 15, 0, 10);
			url.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			// A URL longer than 50 characters is shown as its first 50 followed by "...".
			if (info.get(info.size() - position - 1).getUrl().length() > 50) {
				url.setText(info.get(info.size() - position - 1).getUrl()
						.substring(0, 50) + "...");
			} else {
				url.setText(info.get(info.size() - position - 1).getUrl());
			}

			view.addView(title);

			// A null, empty, "undefined" or "null" title shows the URL instead; otherwise only the
			// title is shown.
			if (info.get(info.size() - position - 1).getTitle() == null) {
				view.addView(url);
				view.removeView(title);
			} else {
				if (info.get(info.size() - position - 1).getTitle()
						.equals("undefined")
						|| info.get(info.size() - position - 1).getTitle()
								.equals("")
						|| info.get(info.size() - position - 1).getTitle()
								.equals("null")) {
					view.addView(url);
					view.removeView(title);
				}
			}

			return view;
		}
	}

	public void deleteMarks(final int positon) {
		view.findViewById(R.id.delete_mark).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes every provider row with this URL but removes only one entry from
						// the list.
						deleteCollectionData(info.get(info.size() - positon - 1)
								.getUrl());
						info.remove(info.size() - positon - 1);
						adapter.notifyDataSetChanged();
						pop.dismiss();
					}
				});
	}

	public void deleteCollectionData(String url) {
		ContentResolver contentResolver = getContentResolver();
		String where = "url" + "=?";
		String[] where_args = { url };
		contentResolver.delete(CollectionTable.CONTENT_URI, where,
				where_args);
	}

	public List<collections> queryCollectData() {
		ContentResolver contentResolver = getContentResolver();

		Cursor mCursor = contentResolver.query(CollectionTable.CONTENT_URI,
				null, null, null, null);
		List<collections> info = new ArrayList<collections>();

		// On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		mCursor.moveToFirst();

		while (!mCursor.isAfterLast()) {
			collections cinfo = new collections();
			cinfo.setUrl(mCursor.getString(mCursor
					.getColumnIndex("url")) + "");
			cinfo.setTitle(mCursor.getString(mCursor
					.getColumnIndex("title")));
			info.add(cinfo);
			mCursor.moveToNext();
		}
		mCursor.close();
		return info;
	}

	/**
	 * True when at least one row has this exact URL; an exception while reading leaves the result
	 * false, and the cursor is closed either way.
	 */
	public boolean queryCollecionExist(String url) {
		boolean flg = false;
		ContentResolver contentResolver = getContentResolver();
		String where = "url" + "=?";
		String[] where_args = { url };
		Cursor mCursor = contentResolver.query(CollectionTable.CONTENT_URI,
				null, where, where_args, null);
		try {
			mCursor.moveToFirst();
			if (!mCursor.isAfterLast()) {
				flg = true;
			} else {
				flg = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mCursor.close();
		}
		return flg;
	}
}
