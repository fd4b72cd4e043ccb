/*
 * Loads one picture and shows it with mirrored and flipped copies in two or four zoomable panes,
 * then lets the user add sticker and text overlays, apply color filters, and save or share the
 * composed frame. An incoming intent supplies the image. LoadImageTask decodes it in the
 * background and seeds the shared BitmapStore and each pane's tag, and applyPipLayout later
 * rearranges the panes from those cached bitmaps. Each pane's tag holds its unfiltered source,
 * which effects() reads so filters never stack. Overlays live both in the overlays list and as
 * children of frameLayout, which captureFrame renders, and every capture path here first calls
 * deselectStickers so edit state stays out of the picture.
 */
package com.telrebex.photoeditor;

import io.fabric.sdk.android.Fabric;

import android.Manifest;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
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
import com.telrebex.photoeditor.adapter.PipAdapter;
import com.telrebex.photoeditor.adapter.StickerAdapter;
import com.telrebex.photoeditor.permission.PermissionHelper;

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

/**
 * Editing state is held in instance fields and is not written to the saved-state Bundle. The
 * pictures shared between layouts sit in fields of BitmapStore, read and written by class name.
 */
public class Mirror extends AppCompatActivity {

    /**
     * The view rendered by captureFrame for both save and share. Sticker views are added to it as
     * full-size children, so they are drawn over the panes in the result.
     */
    RatioRelativeLayout frameLayout;
    /**
     * The four zoomable panes. The first two are filled by every layout, and the last two show
     * pictures only in layouts 4 and 5. Each pane's tag holds the bitmap it was given before any
     * filter, and effects() reads it back.
     */
    TouchImageView primaryImage, secondaryImage, tertiaryImage, quaternaryImage;
    SeekBar textSizeSeekBar;
    Button noEffectButton, nashvilleButton, amatorkaButton, missButton, toneCurveButton;
    Button brannanButton, gothamButton, hefeButton, countryButton, afterglowButton, xpro2Button;
    Button augustButton, auroraButton, coldHeartButton, goldenHourButton, lightParadesButton;
    Button grayscaleButton, textFontButton, textColorButton, textBubbleButton, textSetButton, textSizeButton;
    Button pipButton, stickerButton, effectButton, textButton;
    LinearLayout effectsLayout, textLayout, textSetLayout, mainButtonSection;
    RecyclerView mirrorRecycler, fontTypefaceRecycler, fontColorRecycler, fontBubbleRecycler;
    RecyclerView stickerAllRecycler, stickerIconRecycler;
    EditText textEditor;
    /**
     * Adapters are rebuilt each time their panel button is pressed. These fields hold the latest
     * instance so its click listener can be attached to it.
     */
    FontAdapter fontAdapter;
    StickerAdapter iconAdapter;
    ImageAdapter stickerAdapter, colorAdapter, bubbleAdapter;
    PipAdapter pipAdapter;
    /**
     * The flipped and thumbnail fields start null and are filled once, by applyPipLayout or
     * LoadImageTask. effects() compares thumbnailBitmap by reference to tell which panes only hold
     * the placeholder.
     */
    Bitmap loadedBitmap, flippedVerticalBitmap, flippedBothBitmap, thumbnailBitmap;
    /**
     * Overlay views in the order kept by onBringToFront, where the last entry is the one most
     * recently brought to front. Entries are added when a sticker or text sticker is created and
     * removed by that sticker's delete callback.
     */
    List<StickerView> overlays = new ArrayList<>();
    /**
     * The sticker currently in edit mode, null until the first sticker is added. selectSticker and
     * the onEdit callbacks move edit mode so that it passes from one sticker to the next.
     */
    private StickerView currentSticker;
    private ProgressBar progressBar;
    /**
     * Set by the first back press with no panel open and cleared 3000 ms later, so exiting needs a
     * second press within that window.
     */
    private Boolean exitPressed = false;
    /**
     * Created in onCreate before the ad thread starts. The save dialog and two of the share
     * buttons show it, but only once isLoaded reports true.
     */
    InterstitialAd interstitialAd;


