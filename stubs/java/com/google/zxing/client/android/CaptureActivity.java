package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * Stand-in for the zxing Barcode Scanner's camera activity (not served in this package). There is
 * no camera: the frame to scan is the image named by the intent's data Uri. It decodes that image
 * with zxing core and returns RESULT_OK with SCAN_RESULT and SCAN_RESULT_FORMAT, or RESULT_CANCELED
 * when there is no image or no code in it.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			setResult(RESULT_OK, new Intent("com.google.zxing.client.android.SCAN")
					.putExtra("SCAN_RESULT", result.getText())
					.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
