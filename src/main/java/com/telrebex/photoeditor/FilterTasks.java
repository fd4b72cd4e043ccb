/*
 * Each nested task renders one bitmap through a single GPUImage filter off the UI thread and then
 * shows the result in an ImageView. The caller builds a task with an ImageView, a ProgressBar and
 * a Context, then calls execute(bitmap). onPreExecute shows the bar, doInBackground casts the
 * first argument and calls applyFilter, and onPostExecute hands the rendered bitmap to showResult,
 * which sets it on the view, stores it in BitmapStore.lastResult and hides the bar. The tasks
 * differ only in the filter that applyFilter builds: the base filter, grayscale, a tone curve read
 * from a raw resource, or a lookup image decoded from a drawable. The tasks are inner classes, so
 * creating one needs an enclosing FilterTasks instance, as in outer.new GothamTask(view, bar,
 * ctx).
 */
package com.telrebex.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

// Background tasks that apply one GPUImage filter to a bitmap and show the result.
class FilterTasks{

	/**
	 * Renders through the base GPUImageFilter, which draws each pixel unchanged, so the shown
	 * result is a re-rendered image of the input. It extends the raw AsyncTask, so its parameters
	 * and result travel as Object and are cast back to Bitmap by hand.
	 */
	class PlainFilterTask extends AsyncTask{
		
		/**
		 * Held directly rather than weakly, because applyFilter needs it on the worker thread to
		 * build the GPUImage.
		 */
		Context context;
		/**
		 * The views are reached only through weak references, so the task does not keep them
		 * alive; get() can return null once a view is gone, and every use checks for that.
		 */
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		/**
		 * Passing null for either view is accepted: a WeakReference to null always returns null,
		 * so the null checks in showResult and onPreExecute simply skip that view.
		 */
		PlainFilterTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		/**
		 * Runs on the worker thread from doInBackground. Only params[0] is read, so any extra
		 * bitmaps are ignored. A new GPUImage is built on every call, so no filter state carries
		 * over between runs or between tasks. Both the image and the filter are set before
		 * getBitmapWithFilterApplied, which renders them and returns the resulting bitmap.
		 */
		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageFilter filter = new GPUImageFilter();
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		/**
		 * Runs on the UI thread through onPostExecute. The result is stored in lastResult only
		 * when the ImageView is still reachable; if the view has been collected, the bitmap is
		 * dropped and lastResult keeps whatever an earlier task left there.
		 */
		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				// This static field is shared by every task in this class, and the last one to
				// finish wins. For example, if a GothamTask started first but finishes after a
				// HefeTask, Gotham's bitmap ends up here.
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				// GONE rather than INVISIBLE, so the bar also gives up its layout space. This runs
				// even when the ImageView was collected, so the bar never stays visible because
				// the image was lost.
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Called on AsyncTask's worker thread after onPreExecute has returned. execute() must be
		 * given at least one argument, or params[0] throws before any filtering happens.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			// The raw AsyncTask passes its arguments as an Object[], so the bitmap is cast on its
			// own; the array itself is no Bitmap[].
			return applyFilter((Bitmap)params[0]);
		}

