/*
 * Bitmap helpers: PNG encoding to bytes, JPEG compression to a file, rotating an image file by 90
 * degrees in place, and a static map of gallery bitmaps keyed by integer. rotateMatrixBitmap
 * chains decodeFile, the rotation and compressImage, which overwrites the source path.
 */
package com.dalretra.mdm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class ImageUtil {

	private static final String TAG = "ImageUtil";
	/**
	 * Static and public, so every caller shares it; setGalleryBitmap swaps in the given map
	 * reference.
	 */
	public static Map<Integer, Bitmap> galleryBitmap = new HashMap<Integer, Bitmap>();
	
	/**
	 * 将Bitmap对象转换为byte[]数组
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return byte[]
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress has written the PNG data (its quality value is ignored
		// for PNG), so the returned bytes are unaffected.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 以JPEG格式(质量25)压缩保存图片
	 * 
	 * @param bitmap
	 * @param distFilePath
	 */
	public static void compressImage(Bitmap bitmap, String distFilePath) {
		File file = new File(distFilePath);
		try {
			FileOutputStream out = new FileOutputStream(file);

			// The stream is closed and the bitmap recycled only when compress returns true. After
			// that, the caller's bitmap is no longer usable.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPRESS_LEVEL, out)) {
				out.flush();
				out.close();
				bitmap.recycle();
				Runtime.getRuntime().gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Map<Integer,Bitmap> ---> Bitmap[]
	 * @param map
	 */
	public static Bitmap[] convertBitmap2Array(Map<Integer, Bitmap> map) {
		Bitmap bitmaps[] = new Bitmap[map.size()];
		int tmpIndex = 0;
		// Order follows HashMap iteration, not key order.
		for (Bitmap bitmap : map.values()) {
			bitmaps[tmpIndex] = bitmap;
			tmpIndex++;
		}
		return bitmaps;
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Map<Integer, Bitmap> getGalleryBitmap() {
		return galleryBitmap;
	}

	/**
	 * @param path
	 */
	public static Bitmap getRotatedBitmap(String path) {
		Bitmap bitmap = getBitmap(path);
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// A 600x800 image comes back 800x600, because the 90-degree turn swaps the sides.
		Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotateBitmap;
	}

	/**
	 * @param path
	 * Bitmap对象旋转90度
	 */
	public static void rotateMatrixBitmap(String path) {
		Bitmap rotatedBitmap = getRotatedBitmap(path);
		ImageUtil.compressImage(rotatedBitmap, path);
	}

	public static void setGalleryBitmap(Map<Integer, Bitmap> map) {
		galleryBitmap = map;
	}

}
