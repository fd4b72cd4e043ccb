/*
 * onCreate queries the media store once for every image file path and shows them in a three-column
 * grid. Each tap goes through toggle, which adds or removes the path in the chosen list within the
 * options' limit and then recolours the tapped cell. done turns the chosen paths, in the order
 * they were picked, into file Uris and returns them under EXTRA_IMAGE_URIS. setOptions must run
 * before launch, because onCreate and every tap read the static options.
 */
package com.telrebex.photoeditor.polypicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telrebex.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's photos, newest first, and lets the user choose up to the options' limit.
 * Done returns the chosen photos as file Uris; Back returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {
    /**
     * Key under which the result intent carries the Parcelable array of chosen Uris.
     */
    public static final String EXTRA_IMAGE_URIS = "com.telrebex.photoeditor.changer.nl.polypicker.extra.selected_image_uris";

    /**
     * Static, so it outlives the activity and every instance shares it; a launch sees whichever
     * options were set last.
     */
    private static ImagePickerOptions options;
    /**
     * Every image path found, in the order the grid shows them.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Paths in the order chosen, with no duplicates, because toggle removes a path already present
     * instead of adding it again.
     */
    private final List<String> chosen = new ArrayList<>();

    /** The options are static, so the caller sets them before each launch. */
    public static void setOptions(ImagePickerOptions pickerOptions) {
        options = pickerOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Only the file-path column is read; sorting on DATE_ADDED descending puts the newest
        // photos first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, so the grid shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        RecyclerView grid = (RecyclerView) findViewById(R.id.recycler_images);
        grid.setBackgroundColor(ContextCompat.getColor(this, options.backgroundColor));
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new PhotoAdapter());
    }

    public void done(View view) {
        // With nothing chosen, this returns an empty array with RESULT_OK.
        Parcelable[] uris = new Parcelable[chosen.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = Uri.fromFile(new File(chosen.get(i)));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_URIS, uris));
        finish();
    }

    /** A tap chooses a photo or lets it go; past the limit only a toast shows. */
    private void toggle(View photo, String path) {
        // remove returns true when the path was already chosen, so that tap unchooses it;
        // otherwise the path is added while under the limit. With a limit of 4 and four photos
        // chosen, a fifth tap shows only the toast.
        if (!chosen.remove(path)) {
            if (chosen.size() < options.limit) {
                chosen.add(path);
            } else {
                Toast.makeText(this, "You can choose up to " + options.limit + " photos.", Toast.LENGTH_SHORT).show();
            }
        }
        showChoice(photo, path);
    }

    /** A chosen photo is framed in the accent colour. */
    private void showChoice(View photo, String path) {
        // 0 is fully transparent, so an unchosen cell has no frame; the colour shows only in the
        // padding around the photo.
        photo.setBackgroundColor(chosen.contains(path) ? ContextCompat.getColor(this, options.accentColor) : 0);
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells fill the column width and are 110 dp tall, with a border a sixteenth of that
            // height: at density 2, 220 px tall with 13 px of padding, where the accent colour
            // shows.
            int size = Math.round(110 * getResources().getDisplayMetrics().density);
            int border = size / 16;
            ImageView photo = new ImageView(ImagePickerActivity.this);
            photo.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            photo.setPadding(border, border, border, border);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(photo) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String path = paths.get(position);
            ImageView photo = (ImageView) holder.itemView;
            // Set on every bind because a recycled cell still has the last photo's background.
            showChoice(photo, path);
            Glide.with(ImagePickerActivity.this).load(new File(path)).centerCrop().into(photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle(view, path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
