package com.telrebex.photoeditor;

import android.graphics.Bitmap;

/**
 * Static fields shared across the whole process. These fields have no synchronization, so they
 * should be touched only from the UI thread. The filter tasks write here only from onPostExecute.
 */
class BitmapStore {
	static int cachedIndex;
	static Bitmap cachedBitmap1 = null;
	static Bitmap cachedBitmap2 = null;
	static Bitmap cachedBitmap3 = null;
	static Bitmap cachedBitmap4 = null;
	static Bitmap cachedBitmap5 = null;
	static Bitmap cachedBitmap6 = null;
	static Bitmap cachedBitmap7 = null;
	static Bitmap cachedBitmap8 = null;
	static Bitmap cachedBitmap9 = null;
	static Bitmap cachedBitmap10 = null;
	// Last bitmap produced by a filter task and shown in its ImageView
	static Bitmap lastResult = null;
	// Mirror's loaded original, its left-right mirror, its flips and its thumbnail placeholder
	static Bitmap original = null;
	static Bitmap mirrored = null;
	static Bitmap flippedVertical = null;
	static Bitmap flippedBoth = null;
	static Bitmap thumbnail = null;

}
