package com.sellara;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Full-screen player for the video links of the browser: shows VideoFragment with the URI of the
 * "movie_url" extra ("SMIL:" + url).
 */
public class VideoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, VideoFragment.newInstance(getIntent().getStringExtra("movie_url"), null, false, false))
					.commit();
		}
	}
}