    /**
     * hideSoftInputFromWindow needs a window token, so the given editor is focused first when
     * focus is on some other kind of view or on none. The soft input mode change then keeps the
     * keyboard from reopening by itself when the window regains focus.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity.getCurrentFocus() == null || !(activity.getCurrentFocus() instanceof EditText)) {
            editText.requestFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns whether the image was written.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        // Called from SaveImageTask.doInBackground, so the file work runs off the main thread. A
        // null file means the pictures folder could not be made, and the method then falls through
        // to return false.
        File file = createImageFile();
        if (file != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Quality 100 is the highest JPEG setting. A false result from compress
                    // returns false at once, and the finally block still closes the stream.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        return false;
                    }
                    fos.flush();
                } finally {
                    // Closing in finally releases the file handle on every path, including the
                    // early return above and an IOException from flush.
                    fos.close();
                }
            } catch (IOException e) {
                // Write errors are logged to Crashlytics and reported as false. SaveImageTask
                // turns that false into a toast.
                Crashlytics.logException(e);
                return false;
            }

            // Asks the media scanner to index the new JPEG so gallery apps list it. The callback
            // only logs the path and content URI, and it may run after this method has already
            // returned true.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        // The file is null here only when createImageFile failed, which gives false. A non-null
        // file here means compress, flush and close all succeeded.
        return file != null;
    }

    /**
     * Moves edit mode to the given sticker and clears it on the previous one. The null check
     * covers the very first sticker, when nothing was selected yet.
     */
    private void selectSticker(StickerView stickerView) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = stickerView;
        currentSticker.setInEdit(true);
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so either one is ignored without a
     * toast.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Scaling x by -1 mirrors the picture left to right. createBitmap applies the matrix and
     * returns a new bitmap of the same width and height, and the input is left as it was.
     * Filtering is off, which is exact for a pure flip.
     */
    private Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Works like flipHorizontal but scales y by -1, turning the picture upside down. Used for the
     * pane stacked under the original in layouts 2 to 5.
     */
    private Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Scaling both axes by -1 gives a 180-degree turn, which is the picture mirrored both ways.
     * Used for the diagonal pane in the four-pane layouts.
     */
    private Bitmap flipBoth(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Each side is divided by 8 with integer division, so a 540 by 540 input gives 67 by 67. The
     * result is the placeholder for the two lower panes in two-pane layouts, and effects() checks
     * its identity, not its pixels.
     */
    private Bitmap createThumbnail(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 8), (bitmap.getHeight() / 8), false);
    }

    /**
     * resourcesId goes to setImageResource, so it must be a drawable id. The view fills
     * frameLayout and is added after the existing children, so it draws over the panes and earlier
     * stickers. At the end it becomes the selected sticker.
     */
    private void addSticker(final int resourcesId) {
        final StickerView stickerView = new StickerView(this);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        frameLayout.addView(stickerView, params);

        stickerView.setImageResource(resourcesId);
        // Tracked in overlays so deselectStickers can clear its edit state before a capture.
        overlays.add(stickerView);

        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from the list and from the layout, so the two stay in step.
                overlays.remove(stickerView);
                frameLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Hands edit mode to the sticker that was touched. currentSticker is already set,
                // because selectSticker ran when this sticker was created.
                currentSticker.setInEdit(false);
                currentSticker = stickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of overlays. For [A, B, C] with B: position is 1,
                // the removal gives [A, C], and adding at size 2 gives [A, C, B]. A sticker that
                // is already last returns early.
                final int position = overlays.indexOf(stickerView);
                if (position == overlays.size() - 1) {
                    return;
                }
                StickerView removedSticker = overlays.remove(position);

                overlays.add(overlays.size(), removedSticker);
            }
        });

        selectSticker(stickerView);
    }

    /**
     * Builds a JPEG path in a subfolder of the shared Pictures directory, creating the folder if
     * needed, and returns null when the folder neither exists nor can be created. Locale.US keeps
     * the timestamp digits in ASCII whatever the device language. The name changes once per
     * second, so two saves in the same second get the same name and the second write replaces the
     * first.
     */
    private File createImageFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SquareEmoji");

        File image;
        if (folder.exists() || folder.mkdirs()) {
            String timestamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
            String imageFileName = "SquareEmoji_" + timestamp + ".jpg";

            image = new File(folder.getPath() + File.separator + imageFileName);
        } else {
            image = null;
        }

        return image;
    }

    /**
     * Uses the same folder as createImageFile but a fixed file name, so each share reuses and
     * overwrites one file. Only prepareShareImage's fallback path calls it.
     */
    private File createShareFile() {
        final File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SquareEmoji");

        File share;
        if (folder.exists() || folder.mkdirs()) {
            share = new File(folder.getPath() + File.separator + "toShare.jpg");
        } else {
            share = null;
        }

        return share;
    }

    /**
     * Renders the current frame to a JPEG for a share intent and returns the file, or null if
     * writing failed in both places. The first attempt writes to the app's external cache folder.
     * Any IOException there repeats the whole capture and write in the public Pictures subfolder.
     * Everything runs on the calling thread, which for the share buttons is the main thread.
     */
    private File prepareShareImage() {
        File requestedFile;

        try {
            // Stickers leave edit mode before the capture so their edit state is not drawn into
            // the shared picture.
            deselectStickers();
            Bitmap shareBitmap = captureFrame();
            File cacheFolder = getApplicationContext().getExternalCacheDir();
            requestedFile = new File(cacheFolder, "toShare.jpg");
            FileOutputStream fos = new FileOutputStream(requestedFile);
            try {
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            try {
                // Fallback path: a null file means the Pictures subfolder could not be created,
                // and the share is abandoned.
                requestedFile = createShareFile();
                if (requestedFile == null) {
                    return null;
                }

                deselectStickers();
                Bitmap shareBitmap = captureFrame();
                FileOutputStream fos = new FileOutputStream(requestedFile);
                try {
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException f) {
                // A second failure is logged and null is returned, which each share button reports
                // with a toast.
                Crashlytics.logException(f);
                requestedFile = null;
            }
        }

        return requestedFile;
    }

    /**
     * Must run each time stickerAdapter is replaced, because a newly built adapter does not get
     * the old one's listener; showStickerCategory calls it last for that reason. The clicked value
     * goes straight to addSticker as a drawable id, and the grid hides after one pick.
     */
    private void setupStickerAdapterListener() {
        ImageAdapter.ImageClickListener stickerListener = new ImageAdapter.ImageClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                addSticker(position);
                stickerAllRecycler.setVisibility(View.GONE);
            }
        };

        stickerAdapter.setOnItemClickListener(stickerListener);
    }

    /**
     * The icon row reports a value that showStickerCategory matches against the category icon
     * drawable ids. The tapped view is also marked selected.
     */
    private void setupIconAdapterListener() {
        StickerAdapter.IconClickListener iconListener = new StickerAdapter.IconClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showStickerCategory(position);
                view.setSelected(true);
            }
        };

        iconAdapter.setOnItemClickListener(iconListener);
    }

    /**
     * Clears edit mode on every overlay. It is called before each frame capture and on every main
     * button press, so afterwards currentSticker can still point at a sticker that is not in edit
     * mode.
     */
    private void deselectStickers() {
        for (StickerView sticker : overlays) {
            sticker.setInEdit(false);
        }
    }

    /**
     * Builds two separate AdRequest objects, one for the banner and one for the interstitial. The
     * tracker comes from the application class and is given the screen name and advertising-id
     * collection before the screen-view hit is sent.
     */
    private void loadAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();

        final AdRequest interstitialRequest = new AdRequest.Builder().build();
        Tracker t = ((MyApplication)this.getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Mirror");
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
                interstitialAd.loadAd(interstitialRequest);
            }
        });
    }

    /**
     * Arranges the panes for mode 0 to 5, as picked in the layout list. Any other value only
     * resets zoom and fills the caches. Each call first resets zoom and centers every pane at 0.5,
     * 0.5, so synced panes start from the same view. The visible panes get their plain source,
     * which replaces any filter shown before, and the listeners are rebound so each pane pushes
     * its moves to its partners.
     */
    public void applyPipLayout(int mode) {
        primaryImage.resetZoom();
        secondaryImage.resetZoom();
        tertiaryImage.resetZoom();
        quaternaryImage.resetZoom();

        primaryImage.setScrollPosition(0.5f, 0.5f);
        secondaryImage.setScrollPosition(0.5f, 0.5f);
        tertiaryImage.setScrollPosition(0.5f, 0.5f);
        quaternaryImage.setScrollPosition(0.5f, 0.5f);

        // Both bitmaps come from LoadImageTask, and everything below builds on
        // BitmapStore.original being set.
        Bitmap originalBitmap = BitmapStore.original;
        Bitmap mirroredBitmap = BitmapStore.mirrored;

        // The field acts as the lazy flag. When it is null, the flip is computed and published to
        // BitmapStore; otherwise the stored copy is read again. flippedBothBitmap and
        // thumbnailBitmap follow the same pattern below.
        if (flippedVerticalBitmap == null) {
            flippedVerticalBitmap = flipVertical(originalBitmap);

            BitmapStore.flippedVertical = flippedVerticalBitmap;
        } else {
            flippedVerticalBitmap = BitmapStore.flippedVertical;
        }
        if (flippedBothBitmap == null) {
            flippedBothBitmap = flipBoth(originalBitmap);

            BitmapStore.flippedBoth = flippedBothBitmap;
        } else {
            flippedBothBitmap = BitmapStore.flippedBoth;
        }
        if (thumbnailBitmap == null) {
            thumbnailBitmap = createThumbnail(originalBitmap);

            BitmapStore.thumbnail = thumbnailBitmap;
        } else {
            thumbnailBitmap = BitmapStore.thumbnail;
        }

        LinearLayout row1 = (LinearLayout) this.findViewById(R.id.rak1);
        LinearLayout row2 = (LinearLayout) this.findViewById(R.id.rak2);
        // A fresh params object is made on each call, so its weight is 0 unless a four-pane case
        // sets it to 1. With row2 gone, row1 fills the space through MATCH_PARENT alone.
        LinearLayout.LayoutParams row1LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Modes 0 and 1 put the picture and its left-right mirror side by side, in opposite
        // orders. Modes 2 and 3 stack the picture and its upside-down copy, again in both orders.
        // Modes 4 and 5 show all four variants in a two-by-two grid.
        switch (mode) {
            case 0:
                row2.setVisibility(View.GONE);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(row1LP);
                primaryImage.setImageBitmap(originalBitmap);
                secondaryImage.setImageBitmap(mirroredBitmap);
                primaryImage.setTag(originalBitmap);
                secondaryImage.setTag(mirroredBitmap);
                tertiaryImage.setTag(thumbnailBitmap);
                quaternaryImage.setTag(thumbnailBitmap);
                // Horizontally mirrored neighbours sync through setZoomSide, vertically flipped
                // ones through setZoomUp, and the diagonal pane through setZoomDiagonal. Each
                // pane pushes its own movement to every other visible pane.
                primaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        secondaryImage.setZoomSide(primaryImage);
                    }
                });
                secondaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomSide(secondaryImage);
                    }
                });

                break;
            case 1:
                row2.setVisibility(View.GONE);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(row1LP);
                primaryImage.setImageBitmap(mirroredBitmap);
                secondaryImage.setImageBitmap(originalBitmap);
                primaryImage.setTag(mirroredBitmap);
                secondaryImage.setTag(originalBitmap);
                tertiaryImage.setTag(thumbnailBitmap);
                quaternaryImage.setTag(thumbnailBitmap);
                primaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        secondaryImage.setZoomSide(primaryImage);
                    }
                });
                secondaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomSide(secondaryImage);
                    }
                });

                break;
            case 2:
                row2.setVisibility(View.GONE);
                // VERTICAL orientation stacks the two panes in row1 top to bottom, which is why
                // this pair syncs through setZoomUp instead of setZoomSide.
                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(row1LP);
                primaryImage.setImageBitmap(originalBitmap);
                secondaryImage.setImageBitmap(flippedVerticalBitmap);
                primaryImage.setTag(originalBitmap);
                secondaryImage.setTag(flippedVerticalBitmap);
                tertiaryImage.setTag(thumbnailBitmap);
                quaternaryImage.setTag(thumbnailBitmap);
                primaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        secondaryImage.setZoomUp(primaryImage);
                    }
                });
                secondaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomUp(secondaryImage);
                    }
                });

                break;
            case 3:
                row2.setVisibility(View.GONE);
                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(row1LP);
                primaryImage.setImageBitmap(flippedVerticalBitmap);
                secondaryImage.setImageBitmap(originalBitmap);
                primaryImage.setTag(flippedVerticalBitmap);
                secondaryImage.setTag(originalBitmap);
                tertiaryImage.setTag(thumbnailBitmap);
                quaternaryImage.setTag(thumbnailBitmap);
                primaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        secondaryImage.setZoomUp(primaryImage);
                    }
                });
                secondaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomUp(secondaryImage);
                    }
                });

                break;
            case 4:
                row2.setVisibility(View.VISIBLE);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                // Gives row1 a weight of 1 for splitting the height with row2, which is now
                // visible.
                row1LP.weight = 1;
                row1.setLayoutParams(row1LP);
                // Mode 4 grid: the top row holds the original then the mirror, and the bottom row
                // holds the vertical flip then the both-ways flip. Each pane's horizontal neighbor
                // is its side partner, the pane above or below is its up partner, and the opposite
                // corner is its diagonal partner.
                primaryImage.setImageBitmap(originalBitmap);
                secondaryImage.setImageBitmap(mirroredBitmap);
                tertiaryImage.setImageBitmap(flippedVerticalBitmap);
                quaternaryImage.setImageBitmap(flippedBothBitmap);
                primaryImage.setTag(originalBitmap);
                secondaryImage.setTag(mirroredBitmap);
                tertiaryImage.setTag(flippedVerticalBitmap);
                quaternaryImage.setTag(flippedBothBitmap);
                primaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        secondaryImage.setZoomSide(primaryImage);
                        tertiaryImage.setZoomUp(primaryImage);
                        quaternaryImage.setZoomDiagonal(primaryImage);
                    }
                });
                secondaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomSide(secondaryImage);
                        tertiaryImage.setZoomDiagonal(secondaryImage);
                        quaternaryImage.setZoomUp(secondaryImage);
                    }
                });
                tertiaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomUp(tertiaryImage);
                        secondaryImage.setZoomDiagonal(tertiaryImage);
                        quaternaryImage.setZoomSide(tertiaryImage);
                    }
                });
                quaternaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomDiagonal(quaternaryImage);
                        secondaryImage.setZoomUp(quaternaryImage);
                        tertiaryImage.setZoomSide(quaternaryImage);
                    }
                });

                break;
            case 5:
                row2.setVisibility(View.VISIBLE);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1LP.weight = 1;
                row1.setLayoutParams(row1LP);
                primaryImage.setImageBitmap(mirroredBitmap);
                secondaryImage.setImageBitmap(originalBitmap);
                // Mode 5 swaps the columns of mode 4. The diagonal pairs, and so the
                // setZoomDiagonal pairings, still line up.
                tertiaryImage.setImageBitmap(flippedBothBitmap);
                quaternaryImage.setImageBitmap(flippedVerticalBitmap);
                primaryImage.setTag(mirroredBitmap);
                secondaryImage.setTag(originalBitmap);
                tertiaryImage.setTag(flippedBothBitmap);
                quaternaryImage.setTag(flippedVerticalBitmap);
                primaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        secondaryImage.setZoomSide(primaryImage);
                        tertiaryImage.setZoomUp(primaryImage);
                        quaternaryImage.setZoomDiagonal(primaryImage);
                    }
                });
                secondaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomSide(secondaryImage);
                        tertiaryImage.setZoomDiagonal(secondaryImage);
                        quaternaryImage.setZoomUp(secondaryImage);
                    }
                });
                tertiaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomUp(tertiaryImage);
                        secondaryImage.setZoomDiagonal(tertiaryImage);
                        quaternaryImage.setZoomSide(tertiaryImage);
                    }
                });
                quaternaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onMove() {
                        primaryImage.setZoomDiagonal(quaternaryImage);
                        secondaryImage.setZoomUp(quaternaryImage);
                        tertiaryImage.setZoomSide(quaternaryImage);
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Shows one category's stickers in a three-column grid. The argument is matched against the
     * category icon drawable ids, and an unmatched value changes neither the grid nor its adapter.
     * Each match builds a fresh ImageAdapter from that category's list, shows the grid and sets a
     * background color for that category.
     */
    public void showStickerCategory(int stickerCategory) {
        stickerAllRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        stickerAllRecycler.setLayoutManager(layoutManager);

        switch (stickerCategory) {
            case R.drawable.ic_ani:
                stickerAdapter = new ImageAdapter(StickerResources.animalStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));

                break;
            case R.drawable.ic_bina:
                stickerAdapter = new ImageAdapter(StickerResources.binaryStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));

                break;
            case R.drawable.ic_cloud:
                stickerAdapter = new ImageAdapter(StickerResources.cloudStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;
            case R.drawable.ic_comic:
                stickerAdapter = new ImageAdapter(StickerResources.comicStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;
            case R.drawable.ic_cute:
                stickerAdapter = new ImageAdapter(StickerResources.cuteStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#EAD0D0D0"));

                break;
            case R.drawable.ic_emo:
                stickerAdapter = new ImageAdapter(StickerResources.emojiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));

                break;
            case R.drawable.ic_love:
                stickerAdapter = new ImageAdapter(StickerResources.loveStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;
            case R.drawable.ic_meme:
                stickerAdapter = new ImageAdapter(StickerResources.memeStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;
            case R.drawable.ic_noti:
                stickerAdapter = new ImageAdapter(StickerResources.notificationStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));

                break;
            default:
                break;
        }

        setupStickerAdapterListener();
    }

    /**
     * Puts a speech-bubble background behind the text editor, chosen by the bubble icon's drawable
     * id; unmatched ids leave the background as it is. textCanDone later draws the editor together
     * with this background into the text sticker.
     */
    public void setBubbleStyle(int bubbleType) {
        switch (bubbleType) {
            case R.drawable.ic_bubble_00:
                // Resource 0 removes the background. The padding is zeroed as well, because the
                // padding applied by a previous bubble drawable would otherwise stay on the view.
                textEditor.setBackgroundResource(0);
                textEditor.setPadding(0, 0, 0, 0);

                break;
            case R.drawable.ic_bubble_01:
                textEditor.setBackgroundResource(R.drawable.bubble_01);

                break;
            case R.drawable.ic_bubble_02:
                textEditor.setBackgroundResource(R.drawable.bubble_02);

                break;
            case R.drawable.ic_bubble_03:
                textEditor.setBackgroundResource(R.drawable.bubble_03);

                break;
            case R.drawable.ic_bubble_04:
                textEditor.setBackgroundResource(R.drawable.bubble_04);

                break;
            case R.drawable.ic_bubble_05:
                textEditor.setBackgroundResource(R.drawable.bubble_05);

                break;
            case R.drawable.ic_bubble_06:
                textEditor.setBackgroundResource(R.drawable.bubble_06);

                break;
            case R.drawable.ic_bubble_07:
                textEditor.setBackgroundResource(R.drawable.bubble_07);

                break;
            case R.drawable.ic_bubble_08:
                textEditor.setBackgroundResource(R.drawable.bubble_08);

                break;
            case R.drawable.ic_bubble_09:
                textEditor.setBackgroundResource(R.drawable.bubble_09);

                break;
            case R.drawable.ic_bubble_10:
                textEditor.setBackgroundResource(R.drawable.bubble_10);

                break;
            case R.drawable.ic_bubble_15:
                textEditor.setBackgroundResource(R.drawable.bubble_15);

                break;
            case R.drawable.ic_bubble_16:
                textEditor.setBackgroundResource(R.drawable.bubble_16);

                break;
            case R.drawable.ic_bubble_17:
                textEditor.setBackgroundResource(R.drawable.bubble_17);

                break;
            case R.drawable.ic_bubble_18:
                textEditor.setBackgroundResource(R.drawable.bubble_18);

                break;
            case R.drawable.ic_bubble_19:
                textEditor.setBackgroundResource(R.drawable.bubble_19);

                break;
            case R.drawable.ic_bubble_20:
                textEditor.setBackgroundResource(R.drawable.bubble_20);

                break;
            case R.drawable.ic_bubble_21:
                textEditor.setBackgroundResource(R.drawable.bubble_21);

                break;
            default:
                break;
        }
    }

    /**
     * Handles every filter button. It reads each pane's unfiltered source from its tag, so picking
     * a second filter starts again from the original instead of stacking. Each pane gets its own
     * task, all sharing one progress bar, and their results land independently as each task
     * finishes. A separate FilterTasks instance backs each task, since the tasks are inner classes
     * created through instance.new.
     */
    public void effects(View v) {

        FilterTasks primaryFilter = new FilterTasks();
        FilterTasks secondaryFilter = new FilterTasks();
        FilterTasks tertiaryFilter = new FilterTasks();
        FilterTasks quaternaryFilter = new FilterTasks();


        Bitmap primary = (Bitmap) primaryImage.getTag();
        Bitmap secondary = (Bitmap) secondaryImage.getTag();
        Bitmap tertiary = (Bitmap) tertiaryImage.getTag();
        Bitmap quaternary = (Bitmap) quaternaryImage.getTag();

        // Every filter button is cleared and then only the clicked one is selected, leaving a
        // single highlighted choice.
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
        ((Button) v).setSelected(true);

        // the lower two views only hold the thumbnail placeholder unless a four-pane layout is shown
        switch (v.getId()) {
            case R.id.nashville_b:
                primaryFilter.new NashvilleTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new NashvilleTask(secondaryImage, progressBar, this).execute(secondary);
                // This compares references, not pixels: in two-pane layouts both lower tags are
                // exactly the thumbnailBitmap instance, so those panes are skipped.
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new NashvilleTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new NashvilleTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.amatorka_b:
                primaryFilter.new LookupAmatorkaTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new LookupAmatorkaTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new LookupAmatorkaTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new LookupAmatorkaTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.miss_b:
                primaryFilter.new LookupMissEtikateTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new LookupMissEtikateTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new LookupMissEtikateTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new LookupMissEtikateTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.tonecurve_b:
                primaryFilter.new ToneCurveTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new ToneCurveTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new ToneCurveTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new ToneCurveTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.brannan_b:
                primaryFilter.new BrannanTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new BrannanTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new BrannanTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new BrannanTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.grayscale_b:
                primaryFilter.new GrayscaleTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new GrayscaleTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new GrayscaleTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new GrayscaleTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.noeff_b:
                // The no-effect button starts no task. The plain sources are put back directly,
                // replacing whatever filtered image was shown.
                primaryImage.setImageBitmap(primary);
                secondaryImage.setImageBitmap(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryImage.setImageBitmap(tertiary);
                    quaternaryImage.setImageBitmap(quaternary);
                }
                break;
            case R.id.gotham_b:
                primaryFilter.new GothamTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new GothamTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new GothamTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new GothamTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.hefe_b:
                primaryFilter.new HefeTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new HefeTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new HefeTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new HefeTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.country_b:
                primaryFilter.new CountryTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new CountryTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new CountryTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new CountryTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.afterglow_b:
                primaryFilter.new AfterglowTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new AfterglowTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new AfterglowTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new AfterglowTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.xpro2_b:
                primaryFilter.new Xpro2Task(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new Xpro2Task(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new Xpro2Task(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new Xpro2Task(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.august_b:
                primaryFilter.new AugustTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new AugustTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new AugustTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new AugustTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.aurora_b:
                primaryFilter.new AuroraTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new AuroraTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new AuroraTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new AuroraTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.coldheart_b:
                primaryFilter.new ColdHeartTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new ColdHeartTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new ColdHeartTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new ColdHeartTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.goldenhour_b:
                primaryFilter.new GoldenHourTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new GoldenHourTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new GoldenHourTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new GoldenHourTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            case R.id.lightparades_b:
                primaryFilter.new LightParadesTask(primaryImage, progressBar, this).execute(primary);
                secondaryFilter.new LightParadesTask(secondaryImage, progressBar, this).execute(secondary);
                if (tertiary != thumbnailBitmap) {
                    tertiaryFilter.new LightParadesTask(tertiaryImage, progressBar, this).execute(tertiary);
                    quaternaryFilter.new LightParadesTask(quaternaryImage, progressBar, this).execute(quaternary);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the chosen font from the app's assets on each tap and applies it to the editor. The
     * argument is matched against the font preview drawable ids, and an unmatched id keeps the
     * current font. The f_friday case loads the same asset that onCreate sets as the default.
     */
    public void setTextTypeface(int fontType) {
        switch (fontType) {
            case R.drawable.f_friday:
                Typeface fridaynight = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textEditor.setTypeface(fridaynight);
                break;
            case R.drawable.f_lobster:
                Typeface lobster = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textEditor.setTypeface(lobster);
                break;
            case R.drawable.f_boom:
                Typeface boom = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textEditor.setTypeface(boom);
                break;
            case R.drawable.f_burn:
                Typeface burn = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textEditor.setTypeface(burn);
                break;
            case R.drawable.f_keep:
                Typeface keep = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textEditor.setTypeface(keep);
                break;
            case R.drawable.f_varsity:
                Typeface varsity = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textEditor.setTypeface(varsity);
                break;
            case R.drawable.f_peas:
                Typeface peas = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textEditor.setTypeface(peas);
                break;
            case R.drawable.f_hamurz:
                Typeface hamurz = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textEditor.setTypeface(hamurz);
                break;
            case R.drawable.f_brocha:
                Typeface brocha = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textEditor.setTypeface(brocha);
                break;
            case R.drawable.f_phage:
                Typeface phage = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textEditor.setTypeface(phage);
                break;
            case R.drawable.f_bebas:
                Typeface bebas = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textEditor.setTypeface(bebas);
                break;
            case R.drawable.f_cutie:
                Typeface cutie = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textEditor.setTypeface(cutie);
                break;
            case R.drawable.f_protes:
                Typeface protest = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textEditor.setTypeface(protest);
                break;
            case R.drawable.f_ordner:
                Typeface ordner = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textEditor.setTypeface(ordner);
                break;
            case R.drawable.f_days:
                Typeface days = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textEditor.setTypeface(days);
                break;
            case R.drawable.f_allright:
                Typeface allright = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textEditor.setTypeface(allright);
                break;
            case R.drawable.f_sketch:
                Typeface sketch = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textEditor.setTypeface(sketch);
                break;
            case R.drawable.f_simplifica:
                Typeface simplifica = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textEditor.setTypeface(simplifica);
                break;
            case R.drawable.f_hanging:
                Typeface hanging = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textEditor.setTypeface(hanging);
                break;
            case R.drawable.f_swag:
                Typeface swag = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textEditor.setTypeface(swag);
                break;
            case R.drawable.f_grand:
                Typeface grand = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textEditor.setTypeface(grand);
                break;
            case R.drawable.f_boldbrush:
                Typeface boldbrush = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textEditor.setTypeface(boldbrush);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the editor's text color from a swatch drawable id, and unmatched ids keep the current
     * color. The first swatch uses the Color.BLACK constant and the rest parse hex strings, which
     * parseColor accepts in either letter case.
     */
    public void setTextColor(int colorId) {
        switch (colorId) {
            case R.drawable.col_01:
                textEditor.setTextColor(Color.BLACK);
                break;
            case R.drawable.col_02:
                textEditor.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case R.drawable.col_03:
                textEditor.setTextColor(Color.parseColor("#b0bec5"));
                break;
            case R.drawable.col_04:
                textEditor.setTextColor(Color.parseColor("#607d8b"));
                break;
            case R.drawable.col_05:
                textEditor.setTextColor(Color.parseColor("#eeeeee"));
                break;
            case R.drawable.col_06:
                textEditor.setTextColor(Color.parseColor("#9e9e9e"));
                break;
            case R.drawable.col_07:
                textEditor.setTextColor(Color.parseColor("#bcaaa4"));
                break;
            case R.drawable.col_08:
                textEditor.setTextColor(Color.parseColor("#795548"));
                break;
            case R.drawable.col_09:
                textEditor.setTextColor(Color.parseColor("#ffab91"));
                break;
            case R.drawable.col_10:
                textEditor.setTextColor(Color.parseColor("#ff5722"));
                break;
            case R.drawable.col_11:
                textEditor.setTextColor(Color.parseColor("#ffcc80"));
                break;
            case R.drawable.col_12:
                textEditor.setTextColor(Color.parseColor("#ff9800"));
                break;
            case R.drawable.col_13:
                textEditor.setTextColor(Color.parseColor("#ffe082"));
                break;
            case R.drawable.col_14:
                textEditor.setTextColor(Color.parseColor("#ffc107"));
                break;
            case R.drawable.col_15:
                textEditor.setTextColor(Color.parseColor("#fff59d"));
                break;
            case R.drawable.col_16:
                textEditor.setTextColor(Color.parseColor("#ffeb3b"));
                break;
            case R.drawable.col_17:
                textEditor.setTextColor(Color.parseColor("#e6ee9c"));
                break;
            case R.drawable.col_18:
                textEditor.setTextColor(Color.parseColor("#cddc39"));
                break;
            case R.drawable.col_19:
                textEditor.setTextColor(Color.parseColor("#c5e1a5"));
                break;
            case R.drawable.col_20:
                textEditor.setTextColor(Color.parseColor("#8bc34a"));
                break;
            case R.drawable.col_21:
                textEditor.setTextColor(Color.parseColor("#a5d6a7"));
                break;
            case R.drawable.col_22:
                textEditor.setTextColor(Color.parseColor("#4caf50"));
                break;
            case R.drawable.col_23:
                textEditor.setTextColor(Color.parseColor("#80cbc4"));
                break;
            case R.drawable.col_24:
                textEditor.setTextColor(Color.parseColor("#009688"));
                break;
            case R.drawable.col_25:
                textEditor.setTextColor(Color.parseColor("#80deea"));
                break;
            case R.drawable.col_26:
                textEditor.setTextColor(Color.parseColor("#00bcd4"));
                break;
            case R.drawable.col_27:
                textEditor.setTextColor(Color.parseColor("#81d4fa"));
                break;
            case R.drawable.col_28:
                textEditor.setTextColor(Color.parseColor("#03a9f4"));
                break;
            case R.drawable.col_29:
                textEditor.setTextColor(Color.parseColor("#90caf9"));
                break;
            case R.drawable.col_30:
                textEditor.setTextColor(Color.parseColor("#2196f3"));
                break;
            case R.drawable.col_31:
                textEditor.setTextColor(Color.parseColor("#9fa8da"));
                break;
            case R.drawable.col_32:
                textEditor.setTextColor(Color.parseColor("#3f51b5"));
                break;
            case R.drawable.col_33:
                textEditor.setTextColor(Color.parseColor("#b39ddb"));
                break;
            case R.drawable.col_34:
                textEditor.setTextColor(Color.parseColor("#673ab7"));
                break;
            case R.drawable.col_35:
                textEditor.setTextColor(Color.parseColor("#ce93d8"));
                break;
            case R.drawable.col_36:
                textEditor.setTextColor(Color.parseColor("#9c27b0"));
                break;
            case R.drawable.col_37:
                textEditor.setTextColor(Color.parseColor("#f48fb1"));
                break;
            case R.drawable.col_38:
                textEditor.setTextColor(Color.parseColor("#e91e63"));
                break;
            case R.drawable.col_39:
                textEditor.setTextColor(Color.parseColor("#ef9a9a"));
                break;
            case R.drawable.col_40:
                textEditor.setTextColor(Color.parseColor("#f44336"));
                break;
            default:
                break;
        }
    }

    /**
     * Draws frameLayout and all its children, panes and stickers alike, into a new ARGB_8888
     * bitmap of the layout's current size. It needs a laid-out frame on the main thread, since
     * createBitmap rejects a zero width or height. The share buttons and
     * SaveImageTask.onPreExecute both call it from the main thread after the screen is shown.
     */
    public Bitmap captureFrame() {
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        frameLayout.draw(canvas);

        return bitmap;
    }

    /**
     * Looks up the same editor view as textEditor by its id and asks for the keyboard with
     * SHOW_IMPLICIT, a request the system may decline. Focus is requested first because
     * showSoftInput works on a focused view.
     */
    public void showKeyboard() {
        EditText editText = (EditText) findViewById(R.id.editText);

        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shared click handler for the four main buttons. Each press replays a 300 ms fade-in and
     * slide on the bottom bar, scrolls the bar to its start and takes stickers out of edit mode.
     * Each case toggles its own panel; opening one of the sticker, effect or layout panels hides
     * the other two and clears their buttons. The panes are refreshed at the end.
     */
    public void mainButton(View v) {
        HorizontalScrollView bottomBar = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // The bar moves from 50 pixels below to its final place while alpha goes from 0 to 1. The
        // set shares one interpolator and the 300 ms duration.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 50, 0);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        bottomBar.setAnimation(animationSet);
        bottomBar.scrollTo(0, 0);

        deselectStickers();

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        switch (v.getId()) {
            case R.id.sticker_b:
                stickerIconRecycler.setHasFixedSize(true);
                stickerIconRecycler.setLayoutManager(horizontalLayoutManager);
                // The category icon adapter and its listener are rebuilt on every press, whether
                // the row is being opened or closed.
                iconAdapter = new StickerAdapter(StickerResources.stickerCategoryIcons);
                stickerIconRecycler.setAdapter(iconAdapter);

                setupIconAdapterListener();

                // Closing hides both sticker rows. Opening shows both with the slide animation and
                // hides the layout picker and the effects panel.
                if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    stickerIconRecycler.setAnimation(animationSet);
                    stickerAllRecycler.setAnimation(animationSet);
                    stickerIconRecycler.setVisibility(View.VISIBLE);
                    stickerAllRecycler.setVisibility(View.VISIBLE);
                    mirrorRecycler.setVisibility(View.GONE);
                    effectsLayout.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    pipButton.setSelected(false);
                }

                break;
            case R.id.effect_b:
                if (effectsLayout.getVisibility() == View.VISIBLE) {
                    effectsLayout.setVisibility(View.GONE);
                    effectButton.setSelected(false);
                } else {
                    effectsLayout.setVisibility(View.VISIBLE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    mirrorRecycler.setVisibility(View.GONE);
                    effectButton.setSelected(true);
                    pipButton.setSelected(false);
                    stickerButton.setSelected(false);
                }

                break;
            case R.id.text_b:
                // The text panel toggles, but the other panels are hidden and their buttons
                // cleared in both directions.
                if (textLayout.getVisibility() == View.VISIBLE) {
                    textLayout.setVisibility(View.GONE);
                } else {
                    textLayout.setVisibility(View.VISIBLE);
                }

                showKeyboard();

                stickerIconRecycler.setVisibility(View.GONE);
                effectsLayout.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                mirrorRecycler.setVisibility(View.GONE);
                textEditor.setCursorVisible(true);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                pipButton.setSelected(false);

                break;
            case R.id.pip_b:
                // Each layout thumbnail passes its list position to applyPipLayout. The order of
                // StickerResources.mirrorLayouts therefore decides which thumbnail means which of
                // modes 0 to 5.
                mirrorRecycler.setHasFixedSize(true);
                mirrorRecycler.setLayoutManager(horizontalLayoutManager);
                pipAdapter = new PipAdapter(StickerResources.mirrorLayouts);
                mirrorRecycler.setAdapter(pipAdapter);

                PipAdapter.LayoutClickListener layoutListener = new PipAdapter.LayoutClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        applyPipLayout(position);
                    }
                };

                pipAdapter.setOnItemClickListener(layoutListener);
                if (mirrorRecycler.getVisibility() == View.VISIBLE) {
                    mirrorRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(false);
                } else {
                    mirrorRecycler.setAnimation(animationSet);
                    mirrorRecycler.setVisibility(View.VISIBLE);
                    effectsLayout.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }

                break;
            default:
                break;
        }
        primaryImage.refreshImage();
        secondaryImage.refreshImage();
        tertiaryImage.refreshImage();
        quaternaryImage.refreshImage();
    }

    /**
     * Back first closes an open panel, checking the text, layout, sticker and effect panels in
     * that order and closing only the first one found. With nothing open, the first press shows a
     * toast and sets exitPressed for 3000 ms, and a second press inside that window exits. Two
     * presses 2 seconds apart exit; presses 4 seconds apart just show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (textLayout.getVisibility() == View.VISIBLE) {
            textLayout.setVisibility(View.GONE);
        } else if (mirrorRecycler.getVisibility() == View.VISIBLE) {
            mirrorRecycler.setVisibility(View.GONE);
            pipButton.setSelected(false);
        } else if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
            stickerIconRecycler.setVisibility(View.GONE);
            stickerAllRecycler.setVisibility(View.GONE);
            stickerButton.setSelected(false);
        } else if (effectsLayout.getVisibility() == View.VISIBLE) {
            effectsLayout.setVisibility(View.GONE);
            effectButton.setSelected(false);
        } else if (exitPressed) {
            // finish ends the activity, and System.exit(0) then stops the whole process right
            // after.
            finish();
            System.exit(0);
        } else {
            Toast.makeText(this, "Press Again To Exit.", Toast.LENGTH_SHORT).show();
            exitPressed = true;
            // The Handler is created on the main thread, so the reset also runs there and is
            // ordered with the check above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 3000);
        }
    }

    /**
     * setContentView must come first, since every findViewById below depends on it. Fabric is
     * started before anything logs to Crashlytics. The default font and the side-by-side sync
     * listeners match what applyPipLayout sets in mode 0, so a fresh screen behaves like that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        Fabric.with(this, new Crashlytics());

        // Loads the same asset as the f_friday case in setTextTypeface.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        textEditor = (EditText) findViewById(R.id.editText);
        textEditor.setTypeface(myTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mainButtonSection = (LinearLayout) findViewById(R.id.mainButton_sec);
        frameLayout = (RatioRelativeLayout) findViewById(R.id.frame);

        primaryImage = (TouchImageView) findViewById(R.id.imageView1);
        secondaryImage = (TouchImageView) findViewById(R.id.imageView2);
        tertiaryImage = (TouchImageView) findViewById(R.id.imageView3);
        quaternaryImage = (TouchImageView) findViewById(R.id.imageView4);
        // Only the top two panes get listeners here, matching the two-pane start. applyPipLayout
        // rebinds them whenever the layout changes.
        primaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
            @Override
            public void onMove() {
                secondaryImage.setZoomSide(primaryImage);
            }
        });
        secondaryImage.setOnTouchImageViewListener(new TouchImageView.ZoomSyncListener() {
            @Override
            public void onMove() {
                primaryImage.setZoomSide(secondaryImage);
            }
        });

        mirrorRecycler = (RecyclerView) findViewById(R.id.recycler_mirror);
        stickerAllRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_all);
        stickerIconRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_ic);
        fontTypefaceRecycler = (RecyclerView) findViewById(R.id.recycler_font_typeface);
        fontColorRecycler = (RecyclerView) findViewById(R.id.recycler_font_color);
        fontBubbleRecycler = (RecyclerView) findViewById(R.id.recycler_font_bubble);

        effectsLayout = (LinearLayout) findViewById(R.id.effects_sec);
        textLayout = (LinearLayout) findViewById(R.id.text_sec);
        textSetLayout = (LinearLayout) findViewById(R.id.textSet_sec);

        pipButton = (Button) findViewById(R.id.pip_b);
        stickerButton = (Button) findViewById(R.id.sticker_b);
        effectButton = (Button) findViewById(R.id.effect_b);
        textButton = (Button) findViewById(R.id.text_b);
        textBubbleButton = (Button) findViewById(R.id.textBubbleb);
        textColorButton = (Button) findViewById(R.id.textColB);
        textFontButton = (Button) findViewById(R.id.textFontb);
        textSetButton = (Button) findViewById(R.id.textSetb);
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

        textSizeSeekBar = (SeekBar) findViewById(R.id.seekBarSize);
        // The range is 0 to 100 with a start of 30. setProgress runs before the listener is
        // attached, so the editor keeps its layout-defined text size until the bar is moved.
        textSizeSeekBar.setMax(100);
        textSizeSeekBar.setKeyProgressIncrement(1);
        textSizeSeekBar.setProgress(30);

        textSizeSeekBar.setOnSeekBarChangeListener(textSizeListener);

        // There are two entry paths. A share from another app with an image MIME type carries the
        // URI in EXTRA_STREAM; otherwise the intent carries it as the parcelable imagePath extra.
        // A share of any other type, or an intent with neither, loads nothing.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String action = intent.getAction();
        String type = intent.getType();
        Uri imageUri = intent.getParcelableExtra("imagePath");

        if ((Intent.ACTION_SEND.equals(action)) && (type != null)) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // The task writes into primaryImage, and its onPostExecute also fills the second
                // pane and the shared caches.
                new LoadImageTask(primaryImage).execute(imageUri);
            }
        } else if (getIntent().hasExtra("imagePath")) {
            new LoadImageTask(primaryImage).execute(imageUri);
        }

        // The interstitial is made before the thread starts, so the save and share buttons never
        // find it unset. Ad setup and the screen-view hit are started from a worker thread, but the
        // ad loads themselves are posted back to the UI thread inside loadAds.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        Thread thread = new Thread() {
            @Override
            public void run() {
                loadAds();
            }
        };

        thread.start();
    }

    /**
     * Request code 1 is the one save() passes to PermissionHelper, so a save resumes here once the
     * user answers the prompt. isGranted decides from grantResults. On a grant, the stickers are
     * deselected and the save task starts, just as in save().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (PermissionHelper.isGranted(grantResults)) {
                    deselectStickers();
                    new SaveImageTask().execute();
                } else {
                    showToast("No write storage permission! Cannot save the image.");
                }

                break;
            }
        }
    }

    /**
     * Runs only when the activity is rebuilt from saved state, such as after the system stopped
     * the process in the background. It shows a toast and restores nothing beyond what the
     * superclass does.
     */
    @Override
    protected void onRestoreInstanceState(Bundle instanceState) {
        super.onRestoreInstanceState(instanceState);
        Toast.makeText(this, "Next time, Please use back button to exit. Thank you, have a nice day", Toast.LENGTH_SHORT).show();
    }

    /**
     * requestPermission returns true when writing is already allowed, and the save then starts at
     * once. Otherwise the save waits for onRequestPermissionsResult with request code 1. The
     * callback shows a toast when PermissionHelper reports a denial.
     */
    public void save(View view) {
        boolean havePermission = PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                1,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode) {
                        showToast("write storage permission access is required to save image on gallery.");
                    }
                }, true);

        if (havePermission) {
            deselectStickers();
            new SaveImageTask().execute();
        }
    }

    public void shareInstagram(View v) {
        File requestedFile = prepareShareImage();
        if (requestedFile == null) {
            showToast("Cannot share the image.");
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // Concatenating the File appends the path it was built with, which here starts from an
        // absolute folder.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + requestedFile));
        share.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        share.setPackage("com.instagram.android");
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
     * Follows the same flow as shareInstagram but targets another fixed package and sends no
     * hashtag text.
     */
    public void shareWhatapp(View v) {
        File requestedFile = prepareShareImage();
        if (requestedFile == null) {
            showToast("Cannot share the image.");
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + requestedFile));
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
     * Follows the same flow as the other share buttons but without setPackage, so the chooser
     * lists every app that accepts the image. No interstitial is shown afterwards.
     */
    public void shareToAll(View v) {
        File requestedFile = prepareShareImage();
        if (requestedFile == null) {
            showToast("Cannot share the image.");
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + requestedFile));
        share.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(share, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shadow checkbox handler. Checked adds a shadow of radius 5, offset 5 pixels right and down,
     * in a translucent color. Unchecked passes radius 0, which removes the shadow layer. Other
     * view ids are ignored.
     */
    public void shadowSize(View v) {
        boolean checked = ((CheckBox) v).isChecked();

        switch (v.getId()) {
            case R.id.shadowC:
                if (checked) {
                    textEditor.setShadowLayer(5, 5, 5, Color.parseColor("#69000000"));
                } else {
                    textEditor.setShadowLayer(0, 0, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancel hides the keyboard and the text panel and keeps the typed text. Done turns the
     * editor's current look, with its font, color, size, shadow and bubble, into a bitmap sticker
     * that is placed over the frame and selected for editing.
     */
    public void textCanDone(View v) {
        switch (v.getId()) {
            case R.id.textCancel:
                hideKeyboard(this, textEditor);
                textLayout.setVisibility(View.GONE);

                break;
            case R.id.textDone:
                hideKeyboard(this, textEditor);

                final StickerView stickerView = new StickerView(this);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                frameLayout.addView(stickerView, params);

                // The cursor is hidden and the composing spans are cleared before drawing, so
                // neither the caret nor the input method's underline ends up in the bitmap.
                textEditor.setCursorVisible(false);
                textEditor.clearComposingText();
                // The bitmap takes the editor's current size, so the sticker is as large as the
                // editor was on screen. It is drawn before the text panel is hidden.
                Bitmap imageBitmap = Bitmap.createBitmap(textEditor.getWidth(), textEditor.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(imageBitmap);
                textEditor.draw(canvas);
                textLayout.setVisibility(View.GONE);
                stickerView.setBitmap(imageBitmap);

                overlays.add(stickerView);

                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        overlays.remove(stickerView);
                        frameLayout.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // Same edit handoff as in addSticker. This sticker was selected when it
                        // was created, so currentSticker is already set.
                        currentSticker.setInEdit(false);
                        currentSticker = stickerView;
                        currentSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView stickerView) {
                        // Same reordering as in addSticker: the sticker moves to the end of
                        // overlays unless it is already there.
                        final int position = overlays.indexOf(stickerView);
                        if (position == overlays.size() - 1) {
                            return;
                        }
                        StickerView removedSticker = overlays.remove(position);

                        overlays.add(overlays.size(), removedSticker);
                    }
                });

                selectSticker(stickerView);

                break;
            default:
                break;
        }
    }

    /**
     * Handles the five text tool buttons. Each one toggles its own panel, and opening one hides
     * the other four and clears their buttons. The font, color and bubble lists get a fresh
     * adapter and listener on each press. The listener hands the clicked value to setTextTypeface,
     * setTextColor or setBubbleStyle, which match it against drawable ids.
     */
    public void textSetOpen(View v) {
        // A new horizontal layout manager is made on each call, and only one case attaches it. A
        // RecyclerView's layout manager cannot be attached to a second RecyclerView.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        switch (v.getId()) {
            case R.id.textsizeb:
                if (textSizeSeekBar.getVisibility() == View.VISIBLE) {
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {
                    textSizeSeekBar.setVisibility(View.VISIBLE);
                    textSizeButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetLayout.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textFontButton.setSelected(false);
                }

                break;
            case R.id.textFontb:
                fontTypefaceRecycler.setHasFixedSize(true);
                fontTypefaceRecycler.setLayoutManager(horizontalLayoutManager);
                fontAdapter = new FontAdapter(StickerResources.fontTypefaces);
                fontTypefaceRecycler.setAdapter(fontAdapter);

                FontAdapter.FontClickListener fontListener = new FontAdapter.FontClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        setTextTypeface(position);
                    }
                };

                fontAdapter.setOnItemClickListener(fontListener);
                if (fontTypefaceRecycler.getVisibility() == View.VISIBLE) {
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    fontTypefaceRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    textSetLayout.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }

                break;
            case R.id.textSetb:
                if (textSetLayout.getVisibility() == View.VISIBLE) {
                    textSetLayout.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                } else {
                    textSetLayout.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }

                break;
            case R.id.textColB:
                fontColorRecycler.setHasFixedSize(true);
                fontColorRecycler.setLayoutManager(horizontalLayoutManager);
                colorAdapter = new ImageAdapter(StickerResources.fontColors);
                fontColorRecycler.setAdapter(colorAdapter);

                ImageAdapter.ImageClickListener colorListener = new ImageAdapter.ImageClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        setTextColor(position);
                    }
                };

                colorAdapter.setOnItemClickListener(colorListener);
                if (fontColorRecycler.getVisibility() == View.VISIBLE) {
                    fontColorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                } else {
                    fontColorRecycler.setVisibility(View.VISIBLE);
                    textColorButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetLayout.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }

                break;
            case R.id.textBubbleb:
                fontBubbleRecycler.setHasFixedSize(true);
                fontBubbleRecycler.setLayoutManager(horizontalLayoutManager);
                bubbleAdapter = new ImageAdapter(StickerResources.fontBubbles);
                fontBubbleRecycler.setAdapter(bubbleAdapter);

                ImageAdapter.ImageClickListener bubbleListener = new ImageAdapter.ImageClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        setBubbleStyle(position);
                    }
                };

                bubbleAdapter.setOnItemClickListener(bubbleListener);
                if (fontBubbleRecycler.getVisibility() == View.VISIBLE) {
                    fontBubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    // Opening the bubble list hides the keyboard first; the other text tools leave
                    // the keyboard as it is.
                    hideKeyboard(this, textEditor);
                    fontBubbleRecycler.setVisibility(View.VISIBLE);
                    textBubbleButton.setSelected(true);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSetLayout.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Maps progress straight to sp with a floor of 20: progress 12 gives 20 sp, 45 gives 45 sp and
     * the maximum of 100 gives 100 sp. The size applies live on every progress change, whether it
     * comes from the user or from code.
     */
    SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 20) {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Loads the chosen image off the main thread. On success it sets up the first two panes and
     * the shared bitmaps; on failure it shows a toast and closes the activity. The pane is held
     * through a WeakReference, so the task does not keep it alive during a slow load.
     */
    private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {

        private final WeakReference<TouchImageView> imageRef;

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
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                // The target box is half the shorter screen side: a 1080 by 1920 display gives 540
                // by 540.
                int resizeValue = Math.min(width, height) / 2;

                // Glide's future blocks until decoding ends, which is why this call sits in
                // doInBackground. The result is also kept in loadedBitmap.
                loadedBitmap = Glide.with(Mirror.this).load(params[0]).asBitmap().into(resizeValue, resizeValue).get();
            } catch (ExecutionException | InterruptedException e) {
                Crashlytics.logException(e);
                return null;
            }

            return loadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                final TouchImageView imageView = imageRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);

                    // Publishing the original to BitmapStore lets applyPipLayout build the flipped
                    // copies from it later.
                    BitmapStore.original = bitmap;

                    // This is the horizontal mirror for the right-hand pane. It is stored so later
                    // layout switches reuse it instead of flipping again.
                    Bitmap mirrored = flipHorizontal(bitmap);
                    secondaryImage.setImageBitmap(mirrored);
                    BitmapStore.mirrored = mirrored;

                    Bitmap thumbnail = createThumbnail(bitmap);
                    // effects() tells the unused lower panes by this same instance.
                    thumbnailBitmap = thumbnail;

                    //add thumbnail copy to be used on other image view
                    BitmapStore.thumbnail = thumbnail;

                    // The tags record each pane's unfiltered source for effects(). Both lower
                    // panes get the thumbnail, matching the two-pane start.
                    imageView.setTag(bitmap);
                    secondaryImage.setTag(mirrored);
                    tertiaryImage.setTag(thumbnail);
                    quaternaryImage.setTag(thumbnail);
                }
            }

            // A null bitmap means the load failed, and the activity closes instead of showing
            // empty panes.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                Mirror.this.finish();
            }

            progressBar.setVisibility(View.GONE);
            // On both outcomes the progress bar is hidden and the main button row is made visible.
            mainButtonSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the composed frame to the shared Pictures folder, then shows a confirmation dialog
     * whose OK button shows the interstitial if it has loaded.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private Bitmap frameBitmap;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The bitmap is kept in a field so that the background step can reach it without
            // touching any view.
            frameBitmap = captureFrame();
        }

        /**
         * The frame is captured on the main thread before this runs, and written on the
         * background thread. The success dialog is built in onPostExecute, back on the main thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return saveBitmap(frameBitmap);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // saveBitmap returns false for a missing folder, a failed compress or an IOException,
            // and all three cases end here with the same toast.
            if (!saved) {
                showToast("Cannot save the image.");
                progressBar.setVisibility(View.GONE);
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Mirror.this);

            dialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The ad is shown only if it has finished loading. An unloaded ad is
                            // skipped, and no new load is started here.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }).setMessage(R.string.dialog_message).setTitle(R.string.dialog_title2).setIcon(R.drawable.emo_16);
            AlertDialog dialog = dialogBuilder.create();

            dialog.show();

            progressBar.setVisibility(View.GONE);
        }
    }
}