		/**
		 * AsyncTask delivers doInBackground's return value here on the UI thread. A null result
		 * passes through the cast unchanged and is handed on to setImageBitmap.
		 */
		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		/**
		 * Runs on the UI thread before doInBackground starts, so the bar is visible for the whole
		 * render.
		 */
		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter whose curves come from the nashville raw resource. Its threading, view
	 * handling and lastResult update are the same as PlainFilterTask.
	 */
	class NashvilleTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		NashvilleTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// The curve file is opened and parsed again on every run, on the worker thread. It is
			// loaded before setFilter, so the filter already holds its curves when rendering
			// starts.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.nashville));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			// Setting lastResult only inside this branch ties it to a result the user could
			// actually see.
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Lookup filter: each input colour is replaced by the matching entry in the lookup_amatorka
	 * image. Its lifecycle matches PlainFilterTask.
	 */
	class LookupAmatorkaTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		LookupAmatorkaTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageLookupFilter filter = new GPUImageLookupFilter();
			// The lookup image is decoded from the drawable on every run and passed to the filter
			// as its second input, before the filter is attached to the GPUImage.
			filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The single bitmap given to execute() is the image that gets mapped through the
			// lookup table.
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Same lookup-filter path as LookupAmatorkaTask, except that the table comes from the
	 * lookup_miss_etikate drawable.
	 */
	class LookupMissEtikateTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		LookupMissEtikateTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageLookupFilter filter = new GPUImageLookupFilter();
			// Decoded fresh on each run, so running this task twice decodes the lookup image
			// twice.
			filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_miss_etikate));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter fed by the tone_cuver_sample raw resource. Apart from that resource it is
	 * the same as NashvilleTask.
	 */
	class ToneCurveTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		ToneCurveTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// The resource is read through the Context field, so the Context must still have valid
			// resources when the task reaches the worker thread.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_cuver_sample));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter using the brannan raw resource; otherwise identical to NashvilleTask.
	 */
	class BrannanTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		BrannanTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// Curves are loaded per run, so a change to the resource affects the next execute()
			// with no other change needed.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.brannan));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				// The view and lastResult are updated together, so lastResult matches what this
				// view last showed from this task.
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter read from the gotham raw resource; the lifecycle matches NashvilleTask.
	 */
	class GothamTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		GothamTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// Loading the curve before setFilter means the filter carries its curves when
			// getBitmapWithFilterApplied renders.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.gotham));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Casting only params[0] avoids casting the Object[] to Bitmap[], which would fail at
			// run time for an array AsyncTask created as Object[].
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Tone-curve filter built from the hefe raw resource; the rest follows NashvilleTask.
	 */
	class HefeTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		HefeTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// Each instance reads the hefe curve independently, so parallel Hefe tasks do not
			// share one filter.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.hefe));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter from the country raw resource, with the same progress-bar and result
	 * handling as NashvilleTask.
	 */
	class CountryTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		CountryTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// The input stream comes from the Context's resources, which is one more reason the
			// Context is held directly and not through a weak reference.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.country));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter using the afterglow raw resource; the lifecycle matches NashvilleTask.
	 */
	class AfterglowTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		AfterglowTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.afterglow));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				// Like every task here, it overwrites the single shared lastResult.
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter read from the xpro2 raw resource; otherwise the same as NashvilleTask.
	 */
	class Xpro2Task extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		Xpro2Task(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.xpro2));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				// The bar is shown before the render begins and hidden in showResult, so it is
				// visible only while this task's doInBackground runs.
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter using the august raw resource; the lifecycle matches NashvilleTask.
	 */
	class AugustTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		AugustTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// The curve file is parsed on the worker thread, so reading it never blocks the UI
			// thread.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.august));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter built from the aurora raw resource, with the same view handling as
	 * NashvilleTask.
	 */
	class AuroraTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		AuroraTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.aurora));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				// Only a still-reachable view receives the bitmap; otherwise the render result is
				// discarded.
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter from the coldheart raw resource; otherwise identical to NashvilleTask.
	 */
	class ColdHeartTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		ColdHeartTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// The filter object is new for each run, and this line fills it with the coldheart
			// curves.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.coldheart));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter using the goldenhour raw resource; the lifecycle matches NashvilleTask.
	 */
	class GoldenHourTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		GoldenHourTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.goldenhour));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			// The bar is hidden whether or not the ImageView survived, so it cannot be left
			// spinning after the task ends.
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Tone-curve filter read from the lightparades raw resource; the rest follows NashvilleTask.
	 */
	class LightParadesTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		LightParadesTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// Like the other curve tasks, it reads its resource once per execute() call and does
			// not cache it across runs.
			filter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.lightparades));
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, where touching the ImageView and ProgressBar is allowed.
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Grayscale filter: each pixel becomes its luminance. Its lifecycle and view handling match
	 * PlainFilterTask.
	 */
	class GrayscaleTask extends AsyncTask{
		
		Context context;
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ProgressBar> progressBarRef;
		
		GrayscaleTask(ImageView imageView, ProgressBar progressBar, Context context){
			this.context = context;
			imageViewRef = new WeakReference<ImageView>(imageView);
			progressBarRef = new WeakReference<ProgressBar>(progressBar);
		}

		/**
		 * Needs no resource, so the Context is used only to build the GPUImage.
		 */
		protected Bitmap applyFilter(Bitmap... params) {
			GPUImage gpuImage = new GPUImage(context);
			// The grayscale filter takes no parameters, so it can be attached as soon as it is
			// constructed.
			GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
			gpuImage.setImage(params[0]);
			gpuImage.setFilter(filter);
			return gpuImage.getBitmapWithFilterApplied();
		}

		protected void showResult(Bitmap bitmap) {
			final ImageView imageView = imageViewRef.get();
			final ProgressBar progressBar = progressBarRef.get();

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				// Storing the grayscale output here replaces any coloured result an earlier task
				// left in lastResult.
				BitmapStore.lastResult = bitmap;
			}
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return applyFilter((Bitmap)params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Bitmap)result);
		}

		@Override
		protected void onPreExecute() {
			// Read on the UI thread just before the worker starts; a collected bar is simply
			// skipped.
			final ProgressBar progressBar = progressBarRef.get();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}
}
