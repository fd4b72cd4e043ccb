/*
 * Home screen that starts one of four editors (Square, Pip, Mirror, Collage) after the user picks
 * images. Each Go handler opens a picker at once below KitKat; otherwise it asks PermissionHelper
 * for read-storage access under its request code and opens the picker only when that call returns
 * true. When a grant result arrives later, onRequestPermissionsResult opens the same picker for
 * the same code. onActivityResult maps the code to an editor and passes the picked URI, or URI
 * array, under "imagePath". Codes 1 Square, 2 Pip, 3 Mirror and 4 Collage must stay matched across
 * all three methods.
 */
package com.telrebex.photoeditor;

import io.fabric.sdk.android.Fabric;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telrebex.photoeditor.analytics.AnalyticsConfig;
import com.telrebex.photoeditor.analytics.TrackerHelper;
import com.telrebex.photoeditor.permission.PermissionHelper;
import com.telrebex.photoeditor.polypicker.ImagePickerActivity;
import com.telrebex.photoeditor.polypicker.ImagePickerOptions;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Shows the permission messages used by the handlers and callbacks below.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Null or empty messages are dropped.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The public void (View) signature is the form Android requires for handlers named in a
     * layout's onClick attribute.
     */
    public void GoCollage(View view) {
        // Below KitKat no permission is requested and the multi-image picker opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(this, ImagePickerActivity.class);
            // Options are set statically on ImagePickerActivity before it starts, capping the pick
            // at 4 images.
            ImagePickerActivity.setOptions(new ImagePickerOptions.Builder().setBackgroundColor(R.color.white).setAccentColor(R.color.blue).setLimit(4).build());
            startActivityForResult(intent, 4);
        } else if (PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 4, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode) {
                // Denial only shows a toast, so no picker or editor starts.
                MainActivity.this.showToast("read storage permission access is required to pick image on gallery.");
            }
        }, true)) {
            Intent intent = new Intent(this, ImagePickerActivity.class);
            ImagePickerActivity.setOptions(new ImagePickerOptions.Builder().setBackgroundColor(R.color.white).setAccentColor(R.color.blue).setLimit(4).build());
            startActivityForResult(intent, 4);
        }
    }

    public void GoMirror(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Older versions use ACTION_PICK on the external image store, while newer ones use an
            // ACTION_GET_CONTENT chooser filtered to images.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
        } else if (PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 3, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode) {
                MainActivity.this.showToast("read storage permission access is required to pick image on gallery.");
            }
        }, true)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);
        }
    }

    /**
     * Same flow as GoMirror, but under request code 2, which onActivityResult maps to Pip.
     */
    public void GoPip(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        } else if (PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 2, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode) {
                MainActivity.this.showToast("read storage permission access is required to pick image on gallery.");
            }
        }, true)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
        }
    }

    /**
     * Same flow again under request code 1, which onActivityResult maps to Square.
     */
    public void GoSquare(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        } else if (PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 1, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode) {
                MainActivity.this.showToast("read storage permission access is required to pick image on gallery.");
            }
        }, true)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Parcelable[] imageUris;
        // Each branch below needs all three checks: its code, RESULT_OK and non-null data.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data start nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.setClass(this, Square.class);
            // The single URI from data.getData() is passed on as is, even if it is null.
            intent.putExtra("imagePath", data.getData());
            startActivity(intent);
            return;
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.setClass(this, Pip.class);
            intent.putExtra("imagePath", data.getData());
            startActivity(intent);
            return;
        }
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.setClass(this, Mirror.class);
            intent.putExtra("imagePath", data.getData());
            startActivity(intent);
            return;
        }
        // The assignment inside the condition reads the URI array from EXTRA_IMAGE_URIS; a missing
        // array starts nothing.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null && (imageUris = data.getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS)) != null) {
            Intent intent = new Intent();
            intent.setClass(this, Collage.class);
            // Collage gets an array under the same "imagePath" key that the other editors receive
            // as a single URI.
            intent.putExtra("imagePath", imageUris);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is set and before analytics is set up.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // initialize runs before configure, and this order is kept.
        TrackerHelper.initialize(this);
        TrackerHelper.configure(new AnalyticsConfig());
        ((TextView) findViewById(R.id.appMoto)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf"));
        ((TextView) findViewById(R.id.textView2)).setText(String.format(Locale.US, "Version %s", "3.5"));
        // Reports the maximum heap in MiB: for example, 268435456 bytes / 1048576 gives 256.
        Crashlytics.setInt("max Memory", (int) (Runtime.getRuntime().maxMemory() / 1048576));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case repeats the picker launch its Go handler would have made for the same request
        // code.
        switch (requestCode) {
            case 1:
                // If isGranted fails, only a toast is shown.
                if (PermissionHelper.isGranted(grantResults)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                    return;
                }
                showToast("No read storage permission! Cannot perform the action.");
                return;
            case 2:
                if (PermissionHelper.isGranted(grantResults)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
                    return;
                }
                showToast("No read storage permission! Cannot perform the action.");
                return;
            case 3:
                if (PermissionHelper.isGranted(grantResults)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);
                    return;
                }
                showToast("No read storage permission! Cannot perform the action.");
                return;
            case 4:
                if (PermissionHelper.isGranted(grantResults)) {
                    Intent intent = new Intent(this, ImagePickerActivity.class);
                    ImagePickerActivity.setOptions(new ImagePickerOptions.Builder().setBackgroundColor(R.color.white).setAccentColor(R.color.blue).setLimit(4).build());
                    startActivityForResult(intent, 4);
                    return;
                }
                showToast("No read storage permission! Cannot perform the action.");
                return;
            // Request codes outside 1 to 4 are ignored.
            default:
                return;
        }
    }
}
