/*
 * Drives a collage editing screen that loads two to four picked image files into four zoomable
 * tiles, lets the user rearrange, swap and filter them, overlays image and text stickers, and
 * snapshots the finished frame for saving or sharing. onCreate reads the Uri array from the
 * launching intent, starts one loader task per image and applies the grid that matches the count.
 * From then on the static BitmapStore fields hold each tile's current bitmap: the loaders write
 * them and the drag listener swaps them. A long press picks a tile, both starting a drag and
 * marking that tile and its bitmap as the target of effects(), while layout, sticker, effect and
 * text panels are toggled from switches on view ids. Saving and sharing both draw the laid-out
 * collageFrame into a bitmap after clearSelection, so sticker edit handles stay out of the
 * picture.
 */
package com.telrebex.photoeditor;

import io.fabric.sdk.android.Fabric;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telrebex.photoeditor.Layview.AlignMode;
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
 * State is split between view fields here and the static BitmapStore fields. The four tile fields
 * always name the same four views, whatever row or position a layout method has moved them to, and
 * each BitmapStore tile field follows its view rather than its place on screen. So after any
 * rearrangement, topLeftBitmap is still the bitmap shown by topLeftImage, even if that view now
 * sits at the bottom right.
 */
public class Collage extends AppCompatActivity {

    /**
     * Request code handed to PermissionHelper in save() and matched in onRequestPermissionsResult.
     * The two uses must stay equal, or a grant that arrives later will not start the save.
     */
    private static final int STORAGE_CODE = 1;

    /**
     * Set by the first back press when no panel is open and cleared again by a Handler 3000 ms
     * later. A second back press while it is true ends the activity and the process.
     */
    private Boolean exitPressed = false;

    EditText textEditor;
    SeekBar sizeSeekBar;
    LinearLayout effectsSection, textSection, textSetSection;
    LinearLayout frameLayout, row1Layout, row2Layout;
    private ProgressBar progressBar;
    RatioRelativeLayout collageFrame;
    RecyclerView collageRecycler, stickerAllRecycler, stickerIconRecycler, fontColorRecycler, fontTypefaceRecycler, fontBubbleRecycler;

    /**
     * dragSource is the tile that was long-pressed most recently and is the view that effects()
     * filters. It stays null until the first long press, and effects() only shows a hint toast
     * while it is null.
     */
    TouchImageView topLeftImage, topRightImage, bottomLeftImage, bottomRightImage, dragSource;

    ImageAdapter colorAdapter, stickerAllAdapter, bubbleAdapter;
    StickerAdapter stickerAdapter;
    PipAdapter layoutAdapter;
    FontAdapter fontAdapter;

    private TextView effectsLabel;
    Button collageButton, stickerButton, effectButton, textButton, nashvilleButton, amatorkaButton, missButton, toneCurveButton, brannanButton, gothamButton, hefeButton,
    countryButton, afterglowButton, xpro2Button, augustButton, auroraButton, coldHeartButton, goldenHourButton, lightParadesButton, noEffectButton, grayscaleButton,
    textColorButton, textFontButton, textSetButton, textSizeButton, textBubbleButton;

    /**
     * Written by the loader tasks on their background threads and returned from doInBackground.
     * The drag listener and effects() read the BitmapStore fields, not these.
     */
    Bitmap firstBitmap, secondBitmap, thirdBitmap, fourthBitmap;

    /**
     * Every sticker currently in the frame, image or text. onBringToFront keeps the most recently
     * raised one at the end of the list, onDelete removes entries, and clearSelection walks the
     * whole list to turn edit mode off.
     */
    List<StickerView> stickers = new ArrayList<StickerView>();
    /**
     * The sticker showing edit handles. It is null until the first sticker is added; from then on
     * setSelectedSticker and onEdit always replace it with a non-null sticker.
     */
    private StickerView selectedSticker;
    /**
     * Starts at 0, so the first press of the ratio button moves it to 1. mainButton keeps it in
     * the range 1 to 3 after that.
     */
    private int ratioIndex;

