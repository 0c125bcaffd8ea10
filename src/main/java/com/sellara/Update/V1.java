/*
 * Upgrade step to version 1. It deletes the fixed-source recommended rows, resets the saved
 * recommend data version and empties the categoryPic table through the content resolver.
 */
package com.sellara.Update;

import android.content.Context;

import com.sellara.MicroSite;
import com.sellara.Provider.CategoryPicTable;
import com.sellara.Provider.RecommendedTable;
import com.sellara.loaddata.ConfigUtils;

public class V1 implements Updater {

	private Context context = null;

	public V1(Context context) {
		this.context = context;
	}

	@Override
	public void Update(int version_from) {
		// Runs only when coming from a version below 1, for example version_from 0; from 1 or
		// higher it does nothing.
		if (version_from < Version()) {
			// One try covers all three steps, so a throw in an earlier step skips the later ones.
			try {

				String where = RecommendedTable.COL_SOURCE + "="
						+ MicroSite.Source.Fixed.ordinal();
				context.getContentResolver().delete(
						RecommendedTable.CONTENT_URI, where, null);

				// clear recommend data
				ConfigUtils.SaveDataPreferences(context,
						"RecommendDataVersion", "");
				// clear category
				context.getContentResolver().delete(
						CategoryPicTable.CONTENT_URI, null, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	public int Version() {
		return 1;
	}

}
