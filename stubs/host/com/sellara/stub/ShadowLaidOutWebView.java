// Stand-in for the layout part of the device's WebView engine: Robolectric's WebView never takes a size.
package com.sellara.stub;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView hands its measure and frame to an engine that ignores them, so it stays
 * 0x0 and its drawing cache is null. Here it is measured and placed like a plain view, as the
 * engine does on a device; it draws nothing, so a screenshot of it is blank.
 */
@Implements(WebView.class)
public class ShadowLaidOutWebView extends ShadowWebView {
	@RealObject
	private WebView real;

	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec) {
		real.new PrivateAccess().setMeasuredDimension(View.getDefaultSize(0, widthSpec), View.getDefaultSize(0, heightSpec));
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
	}
}
