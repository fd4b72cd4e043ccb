package com.telrebex.photoeditor;

import android.graphics.Bitmap;

/**
 * Static fields shared across the whole process. These fields have no synchronization, so they
 * should be touched only from the UI thread. The filter tasks write here only from onPostExecute.
 */
class BitmapStore {
	static int imageCount;
	static Bitmap squareOriginal = null;
	static Bitmap topLeftBitmap = null;
	static Bitmap topRightBitmap = null;
	static Bitmap bottomLeftBitmap = null;
	static Bitmap bottomRightBitmap = null;
	static Bitmap cachedBitmap6 = null;
	static Bitmap cachedBitmap7 = null;
	static Bitmap cachedBitmap8 = null;
	static Bitmap cachedBitmap9 = null;
	static Bitmap dragSourceBitmap = null;
	// Last bitmap produced by a filter task and shown in its ImageView
	static Bitmap lastResult = null;
	// Mirror's loaded original, its left-right mirror, its flips and its thumbnail placeholder
	static Bitmap original = null;
	static Bitmap mirrored = null;
	static Bitmap flippedVertical = null;
	static Bitmap flippedBoth = null;
	static Bitmap thumbnail = null;

}