    /**
     * Created in onCreate before the ad thread starts and loaded from loadAds. It is shown after a
     * successful save and after shareInstagram and shareWhatapp, each time only when isLoaded
     * reports true.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null
        // and the casts and setters that follow fail.
        setContentView(R.layout.activity_collage);

        // Crash reporting is started first so that the Crashlytics.logException calls in
        // saveBitmap, prepareShareFile and the share methods report through an initialised kit.
        Fabric.with(this, new Crashlytics());

        // This is the editor's starting font. setFont's f_friday case loads the same asset, so
        // choosing that preview later changes nothing visible.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");

        textEditor = (EditText)findViewById(R.id.editText);
        textEditor.setTypeface(myTypeface);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        collageFrame = (RatioRelativeLayout)findViewById(R.id.frame);
        frameLayout = (LinearLayout)findViewById(R.id.frame1);
        row1Layout = (LinearLayout)findViewById(R.id.rak1);
        row2Layout = (LinearLayout)findViewById(R.id.rak2);

        topLeftImage = (TouchImageView)findViewById(R.id.imageView1);
        topRightImage = (TouchImageView)findViewById(R.id.imageView2);
        bottomLeftImage = (TouchImageView)findViewById(R.id.imageView3);
        bottomRightImage = (TouchImageView)findViewById(R.id.imageView4);

        // Each tile's long press records two things before the drag starts: the tile's current
        // bitmap from BitmapStore as dragSourceBitmap, and the tile itself as dragSource.
        // ImageDragListener reads both on drop, and effects() filters dragSourceBitmap onto
        // dragSource, so a long press also chooses the effect target even if the drag ends
        // nowhere.
        topLeftImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                BitmapStore.dragSourceBitmap = BitmapStore.topLeftBitmap;
                dragSource = topLeftImage;
                // The clip data carries nothing, because the drop handler identifies the dragged
                // tile only through the local state passed to startDrag.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(topLeftImage);
                // Passing the tile as local state lets ImageDragListener compare it by identity
                // with the four tile fields. The drag shadow is built from the tile's own look.
                topLeftImage.startDrag(data, shadowBuilder, topLeftImage, 0);

                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
        // Same steps as the top-left tile, recording topRightBitmap and topRightImage.
        topRightImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                BitmapStore.dragSourceBitmap = BitmapStore.topRightBitmap;
                dragSource = topRightImage;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(topRightImage);
                topRightImage.startDrag(data, shadowBuilder, topRightImage, 0);

                return true;
            }
        });
        // Same steps again, recording bottomLeftBitmap and bottomLeftImage.
        bottomLeftImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                BitmapStore.dragSourceBitmap = BitmapStore.bottomLeftBitmap;
                dragSource = bottomLeftImage;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(bottomLeftImage);
                bottomLeftImage.startDrag(data, shadowBuilder, bottomLeftImage, 0);

                return true;
            }
        });
        // Same steps again, recording bottomRightBitmap and bottomRightImage. With three images
        // this tile is hidden and cannot be long-pressed.
        bottomRightImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                BitmapStore.dragSourceBitmap = BitmapStore.bottomRightBitmap;
                dragSource = bottomRightImage;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(bottomRightImage);
                bottomRightImage.startDrag(data, shadowBuilder, bottomRightImage, 0);

                return true;
            }
        });

        // Each tile gets its own listener instance. The listener keeps no fields and reads only
        // the activity's tile fields and BitmapStore, so all four behave identically.
        topLeftImage.setOnDragListener(new ImageDragListener());
        topRightImage.setOnDragListener(new ImageDragListener());
        bottomLeftImage.setOnDragListener(new ImageDragListener());
        bottomRightImage.setOnDragListener(new ImageDragListener());

        collageRecycler = (RecyclerView) findViewById(R.id.recycler_collage);
        stickerAllRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_all);
        stickerIconRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_ic);
        fontTypefaceRecycler = (RecyclerView) findViewById(R.id.recycler_font_typeface);
        fontColorRecycler = (RecyclerView) findViewById(R.id.recycler_font_color);
        fontBubbleRecycler = (RecyclerView) findViewById(R.id.recycler_font_bubble);

        effectsSection = (LinearLayout)findViewById(R.id.effects_sec);
        textSection = (LinearLayout)findViewById(R.id.text_sec);
        textSetSection = (LinearLayout)findViewById(R.id.textSet_sec);
        effectsLabel = (TextView)findViewById(R.id.textView6);

        collageButton = (Button)findViewById(R.id.collage_b);
        stickerButton = (Button)findViewById(R.id.sticker_b);
        effectButton = (Button)findViewById(R.id.effect_b);
        textButton = (Button)findViewById(R.id.text_b);
        textBubbleButton = (Button)findViewById(R.id.textBubbleb);
        textColorButton = (Button)findViewById(R.id.textColB);
        textFontButton = (Button)findViewById(R.id.textFontb);
        textSetButton = (Button)findViewById(R.id.textSetb);
        textSizeButton = (Button)findViewById(R.id.textsizeb);

        noEffectButton = (Button)findViewById(R.id.noeff_b);
        nashvilleButton = (Button)findViewById(R.id.nashville_b);
        amatorkaButton = (Button)findViewById(R.id.amatorka_b);
        missButton = (Button)findViewById(R.id.miss_b);
        toneCurveButton = (Button)findViewById(R.id.tonecurve_b);
        brannanButton = (Button)findViewById(R.id.brannan_b);
        gothamButton = (Button)findViewById(R.id.gotham_b);
        hefeButton = (Button)findViewById(R.id.hefe_b);
        countryButton = (Button)findViewById(R.id.country_b);
        afterglowButton = (Button)findViewById(R.id.afterglow_b);
        xpro2Button = (Button)findViewById(R.id.xpro2_b);
        augustButton = (Button)findViewById(R.id.august_b);
        auroraButton = (Button)findViewById(R.id.aurora_b);
        coldHeartButton = (Button)findViewById(R.id.coldheart_b);
        goldenHourButton = (Button)findViewById(R.id.goldenhour_b);
        lightParadesButton = (Button)findViewById(R.id.lightparades_b);
        grayscaleButton = (Button)findViewById(R.id.grayscale_b);

        sizeSeekBar = (SeekBar)findViewById(R.id.seekBarSize);
        // Progress runs from 0 to 100 in steps of 1 and starts at 30. setProgress runs before the
        // listener is attached on the next line, so this initial value does not resize the editor;
        // its size changes only once the bar is moved.
        sizeSeekBar.setMax(100);
        sizeSeekBar.setKeyProgressIncrement(1);
        sizeSeekBar.setProgress(30);
        sizeSeekBar.setOnSeekBarChangeListener(sizeChangeListener);

        Intent imageDataIntent = getIntent();
        //grant temp permission
        imageDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        imageDataIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The picked images arrive as a Parcelable array under the imagePath extra.
        Parcelable[] imageList = imageDataIntent.getParcelableArrayExtra("imagePath");
        if (getIntent().hasExtra("imagePath")) {
            // System.arraycopy checks each element's type as it copies, so every element must be a
            // Uri or an ArrayStoreException is thrown.
            Uri[] imageUris = new Uri[imageList.length];
            System.arraycopy(imageList, 0, imageUris, 0, imageList.length);

            // param1 to param4 carry weight 1, so tiles that share a row split its space equally.
            // param5 has no weight and is used for a tile that fills its row alone.
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // collage_margin is read in pixels and applied only to edges that face another tile.
            // Two neighbouring tiles therefore end up 2 × layPadding apart; with a 4 px dimension
            // the gap between them is 8 px, and the outer edges of the collage get no margin.
            int layPadding = (int)getResources().getDimension(R.dimen.collage_margin);

            // A single image closes the screen at once. Counts of zero or above four match none of
            // the branches, so the tiles keep their layout defaults and BitmapStore.imageCount is
            // not assigned here.
            if (imageUris.length == 1)
            {
                finish();
            }
            else if (imageUris.length == 2)
            {
                // Only the path component of each Uri is used, as a local file path handed to the
                // loaders.
                File bmpFile0 = new File(imageUris[0].getPath());
                File bmpFile1 = new File(imageUris[1].getPath());

                // The loaders run asynchronously, so each BitmapStore tile field keeps whatever it
                // held before until its loader finishes. A long press before that records the
                // older value as dragSourceBitmap.
                new FirstImageLoader(topLeftImage, progressBar).execute(bmpFile0);
                new SecondImageLoader(topRightImage, progressBar).execute(bmpFile1);

                // mainButton uses the image count to choose which layout list to offer.
                BitmapStore.imageCount = imageUris.length;
                // Two tiles side by side: the left tile gets a right margin and the right tile a
                // left margin, which together form the gap. The second row is then hidden so the
                // first row takes the whole frame.
                param1.setMargins(0, 0, layPadding, 0);
                param2.setMargins(layPadding, 0, 0, 0);
                topLeftImage.setLayoutParams(param1);
                topRightImage.setLayoutParams(param2);
                row2Layout.setVisibility(View.GONE);
            }
            else if (imageUris.length == 3)
            {
                File bmpFile0 = new File(imageUris[0].getPath());
                File bmpFile1 = new File(imageUris[1].getPath());
                File bmpFile2 = new File(imageUris[2].getPath());

                new FirstImageLoader(topLeftImage, progressBar).execute(bmpFile0);
                new SecondImageLoader(topRightImage, progressBar).execute(bmpFile1);
                new ThirdImageLoader(bottomLeftImage, progressBar).execute(bmpFile2);

                BitmapStore.imageCount = imageUris.length;
                // The two top tiles get inner side margins plus a bottom margin, and the
                // full-width bottom tile gets a top margin, so the horizontal gap matches the
                // vertical one.
                param1.setMargins(0, 0, layPadding, layPadding);
                param2.setMargins(layPadding, 0, 0, layPadding);
                param5.setMargins(0, layPadding, 0, 0);
                topLeftImage.setLayoutParams(param1);
                topRightImage.setLayoutParams(param2);
                bottomLeftImage.setLayoutParams(param5);
                // The fourth tile is hidden for three images. layoutThreeImages later removes it
                // from the second row and never adds it back.
                bottomRightImage.setVisibility(View.GONE);
            }
            else if (imageUris.length == 4)
            {
                File bmpFile0 = new File(imageUris[0].getPath());
                File bmpFile1 = new File(imageUris[1].getPath());
                File bmpFile2 = new File(imageUris[2].getPath());
                File bmpFile3 = new File(imageUris[3].getPath());

                new FirstImageLoader(topLeftImage, progressBar).execute(bmpFile0);
                new SecondImageLoader(topRightImage, progressBar).execute(bmpFile1);
                new ThirdImageLoader(bottomLeftImage, progressBar).execute(bmpFile2);
                new FourthImageLoader(bottomRightImage, progressBar).execute(bmpFile3);

                BitmapStore.imageCount = imageUris.length;
                // Each tile gets margins only on the two edges that face its neighbours: top-left
                // on its right and bottom, top-right on its left and bottom, bottom-left on its
                // right and top, bottom-right on its left and top.
                param1.setMargins(0, 0, layPadding, layPadding);
                param2.setMargins(layPadding, 0, 0, layPadding);
                param3.setMargins(0, layPadding, layPadding, 0);
                param4.setMargins(layPadding, layPadding, 0, 0);
                topLeftImage.setLayoutParams(param1);
                topRightImage.setLayoutParams(param2);
                bottomLeftImage.setLayoutParams(param3);
                bottomRightImage.setLayoutParams(param4);
            }
        }
        // The interstitial is made before the thread starts, so the save and share buttons never
        // find it unset. Ad and analytics setup runs off the UI thread. loadAds posts the actual ad
        // loads back to the UI thread.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        new Thread() {
            @Override
            public void run() {
                loadAds();
            }
        }.start();
    }

    /**
     * Runs on the plain Thread started at the end of onCreate. It only looks up views and builds
     * requests here; the ad loads themselves are posted to the UI thread below.
     */
    private void loadAds(){
        // These values are final so the Runnable posted with runOnUiThread can capture them.
        final AdView adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        // The tracker comes from the app's MyApplication class; this cast throws
        // ClassCastException if the process runs under a different Application class.
        MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        // The screen name is set on the tracker before the screen view hit is built and sent, so
        // the hit is reported under Collage.
        mTracker.setScreenName("Collage");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
                interstitialAd.loadAd(interstitialAdRequest);
            }
        });
    }

    /**
     * Swaps the pictures of two tiles when one tile is dropped on another. Each tile has its own
     * bitmap in BitmapStore. dragSourceBitmap was set at long-press to the dragged tile's bitmap.
     */
    class ImageDragListener implements View.OnDragListener {
        /**
         * Only ACTION_DROP does any work; every other event type, including drag start, enter and
         * exit, falls to the default branch.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Every event returns true. A drag listener has to return true for ACTION_DRAG_STARTED
            // to keep receiving events for that drag, including the drop handled below.
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    //handle the dragged view being dropped over a target view
                    final TouchImageView dropImageView = (TouchImageView) v;
                    // The local state is the tile that was passed to startDrag in its long-click
                    // listener, so it can be compared by identity with the tile fields.
                    final TouchImageView draggedImageView = (TouchImageView) event.getLocalState();

                    // Worked case: topRight (showing B) is dropped on topLeft (showing A). The
                    // dragged tile gets A and the drop tile gets B. Then topRightBitmap becomes A,
                    // topLeftBitmap becomes B (from dragSourceBitmap) and dragSourceBitmap becomes
                    // A. dragSourceBitmap ends up holding what dragSource now shows, which is what
                    // effects() filters.
                    if(dropImageView == topLeftImage){
                        // The three inner branches cover the three other tiles. A tile dropped on
                        // itself matches none of them, so its bitmap and all BitmapStore fields
                        // stay as they were.
                        if(draggedImageView == topRightImage) {
                            // Both views are set before the fields are reassigned, because the
                            // assignments overwrite the values these two calls read.
                            draggedImageView.setImageBitmap(BitmapStore.topLeftBitmap);
                            dropImageView.setImageBitmap(BitmapStore.topRightBitmap);
                            BitmapStore.topRightBitmap = BitmapStore.topLeftBitmap;
                            BitmapStore.topLeftBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.topRightBitmap;
                        } else if(draggedImageView == bottomLeftImage) {
                            draggedImageView.setImageBitmap(BitmapStore.topLeftBitmap);
                            dropImageView.setImageBitmap(BitmapStore.bottomLeftBitmap);
                            BitmapStore.bottomLeftBitmap = BitmapStore.topLeftBitmap;
                            BitmapStore.topLeftBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.bottomLeftBitmap;
                        } else if(draggedImageView == bottomRightImage){
                            draggedImageView.setImageBitmap(BitmapStore.topLeftBitmap);
                            dropImageView.setImageBitmap(BitmapStore.bottomRightBitmap);
                            BitmapStore.bottomRightBitmap = BitmapStore.topLeftBitmap;
                            BitmapStore.topLeftBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.bottomRightBitmap;
                        }
                    }
                    // The remaining blocks mirror the top-left one. The dragged tile takes the
                    // drop tile's bitmap, the drop tile takes dragSourceBitmap, the two tile
                    // fields are updated to match, and dragSourceBitmap is reset to the dragged
                    // tile's new bitmap. These are separate ifs, but the drop view equals at most
                    // one tile field, so at most one block runs.
                    if(dropImageView == topRightImage){
                        if(draggedImageView == topLeftImage) {
                            draggedImageView.setImageBitmap(BitmapStore.topRightBitmap);
                            dropImageView.setImageBitmap(BitmapStore.topLeftBitmap);
                            BitmapStore.topLeftBitmap = BitmapStore.topRightBitmap;
                            BitmapStore.topRightBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.topLeftBitmap;
                        } else if(draggedImageView == bottomLeftImage) {
                            draggedImageView.setImageBitmap(BitmapStore.topRightBitmap);
                            dropImageView.setImageBitmap(BitmapStore.bottomLeftBitmap);
                            BitmapStore.bottomLeftBitmap = BitmapStore.topRightBitmap;
                            BitmapStore.topRightBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.bottomLeftBitmap;
                        } else if(draggedImageView == bottomRightImage){
                            draggedImageView.setImageBitmap(BitmapStore.topRightBitmap);
                            dropImageView.setImageBitmap(BitmapStore.bottomRightBitmap);
                            BitmapStore.bottomRightBitmap = BitmapStore.topRightBitmap;
                            BitmapStore.topRightBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.bottomRightBitmap;
                        }
                    }
                    if(dropImageView == bottomLeftImage){
                        if(draggedImageView == topLeftImage) {
                            draggedImageView.setImageBitmap(BitmapStore.bottomLeftBitmap);
                            dropImageView.setImageBitmap(BitmapStore.topLeftBitmap);
                            BitmapStore.topLeftBitmap = BitmapStore.bottomLeftBitmap;
                            BitmapStore.bottomLeftBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.topLeftBitmap;
                        } else if(draggedImageView == topRightImage) {
                            draggedImageView.setImageBitmap(BitmapStore.bottomLeftBitmap);
                            dropImageView.setImageBitmap(BitmapStore.topRightBitmap);
                            BitmapStore.topRightBitmap = BitmapStore.bottomLeftBitmap;
                            BitmapStore.bottomLeftBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.topRightBitmap;
                        } else if(draggedImageView == bottomRightImage){
                            draggedImageView.setImageBitmap(BitmapStore.bottomLeftBitmap);
                            dropImageView.setImageBitmap(BitmapStore.bottomRightBitmap);
                            BitmapStore.bottomRightBitmap = BitmapStore.bottomLeftBitmap;
                            BitmapStore.bottomLeftBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.bottomRightBitmap;
                        }
                    }
                    if(dropImageView == bottomRightImage){
                        if(draggedImageView == topLeftImage) {
                            draggedImageView.setImageBitmap(BitmapStore.bottomRightBitmap);
                            dropImageView.setImageBitmap(BitmapStore.topLeftBitmap);
                            BitmapStore.topLeftBitmap = BitmapStore.bottomRightBitmap;
                            BitmapStore.bottomRightBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.topLeftBitmap;
                        } else if(draggedImageView == topRightImage) {
                            draggedImageView.setImageBitmap(BitmapStore.bottomRightBitmap);
                            dropImageView.setImageBitmap(BitmapStore.topRightBitmap);
                            BitmapStore.topRightBitmap = BitmapStore.bottomRightBitmap;
                            BitmapStore.bottomRightBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.topRightBitmap;
                        } else if(draggedImageView == bottomLeftImage){
                            draggedImageView.setImageBitmap(BitmapStore.bottomRightBitmap);
                            dropImageView.setImageBitmap(BitmapStore.bottomLeftBitmap);
                            BitmapStore.bottomLeftBitmap = BitmapStore.bottomRightBitmap;
                            BitmapStore.bottomRightBitmap = BitmapStore.dragSourceBitmap;
                            BitmapStore.dragSourceBitmap = BitmapStore.bottomLeftBitmap;
                        }
                    }
                    // After a drop, dragSource still points at the dragged tile, which now shows
                    // the drop tile's old picture; effects() will filter that picture.
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Static, so it works only through its arguments. If nothing has focus, or the focused view is
     * not an EditText, the given editor takes focus first. The keyboard is then hidden through the
     * editor's window token, and the window's soft input mode is set to always hidden, a setting
     * that stays on the window after this call returns.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity.getCurrentFocus() == null || !(activity.getCurrentFocus() instanceof EditText)) {
            editText.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Maps the seek bar's progress straight to a text size in sp, with a floor of 20. fromUser is
     * not checked, so programmatic changes after the listener is attached take effect the same
     * way.
     */
    SeekBar.OnSeekBarChangeListener sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Examples: progress 10 gives 20 sp, progress 20 gives 20 sp, and progress 45 gives 45
            // sp, so the editor text never goes below 20 sp and reaches at most 100 sp.
            if(progress <= 20) {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };
    /**
     * Writes the bitmap as a JPEG at quality 100, then asks the media scanner to index it so that
     * it appears in the gallery. Nothing is written when no file path could be made. Returns
     * whether the image was written.
     */
    private boolean saveBitmap(Bitmap bmp) {
        // Called from SaveImageTask.doInBackground, off the UI thread. createImageFile returns
        // null when the pictures folder cannot be made, and then nothing is written.
        File imageFile = createImageFile();
        if (imageFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    // compress reports failure by returning false rather than throwing. The early
                    // return still passes through the finally, so the stream is closed.
                    if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        return false;
                    }
                    fos.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws. A
                    // failure inside close lands in the same catch and also returns false.
                    fos.close();
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
                return false;
            }

            // The scan runs asynchronously. The method's result does not wait for it, and the
            // callback only logs the scanned path and the Uri it was given.
            MediaScannerConnection.scanFile(this, new String[] {
                    imageFile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" +uri);
                        }
                    });
        }
        return imageFile != null;
    }
    /**
     * Keeps at most one sticker in edit mode: the previous selection is switched off before the
     * new one is switched on. The argument must not be null, since setInEdit is called on it
     * directly.
     */
    private void setSelectedSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        this.selectedSticker = stickerView;
        this.selectedSticker.setInEdit(true);
    }
    /**
     * TextUtils.isEmpty is true for both null and empty strings, so neither produces a toast.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * iconAsset is used as a drawable resource id by setImageResource. setupItemListener passes
     * the adapter's reported position here, so that value has to be a drawable id, not a list
     * index.
     */
    private void addSticker(int iconAsset) {
        final StickerView stickerView = new StickerView(Collage.this);
        // The sticker view fills the whole frame; where the image appears inside it is decided by
        // StickerView.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added as a child of collageFrame, so captureCollage draws it together with the tiles.
        collageFrame.addView(stickerView, lp);
        stickerView.setImageResource(iconAsset);
        stickers.add(stickerView);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removing it from both the list and the frame keeps clearSelection from touching
                // a sticker that is no longer shown.
                stickers.remove(stickerView);
                collageFrame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // selectedSticker is not null here, because setSelectedSticker ran when this
                // sticker was added.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of the list. Example: with [a, b, c], raising a
                // removes index 0 and appends it, giving [b, c, a]; raising c, already last,
                // changes nothing. Only the list order changes in this code; the child order
                // inside collageFrame is not touched here.
                int size = stickers.size();
                int index = stickers.indexOf(stickerView);
                if (index != size - 1) {
                    StickerView topSticker = stickers.remove(index);
                    stickers.add(stickers.size(), topSticker);
                }
            }
        });
        // The new sticker becomes the one in edit mode, which turns the previous selection's edit
        // mode off.
        setSelectedSticker(stickerView);
    }

    /**
     * Arranges the two tiles in the first row. Index 0 puts them side by side and index 1 stacks
     * them; any other value changes nothing. rak1 is the same view as row1Layout, and the second
     * row stays hidden from onCreate.
     */
    public void layoutTwoImages(int index)
    {
        LinearLayout frame1Layout = (LinearLayout)findViewById(R.id.rak1);

        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        int layPadding = (int)getResources().getDimension(R.dimen.collage_margin);

        switch (index) {
            case 0:
                // Side by side: the left tile's right margin and the right tile's left margin form
                // the gap, so with layPadding 4 the tiles sit 8 px apart.
                param1.setMargins(0, 0, layPadding, 0);
                param2.setMargins(layPadding, 0, 0, 0);
                topLeftImage.setLayoutParams(param1);
                topRightImage.setLayoutParams(param2);
                frame1Layout.setOrientation(LinearLayout.HORIZONTAL);
                frame1Layout.setLayoutParams(param0);
                break;

            case 1:
                // Stacked: the upper tile gets a bottom margin and the lower tile a top margin,
                // giving the same 2 × layPadding gap vertically.
                param1.setMargins(0, 0, 0, layPadding);
                param2.setMargins(0, layPadding, 0, 0);
                topLeftImage.setLayoutParams(param1);
                topRightImage.setLayoutParams(param2);
                frame1Layout.setOrientation(LinearLayout.VERTICAL);
                frame1Layout.setLayoutParams(param0);
                break;
        }
    }

    /**
     * Six arrangements for three tiles, chosen by index 0 to 5; other values change nothing. Tiles
     * are moved between the two rows, but their BitmapStore fields follow the views, so a swap
     * after rearranging still exchanges the right pictures.
     */
    public void layoutThreeImages(int index)
    {
        LinearLayout frame1Layout = (LinearLayout)findViewById(R.id.rak1);

        RelativeLayout.LayoutParams param0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        int layPadding = (int)getResources().getDimension(R.dimen.collage_margin);

        switch (index)
        {
            // Case 0: vertical frame; the first row holds top-left and top-right side by side, and
            // the second row holds bottom-left across the full width.
            case 0:
                frameLayout.setOrientation(LinearLayout.VERTICAL);
                frameLayout.setLayoutParams(param0);
                frame1Layout.setOrientation(LinearLayout.HORIZONTAL);
                frame1Layout.setLayoutParams(param1);
                // Both rows are emptied before any addView in every case, because a view that
                // still has a parent cannot be added elsewhere; addView would throw
                // IllegalStateException for a tile still attached to the other row. This also
                // drops the hidden fourth tile from the second row.
                row2Layout.removeAllViews();
                row2Layout.setVisibility(View.VISIBLE);
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                frame1Layout.addView(topRightImage);
                row2Layout.addView(bottomLeftImage);
                param2.setMargins(0, 0, layPadding, layPadding);
                param3.setMargins(layPadding, 0, 0, layPadding);
                param5.setMargins(0, layPadding, 0, 0);
                topLeftImage.setLayoutParams(param2);
                topRightImage.setLayoutParams(param3);
                bottomLeftImage.setLayoutParams(param5);
                break;

            // Case 1: the reverse of case 0; top-left alone across the top, with top-right and
            // bottom-left side by side beneath it.
            case 1:
                frameLayout.setOrientation(LinearLayout.VERTICAL);
                frameLayout.setLayoutParams(param0);
                row2Layout.setOrientation(LinearLayout.HORIZONTAL);
                row2Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                row2Layout.setVisibility(View.VISIBLE);
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                row2Layout.addView(topRightImage);
                row2Layout.addView(bottomLeftImage);
                param2.setMargins(0, layPadding, layPadding, 0);
                param3.setMargins(layPadding, layPadding, 0, 0);
                param5.setMargins(0, 0, 0, layPadding);
                topLeftImage.setLayoutParams(param5);
                topRightImage.setLayoutParams(param2);
                bottomLeftImage.setLayoutParams(param3);
                break;

            // Case 2: horizontal frame; top-left fills the left column, and the right column
            // stacks top-right above bottom-left.
            case 2:
                frameLayout.setOrientation(LinearLayout.HORIZONTAL);
                frameLayout.setLayoutParams(param0);
                row2Layout.setOrientation(LinearLayout.VERTICAL);
                row2Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                row2Layout.setVisibility(View.VISIBLE);
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                row2Layout.addView(topRightImage);
                row2Layout.addView(bottomLeftImage);
                param2.setMargins(layPadding, 0, 0, layPadding);
                param3.setMargins(layPadding, layPadding, 0, 0);
                param5.setMargins(0, 0, layPadding, 0);
                topLeftImage.setLayoutParams(param5);
                topRightImage.setLayoutParams(param2);
                bottomLeftImage.setLayoutParams(param3);
                break;

            // Case 3: horizontal frame; top-left sits above top-right in the left column, and
            // bottom-left fills the right column alone. The second row's orientation is not set
            // here; with a single child it has no effect on placement.
            case 3:
                frameLayout.setOrientation(LinearLayout.HORIZONTAL);
                frameLayout.setLayoutParams(param0);
                frame1Layout.setOrientation(LinearLayout.VERTICAL);
                frame1Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                row2Layout.setVisibility(View.VISIBLE);
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                frame1Layout.addView(topRightImage);
                row2Layout.addView(bottomLeftImage);
                param2.setMargins(0, 0, layPadding, layPadding);
                param3.setMargins(0, layPadding, layPadding, 0);
                param5.setMargins(layPadding, 0, 0, 0);
                topLeftImage.setLayoutParams(param2);
                topRightImage.setLayoutParams(param3);
                bottomLeftImage.setLayoutParams(param5);
                break;

            // Case 4: all three tiles stacked in the first row, with the second row hidden.
            // frameLayout keeps whatever orientation an earlier case gave it; with the second row
            // gone, only the first row shows.
            case 4:
                frame1Layout.setOrientation(LinearLayout.VERTICAL);
                frame1Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                row2Layout.setVisibility(View.GONE);
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                frame1Layout.addView(topRightImage);
                frame1Layout.addView(bottomLeftImage);
                param2.setMargins(0, 0, 0, layPadding);
                // The middle tile gets both a top and a bottom margin, so each of the two gaps is
                // 2 × layPadding.
                param3.setMargins(0, layPadding, 0, layPadding);
                param4.setMargins(0, layPadding, 0, 0);
                topLeftImage.setLayoutParams(param2);
                topRightImage.setLayoutParams(param3);
                bottomLeftImage.setLayoutParams(param4);
                break;

            // Case 5: all three tiles side by side in the first row, with the second row hidden.
            // The middle tile takes margins on both sides.
            case 5:
                frame1Layout.setOrientation(LinearLayout.HORIZONTAL);
                frame1Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                row2Layout.setVisibility(View.GONE);
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                frame1Layout.addView(topRightImage);
                frame1Layout.addView(bottomLeftImage);
                param2.setMargins(0, 0, layPadding, 0);
                param3.setMargins(layPadding, 0, layPadding, 0);
                param4.setMargins(layPadding, 0, 0, 0);
                topLeftImage.setLayoutParams(param2);
                topRightImage.setLayoutParams(param3);
                bottomLeftImage.setLayoutParams(param4);
                break;

        }
    }

    /**
     * Five arrangements for four tiles, chosen by index 0 to 4; other values change nothing.
     * Unlike layoutThreeImages, the second row is never hidden here, and every case puts at least
     * one tile in it.
     */
    public void layoutFourImages(int index)
    {
        LinearLayout frame1Layout = (LinearLayout)findViewById(R.id.rak1);

        RelativeLayout.LayoutParams param0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        int layPadding = (int)getResources().getDimension(R.dimen.collage_margin);

        switch (index)
        {
            // Case 0: a 2 × 2 grid; the top pair is in the first row and the bottom pair in the
            // second, both horizontal, each tile with margins on its two inner edges.
            case 0:
                frameLayout.setOrientation(LinearLayout.VERTICAL);
                frameLayout.setLayoutParams(param0);
                frame1Layout.setOrientation(LinearLayout.HORIZONTAL);
                frame1Layout.setLayoutParams(param1);
                row2Layout.setOrientation(LinearLayout.HORIZONTAL);
                row2Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                frame1Layout.addView(topRightImage);
                row2Layout.addView(bottomLeftImage);
                row2Layout.addView(bottomRightImage);
                param2.setMargins(0, 0, layPadding, layPadding);
                param3.setMargins(layPadding, 0, 0, layPadding);
                param4.setMargins(0, layPadding, layPadding, 0);
                param5.setMargins(layPadding, layPadding, 0, 0);
                topLeftImage.setLayoutParams(param2);
                topRightImage.setLayoutParams(param3);
                bottomLeftImage.setLayoutParams(param4);
                bottomRightImage.setLayoutParams(param5);
                break;

            // Case 1: top-left fills the first row alone, with the other three side by side in the
            // second row beneath it.
            case 1:
                frameLayout.setOrientation(LinearLayout.VERTICAL);
                frameLayout.setLayoutParams(param0);
                row2Layout.setOrientation(LinearLayout.HORIZONTAL);
                row2Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                row2Layout.addView(topRightImage);
                row2Layout.addView(bottomLeftImage);
                row2Layout.addView(bottomRightImage);
                param2.setMargins(0, layPadding, layPadding, 0);
                // The middle tile of the three gets margins on both sides, so both gaps match.
                param3.setMargins(layPadding, layPadding, layPadding, 0);
                param4.setMargins(layPadding, layPadding, 0, 0);
                param6.setMargins(0, 0, 0, layPadding);
                topLeftImage.setLayoutParams(param6);
                topRightImage.setLayoutParams(param2);
                bottomLeftImage.setLayoutParams(param3);
                bottomRightImage.setLayoutParams(param4);
                break;

            // Case 2: the first three tiles in a row across the top, with bottom-right filling the
            // second row. The second row's orientation is left as an earlier case set it.
            case 2:
                frameLayout.setOrientation(LinearLayout.VERTICAL);
                frameLayout.setLayoutParams(param0);
                frame1Layout.setOrientation(LinearLayout.HORIZONTAL);
                frame1Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                frame1Layout.addView(topRightImage);
                frame1Layout.addView(bottomLeftImage);
                row2Layout.addView(bottomRightImage);
                param2.setMargins(0, 0, layPadding, layPadding);
                param3.setMargins(layPadding, 0, layPadding, layPadding);
                param4.setMargins(layPadding, 0, 0, layPadding);
                param6.setMargins(0, layPadding, 0, 0);
                topLeftImage.setLayoutParams(param2);
                topRightImage.setLayoutParams(param3);
                bottomLeftImage.setLayoutParams(param4);
                bottomRightImage.setLayoutParams(param6);
                break;

            // Case 3: horizontal frame; top-left fills the left column, and the other three are
            // stacked in the right column.
            case 3:
                frameLayout.setOrientation(LinearLayout.HORIZONTAL);
                frameLayout.setLayoutParams(param0);
                row2Layout.setOrientation(LinearLayout.VERTICAL);
                row2Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                row2Layout.addView(topRightImage);
                row2Layout.addView(bottomLeftImage);
                row2Layout.addView(bottomRightImage);
                param2.setMargins(layPadding, 0, 0, layPadding);
                param3.setMargins(layPadding, layPadding, 0, layPadding);
                param4.setMargins(layPadding, layPadding, 0, 0);
                param6.setMargins(0, 0, layPadding, 0);
                topLeftImage.setLayoutParams(param6);
                topRightImage.setLayoutParams(param2);
                bottomLeftImage.setLayoutParams(param3);
                bottomRightImage.setLayoutParams(param4);
                break;

            // Case 4: horizontal frame; the first three are stacked in the left column, and
            // bottom-right fills the right column alone.
            case 4:
                frameLayout.setOrientation(LinearLayout.HORIZONTAL);
                frameLayout.setLayoutParams(param0);
                frame1Layout.setOrientation(LinearLayout.VERTICAL);
                frame1Layout.setLayoutParams(param1);
                row2Layout.removeAllViews();
                frame1Layout.removeAllViews();
                frame1Layout.addView(topLeftImage);
                frame1Layout.addView(topRightImage);
                frame1Layout.addView(bottomLeftImage);
                row2Layout.addView(bottomRightImage);
                param2.setMargins(0, 0, layPadding, layPadding);
                param3.setMargins(0, layPadding, layPadding, layPadding);
                param4.setMargins(0, layPadding, layPadding, 0);
                param6.setMargins(layPadding, 0, 0, 0);
                topLeftImage.setLayoutParams(param2);
                topRightImage.setLayoutParams(param3);
                bottomLeftImage.setLayoutParams(param4);
                bottomRightImage.setLayoutParams(param6);
                break;
        }
    }

    /**
     * Both this and createShareFile use a SquareEmoji folder inside the public pictures directory
     * and create it when absent. A null result means mkdirs failed.
     */
    private File createImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            return null;
        } else {
            // The name holds day, month, four-digit year, then hours, minutes and seconds;
            // Locale.US keeps the digits ASCII whatever the device locale. Two saves within the
            // same second produce the same path, and opening a FileOutputStream on it replaces the
            // earlier file.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
            String imageFileName = "SquareEmoji_" + timeStamp + ".jpg";
            return new File(mediaStorageDir.getPath() + File.separator + imageFileName);
        }
    }
    /**
     * Uses one fixed file name, so each share that reaches this path replaces the previous share
     * file. Returns null when the folder cannot be made.
     */
    private File createShareFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            return null;
        } else {
            return new File(mediaStorageDir.getPath() + File.separator + "toShare.jpg");
        }
    }

    /**
     * Returns the written JPEG, or null when both attempts fail. The first attempt clears sticker
     * selection, snapshots the frame and writes toShare.jpg into the app's external cache
     * directory.
     */
    private File prepareShareFile() {
        //prepare path
        //is return value
        File shareFile = null;
        //bitmap for snapshot
        Bitmap collageBitmap;
        //catch exception
        try {
            //clear edit
            clearSelection();
            //snapshot
            collageBitmap = captureCollage();
            //get root folder
            File sharePath = getApplicationContext().getExternalCacheDir();
            //create file
            File saveFile = new File(sharePath, "toShare.jpg");
            //write file
            FileOutputStream saveStream = new FileOutputStream(saveFile);
            // Any IOException from opening, compressing, flushing or closing the cache file sends
            // control to the fallback in the catch block below.
            try {
                //compress image
                collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveStream);
                saveStream.flush();
            } finally {
                //close stream
                saveStream.close();
            }
            //share file
            shareFile = saveFile;
        } catch (IOException e) {
            // Fallback: clears selection again, takes a new snapshot and writes it to the fixed
            // share file in the public pictures folder at full JPEG quality.
            try {
                File picFile = createShareFile();
                // createShareFile returns null when the folder cannot be made; in that case
                // nothing is written and null is returned.
                if (picFile == null) {
                    shareFile = null;
                } else {
                    //clear edit
                    clearSelection();
                    //snapshot
                    collageBitmap = captureCollage();
                    //write file
                    FileOutputStream picOut = new FileOutputStream(picFile);
                    try {
                        //compress image
                        collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, picOut);
                        picOut.flush();
                    } finally {
                        //close stream
                        picOut.close();
                    }
                    //share file
                    shareFile = picFile;
                }
            } catch (IOException ex) {
                // A second failure is logged and the result is null, which each share method turns
                // into a toast.
                Crashlytics.logException(ex);
                shareFile = null;
            }
        }
        return shareFile;
    }

    /**
     * Replaces the click handler on the current stickerAllAdapter, so it must run after that
     * adapter has been created. A tap adds the picked sticker and closes the grid, so the grid
     * allows one pick each time it is opened.
     */
    private void setupItemListener(){
        ImageAdapter.ImageClickListener imageClickListener = new ImageAdapter.ImageClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                addSticker(position);
                stickerAllRecycler.setVisibility(View.GONE);
            }
        };
        stickerAllAdapter.setOnItemClickListener(imageClickListener);

    }
    /**
     * A category icon tap fills the sticker grid with that category and marks the tapped view
     * selected. Icons selected earlier are not cleared here.
     */
    private void setupStickerListener(){
        StickerAdapter.IconClickListener iconClickListener = new StickerAdapter.IconClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showStickerCategory(position);
                view.setSelected(true);
            }
        };
        stickerAdapter.setOnItemClickListener(iconClickListener);
    }

    /**
     * Turns edit mode off on every sticker so no handles are drawn. selectedSticker is left
     * pointing at the last selection, and its next onEdit switches it off again before the swap.
     */
    private void clearSelection() {
        for (StickerView stickerView : stickers) {
            stickerView.setInEdit(false);
        }
    }
    /**
     * Applies the tapped effect to the last long-pressed tile. The filter tasks run asynchronously
     * and receive the tile view, the shared progress bar and this activity.
     */
    public void effects(View view) {
        // A fresh FilterTasks is made for each tap; the filter tasks are its inner classes and are
        // built with filterTasks.new.
        FilterTasks filterTasks = new FilterTasks();
        // All seventeen effect buttons are deselected and then the tapped one is selected, so
        // exactly one stays highlighted. This happens even when no tile has been chosen yet and
        // only the hint toast follows.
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
        ((Button)view).setSelected(true);
        // Effects need a long-pressed tile. Unless both the source bitmap and the tile were
        // chosen, only the hint toast is shown.
        if (BitmapStore.dragSourceBitmap != null && dragSource != null) {
            // noeff puts the recorded bitmap back on the tile without running a task. Each filter
            // task is given BitmapStore.dragSourceBitmap as its input, the tile's recorded bitmap,
            // not whatever the tile currently displays. A view id with no case does nothing.
            switch (view.getId()) {
                case R.id.noeff_b:
                    dragSource.setImageBitmap(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.nashville_b:
                    filterTasks.new NashvilleTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.amatorka_b:
                    filterTasks.new LookupAmatorkaTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.miss_b:
                    filterTasks.new LookupMissEtikateTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.tonecurve_b:
                    filterTasks.new ToneCurveTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.brannan_b:
                    filterTasks.new BrannanTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.grayscale_b:
                    filterTasks.new GrayscaleTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.gotham_b:
                    filterTasks.new GothamTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.hefe_b:
                    filterTasks.new HefeTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.country_b:
                    filterTasks.new CountryTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.afterglow_b:
                    filterTasks.new AfterglowTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.xpro2_b:
                    filterTasks.new Xpro2Task(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.august_b:
                    filterTasks.new AugustTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.aurora_b:
                    filterTasks.new AuroraTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.coldheart_b:
                    filterTasks.new ColdHeartTask(dragSource, progressBar, this)
                             .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.goldenhour_b:
                    filterTasks.new GoldenHourTask(dragSource, progressBar, this)
                            .execute(BitmapStore.dragSourceBitmap);
                    break;

                case R.id.lightparades_b:
                    filterTasks.new LightParadesTask(dragSource, progressBar, this)
                             .execute(BitmapStore.dragSourceBitmap);
                    break;
            }
        } else {
            Toast.makeText(this, "Long Touch Image for effect or swap", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * buttonId is the drawable id reported by the icon adapter and is compared with the category
     * icon ids. Each known id builds a new ImageAdapter over that category's sticker list, shows
     * the grid and gives it a translucent backdrop, dark for some categories and light for others.
     */
    public void showStickerCategory(int buttonId) {
        // The fixed-size flag and a new three-column grid manager are applied on every call,
        // replacing the previous manager.
        stickerAllRecycler.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        stickerAllRecycler.setLayoutManager(gridLayoutManager);
        switch (buttonId) {
            case R.drawable.ic_ani:
                stickerAllAdapter = new ImageAdapter(StickerResources.animalStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_bina:
                stickerAllAdapter = new ImageAdapter(StickerResources.binaryStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_cloud:
                stickerAllAdapter = new ImageAdapter(StickerResources.cloudStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_comic:
                stickerAllAdapter = new ImageAdapter(StickerResources.comicStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_cute:
                stickerAllAdapter = new ImageAdapter(StickerResources.cuteStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#EAD0D0D0"));
                break;

            case R.drawable.ic_emo:
                stickerAllAdapter = new ImageAdapter(StickerResources.emojiStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_love:
                stickerAllAdapter = new ImageAdapter(StickerResources.loveStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_meme:
                stickerAllAdapter = new ImageAdapter(StickerResources.memeStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_noti:
                stickerAllAdapter = new ImageAdapter(StickerResources.notificationStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;
        }
        // Must follow the switch, because stickerAllAdapter is only created inside it.
        setupItemListener();
    }

    /**
     * pattern is the drawable id reported by the bubble adapter. An id with no case leaves the
     * editor's background unchanged, and the chosen bubble appears in text stickers made
     * afterwards.
     */
    public void setBubbleBackground(int pattern){
        switch (pattern) {
            case R.drawable.ic_bubble_00:
                // The empty bubble removes the background and sets the padding to zero. The other
                // cases set only the background resource and leave the padding alone.
                textEditor.setBackgroundResource(0);
                textEditor.setPadding(0,0,0,0);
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
        }
    }

    /**
     * fontId is the tapped font preview's drawable id. Each maps to one font file in assets.
     */
    public void setFont(int fontId){
        // Each tap loads the font file from assets again; nothing is kept between taps. Only the
        // editor changes, so text stickers made earlier keep their font because they are already
        // bitmaps. An id with no case leaves the current typeface.
        Typeface typeface;
        switch (fontId) {
            case R.drawable.f_allright:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_bebas:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_boldbrush:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_boom:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_brocha:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_burn:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_cutie:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_days:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_friday:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_grand:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_hamurz:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_hanging:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_keep:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_lobster:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_ordner:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_peas:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_phage:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_protes:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_simplifica:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_sketch:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_swag:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textEditor.setTypeface(typeface);
                break;

            case R.drawable.f_varsity:
                typeface = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textEditor.setTypeface(typeface);
                break;

        }
    }
    /**
     * color is the swatch drawable id reported by the colour adapter. col_01 and col_02 give black
     * and white; the rest parse #RRGGBB strings, which Color.parseColor makes fully opaque. An id
     * with no case leaves the colour as it was.
     */
    public void setTextColor(int color) {
        switch (color) {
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

        }
    }
    /**
     * Must run on the UI thread after layout. A frame with zero width or height makes createBitmap
     * throw IllegalArgumentException. ARGB_8888 uses 4 bytes per pixel, so a 1080 × 1080 frame
     * needs 4,665,600 bytes.
     */
    public Bitmap captureCollage() {
        Bitmap collageBitmap = Bitmap.createBitmap(
                collageFrame.getWidth(),
                collageFrame.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(collageBitmap);
        // draw renders the frame with all its children, the tiles and stickers, at their current
        // zoom and edit state. That is why save and share call clearSelection before this.
        collageFrame.draw(canvas);

        return collageBitmap;
    }

    /**
     * Loads the first picked file into the top-left tile and records the result in
     * BitmapStore.topLeftBitmap. The other loaders are identical except for the target field:
     * Second uses topRightBitmap, Third uses bottomLeftBitmap and Fourth uses bottomRightBitmap.
     * Only weak references to the view and progress bar are held, so a finished activity is not
     * kept alive by a pending load.
     */
    private class FirstImageLoader extends AsyncTask<File, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> pbReference;

        FirstImageLoader(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            pbReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            int size;
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The requested size is half the shorter screen side. On a 1080 × 1920 display
                // that is 540, so Glide is asked for a bitmap fitted to a 540 × 540 target.
                size = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)/2;
                // get() blocks until Glide delivers the bitmap, which is why it runs in
                // doInBackground. The result is also kept in firstBitmap.
                firstBitmap = Glide
                        .with(Collage.this)
                        .load(Uri.fromFile(params[0]))
                        .asBitmap()
                        .into(size, size)
                        .get();
            } catch (final ExecutionException | InterruptedException e) {
                // Both a failed load and an interrupt return null, which onPostExecute turns into
                // a toast and finish().
                return null;
            }
            return firstBitmap;
        }

        @Override
        protected void onPreExecute() {
            // The shared progress bar is shown on the UI thread before the load starts. It is
            // hidden again only when the load succeeds.
            final ProgressBar pb = pbReference.get();
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final ProgressBar pb = pbReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    // The field is only written when the view is still alive. Drag-swap and
                    // effects() read these fields, so they must stay in step with what each tile
                    // shows.
                    BitmapStore.topLeftBitmap = bitmap;
                }
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }
            // A failed load closes the whole screen, even when the other tiles loaded.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(),
                        "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Same as FirstImageLoader, but it keeps its result in secondBitmap and
     * BitmapStore.topRightBitmap and targets the top-right tile.
     */
    private class SecondImageLoader extends AsyncTask<File, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> pbReference;

        SecondImageLoader(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            pbReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            int size;
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                size = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)/2;
                secondBitmap = Glide
                        .with(Collage.this)
                        .load(Uri.fromFile(params[0]))
                        .asBitmap()
                        .into(size, size)
                        .get();
            } catch (final ExecutionException | InterruptedException e) {
                return null;
            }
            return secondBitmap;
        }

        @Override
        protected void onPreExecute() {
            final ProgressBar pb = pbReference.get();
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final ProgressBar pb = pbReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    BitmapStore.topRightBitmap = bitmap;
                }
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(),
                        "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Same as FirstImageLoader, but it keeps its result in thirdBitmap and
     * BitmapStore.bottomLeftBitmap and targets the bottom-left tile.
     */
    private class ThirdImageLoader extends AsyncTask<File, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> pbReference;

        ThirdImageLoader(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            pbReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            int size;
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                size = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)/2;
                thirdBitmap = Glide
                        .with(Collage.this)
                        .load(Uri.fromFile(params[0]))
                        .asBitmap()
                        .into(size, size)
                        .get();
            } catch (final ExecutionException | InterruptedException e) {
                return null;
            }
            return thirdBitmap;
        }

        @Override
        protected void onPreExecute() {
            final ProgressBar pb = pbReference.get();
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final ProgressBar pb = pbReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    BitmapStore.bottomLeftBitmap = bitmap;
                }
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(),
                        "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Same as FirstImageLoader, but it keeps its result in fourthBitmap and
     * BitmapStore.bottomRightBitmap. It only runs when four images were passed in.
     */
    private class FourthImageLoader extends AsyncTask<File, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> pbReference;

        FourthImageLoader(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            pbReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            int size;
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                size = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)/2;
                fourthBitmap = Glide
                        .with(Collage.this)
                        .load(Uri.fromFile(params[0]))
                        .asBitmap()
                        .into(size, size)
                        .get();
            } catch (final ExecutionException | InterruptedException e) {
                return null;
            }
            return fourthBitmap;
        }

        @Override
        protected void onPreExecute() {
            final ProgressBar pb = pbReference.get();
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final ProgressBar pb = pbReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    BitmapStore.bottomRightBitmap = bitmap;
                }
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(),
                        "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Looks the editor up by id again; it is the same view as textEditor. Focus is requested first
     * because the input method attaches to the focused view, and SHOW_IMPLICIT is a request the
     * system may decline.
     */
    public void showKeyboard() {
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Handles the bottom-bar buttons by view id: collage layouts, stickers, effects, text and
     * frame ratio. Each panel button toggles its own panel and hides the others, and every tap
     * first animates the bar, scrolls it back to its start and clears sticker selection.
     */
    public void mainButton(View view) {
        HorizontalScrollView bottomBar = (HorizontalScrollView)findViewById(R.id.horizontalScrollView2);

        // The bar fades in from transparent while sliding up from 50 px below over 300 ms. The
        // same animation set is handed to the panels opened below.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 50f, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        bottomBar.setAnimation(animationSet);

        bottomBar.scrollTo(0, 0);

        // Turning edit mode off here means no sticker shows handles once any bottom button is
        // used.
        clearSelection();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        switch (view.getId()) {
            case R.id.collage_b:
                collageRecycler.setHasFixedSize(true);
                collageRecycler.setLayoutManager(layoutManager);
                // The layout list follows the image count recorded in onCreate. The adapter and
                // its click listener are rebuilt on every tap, including a tap that hides the
                // panel. With any other count, the previous adapter stays.
                if (BitmapStore.imageCount == 2) {
                    layoutAdapter = new PipAdapter(StickerResources.twoImageLayouts);
                    collageRecycler.setAdapter(layoutAdapter);
                    PipAdapter.LayoutClickListener twoImageItemCollage = new PipAdapter.LayoutClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            layoutTwoImages(position);
                        }
                    };
                    layoutAdapter.setOnItemClickListener(twoImageItemCollage);
                } else if (BitmapStore.imageCount == 3) {
                    layoutAdapter = new PipAdapter(StickerResources.threeImageLayouts);
                    collageRecycler.setAdapter(layoutAdapter);
                    PipAdapter.LayoutClickListener threeImageItemCollage = new PipAdapter.LayoutClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                           layoutThreeImages(position);
                        }
                    };
                    layoutAdapter.setOnItemClickListener(threeImageItemCollage);
                } else if (BitmapStore.imageCount == 4) {
                    layoutAdapter = new PipAdapter(StickerResources.fourImageLayouts);
                    collageRecycler.setAdapter(layoutAdapter);
                    PipAdapter.LayoutClickListener fourImageItemCollage = new PipAdapter.LayoutClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            layoutFourImages(position);
                        }
                    };
                    layoutAdapter.setOnItemClickListener(fourImageItemCollage);
                }
                // A second tap on the same button hides the panel and deselects the button again.
                if (collageRecycler.getVisibility() == View.VISIBLE) {
                    collageRecycler.setVisibility(View.GONE);
                    collageButton.setSelected(false);
                } else {
                    collageRecycler.setAnimation(animationSet);
                    collageRecycler.setVisibility(View.VISIBLE);
                    effectsSection.setVisibility(View.GONE);
                    effectsLabel.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    collageButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;

            case R.id.sticker_b:
                stickerIconRecycler.setHasFixedSize(true);
                stickerIconRecycler.setLayoutManager(layoutManager);
                stickerAdapter = new StickerAdapter(StickerResources.stickerCategoryIcons);
                stickerIconRecycler.setAdapter(stickerAdapter);
                setupStickerListener();
                if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    stickerIconRecycler.setAnimation(animationSet);
                    stickerAllRecycler.setAnimation(animationSet);
                    stickerIconRecycler.setVisibility(View.VISIBLE);
                    stickerAllRecycler.setVisibility(View.VISIBLE);
                    collageRecycler.setVisibility(View.GONE);
                    effectsSection.setVisibility(View.GONE);
                    effectsLabel.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    collageButton.setSelected(false);
                }
                break;

            case R.id.effect_b:
                if (effectsSection.getVisibility() == View.VISIBLE) {
                    effectsSection.setVisibility(View.GONE);
                    effectsLabel.setVisibility(View.GONE);
                    effectButton.setSelected(false);
                } else {
                    effectsSection.setVisibility(View.VISIBLE);
                    effectsLabel.setVisibility(View.VISIBLE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    collageRecycler.setVisibility(View.GONE);
                    effectButton.setSelected(true);
                    collageButton.setSelected(false);
                    stickerButton.setSelected(false);
                }
                break;

            case R.id.text_b:
                if (textSection.getVisibility() == View.VISIBLE) {
                    textSection.setVisibility(View.GONE);
                } else {
                    textSection.setVisibility(View.VISIBLE);
                }
                // The keyboard is requested on every tap, including one that hides the text panel.
                // The collage, sticker and effect panels are all closed here.
                showKeyboard();
                stickerIconRecycler.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);
                effectsLabel.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                collageRecycler.setVisibility(View.GONE);
                textEditor.setCursorVisible(true);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                collageButton.setSelected(false);
                // All four tiles drop their zoom whenever the text button is pressed;
                // onBackPressed does the same when it closes the text panel.
                topLeftImage.resetZoom();
                topRightImage.resetZoom();
                bottomLeftImage.resetZoom();
                bottomRightImage.resetZoom();
                break;

            case R.id.ratio_b:
                collageRecycler.setVisibility(View.GONE);
                collageButton.setSelected(false);
                stickerIconRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                stickerButton.setSelected(false);
                effectsSection.setVisibility(View.GONE);
                effectsLabel.setVisibility(View.GONE);
                effectButton.setSelected(false);
                // Traced from the starting value 0: the first press gives 1 and a square 10:10
                // frame, the second 2 and 12:10, the third 3 and 10:12, and the fourth gives 4,
                // which wraps to 1 and brings back 10:10.
                ratioIndex = ratioIndex + 1;
                if (ratioIndex > 3) {
                    ratioIndex = 1;
                }
                if (ratioIndex == 1) {
                    collageFrame.setRatio(AlignMode.DATUM_WIDTH, 10f, 10f);
                } else if (ratioIndex == 2) {
                    collageFrame.setRatio(AlignMode.DATUM_WIDTH, 12.0f, 10f);
                } else if (ratioIndex == 3) {
                    collageFrame.setRatio(AlignMode.DATUM_WIDTH, 10f, 12f);
                }
                break;
        }
    }

    /**
     * Back closes one open panel at a time in a fixed order: text panel, collage list, sticker
     * panels, effects panel. Only when none of these is open does the exit logic run.
     */
    @Override
    public void onBackPressed(){
        if (textSection.getVisibility() == View.VISIBLE) {
            textSection.setVisibility(View.GONE);
            topLeftImage.resetZoom();
            topRightImage.resetZoom();
            bottomLeftImage.resetZoom();
            bottomRightImage.resetZoom();
        } else if (collageRecycler.getVisibility() == View.VISIBLE) {
            collageRecycler.setVisibility(View.GONE);
            collageButton.setSelected(false);
        } else if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
            stickerIconRecycler.setVisibility(View.GONE);
            stickerAllRecycler.setVisibility(View.GONE);
            stickerButton.setSelected(false);
        } else if (effectsSection.getVisibility() == View.VISIBLE) {
            effectsSection.setVisibility(View.GONE);
            effectsLabel.setVisibility(View.GONE);
            effectButton.setSelected(false);
        } else {
            // Two presses within 3000 ms exit. The first shows a toast and sets exitPressed; the
            // Handler clears it after 3 s. A second press while it is still set calls finish and
            // then System.exit(0), which ends the whole process.
            if (exitPressed) {
                finish();
                System.exit(0);
            } else {
                Toast.makeText(this, "Press Again To Exit.", Toast.LENGTH_SHORT).show();
                exitPressed = true;
                // new Handler() binds to the looper of the thread it is created on, here the UI
                // thread that delivers back presses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPressed = false;
                    }
                }, 3000);
            }
        }
    }

    /**
     * Snapshot in onPreExecute on the UI thread, file write in doInBackground and dialog in
     * onPostExecute. The progress bar stays visible across all three steps.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set in onPreExecute and read in doInBackground; AsyncTask runs those two steps in that
         * order.
         */
        private Bitmap collage;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The view tree is drawn here, on the UI thread; only the file write happens in the
            // background. Call clearSelection() first so that sticker edit handles are not drawn
            // into the image.
            collage = captureCollage();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveBitmap(collage);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // On failure a toast replaces the dialog and the bar is hidden. On success a dialog
            // appears, and its OK button shows the interstitial when one has loaded.
            if (!saved) {
                showToast("Cannot save the image.");
                progressBar.setVisibility(View.GONE);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(Collage.this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
            builder.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title2)
                    .setIcon(R.drawable.emo_16);
            builder.create().show();
            progressBar.setVisibility(View.GONE);
        }
    }

    public void save(View v) {
        // When requestPermission returns true, the selection is cleared and the save starts here.
        // A grant that arrives later goes through onRequestPermissionsResult, which runs the same
        // two steps.
        if (PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_CODE, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode) {
                showToast("write storage permission access is required to save image on gallery.");
            }
        }, true)) {
            clearSelection();
            new SaveImageTask().execute();
        }
    }

    /**
     * Only STORAGE_CODE is handled; other request codes fall through the switch and do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case STORAGE_CODE:
                if (PermissionHelper.isGranted(grantResults)) {
                    clearSelection();
                    new SaveImageTask().execute();
                } else {
                    showToast("No write storage permission! Cannot save the image.");
                }
                break;
        }

    }

    /**
     * The views restore their own state; the editor's state isn't restored here, only a toast shows.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Toast.makeText(this, "Next time, Please use back button to exit. Thank you, have a nice day", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the shadowC checkbox is handled. Checked adds a shadow with radius 5, offset 5 px right
     * and 5 px down, in translucent black; unchecked passes radius 0, which removes the shadow
     * layer. Later text stickers take this shadow from the editor.
     */
    public void shadowSize(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        switch (view.getId()) {
            case R.id.shadowC:
                if (checked) {
                    textEditor.setShadowLayer(5, 5, 5, Color.parseColor("#69000000"));
                } else {
                    textEditor.setShadowLayer(0, 0, 0, 0);
                }
                break;
        }
    }

    public void shareInstagram(View view) {
        File file = prepareShareFile();

        // Shares the snapshot through a chooser. If the cache write and the fallback both failed,
        // file is null and nothing is shared.
        if (file == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        // setPackage limits the intent to one app package, so the chooser lists only matching
        // activities from that package.
        shareIntent.setPackage("com.instagram.android");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Any exception from starting the chooser is logged. The finally shows the interstitial
        // when loaded, whether or not the chooser started.
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }finally {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    public void shareToAll(View view) {
        File file = prepareShareFile();
        if (file == null) {
            showToast("Cannot share the image.");
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same flow limited to another package, without the hashtag text. Like shareInstagram, it
     * shows the interstitial in finally when one is loaded.
     */
    public void shareWhatapp(View view) {
        File file = prepareShareFile();
        if (file == null) {
            showToast("Cannot share the image.");
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
        shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    public void textCanDone(View view) {
        switch (view.getId()) {
            // Cancel hides the keyboard and the text panel and creates nothing; the editor keeps
            // its text and styling.
            case R.id.textCancel:
                hideKeyboard(this, textEditor);
                textSection.setVisibility(View.GONE);
                break;

            // Done turns the editor's current look into an image sticker: the text, font, colour,
            // size, shadow and bubble are drawn into a bitmap, and that bitmap becomes a new
            // StickerView.
            case R.id.textDone:
                hideKeyboard(this, textEditor);

                // The sticker fills the whole frame, like image stickers, and is added to
                // collageFrame before its bitmap is set.
                final StickerView stickerView = new StickerView(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                collageFrame.addView(stickerView, lp);

                // The cursor is hidden and composing text is cleared before drawing, so neither
                // appears in the sticker image.
                textEditor.setCursorVisible(false);
                textEditor.clearComposingText();
                // The bitmap takes the editor's on-screen size; a zero width or height would make
                // createBitmap throw, as in captureCollage.
                Bitmap textViewBitmap = Bitmap.createBitmap(textEditor.getWidth(), textEditor.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(textViewBitmap);
                textEditor.draw(canvas);
                textSection.setVisibility(View.GONE);
                // The editor's text is not cleared, so the next time the panel opens it shows the
                // same text.
                stickerView.setBitmap(textViewBitmap);
                stickers.add(stickerView);
                // Same listener as in addSticker: delete removes the sticker from the list and the
                // frame, edit moves the selection, and bring-to-front reorders the list.
                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        //remove this sticker
                        stickers.remove(stickerView);
                        collageFrame.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        //the last selected one
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        selectedSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView stickerView) {
                        int size = stickers.size();
                        int index = stickers.indexOf(stickerView);
                        if (index != size - 1) {
                            StickerView topSticker = stickers.remove(index);
                            stickers.add(stickers.size(), topSticker);
                        }
                    }
                });
                // The new text sticker becomes the one in edit mode, which turns the previous
                // selection off.
                setSelectedSticker(stickerView);
                break;
        }
    }

    /**
     * Each of the five text tool buttons toggles its own panel; opening one hides the other four
     * and deselects their buttons. The font, bubble and colour panels get a new adapter and
     * listener on every tap, even one that closes them.
     */
    public void textSetOpen(View view) {
        switch (view.getId()) {
            case R.id.textSetb:
                // toggle
                if(textSetSection.getVisibility() == View.VISIBLE) {
                    textSetSection.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                }
                else {
                    textSetSection.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textFontb:
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontTypefaceRecycler.setHasFixedSize(true);
                fontTypefaceRecycler.setLayoutManager(layoutManager);
                fontAdapter = new FontAdapter(StickerResources.fontTypefaces);
                fontTypefaceRecycler.setAdapter(fontAdapter);
                FontAdapter.FontClickListener fontTypefaceClick = new FontAdapter.FontClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The adapter's reported position is passed straight to setFont, which
                        // compares it with font preview drawable ids.
                        setFont(position);
                    }
                };
                fontAdapter.setOnItemClickListener(fontTypefaceClick);

                if (fontTypefaceRecycler.getVisibility() == View.VISIBLE) {
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    fontTypefaceRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textsizeb:
                if(sizeSeekBar.getVisibility() == View.VISIBLE) {
                    sizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                }
                else {
                    sizeSeekBar.setVisibility(View.VISIBLE);
                    textSizeButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textFontButton.setSelected(false);
                }
                break;

            case R.id.textBubbleb:
                LinearLayoutManager bubbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontBubbleRecycler.setHasFixedSize(true);
                fontBubbleRecycler.setLayoutManager(bubbleLayoutManager);
                bubbleAdapter = new ImageAdapter(StickerResources.fontBubbles);
                fontBubbleRecycler.setAdapter(bubbleAdapter);
                ImageAdapter.ImageClickListener bubbleClick = new ImageAdapter.ImageClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        setBubbleBackground(position);
                    }
                };
                bubbleAdapter.setOnItemClickListener(bubbleClick);

                if (fontBubbleRecycler.getVisibility() == View.VISIBLE) {
                    fontBubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    // The bubble panel hides the keyboard when it opens; the other panels leave
                    // the keyboard as it is.
                    hideKeyboard(this, textEditor);
                    fontBubbleRecycler.setVisibility(View.VISIBLE);
                    textBubbleButton.setSelected(true);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(false);
                }
                break;

            case R.id.textColB:
                LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontColorRecycler.setHasFixedSize(true);
                fontColorRecycler.setLayoutManager(colorLayoutManager);
                colorAdapter = new ImageAdapter(StickerResources.fontColors);
                fontColorRecycler.setAdapter(colorAdapter);
                ImageAdapter.ImageClickListener colorClickListener = new ImageAdapter.ImageClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        setTextColor(position);
                    }
                };
                colorAdapter.setOnItemClickListener(colorClickListener);

                if (fontColorRecycler.getVisibility() == View.VISIBLE) {
                    fontColorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                } else {
                    fontColorRecycler.setVisibility(View.VISIBLE);
                    textColorButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

        }
    }
}
