/*
 * Runs a one-screen photo editor. An image that arrives through a send intent or an "imagePath"
 * extra is loaded by LoadImageTask, shown in mainImage and overlayImage, and kept as
 * BitmapStore.squareOriginal, which blur, filters, ratio changes and rotation all read. Click
 * handlers such as mainButton, effects, textSetOpen and textCanDone switch panels, change the
 * frame ratio, rotate the picture, start filter tasks and add image or text stickers as
 * StickerView children of frame. Editor state lives in shared fields (currentBitmap,
 * rotationDegrees, ratioMode, stickers, selectedSticker), and a non-null BitmapStore.lastResult is
 * preferred over the original when currentBitmap is picked. Save and share both deselect stickers,
 * draw frame into a bitmap with captureFrame and write it as a JPEG: save goes to a timestamped
 * file and share goes to a fixed toShare.jpg. A successful image load has to come first, because
 * the other actions read squareOriginal.
 */
package com.telrebex.photoeditor;

import io.fabric.sdk.android.Fabric;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telrebex.photoeditor.Layview.RatioRelativeLayout;
import com.telrebex.photoeditor.Layview.StickerView;
import com.telrebex.photoeditor.Layview.TouchImageView;
import com.telrebex.photoeditor.adapter.FontAdapter;
import com.telrebex.photoeditor.adapter.ImageAdapter;
import com.telrebex.photoeditor.adapter.StickerAdapter;
import com.telrebex.photoeditor.permission.PermissionHelper;
import com.telrebex.photoeditor.utils.BlurHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import static com.telrebex.photoeditor.Layview.AlignMode.DATUM_HEIGHT;
import static com.telrebex.photoeditor.Layview.AlignMode.DATUM_WIDTH;

/**
 * The public methods that take a single View branch on view.getId() to pick what to do. Everything
 * runs on the UI thread except setupAds, which runs on a plain Thread, and the doInBackground
 * bodies of the two AsyncTasks. Both of those off-thread paths post or return their view work to
 * the UI thread.
 */
public class Square extends AppCompatActivity {

    Button rotateButton, backgroundButton, stickerButton, effectButton, textButton;
    Button textBubbleButton, textColorButton, textFontButton, textSettingsButton, textSizeButton;
    /**
     * Together with the buttons on the next line, these are the filter buttons. effects() clears
     * the selected state of each of them before it marks the one that was tapped, so at most one
     * shows as selected.
     */
    Button noEffectButton, nashvilleButton, amatorkaButton, missButton, toneCurveButton, brannanButton;
    Button gothamButton, hefeButton, countryButton, afterglowButton, xpro2Button, augustButton, auroraButton, coldHeartButton, goldenHourButton, lightParadesButton, grayscaleButton;
    LinearLayout mainButtonSection, effectsSection, textSection, textSettingsSection;
    EditText textInput;
    SeekBar sizeSeekBar, blurSeekBar, overlaySeekBar;
    /**
     * currentBitmap is the bitmap whose width and height drive the ratio and rotate logic.
     * mainButton and rotateBitmap refill it from BitmapStore.lastResult when that is non-null,
     * otherwise from squareOriginal. LoadImageTask also writes it from its worker thread.
     */
    Bitmap currentBitmap, effectBitmap;
    TouchImageView mainImage, overlayImage;
    /**
     * frame is the view that captureFrame draws, and it is the parent that sticker views are added
     * to, so whatever sits in frame ends up in saved and shared images. frameUnused is only looked
     * up in onCreate.
     */
    RatioRelativeLayout frame, frameUnused;
    RecyclerView stickerAllList, stickerIconList, backgroundList, fontTypefaceList, fontColorList, fontBubbleList;
    ImageAdapter backgroundAdapter, colorAdapter, bubbleAdapter, stickerAdapter;
    FontAdapter fontAdapter;
    StickerAdapter stickerIconAdapter;
    private ProgressBar progressBar;
    /**
     * ratioMode starts at 0 and, on each ratio tap, steps to 1, then 2, then back to 1.
     * rotationDegrees is the absolute angle applied to the stored bitmap: 0, 90, 180 or 270 after
     * a rotate tap, and the ratio step can set it to 360.
     */
    private int ratioMode, rotationDegrees;
    /**
     * This is the first half of a double back press. It is set on the first press and cleared by a
     * delayed runnable 3000 ms later, so only a second press inside that window exits.
     */
    private Boolean exitPending = false;
    /**
     * Holds the sticker last put into edit mode. It stays null until the first sticker is added
     * and is replaced by selectSticker and by the onEdit callbacks.
     */
    private StickerView selectedSticker;
    /**
     * Holds the stickers in the order they were added. onBringToFront moves an entry to the end of
     * this list, and that callback touches only the list, not the child order inside frame.
     */
    List<StickerView> stickers = new ArrayList<>();
    /**
     * Created in onCreate before the ads thread starts. The ads thread loads it, and the save
     * dialog and two of the share methods show it only when isLoaded() reports true.
     */
    InterstitialAd interstitialAd;

