/*
 * A dialog where the user enters a site URL and title and saves it as a user-defined micro site.
 * When the URL field loses focus holding an http or https URL, the embedded web view loads it. The
 * chrome client fills an empty title from the page title. When the page finishes, the top 16:9
 * strip of the rendered page is scaled, written as a PNG to the external cache directory and
 * loaded into the icon view through ImageLoader. Once that load completes the icon URI is recorded
 * and the icon shown, and OK then inserts a row into RecommendedTable.
 */
package com.sellara;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sellara.Provider.RecommendedTable;
import com.sellara.XXXXXXXXXX.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AddMicroSiteFragment extends DialogFragment {

	private static final String TAG = "AddMicroSiteFragment";
	private EditText mUrl;
	private EditText mTitle;
	private ImageView mIcon;
	private Button mChooseIcon;
	private Button mCancel;
	private Button mOK;
	private WebView mWebView;
	/**
	 * Null until ImageLoader reports the screenshot loaded; stored as the row's "icon" value.
	 */
	private String mIconUri;
	@SuppressWarnings("unused")
	private boolean mAddPending = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_micro_site, container);
		mUrl = (EditText) view.findViewById(R.id.url);
		mTitle = (EditText) view.findViewById(R.id.title);
		mIcon = (ImageView) view.findViewById(R.id.icon);
		mChooseIcon = (Button) view.findViewById(R.id.choose_icon);
		mCancel = (Button) view.findViewById(R.id.cancel);
		mOK = (Button) view.findViewById(R.id.ok);
		mWebView = (WebView) view.findViewById(R.id.web_view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.v(TAG, "onFocusChange " + hasFocus);
				String url = mUrl.getText().toString();
				// Only http and https text triggers a load; anything else typed is ignored.
				if (!hasFocus
						&& (URLUtil.isHttpUrl(url) || URLUtil
								.isHttpsUrl(url))) {

					// On for the screenshot that onPageFinished takes from the drawing cache.
					mWebView.setDrawingCacheEnabled(true);

					mWebView.loadUrl(url);
					Log.v(TAG, "onFocusChange loading " + url);
				}
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		mOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = mUrl.getText().toString().trim();
				// An empty or whitespace-only URL makes OK do nothing.
				if (url.length() == 0)
					return;

				String title = mTitle.getText().toString().trim();
				// Saves only once the icon is no longer INVISIBLE, which onLoadingComplete sets to
				// VISIBLE, and a title is present.
				if (mIcon.getVisibility() != View.INVISIBLE
						&& title.length() != 0) {
					addMicroSite();
				} else {
					mAddPending = true;
				}
			}
		});

		mWebView.setWebChromeClient(mChromeClientDisplayTitle);
		mWebView.setWebViewClient(mClientSaveScreenshot);
	}

	private WebChromeClient mChromeClientDisplayTitle = new WebChromeClient() {
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			Log.v(TAG, "onReceivedIcon");
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.v(TAG, "onReceivedTitle " + title);
			String tmp = mTitle.getText().toString();
			// A title the user has already typed is never overwritten by the page title.
			if (tmp == null || tmp.length() == 0)
				mTitle.setText(title);

			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url,
				boolean precomposed) {
			Log.v(TAG, "onReceivedTouchIconUrl " + url);
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

	};

	private ImageLoadingListener mDeleteOnCompletelistener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.v(TAG, "onLoadingStarted " + imageUri);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.v(TAG, "onLoadingCancelled " + imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Log.v(TAG, "onLoadingComplete " + imageUri);
			File temp = new File(imageUri);
			temp.delete();
			// The file URI string passed to displayImage, later saved as the row's icon.
			mIconUri = imageUri;

			mIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Log.v(TAG, "onLoadingFailed " + imageUri);
		}
	};

	private WebViewClient mClientSaveScreenshot = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished " + url);
			// On again here: a redirect or reload finishes once more after the cache was turned
			// off below.
			mWebView.setDrawingCacheEnabled(true);
			Bitmap cache = mWebView.getDrawingCache();
			int originalWidth = mWebView.getWidth();
			// Height is width*9/16 rounded to nearest, e.g. a width of 1080 gives (9720+8)/16 =
			// 608, but no more than the cache is tall (a wide dialog in landscape).
			int originalHeight = Math.min((originalWidth * 9 + 8) / 16, cache.getHeight());
			// Crops the top 16:9 strip from the origin.
			cache = Bitmap.createBitmap(cache, 0, 0, originalWidth,
					originalHeight);
			// Turned off after cropping so the cache is not kept between page loads.
			mWebView.setDrawingCacheEnabled(false);

			// getDimension returns pixels as a float, truncated here to whole pixels.
			int destWidth = (int) getResources().getDimension(
					R.dimen.micro_site_picture_width);
			int destHeight = (int) getResources().getDimension(
					R.dimen.micro_site_picture_height);

			cache = Bitmap.createScaledBitmap(cache, destWidth, destHeight,
					true);

			String fullPath = null, relativePath = null, fileName = null;
			String originalUrl = mWebView.getOriginalUrl();
			// Naming by the hash of the original URL means reloading the same site writes the same
			// file name.
			fileName = md5(originalUrl);
			fileName += ".png";
			File file = getActivity().getExternalCacheDir();
			// fullPath is the filesystem path used for writing; relativePath is the file URI
			// string handed to ImageLoader.
			Uri uri = Uri.fromFile(file);
			uri = Uri.withAppendedPath(uri, fileName);
			fullPath = uri.getPath();
			relativePath = uri.toString();

			try {
				FileOutputStream write = new FileOutputStream(fullPath);
				// PNG is lossless, so the quality argument of 100 has no effect.
				cache.compress(Bitmap.CompressFormat.PNG, 100, write);
				write.close();

				ImageLoader
						.getInstance()
						.displayImage(relativePath, mIcon,
								mDeleteOnCompletelistener);
			} catch (FileNotFoundException e) {
				// On a write failure no image load starts, so the icon never becomes visible and
				// OK will not save.
				e.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v(TAG, "onReceivedError " + errorCode + ": " + description);
			// The toast text is the error code and description joined by ": ".
			Toast.makeText(getActivity(), errorCode + ": " + description,
					Constants.TOAST_DURATION).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The request is neither proceeded nor cancelled.
		}

	};

	/**
	 * Hashes the URL bytes with MD5, reads the 16-byte digest as a signed BigInteger, drops its
	 * sign and writes it in base 36 (digits and lowercase letters). If MD5 is unavailable the
	 * result is "", giving the file name ".png".
	 */
	private String md5(String url) {
		MessageDigest md5 = null;
		String result = "";
		try {
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			md5.update(url.getBytes());
			byte[] digest = md5.digest();
			BigInteger bi = new BigInteger(digest);
			bi = bi.abs();
			result = bi.toString(36);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void addMicroSite() {
		// Returns without saving if the fragment is no longer attached to an activity.
		if (getActivity() == null)
			return;

		ContentValues value = new ContentValues();
		String url = null, title = null;

		url = mUrl.getText().toString().trim();
		value.put("site_url", url);
		title = mTitle.getText().toString().trim();
		value.put("name", title);
		value.put("icon", mIconUri);
		// Type and source are stored as enum ordinals, so reordering either enum changes what
		// stored rows mean.
		value.put("type",
				MicroSite.Type.Default.ordinal());
		value.put("source", MicroSite.Source.UserDefined.ordinal());
		value.put("rating", 0);
		value.put("description", "");
		getActivity().getContentResolver().insert(
				RecommendedTable.CONTENT_URI, value);
	}
}
