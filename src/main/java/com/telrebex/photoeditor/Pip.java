/*
 * Loads the photo whose Uri comes in the intent's imagePath extra on a background task, with the
 * progress bar shown until it finishes. The loaded bitmap goes into the photo view as it is. A
 * copy shrunk to a third is blurred and set into the background view. If loading fails, the error
 * is logged, a toast is shown and the screen closes.
 */
package com.telrebex.photoeditor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.telrebex.photoeditor.utils.BlurHelper;

import java.util.concurrent.ExecutionException;

/** Picture in picture: the photo sharp in a frame at the centre, over a blurred copy of itself. */
public class Pip extends AppCompatActivity {
    private ImageView background, photo;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip);
        background = (ImageView) findViewById(R.id.pipBackground);
        photo = (ImageView) findViewById(R.id.pipPhoto);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        new LoadImageTask().execute((Uri) getIntent().getParcelableExtra("imagePath"));
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so they can touch the views, while
     * doInBackground does the blocking load.
     */
    private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The requested size is the screen's shorter side, capped at 1440 pixels: a 1080 x
            // 1920 screen gives 1080, while a 1600 x 2560 screen gives 1440.
            int size = Math.min(Math.min(metrics.widthPixels, metrics.heightPixels), 1440);
            try {
                // get() blocks this background thread until Glide has a bitmap for the size x size
                // request; a failed load comes back as ExecutionException.
                return Glide.with(Pip.this).load(params[0]).asBitmap().into(size, size).get();
            } catch (ExecutionException | InterruptedException e) {
                Crashlytics.logException(e);
                // null tells onPostExecute that loading failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            photo.setImageBitmap(bitmap);
            // The blur is worked on a one-third copy, as the editors' blur is.
            Bitmap small = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, true);
            // A 1080 x 1080 photo is blurred at radius 25 as a 360 x 360 copy; integer division
            // drops any remainder, so a width of 1000 becomes 333.
            background.setImageBitmap(BlurHelper.applyBlur(Pip.this, small, 25));
        }
    }
}