    //text size
    SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int sizeProgress, boolean fromUser) {
            // Progress runs 0..100 (the max set in onCreate), and values up to 20 are clamped so
            // the text never drops below 20 sp. For example, progress 12 gives 20 sp and progress
            // 64 gives 64 sp.
            if (sizeProgress <= 20) {
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeProgress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    //blur radius
    SeekBar.OnSeekBarChangeListener blurListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int blurProgress, boolean fromUser) {
            // Blur always works from the unfiltered squareOriginal, not from a filter result. The
            // image is first shrunk to a third of each side with integer division, so a 1080x1350
            // image is blurred at 360x450, which makes each slider step cheaper.
            Bitmap blurBitmap = BitmapStore.squareOriginal;
            Bitmap calcBitmap = Bitmap.createScaledBitmap(blurBitmap, blurBitmap.getWidth() / 3, blurBitmap.getHeight() / 3, true);

            // The bar's max is 25 (set in onCreate), so the radius handed to BlurHelper ends up
            // between 5 and 25. Progress values 0 through 5 all blur at 5.
            if (blurProgress <= 5) {
                Bitmap r = BlurHelper.applyBlur(Square.this, calcBitmap, 5);
                overlayImage.setImageBitmap(r);
            } else {
                Bitmap r = BlurHelper.applyBlur(Square.this, calcBitmap, blurProgress);
                overlayImage.setImageBitmap(r);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    //background transparency
    SeekBar.OnSeekBarChangeListener overlayListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int alphaProgress, boolean fromUser) {
            // Progress maps straight to image alpha. The bar's max is 250, so the overlay can be
            // made fully transparent at 0 but stops just short of fully opaque (255). Only the
            // drawable's alpha changes, so a background colour set on overlayImage shows through
            // as the value drops.
            overlayImage.setImageAlpha(alphaProgress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    //hide keyboard
    public static void hideKeyboard(Activity activity, EditText editText) {
        // The IME is hidden through editText's window token. When focus is missing or sits on
        // something other than an EditText, editText is focused first so that the token belongs to
        // the input being edited.
        if (activity.getCurrentFocus() == null || !(activity.getCurrentFocus() instanceof EditText)) {
            editText.requestFocus();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // Besides closing the keyboard now, this sets the window's soft input mode to the
        // always-hidden state. That setting stays on the window after this call returns.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Keeps exactly one sticker in edit mode by switching off the previous selection before
     * switching on the new one. The caller has to pass a non-null sticker.
     */
    private void selectSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }

        selectedSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * A null or empty message is dropped without showing anything, so callers can pass a message
     * without checking it first.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null file, when the folder cannot be made, skips both the write and the media scan.
     * Returns whether the image was written.
     */
    private boolean saveBitmap(Bitmap b) {
        // createImageFile returns null when the folder can't be created. The compress branch below
        // returns false without running the media scan, and an IOException from opening, flushing
        // or closing the stream is logged to Crashlytics and also gives false.
        File image = createImageFile();
        if (image != null) {

            try {
                FileOutputStream fos = new FileOutputStream(image);
                try {
                    if (!b.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        return false;
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }

            } catch (IOException e) {
                Crashlytics.logException(e);
                return false;
            }

            // The media scan runs only after a complete write, so the new JPEG gets indexed and
            // shows up in gallery apps. The completion callback only logs the scanned path and the
            // resulting content URI.
            MediaScannerConnection.scanFile(Square.this,
                    new String[]{image.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        // Every failure inside the write has already returned false, so reaching this line with a
        // file means the image was written.
        return image != null;
    }

    /**
     * Adds a picked sticker resource on top of the photo. The view fills frame with its top and
     * bottom aligned to R.id.imageView (mainImage), and it is added to frame before its image is
     * set. Because frame holds it, captureFrame includes it, and the listener below keeps the
     * stickers list and the selection in step with it.
     */
    private void addSticker(int resId) {
        final StickerView sticker = new StickerView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);
        frame.addView(sticker, lp);
        sticker.setImageResource(resId);

        stickers.add(sticker);
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from both the list and frame, so later deselect passes and
                // captures no longer see it.
                stickers.remove(sticker);
                frame.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView sticker) {
                // selectedSticker has been set by the selectSticker call at the end of addSticker
                // or textCanDone, so it refers to a sticker by the time any sticker reports an
                // edit.
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
                // Moves the sticker to the end of the list. For example, [A, B, C] with B brought
                // forward becomes [A, C, B], while bringing C forward leaves the list as it is.
                int position = stickers.indexOf(sticker);
                if (position != stickers.size() - 1) {
                    StickerView addSticker = stickers.remove(position);
                    stickers.add(stickers.size(), addSticker);
                }
            }
        });
        selectSticker(sticker);
    }

    /**
     * Builds Pictures/SquareEmoji under public external storage and returns null only when that
     * folder is missing and mkdirs fails. The file name is "SquareEmoji_" followed by day, month,
     * four-digit year, an underscore and 24-hour time to the second. Locale.US keeps the digits
     * ASCII whatever the device language, and the name has one-second resolution.
     */
    private File createImageFile() {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");

        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
        String date = sdf.format(new Date());
        String imageFileName = "SquareEmoji_" + date + ".jpg";
        File photo = new File(storageDir.getPath() + File.separator + imageFileName);
        return photo;
    }

    /**
     * Uses the same folder as createImageFile but a fixed name. Each share through this path
     * writes over the previous toShare.jpg instead of adding files.
     */
    private File createShareFile() {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");

        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }

        String imageFileName = "toShare.jpg";
        File photo = new File(storageDir.getPath() + File.separator + imageFileName);
        return photo;
    }

    /**
     * Writes the current canvas to toShare.jpg, first in the app's external cache directory. Any
     * IOException there, including failure to open the file, switches to createShareFile in the
     * public Pictures folder and draws the frame again. The method returns null when that folder
     * can't be made or the second write fails, and every share method turns null into a toast.
     */
    private File createShareImage() {

        File photo;

        try {
            // Stickers leave edit mode before the frame is drawn, so none of them is captured
            // while in its edit state.
            deselectAllStickers();
            Bitmap finalImage = captureFrame();
            File path = getApplicationContext().getExternalCacheDir();
            photo = new File(path, "toShare.jpg");
            FileOutputStream fos = new FileOutputStream(photo);
            try {
                finalImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            photo = createShareFile();
            if (photo == null) {
                return null;
            } else {
                deselectAllStickers();
                // finalImage from the try block is out of scope here, so the frame is drawn again
                // for the fallback file.
                Bitmap finalImage = captureFrame();
                try {
                    FileOutputStream fos = new FileOutputStream(photo);
                    try {
                        finalImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (IOException e1) {
                    Crashlytics.logException(e1);
                    // A second failure is logged and turned into null, so the caller never gets a
                    // File that was not written.
                    photo = null;
                }
            }
        }
        return photo;
    }

    /**
     * Attaches the add-sticker click handler to whatever stickerAdapter currently is.
     * showStickerCategory replaces that adapter on every category tap, so this has to run after
     * each replacement or the new grid would not respond. A tap adds the sticker drawable whose id
     * the adapter passes in and then hides the grid.
     */
    private void setupStickerListener() {

        ImageAdapter.ImageClickListener stickerListener = new ImageAdapter.ImageClickListener() {
            @Override
            public void onItemClick(View v, int data) {
                addSticker(data);
                stickerAllList.setVisibility(View.GONE);
            }
        };
        stickerAdapter.setOnItemClickListener(stickerListener);
    }

    /**
     * Wires the category strip. A tap opens that category's grid through showStickerCategory and
     * marks the tapped icon as selected, and this handler does not clear earlier selections.
     */
    private void setupStickerIconListener() {

        StickerAdapter.IconClickListener stickerIconListener = new StickerAdapter.IconClickListener() {
            @Override
            public void onItemClick(View v, int data) {
                showStickerCategory(data);
                v.setSelected(true);
            }
        };
        stickerIconAdapter.setOnItemClickListener(stickerIconListener);
    }

    /**
     * Takes every sticker out of edit mode without changing selectedSticker. Callers run it before
     * drawing frame and on each main button tap.
     */
    private void deselectAllStickers() {
        for (StickerView sticker : stickers) {
            sticker.setInEdit(false);
        }
    }

    /**
     * Called from the worker thread started in onCreate. The analytics tracker is set up and the
     * screen view is sent directly from that thread, with advertising ID collection turned on. The
     * ad loads and the image refresh touch views, so they are posted to the UI thread.
     */
    private void setupAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdRequest interstitialRequest = new AdRequest.Builder().build();

        //ANALYTICS
        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("SquareEmoji");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
                interstitialAd.loadAd(interstitialRequest);
                mainImage.refreshImage();
            }
        });
    }

    /**
     * Picks currentBitmap again from lastResult or squareOriginal. When rotationDegrees is a
     * multiple of 360 it returns that bitmap as is, without looking at source. Otherwise it
     * rotates source about its centre, using integer halves, so an 801-pixel width turns about x =
     * 400. In the shown calls source is currentBitmap, so both paths start from the same stored
     * bitmap, and the angle is absolute: 180 turns the stored image by 180 rather than turning the
     * on-screen one by another 90.
     */
    public Bitmap rotateBitmap(Bitmap source) {
        //use the effect result if one exists, else the original bitmap
        effectBitmap = BitmapStore.lastResult;
        if (effectBitmap != null) {
            currentBitmap = effectBitmap;
        } else {
            currentBitmap = BitmapStore.squareOriginal;
        }

        if (rotationDegrees % 360 == 0) {
            return currentBitmap;
        }

        Matrix matrix = new Matrix();
        float mx = source.getWidth() / 2;
        float my = source.getHeight() / 2;

        matrix.postTranslate(-source.getWidth() / 2, -source.getHeight() / 2);
        matrix.postRotate(rotationDegrees);
        matrix.postTranslate(mx, my);

        // Bitmap.createBitmap with a matrix sizes the result to the transformed bounds. A 1200x800
        // source rotated by 90 comes back as 800x1200, and filtering is on because of the final
        // true.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Shows a three-column grid for the sticker category whose icon drawable id is passed in. Each
     * case builds a new ImageAdapter from that category's list, makes the grid visible and sets
     * its translucent background colour. An id with no matching case leaves stickerAdapter as it
     * was, and the listener is still attached to it afterwards.
     */
    public void showStickerCategory(int ic) {
        stickerAllList.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        stickerAllList.setLayoutManager(gridLayoutManager);

        switch (ic) {

            case R.drawable.ic_cute:
                stickerAdapter = new ImageAdapter(StickerResources.cuteStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#EAD0D0D0"));
                break;

            case R.drawable.ic_bina:
                stickerAdapter = new ImageAdapter(StickerResources.binaryStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_emo:
                stickerAdapter = new ImageAdapter(StickerResources.emojiStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_comic:
                stickerAdapter = new ImageAdapter(StickerResources.comicStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_love:
                stickerAdapter = new ImageAdapter(StickerResources.loveStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_meme:
                stickerAdapter = new ImageAdapter(StickerResources.memeStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_ani:
                stickerAdapter = new ImageAdapter(StickerResources.animalStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_cloud:
                stickerAdapter = new ImageAdapter(StickerResources.cloudStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_noti:
                stickerAdapter = new ImageAdapter(StickerResources.notificationStickers);
                stickerAllList.setAdapter(stickerAdapter);
                stickerAllList.setVisibility(View.VISIBLE);
                stickerAllList.setBackgroundColor(Color.parseColor("#aa000000"));
                break;
        }

        // The grid now holds a new adapter, so the click handler is attached again here.
        setupStickerListener();
        mainImage.refreshImage();
    }

    /**
     * Maps a bubble thumbnail id to the matching bubble drawable for the text field. Ids with no
     * case change nothing, and ic_bubble_00 removes the background and sets the padding to zero.
     */
    public void setBubbleBackground(int chatBubble) {

        switch (chatBubble) {

            case R.drawable.ic_bubble_01:
                textInput.setBackgroundResource(R.drawable.bubble_01);
                break;

            case R.drawable.ic_bubble_02:
                textInput.setBackgroundResource(R.drawable.bubble_02);
                break;

            case R.drawable.ic_bubble_03:
                textInput.setBackgroundResource(R.drawable.bubble_03);
                break;

            case R.drawable.ic_bubble_04:
                textInput.setBackgroundResource(R.drawable.bubble_04);
                break;

            case R.drawable.ic_bubble_05:
                textInput.setBackgroundResource(R.drawable.bubble_05);
                break;

            case R.drawable.ic_bubble_06:
                textInput.setBackgroundResource(R.drawable.bubble_06);
                break;

            case R.drawable.ic_bubble_07:
                textInput.setBackgroundResource(R.drawable.bubble_07);
                break;

            case R.drawable.ic_bubble_08:
                textInput.setBackgroundResource(R.drawable.bubble_08);
                break;

            case R.drawable.ic_bubble_09:
                textInput.setBackgroundResource(R.drawable.bubble_09);
                break;

            case R.drawable.ic_bubble_10:
                textInput.setBackgroundResource(R.drawable.bubble_10);
                break;

            case R.drawable.ic_bubble_15:
                textInput.setBackgroundResource(R.drawable.bubble_15);
                break;

            case R.drawable.ic_bubble_16:
                textInput.setBackgroundResource(R.drawable.bubble_16);
                break;

            case R.drawable.ic_bubble_17:
                textInput.setBackgroundResource(R.drawable.bubble_17);
                break;

            case R.drawable.ic_bubble_18:
                textInput.setBackgroundResource(R.drawable.bubble_18);
                break;

            case R.drawable.ic_bubble_19:
                textInput.setBackgroundResource(R.drawable.bubble_19);
                break;

            case R.drawable.ic_bubble_20:
                textInput.setBackgroundResource(R.drawable.bubble_20);
                break;

            case R.drawable.ic_bubble_21:
                textInput.setBackgroundResource(R.drawable.bubble_21);
                break;

            case R.drawable.ic_bubble_00:
                textInput.setBackgroundResource(0);
                textInput.setPadding(0, 0, 0, 0);
                break;

        }
    }

    /**
     * Maps a font thumbnail id to a font file in assets and applies it to the text field. A new
     * Typeface is read from the asset on every tap, and ids with no case leave the current font as
     * it is.
     */
    public void setFont(int chatTypeface) {
        Typeface typeface;
        switch (chatTypeface) {

            case R.drawable.f_allright:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_bebas:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_boldbrush:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_boom:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_brocha:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_burn:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_cutie:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_days:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_friday:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_grand:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_hamurz:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_hanging:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_keep:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_lobster:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_ordner:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_peas:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_phage:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_protes:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_simplifica:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_sketch:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_swag:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textInput.setTypeface(typeface);
                break;

            case R.drawable.f_varsity:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textInput.setTypeface(typeface);
                break;
        }
    }

    /**
     * Applies one filter to squareOriginal and marks its button. The cast to Button means view has
     * to be a Button. The frame ratio is reset first, because the filters work on the unrotated
     * original.
     */
    public void effects(View view) {

        FilterTasks filterTasks = new FilterTasks();
        Bitmap original = BitmapStore.squareOriginal;
        // Filters always run on the unrotated original, so the rotation counter and the view's
        // rotation are reset to match.
        rotationDegrees = 0;
        mainImage.setRotation(0);
        final int bitWidth = original.getWidth();
        final int bitHeight = original.getHeight();

        // A square frame stays square (10:10). Otherwise the original's shape picks the datum: a
        // 1200x800 image gives DATUM_WIDTH with 1200:800, and an 800x1200 or square image gives
        // DATUM_HEIGHT.
        if (frame.getWidth() == frame.getHeight()) {
            frame.setRatio(DATUM_WIDTH, 10f, 10f);
        } else if (bitWidth > bitHeight) {
            frame.setRatio(DATUM_WIDTH, bitWidth, bitHeight);
        } else {
            frame.setRatio(DATUM_HEIGHT, bitWidth, bitHeight);
        }

        noEffectButton.setSelected(false);
        nashvilleButton.setSelected(false);
        amatorkaButton.setSelected(false);
        toneCurveButton.setSelected(false);
        brannanButton.setSelected(false);
        gothamButton.setSelected(false);
        hefeButton.setSelected(false);
        countryButton.setSelected(false);
        afterglowButton.setSelected(false);
        xpro2Button.setSelected(false);
        augustButton.setSelected(false);
        auroraButton.setSelected(false);
        coldHeartButton.setSelected(false);
        goldenHourButton.setSelected(false);
        lightParadesButton.setSelected(false);
        missButton.setSelected(false);
        grayscaleButton.setSelected(false);

        ((Button) view).setSelected(true); //set chosen button to selected

        switch (view.getId()) {
            // No effect is the only case handled right away: it shows the original and stores it
            // as lastResult, so later rotate and ratio steps use it.
            case R.id.noeff_b:
                mainImage.setImageBitmap(original);
                BitmapStore.lastResult = original;
                break;
            case R.id.nashville_b:
                // The filter tasks run asynchronously, taking the original as input along with
                // mainImage, the progress bar and this activity. What happens to their result is
                // handled inside FilterTasks.
                filterTasks.new NashvilleTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.amatorka_b:
                filterTasks.new LookupAmatorkaTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.miss_b:
                filterTasks.new LookupMissEtikateTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.tonecurve_b:
                filterTasks.new ToneCurveTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.brannan_b:
                filterTasks.new BrannanTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.gotham_b:
                filterTasks.new GothamTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.hefe_b:
                filterTasks.new HefeTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.country_b:
                filterTasks.new CountryTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.afterglow_b:
                filterTasks.new AfterglowTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.xpro2_b:
                filterTasks.new Xpro2Task(mainImage, progressBar, this).execute(original);
                break;
            case R.id.august_b:
                filterTasks.new AugustTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.aurora_b:
                filterTasks.new AuroraTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.coldheart_b:
                filterTasks.new ColdHeartTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.goldenhour_b:
                filterTasks.new GoldenHourTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.lightparades_b:
                filterTasks.new LightParadesTask(mainImage, progressBar, this).execute(original);
                break;
            case R.id.grayscale_b:
                filterTasks.new GrayscaleTask(mainImage, progressBar, this).execute(original);
                break;
        }
        // Runs right after a filter task starts, so it refreshes the image that is on screen
        // before the task's result arrives.
        mainImage.refreshImage();
    }

    /**
     * Maps a colour swatch id to a text colour. The id-to-colour table matches the one in
     * setBackground, so a swatch gives the same colour for text as for the background. Ids with no
     * case leave the colour unchanged.
     */
    public void setTextColor(int chatColor) {
        switch (chatColor) {
            case R.drawable.col_01:
                textInput.setTextColor(Color.parseColor("#000000"));
                break;

            case R.drawable.col_02:
                textInput.setTextColor(Color.parseColor("#FFFFFF"));
                break;

            case R.drawable.col_03:
                textInput.setTextColor(Color.parseColor("#b0bec5"));
                break;

            case R.drawable.col_04:
                textInput.setTextColor(Color.parseColor("#607d8b"));
                break;

            case R.drawable.col_05:
                textInput.setTextColor(Color.parseColor("#eeeeee"));
                break;

            case R.drawable.col_06:
                textInput.setTextColor(Color.parseColor("#9e9e9e"));
                break;

            case R.drawable.col_07:
                textInput.setTextColor(Color.parseColor("#bcaaa4"));
                break;

            case R.drawable.col_08:
                textInput.setTextColor(Color.parseColor("#795548"));
                break;

            case R.drawable.col_09:
                textInput.setTextColor(Color.parseColor("#ffab91"));
                break;

            case R.drawable.col_10:
                textInput.setTextColor(Color.parseColor("#ff5722"));
                break;

            case R.drawable.col_11:
                textInput.setTextColor(Color.parseColor("#ffcc80"));
                break;

            case R.drawable.col_12:
                textInput.setTextColor(Color.parseColor("#ff9800"));
                break;

            case R.drawable.col_13:
                textInput.setTextColor(Color.parseColor("#ffe082"));
                break;

            case R.drawable.col_14:
                textInput.setTextColor(Color.parseColor("#ffc107"));
                break;

            case R.drawable.col_15:
                textInput.setTextColor(Color.parseColor("#fff59d"));
                break;

            case R.drawable.col_16:
                textInput.setTextColor(Color.parseColor("#ffeb3b"));
                break;

            case R.drawable.col_17:
                textInput.setTextColor(Color.parseColor("#e6ee9c"));
                break;

            case R.drawable.col_18:
                textInput.setTextColor(Color.parseColor("#cddc39"));
                break;

            case R.drawable.col_19:
                textInput.setTextColor(Color.parseColor("#c5e1a5"));
                break;

            case R.drawable.col_20:
                textInput.setTextColor(Color.parseColor("#8bc34a"));
                break;

            case R.drawable.col_21:
                textInput.setTextColor(Color.parseColor("#a5d6a7"));
                break;

            case R.drawable.col_22:
                textInput.setTextColor(Color.parseColor("#4caf50"));
                break;

            case R.drawable.col_23:
                textInput.setTextColor(Color.parseColor("#80cbc4"));
                break;

            case R.drawable.col_24:
                textInput.setTextColor(Color.parseColor("#009688"));
                break;

            case R.drawable.col_25:
                textInput.setTextColor(Color.parseColor("#80deea"));
                break;

            case R.drawable.col_26:
                textInput.setTextColor(Color.parseColor("#00bcd4"));
                break;

            case R.drawable.col_27:
                textInput.setTextColor(Color.parseColor("#81d4fa"));
                break;

            case R.drawable.col_28:
                textInput.setTextColor(Color.parseColor("#03a9f4"));
                break;

            case R.drawable.col_29:
                textInput.setTextColor(Color.parseColor("#90caf9"));
                break;

            case R.drawable.col_30:
                textInput.setTextColor(Color.parseColor("#2196f3"));
                break;

            case R.drawable.col_31:
                textInput.setTextColor(Color.parseColor("#9fa8da"));
                break;

            case R.drawable.col_32:
                textInput.setTextColor(Color.parseColor("#3f51b5"));
                break;

            case R.drawable.col_33:
                textInput.setTextColor(Color.parseColor("#b39ddb"));
                break;

            case R.drawable.col_34:
                textInput.setTextColor(Color.parseColor("#673ab7"));
                break;

            case R.drawable.col_35:
                textInput.setTextColor(Color.parseColor("#ce93d8"));
                break;

            case R.drawable.col_36:
                textInput.setTextColor(Color.parseColor("#9c27b0"));
                break;

            case R.drawable.col_37:
                textInput.setTextColor(Color.parseColor("#f48fb1"));
                break;

            case R.drawable.col_38:
                textInput.setTextColor(Color.parseColor("#e91e63"));
                break;

            case R.drawable.col_39:
                textInput.setTextColor(Color.parseColor("#ef9a9a"));
                break;

            case R.drawable.col_40:
                textInput.setTextColor(Color.parseColor("#f44336"));
                break;
        }
    }

    /**
     * Both bar positions are read before anything changes. The blur choice shows the blur bar and
     * puts a blurred copy of squareOriginal into overlayImage. Any other choice shows the opacity
     * bar, puts currentBitmap back into overlayImage at the opacity bar's alpha and then sets the
     * background colour. Because setImageAlpha affects only the drawable, a lower opacity value
     * lets more of that background colour show.
     */
    public void setBackground(int background) {

        int op = overlaySeekBar.getProgress();
        int blur = blurSeekBar.getProgress();

        if (background == R.drawable.blur_01) {
            overlaySeekBar.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.VISIBLE);
        } else {
            blurSeekBar.setVisibility(View.GONE);
            overlaySeekBar.setVisibility(View.VISIBLE);
            overlayImage.setImageBitmap(currentBitmap);
            overlayImage.setImageAlpha(op);
        }

        Bitmap blurBitmap = BitmapStore.squareOriginal;

        switch (background) {

            case R.drawable.blur_01:
                // This follows the same steps as blurListener: shrink to a third of each side,
                // then blur with a radius clamped to at least 5, using the blur bar's current
                // position.
                Bitmap calcBitmap = Bitmap.createScaledBitmap(blurBitmap, blurBitmap.getWidth() / 3, blurBitmap.getHeight() / 3, true);
                Bitmap r;

                if (blur <= 5) {
                    r = BlurHelper.applyBlur(Square.this, calcBitmap, 5);
                } else {
                    r = BlurHelper.applyBlur(Square.this, calcBitmap, blur);
                }
                overlayImage.setImageBitmap(r);
                // Alpha is fixed at 250 of 255 here instead of being taken from the opacity bar,
                // which is hidden while the blur is shown.
                overlayImage.setImageAlpha(250);
                break;

            case R.drawable.col_01:
                overlayImage.setBackgroundColor(Color.parseColor("#000000"));
                break;

            case R.drawable.col_02:
                overlayImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;

            case R.drawable.col_03:
                overlayImage.setBackgroundColor(Color.parseColor("#b0bec5"));//Blue Grey
                break;

            case R.drawable.col_04:
                overlayImage.setBackgroundColor(Color.parseColor("#607d8b"));
                break;

            case R.drawable.col_05:
                overlayImage.setBackgroundColor(Color.parseColor("#eeeeee"));//Grey
                break;

            case R.drawable.col_06:
                overlayImage.setBackgroundColor(Color.parseColor("#9e9e9e"));
                break;

            case R.drawable.col_07:
                overlayImage.setBackgroundColor(Color.parseColor("#bcaaa4"));//Brown
                break;

            case R.drawable.col_08:
                overlayImage.setBackgroundColor(Color.parseColor("#795548"));
                break;

            case R.drawable.col_09:
                overlayImage.setBackgroundColor(Color.parseColor("#ffab91"));//Deep Orange
                break;

            case R.drawable.col_10:
                overlayImage.setBackgroundColor(Color.parseColor("#ff5722"));
                break;

            case R.drawable.col_11:
                overlayImage.setBackgroundColor(Color.parseColor("#ffcc80"));//Orange
                break;

            case R.drawable.col_12:
                overlayImage.setBackgroundColor(Color.parseColor("#ff9800"));
                break;

            case R.drawable.col_13:
                overlayImage.setBackgroundColor(Color.parseColor("#ffe082"));//Amber
                break;

            case R.drawable.col_14:
                overlayImage.setBackgroundColor(Color.parseColor("#ffc107"));
                break;

            case R.drawable.col_15:
                overlayImage.setBackgroundColor(Color.parseColor("#fff59d"));//Yellow
                break;

            case R.drawable.col_16:
                overlayImage.setBackgroundColor(Color.parseColor("#ffeb3b"));
                break;

            case R.drawable.col_17:
                overlayImage.setBackgroundColor(Color.parseColor("#e6ee9c"));//Lime
                break;

            case R.drawable.col_18:
                overlayImage.setBackgroundColor(Color.parseColor("#cddc39"));
                break;

            case R.drawable.col_19:
                overlayImage.setBackgroundColor(Color.parseColor("#c5e1a5"));//Light Green
                break;

            case R.drawable.col_20:
                overlayImage.setBackgroundColor(Color.parseColor("#8bc34a"));
                break;

            case R.drawable.col_21:
                overlayImage.setBackgroundColor(Color.parseColor("#a5d6a7"));//Green
                break;

            case R.drawable.col_22:
                overlayImage.setBackgroundColor(Color.parseColor("#4caf50"));
                break;

            case R.drawable.col_23:
                overlayImage.setBackgroundColor(Color.parseColor("#80cbc4"));//Teal
                break;

            case R.drawable.col_24:
                overlayImage.setBackgroundColor(Color.parseColor("#009688"));
                break;

            case R.drawable.col_25:
                overlayImage.setBackgroundColor(Color.parseColor("#80deea"));//Cyan
                break;

            case R.drawable.col_26:
                overlayImage.setBackgroundColor(Color.parseColor("#00bcd4"));
                break;

            case R.drawable.col_27:
                overlayImage.setBackgroundColor(Color.parseColor("#81d4fa"));//Light Blue
                break;

            case R.drawable.col_28:
                overlayImage.setBackgroundColor(Color.parseColor("#03a9f4"));
                break;

            case R.drawable.col_29:
                overlayImage.setBackgroundColor(Color.parseColor("#90caf9"));//Blue
                break;

            case R.drawable.col_30:
                overlayImage.setBackgroundColor(Color.parseColor("#2196f3"));
                break;

            case R.drawable.col_31:
                overlayImage.setBackgroundColor(Color.parseColor("#9fa8da"));//Indigo
                break;

            case R.drawable.col_32:
                overlayImage.setBackgroundColor(Color.parseColor("#3f51b5"));
                break;

            case R.drawable.col_33:
                overlayImage.setBackgroundColor(Color.parseColor("#b39ddb"));//Deep Purple
                break;

            case R.drawable.col_34:
                overlayImage.setBackgroundColor(Color.parseColor("#673ab7"));
                break;

            case R.drawable.col_35:
                overlayImage.setBackgroundColor(Color.parseColor("#ce93d8"));//Purple
                break;

            case R.drawable.col_36:
                overlayImage.setBackgroundColor(Color.parseColor("#9c27b0"));
                break;

            case R.drawable.col_37:
                overlayImage.setBackgroundColor(Color.parseColor("#f48fb1"));//Pink
                break;

            case R.drawable.col_38:
                overlayImage.setBackgroundColor(Color.parseColor("#e91e63"));
                break;

            case R.drawable.col_39:
                overlayImage.setBackgroundColor(Color.parseColor("#ef9a9a"));//Red
                break;

            case R.drawable.col_40:
                overlayImage.setBackgroundColor(Color.parseColor("#f44336"));
                break;
        }
    }

    public Bitmap captureFrame() {
        // The image is drawn from the frame view, so it has the frame's on-screen size in pixels
        // and includes every sticker added to it.
        // ARGB_8888 uses 4 bytes per pixel. For example, a 1080x1080 frame takes about 4.6 MB.
        Bitmap finalImage = Bitmap.createBitmap(frame.getWidth(),
                frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImage);
        frame.draw(canvas);
        return finalImage;
    }

    /**
     * Looks up the same R.id.editText view that onCreate stored in textInput, focuses it and asks
     * the IME to show. SHOW_IMPLICIT marks the request as implicit instead of one the user asked
     * for directly.
     */
    public void showKeyboard() {
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Handles every button in the main toolbar. Before switching on the id it picks currentBitmap
     * (effect result or original), reads the bitmap and frame sizes, animates the bottom strip in,
     * hides both background bars and deselects all stickers. The frame sizes are frame's current
     * laid-out width and height.
     */
    public void mainButton(View view) {

        effectBitmap = BitmapStore.lastResult;
        if (effectBitmap != null) {
            currentBitmap = effectBitmap;
        } else {
            currentBitmap = BitmapStore.squareOriginal;
        }

        int bitWidth = currentBitmap.getWidth();
        int bitHeight = currentBitmap.getHeight();
        int frameWidth = frame.getWidth();
        int frameHeight = frame.getHeight();

        HorizontalScrollView hsvBottom = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);

        //Animate HSV bottom
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
        // The bottom strip fades from 0 to 1 while sliding up 50 pixels over 300 ms, and
        // scrollTo(0, 0) puts it back at its first item.
        TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, 50, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(slideUpAnimation);
        animationSet.setDuration(300);
        hsvBottom.setAnimation(animationSet);
        hsvBottom.scrollTo(0, 0);

        overlaySeekBar.setVisibility(View.GONE);
        blurSeekBar.setVisibility(View.GONE);
        deselectAllStickers();

        switch (view.getId()) {

            case R.id.ratio_b:
                //hide other views in bottom scrollview
                backgroundList.setVisibility(View.GONE);
                stickerIconList.setVisibility(View.GONE);
                stickerAllList.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);

                //set all button to unselected
                backgroundButton.setSelected(false);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);

                //scaleAnimation Original to Square
                ScaleAnimation oriToSq = new ScaleAnimation(1f, 1f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                oriToSq.setDuration(800);
                //scaleAnimation Square to Panorama
                ScaleAnimation sqToPa = new ScaleAnimation(1f, 0.05f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sqToPa.setDuration(800);
                //scaleAnimation Panorama to Square
                ScaleAnimation paToSq = new ScaleAnimation(1f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                paToSq.setDuration(700);
                //scaleAnimation Square to Original
                ScaleAnimation sqToOri = new ScaleAnimation(0.5f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sqToOri.setDuration(700);

                // The ratio step first resets zoom, then turns rotationDegrees into the angle the
                // view animates to. 90 and 270 both go to 360, so 90 animates forward 270 degrees
                // and 270 animates forward 90. 180 stays 180, and any other value goes to 0.
                mainImage.resetZoom(); //reset mainImage to default state
                int previous = 0; //rotation current angle before rotation animation

                if (rotationDegrees == 90) {
                    rotationDegrees = 360;
                    previous = 90;
                } else if (rotationDegrees == 180) {
                    rotationDegrees = 180;
                    previous = 180;
                } else if (rotationDegrees == 270) {
                    rotationDegrees = 360;
                    previous = 270;
                } else {
                    rotationDegrees = 0;
                    previous = 0;
                }

                // ratioMode cycles through 1 and 2: 0 becomes 1, 1 becomes 2, and 2 becomes 3,
                // which wraps to 1.
                ratioMode++;
                if (ratioMode > 2) {
                    ratioMode = 1;
                }

                // Mode 1 locks zoom at 1 and hides the rotate button. For a landscape bitmap the
                // overlay squeezes vertically to half over 800 ms, and the frame takes DATUM_WIDTH
                // with the bitmap's ratio only when that animation ends. Portrait and square
                // bitmaps squeeze horizontally to 5% and then take DATUM_HEIGHT. In this mode the
                // view also animates from the previous angle to rotationDegrees.
                if (ratioMode == 1) {

                    mainImage.setMinZoom(1f);
                    mainImage.setMaxZoom(1f);
                    rotateButton.setVisibility(View.GONE);

                    if (bitWidth > bitHeight) {
                        oriToSq.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                frame.setRatio(DATUM_WIDTH, bitWidth, bitHeight);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        overlayImage.startAnimation(oriToSq);
                        ObjectAnimator.ofFloat(mainImage, "rotation", previous, rotationDegrees).setDuration(500).start();
                    } else {
                        sqToPa.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                frame.setRatio(DATUM_HEIGHT, bitWidth, bitHeight);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        overlayImage.startAnimation(sqToPa);
                        ObjectAnimator.ofFloat(mainImage, "rotation", previous, rotationDegrees).setDuration(500).start();
                    }
                } else if (ratioMode == 2) {

                    // Mode 2 allows zoom from 0.5 to 3, shows the rotate button and makes the
                    // frame square at once. It runs an expanding animation on the overlay and puts
                    // the unrotated currentBitmap back into mainImage. rotationDegrees was already
                    // changed above, but no rotation animation runs in this mode.
                    mainImage.setMinZoom(0.5f);
                    mainImage.setMaxZoom(3.0f);
                    rotateButton.setVisibility(View.VISIBLE);
                    frame.setRatio(DATUM_WIDTH, 10f, 10f);
                    overlayImage.refreshImage();

                    if (bitWidth > bitHeight) {
                        overlayImage.startAnimation(paToSq);
                        mainImage.setImageBitmap(currentBitmap);
                    } else {
                        overlayImage.startAnimation(sqToOri);
                        mainImage.setImageBitmap(currentBitmap);
                    }
                }
                break;

            case R.id.sticker_b:
                //set layout
                LinearLayoutManager stickerIcLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                stickerIconList.setHasFixedSize(true);
                stickerIconList.setLayoutManager(stickerIcLayout);
                //set adapter and listener to RecyclerView object
                stickerIconAdapter = new StickerAdapter(StickerResources.stickerCategoryIcons);
                stickerIconList.setAdapter(stickerIconAdapter);
                setupStickerIconListener();

                //show/hide sticker list
                if (stickerIconList.getVisibility() == View.VISIBLE) {
                    stickerIconList.setVisibility(View.GONE);
                    stickerAllList.setVisibility(View.GONE);
                    stickerButton.setSelected(false);

                } else {
                    stickerIconList.setVisibility(View.VISIBLE);
                    stickerAllList.setVisibility(View.VISIBLE);
                    backgroundList.setVisibility(View.GONE);
                    effectsSection.setVisibility(View.GONE);

                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    backgroundButton.setSelected(false);
                }

                break;

            case R.id.effect_b:
                //show/hide effect section
                if (effectsSection.getVisibility() == View.VISIBLE) {
                    effectsSection.setVisibility(View.GONE);
                    effectButton.setSelected(false);
                } else {

                    effectsSection.setVisibility(View.VISIBLE);
                    backgroundList.setVisibility(View.GONE);
                    stickerIconList.setVisibility(View.GONE);
                    stickerAllList.setVisibility(View.GONE);

                    effectButton.setSelected(true);
                    backgroundButton.setSelected(false);
                    stickerButton.setSelected(false);
                }
                break;

            case R.id.text_b:
                // The section toggles open or closed, but showKeyboard is called on every tap,
                // whichever way it went. The cursor is made visible again because textCanDone
                // hides it before drawing the text.
                if (textSection.getVisibility() == View.VISIBLE) {
                    textSection.setVisibility(View.GONE);
                } else {
                    textSection.setVisibility(View.VISIBLE);
                }
                showKeyboard();

                backgroundList.setVisibility(View.GONE);
                stickerIconList.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);
                stickerAllList.setVisibility(View.GONE);
                textInput.setCursorVisible(true);

                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                backgroundButton.setSelected(false);
                break;

            case R.id.background_b:
                //set layout
                LinearLayoutManager bgLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                backgroundList.setHasFixedSize(true);
                backgroundList.setLayoutManager(bgLayout);
                //set adapter and listener to RecyclerView object
                backgroundAdapter = new ImageAdapter(StickerResources.backgrounds);
                backgroundList.setAdapter(backgroundAdapter);

                ImageAdapter.ImageClickListener bgListener = new ImageAdapter.ImageClickListener() {
                    @Override
                    public void onItemClick(View v, int data) {
                        setBackground(data);
                    }
                };
                backgroundAdapter.setOnItemClickListener(bgListener);

                //show/hide background list
                if (backgroundList.getVisibility() == View.VISIBLE) {
                    backgroundList.setVisibility(View.GONE);
                    backgroundButton.setSelected(false);
                } else {
                    backgroundList.setVisibility(View.VISIBLE);

                    stickerIconList.setVisibility(View.GONE);
                    effectsSection.setVisibility(View.GONE);
                    stickerAllList.setVisibility(View.GONE);

                    backgroundButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                    rotateButton.setSelected(false);
                }
                break;

            case R.id.rotate_b:
                //hide other views and set all button to unselected
                backgroundList.setVisibility(View.GONE);
                stickerIconList.setVisibility(View.GONE);
                stickerAllList.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);

                backgroundButton.setSelected(false);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);

                // The angle goes up by 90 and wraps from 360 to 0. start is the angle before the
                // step, so going from 270 to 0 animates from -90 to 0, a forward quarter turn
                // rather than a 270-degree spin back.
                rotationDegrees = rotationDegrees + 90;

                if (rotationDegrees == 360) {
                    rotationDegrees = 0;
                }

                int start = rotationDegrees - 90;

                // A square frame only rotates the view. A non-square frame gets a newly rotated
                // bitmap and a new ratio, and the sizes are those of the stored, unrotated bitmap.
                // For example, a landscape frame with a 1200x800 bitmap gives DATUM_HEIGHT with
                // 800:1200. A non-square frame with a square bitmap matches no branch, so only the
                // angle changes.
                if (frameWidth == frameHeight) {
                    ObjectAnimator.ofFloat(mainImage, "rotation", start, rotationDegrees).setDuration(500).start();
                } else if (frameWidth > frameHeight && bitWidth > bitHeight) {
                    Bitmap rotateBitmap = rotateBitmap(currentBitmap);
                    mainImage.setImageBitmap(rotateBitmap);
                    frame.setRatio(DATUM_HEIGHT, bitHeight, bitWidth);
                } else if (frameHeight > frameWidth && bitWidth > bitHeight) {
                    Bitmap rotateBitmap = rotateBitmap(currentBitmap);
                    mainImage.setImageBitmap(rotateBitmap);
                    frame.setRatio(DATUM_WIDTH, bitWidth, bitHeight);
                } else if (frameWidth > frameHeight && bitHeight > bitWidth) {
                    Bitmap rotateBitmap = rotateBitmap(currentBitmap);
                    mainImage.setImageBitmap(rotateBitmap);
                    frame.setRatio(DATUM_HEIGHT, bitWidth, bitHeight);
                } else if (frameHeight > frameWidth && bitHeight > bitWidth) {
                    Bitmap rotateBitmap = rotateBitmap(currentBitmap);
                    mainImage.setImageBitmap(rotateBitmap);
                    frame.setRatio(DATUM_WIDTH, bitHeight, bitWidth);
                }

                break;
        }

        //refresh mainImage to update change
        mainImage.refreshImage();
    }

    @Override
    public void onBackPressed() {

        // Back closes one open panel at a time, in the order text, background, stickers, effects.
        // Only when none of them is visible does it count toward exiting.
        if (textSection.getVisibility() == View.VISIBLE) {
            textSection.setVisibility(View.GONE);
        } else if (backgroundList.getVisibility() == View.VISIBLE) {
            backgroundList.setVisibility(View.GONE);
            backgroundButton.setSelected(false);
            overlaySeekBar.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.GONE);
            mainImage.refreshImage();
        } else if (stickerIconList.getVisibility() == View.VISIBLE) {
            stickerIconList.setVisibility(View.GONE);
            stickerAllList.setVisibility(View.GONE);
            stickerButton.setSelected(false);
            mainImage.refreshImage();
        } else if (effectsSection.getVisibility() == View.VISIBLE) {
            effectsSection.setVisibility(View.GONE);
            effectButton.setSelected(false);
            mainImage.refreshImage();
        } else if (exitPending) {
            // A second press within the 3000 ms window finishes the activity and then ends the
            // whole process.
            finish();
            System.exit(0);
        } else {
            Toast.makeText(this, "Press Again To Exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            // The Handler is created here on the UI thread, so the reset of exitPending runs on
            // that thread 3000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before any findViewById call, and Crashlytics is started with Fabric
        // before the views are wired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        Fabric.with(this, new Crashlytics());

        // The default font is the same file that setFont uses for the f_friday choice.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        textInput = (EditText) findViewById(R.id.editText);
        textInput.setTypeface(typeface);

        mainImage = (TouchImageView) findViewById(R.id.imageView);
        // The minimum zoom set here matches the mode 2 value that mainButton sets later.
        mainImage.setMinZoom(0.5f);
        overlayImage = (TouchImageView) findViewById(R.id.imageView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mainButtonSection = (LinearLayout) findViewById(R.id.mainButton_sec);
        stickerAllList = (RecyclerView) findViewById(R.id.recycler_sticker_all);
        stickerIconList = (RecyclerView) findViewById(R.id.recycler_sticker_ic);
        backgroundList = (RecyclerView) findViewById(R.id.recycler_background);
        fontTypefaceList = (RecyclerView) findViewById(R.id.recycler_font_typeface);
        fontColorList = (RecyclerView) findViewById(R.id.recycler_font_color);
        fontBubbleList = (RecyclerView) findViewById(R.id.recycler_font_bubble);
        effectsSection = (LinearLayout) findViewById(R.id.effects_sec);
        textSection = (LinearLayout) findViewById(R.id.text_sec);
        textSettingsSection = (LinearLayout) findViewById(R.id.textSet_sec);
        frame = (RatioRelativeLayout) findViewById(R.id.frame);
        frameUnused = (RatioRelativeLayout) findViewById(R.id.frame1);
        rotateButton = (Button) findViewById(R.id.rotate_b);
        backgroundButton = (Button) findViewById(R.id.background_b);
        stickerButton = (Button) findViewById(R.id.sticker_b);

        effectButton = (Button) findViewById(R.id.effect_b);
        textButton = (Button) findViewById(R.id.text_b);
        textBubbleButton = (Button) findViewById(R.id.textBubbleb);
        textColorButton = (Button) findViewById(R.id.textColB);
        textFontButton = (Button) findViewById(R.id.textFontb);
        textSettingsButton = (Button) findViewById(R.id.textSetb);
        textSizeButton = (Button) findViewById(R.id.textsizeb);

        noEffectButton = (Button) findViewById(R.id.noeff_b);
        nashvilleButton = (Button) findViewById(R.id.nashville_b);
        amatorkaButton = (Button) findViewById(R.id.amatorka_b);
        missButton = (Button) findViewById(R.id.miss_b);
        toneCurveButton = (Button) findViewById(R.id.tonecurve_b);
        brannanButton = (Button) findViewById(R.id.brannan_b);
        gothamButton = (Button) findViewById(R.id.gotham_b);
        hefeButton = (Button) findViewById(R.id.hefe_b);
        countryButton = (Button) findViewById(R.id.country_b);
        afterglowButton = (Button) findViewById(R.id.afterglow_b);
        xpro2Button = (Button) findViewById(R.id.xpro2_b);
        augustButton = (Button) findViewById(R.id.august_b);
        auroraButton = (Button) findViewById(R.id.aurora_b);
        coldHeartButton = (Button) findViewById(R.id.coldheart_b);
        goldenHourButton = (Button) findViewById(R.id.goldenhour_b);
        lightParadesButton = (Button) findViewById(R.id.lightparades_b);
        grayscaleButton = (Button) findViewById(R.id.grayscale_b);

        //text size bar listener
        sizeSeekBar = (SeekBar) findViewById(R.id.seekBarSize);
        // setProgress is called before the listener is attached on each of the three bars, so
        // these starting values don't fire their listeners. The starting values are 50 sp text,
        // blur radius 15 and overlay alpha 100.
        sizeSeekBar.setMax(100);
        sizeSeekBar.setKeyProgressIncrement(1);
        sizeSeekBar.setProgress(50);
        sizeSeekBar.setOnSeekBarChangeListener(sizeListener);

        //background blur bar listener
        blurSeekBar = (SeekBar) findViewById(R.id.seekBarBlur);
        blurSeekBar.setMax(25);
        blurSeekBar.setKeyProgressIncrement(5);
        blurSeekBar.setProgress(15);
        blurSeekBar.setOnSeekBarChangeListener(blurListener);

        //background overlay bar listener
        overlaySeekBar = (SeekBar) findViewById(R.id.seekBarOverlay);
        overlaySeekBar.setMax(250);
        overlaySeekBar.setKeyProgressIncrement(1);
        overlaySeekBar.setProgress(100);
        overlaySeekBar.setOnSeekBarChangeListener(overlayListener);

        //handle share image from other app
        Intent passIntent = getIntent();

        passIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        passIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        String action = passIntent.getAction();
        String type = passIntent.getType();
        Uri imagePath = passIntent.getParcelableExtra("imagePath");
        // A send intent whose MIME type starts with "image/" loads the URI from EXTRA_STREAM.
        // Otherwise the URI comes from the "imagePath" extra. When neither applies, no load task
        // runs, so squareOriginal is not set by this call and the main buttons are not revealed.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imagePath = passIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                new LoadImageTask(mainImage).execute(imagePath);
            }
        } else {
            if (getIntent().hasExtra("imagePath")) {
                new LoadImageTask(mainImage).execute(imagePath);
            }
        }

        // The interstitial is made before the thread starts, so the save and share buttons never
        // find it unset. setupAds runs on a worker thread; the calls that touch views inside it are
        // posted back with runOnUiThread.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        new Thread() {
            @Override
            public void run() {
                setupAds();
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // Request code 1 is the code that save() passes when it asks for storage
                // permission, so this is the callback for a save that was waiting on that answer.
                boolean granted = PermissionHelper.isGranted(grantResults);
                if (granted) {
                    deselectAllStickers();
                    new SaveImageTask().execute();
                } else {
                    // Permission denied.
                    showToast("No write storage permission! Cannot save the image.");
                }
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // On restore, the views read back their own state and a toast is shown; no saved editor
        // state is read back.
        super.onRestoreInstanceState(savedInstanceState);
        Toast.makeText(this,
                "Next time, Please use back button to exit. Thank you, have a nice day",
                Toast.LENGTH_SHORT).show();
    }

    public void save(View view) {
        // requestPermission's result is used as "already granted": on true the save starts right
        // away. Otherwise the save resumes from onRequestPermissionsResult under request code 1.
        boolean granted = PermissionHelper.requestPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                1,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode) {
                        showToast("write storage permission access is required to save image on gallery.");
                    }
                }, true);

        if (granted) {
            // get Permission already OK
            // Save Image
            deselectAllStickers();
            new SaveImageTask().execute();
        }
    }

    /**
     * Only the R.id.shadowC checkbox is handled. Checked adds a semi-transparent dark shadow with
     * radius and offsets of 5, and unchecked sets radius 0, which removes the shadow layer.
     */
    public void shadowSize(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        switch (view.getId()) {
            case R.id.shadowC:
                if (checked) {
                    textInput.setShadowLayer(5, 5, 5, Color.parseColor("#69000000"));
                } else {
                    textInput.setShadowLayer(0, 0, 0, 0);
                }

                break;
        }

    }

    public void shareInstagram(View view) {
        File shareFile = createShareImage();
        // With no image written, nothing is shared.
        if (shareFile == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The share URI is built from the File's path.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareFile));
        share.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        // setPackage restricts the intent to the one app package named here, and the intent is
        // still wrapped in a chooser. If no installed app matches, the exception is logged.
        share.setPackage("com.instagram.android");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(share, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            // The finally block runs whether or not the chooser started, so a loaded interstitial
            // is shown either way.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    public void shareToAll(View view) {
        File shareFile = createShareImage();
        if (shareFile == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareFile));
        share.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(share, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void shareWhatapp(View view) {
        File shareFile = createShareImage();
        if (shareFile == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareFile));
        // This restricts the intent to a single app package, and unlike the other two share
        // methods it adds no EXTRA_TEXT.
        share.setPackage("com.whatsapp");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(share, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Done turns the current text field into a bitmap sticker, and cancel only hides the keyboard
     * and the section. In both cases the typed text stays in the field for the next time the
     * section opens.
     */
    public void textCanDone(View view) {
        switch (view.getId()) {
            case R.id.textDone:
                hideKeyboard(this, textInput);
                final StickerView sticker = new StickerView(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);
                frame.addView(sticker, lp);

                // The cursor is hidden and composing text is cleared before drawing, so neither
                // ends up in the sticker bitmap.
                textInput.setCursorVisible(false);
                textInput.clearComposingText();

                // The bitmap has the text field's current size and is drawn with its current
                // background bubble, font, colour and shadow. The section is hidden only after the
                // drawing is done.
                Bitmap finalBitmap = Bitmap.createBitmap(textInput.getWidth(), textInput.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finalBitmap);
                textInput.draw(canvas);

                textSection.setVisibility(View.GONE);
                sticker.setBitmap(finalBitmap);

                stickers.add(sticker);
                // This is the same listener logic as in addSticker, so delete, edit and
                // bring-to-front behave the same for text and image stickers.
                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        stickers.remove(sticker);
                        frame.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView sticker) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = sticker;
                        selectedSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView sticker) {
                        int position = stickers.indexOf(sticker);
                        if (position != stickers.size() - 1) {
                            StickerView addSticker = stickers.remove(position);
                            stickers.add(stickers.size(), addSticker);
                        }
                    }
                });
                selectSticker(sticker);
                break;

            case R.id.textCancel:
                hideKeyboard(this, textInput);
                textSection.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each of the five text sub-panels toggles. Opening one hides the other four and clears their
     * buttons' selected state, so at most one panel is open. Adapters and listeners are rebuilt on
     * every tap, including taps that close a panel.
     */
    public void textSetOpen(View view) {

        switch (view.getId()) {

            case R.id.textBubbleb:
                //set layout
                LinearLayoutManager bubbleLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontBubbleList.setHasFixedSize(true);
                fontBubbleList.setLayoutManager(bubbleLayout);
                //set adapter and listener to RecyclerView object
                bubbleAdapter = new ImageAdapter(StickerResources.fontBubbles);
                fontBubbleList.setAdapter(bubbleAdapter);

                ImageAdapter.ImageClickListener bubbleListener = new ImageAdapter.ImageClickListener() {
                    @Override
                    public void onItemClick(View v, int data) {
                        setBubbleBackground(data);
                    }
                };
                bubbleAdapter.setOnItemClickListener(bubbleListener);

                //show/hide bubble list
                if (fontBubbleList.getVisibility() == View.VISIBLE) {
                    fontBubbleList.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    // The bubble panel also hides the keyboard when it opens.
                    hideKeyboard(this, textInput);
                    fontBubbleList.setVisibility(View.VISIBLE);

                    textBubbleButton.setSelected(true);
                    fontColorList.setVisibility(View.GONE);
                    fontTypefaceList.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textSettingsSection.setVisibility(View.GONE);

                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSettingsButton.setSelected(false);
                }
                break;

            case R.id.textColB:
                //set layout
                LinearLayoutManager colorLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontColorList.setHasFixedSize(true);
                fontColorList.setLayoutManager(colorLayout);
                //set adapter and listener to RecyclerView object
                colorAdapter = new ImageAdapter(StickerResources.fontColors);
                fontColorList.setAdapter(colorAdapter);

                ImageAdapter.ImageClickListener colorListener = new ImageAdapter.ImageClickListener() {
                    @Override
                    public void onItemClick(View v, int data) {
                        setTextColor(data);
                    }
                };
                colorAdapter.setOnItemClickListener(colorListener);

                //show/hide color list
                if (fontColorList.getVisibility() == View.VISIBLE) {
                    fontColorList.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                } else {
                    fontColorList.setVisibility(View.VISIBLE);

                    textColorButton.setSelected(true);
                    fontBubbleList.setVisibility(View.GONE);
                    fontTypefaceList.setVisibility(View.GONE);
                    textSettingsSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textSettingsButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textFontb:
                //set layout
                LinearLayoutManager fontLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontTypefaceList.setHasFixedSize(true);
                fontTypefaceList.setLayoutManager(fontLayout);
                //set adapter and listener to RecyclerView object
                fontAdapter = new FontAdapter(StickerResources.fontTypefaces);
                fontTypefaceList.setAdapter(fontAdapter);

                FontAdapter.FontClickListener fontListener = new FontAdapter.FontClickListener() {
                    @Override
                    public void onItemClick(View v, int data) {
                        setFont(data);
                    }
                };
                fontAdapter.setOnItemClickListener(fontListener);

                //show/hide font list
                if (fontTypefaceList.getVisibility() == View.VISIBLE) {
                    fontTypefaceList.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    fontTypefaceList.setVisibility(View.VISIBLE);

                    textFontButton.setSelected(true);
                    fontBubbleList.setVisibility(View.GONE);
                    fontColorList.setVisibility(View.GONE);
                    textSettingsSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textSettingsButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textsizeb:
                if (sizeSeekBar.getVisibility() == View.VISIBLE) {
                    sizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {

                    sizeSeekBar.setVisibility(View.VISIBLE);

                    textSizeButton.setSelected(true);
                    fontBubbleList.setVisibility(View.GONE);
                    fontColorList.setVisibility(View.GONE);
                    fontTypefaceList.setVisibility(View.GONE);
                    textSettingsSection.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textSettingsButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textFontButton.setSelected(false);
                }
                break;

            case R.id.textSetb:
                if (textSettingsSection.getVisibility() == View.VISIBLE) {
                    textSettingsSection.setVisibility(View.GONE);
                    textSettingsButton.setSelected(false);
                } else {

                    textSettingsSection.setVisibility(View.VISIBLE);

                    textSettingsButton.setSelected(true);
                    fontBubbleList.setVisibility(View.GONE);
                    fontColorList.setVisibility(View.GONE);
                    fontTypefaceList.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
        }
    }

    /**
     * Saves in three steps: draw frame on the UI thread, write the file in the background, then
     * report back on the UI thread. The progress bar is shown at the start and hidden on both the
     * success and the failure path.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private Bitmap finalBitmap;

        protected Boolean saveInBackground(Void... params) {
            // Only the file write runs in doInBackground; captureFrame draws the views in
            // onPreExecute, on the UI thread.
            return saveBitmap(finalBitmap);
        }

        /**
         * false gives a toast and no dialog. true shows a dialog whose OK button shows the
         * interstitial if it has loaded.
         */
        protected void showSaveDialog(Boolean saved) {
            if (!saved) {
                showToast("Cannot save the image.");
                progressBar.setVisibility(View.GONE);
                return;
            }

            //set success dialog
            AlertDialog.Builder saveDialog = new AlertDialog.Builder(Square.this);
            saveDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });

            saveDialog.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title2)
                    .setIcon(R.drawable.emo_16);
            AlertDialog alertDialog = saveDialog.create();
            alertDialog.show();

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            finalBitmap = captureFrame();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            showSaveDialog(saved);
        }
    }

    /* Use AsyncTask to load the bitmap in an background thread. */
    private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {

        private final WeakReference<TouchImageView> imageRef;

        /**
         * The image view is held weakly, so a result that arrives after the view is gone is
         * dropped without setting squareOriginal.
         */
        LoadImageTask(TouchImageView imageView) {
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            try {
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                //limit the loaded bitmap to the smaller screen side, at most 1440
                int size = Math.min(Math.min(metrics.widthPixels, metrics.heightPixels),1440);

                // get() blocks this worker thread until Glide has decoded the image for a
                // size-by-size target. The result is also written to currentBitmap from this
                // background thread.
                currentBitmap = Glide.with(Square.this)
                        .load(params[0])
                        .asBitmap()
                        .into(size, size)
                        .get();

            } catch (ExecutionException | InterruptedException e) {
                Crashlytics.logException(e);
                return null;
            }
            return currentBitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap != null) {
                final TouchImageView imageView = imageRef.get();

                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    // squareOriginal is the unfiltered original that blur, effects and ratio all
                    // read. It is set only after a successful load.
                    BitmapStore.squareOriginal = bitmap;
                    // A new original makes any effect result of an earlier photo stale.
                    BitmapStore.lastResult = null;
                    overlayImage.setImageBitmap(bitmap);
                    overlayImage.setImageAlpha(100);
                    // Records the loaded bitmap's dimensions in Crashlytics' log at error level.
                    Crashlytics.log(Log.ERROR, "Bitmap Size", bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            }
            // A failed load shows a toast and closes the editor, since every later action needs
            // squareOriginal.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
            // These last two steps run on every path. The main buttons appear after a successful
            // load, and also when the view was gone or the activity is already finishing.
            progressBar.setVisibility(View.GONE);
            mainButtonSection.setVisibility(View.VISIBLE);
        }
    }
}
