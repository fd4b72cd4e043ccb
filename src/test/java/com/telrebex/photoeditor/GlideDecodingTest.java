/*
 * Loads images through Glide's default drawable path on a background thread and checks which
 * drawable comes back. Still images and single-frame GIFs come back as ARGB_8888
 * GlideBitmapDrawables, and a GIF with two frames comes back as a GifDrawable. Each GIF is written
 * to the cache directory with the chosen number of frames, so both cases can be made on demand.
 */
package com.telrebex.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResourceDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.FutureTask;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;

/** Glide's default (drawable) path runs through the project's GifBitmapWrapperResourceDecoder and MyGlideModule. */
@RunWith(RobolectricTestRunner.class)
public class GlideDecodingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 1x1 two-colour GIF with the given number of frames. */
    private Uri gif(int frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The header is written once; the frame block below is repeated frames times, and one last
        // byte follows the frames.
        bytes.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1});
        for (int i = 0; i < frames; i++) {
            bytes.write(new byte[]{0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0});
        }
        bytes.write(0x3B);
        // nanoTime in the name gives every call its own file.
        File file = new File(context.getCacheDir(), "frames" + frames + "_" + System.nanoTime() + ".gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        return Uri.fromFile(file);
    }

    /** Glide's get() must wait off the main thread, while the main looper runs its callbacks. */
    private GlideDrawable load(final Uri uri) throws Exception {
        // into(100, 100).get() blocks until the load ends, so it runs inside a FutureTask on a new
        // thread.
        final FutureTask<GlideDrawable> task = new FutureTask<>(() -> Glide.with(context).load(uri).into(100, 100).get());
        new Thread(task).start();
        waitFor(task::isDone);
        // Once the task is done, get() returns at once, and any load failure comes back wrapped in
        // an ExecutionException.
        return task.get();
    }

    @Test
    public void stillImagesComeBackAsArgb8888BitmapsAndOnlyAnimatedGifsAsGifs() throws Exception {
        // The project's decoder, under the name Glide constructs, is found ahead of the Glide jar's own class.
        String decoder = GifBitmapWrapperResourceDecoder.class.getName().replace('.', '/') + ".class";
        // The class loader returns the first copy on the class path, and that copy must come from
        // the build's target/classes output.
        assertTrue(getClass().getClassLoader().getResource(decoder).getPath().contains("/target/classes/"));
        GlideDrawable jpeg = load(photo(64, 48));
        assertTrue(jpeg instanceof GlideBitmapDrawable);
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) jpeg).getBitmap().getConfig());

        GlideDrawable oneFrame = load(gif(1));
        assertTrue(oneFrame instanceof GlideBitmapDrawable);
        // A single frame is decoded as a plain bitmap at the GIF's own size, one pixel wide.
        assertEquals(1, ((GlideBitmapDrawable) oneFrame).getBitmap().getWidth());

        GlideDrawable twoFrames = load(gif(2));
        assertTrue(twoFrames instanceof GifDrawable);
        // Two frames keep the animation, and both frames are counted.
        assertEquals(2, ((GifDrawable) twoFrames).getFrameCount());
    }
}
