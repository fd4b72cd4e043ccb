/*
 * Decodes an ImageVideoWrapper into a GifBitmapWrapper that holds either an animated GIF or a
 * bitmap. decode borrows a byte buffer from ByteArrayPool for the call. decodeSource then takes
 * one of two paths: a source with a stream has its header sniffed, and a source without one goes
 * straight to the bitmap decoder. On the stream path the stream is wrapped in a buffered stream
 * over the pooled bytes, its type is read, and it is rewound. A GIF type is tried with the GIF
 * decoder, and anything that yields no GIF falls back to the bitmap decoder on the same rewound
 * stream.
 */
package com.bumptech.glide.load.resource.gifbitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

public class GifBitmapWrapperResourceDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {
    /**
     * Shared defaults used by the public constructor; neither holds per-call state, so one
     * instance serves every decoder.
     */
    private static final ImageTypeParser DEFAULT_PARSER = new ImageTypeParser();
    private static final StreamFactory DEFAULT_STREAM_FACTORY = new StreamFactory();
    private final ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder;
    private final BitmapPool bitmapPool;
    private final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
    /**
     * Filled lazily by getId and reused afterwards.
     */
    private String id;
    private final ImageTypeParser parser;
    private final StreamFactory streamFactory;

    /**
     * Routes header sniffing through an object, so a different parser can be passed to the
     * package-private constructor.
     */
    static class ImageTypeParser {
        ImageTypeParser() {
        }

        public ImageHeaderParser.ImageType getType(InputStream is) throws IOException {
            return new ImageHeaderParser(is).getType();
        }
    }

    /**
     * Builds the buffered stream, so stream creation can also be swapped through the
     * package-private constructor.
     */
    static class StreamFactory {
        StreamFactory() {
        }

        /**
         * bufferBytes is the pooled array from decode, which goes back to the pool once decoding
         * returns.
         */
        public InputStream create(InputStream is, byte[] bufferBytes) {
            return new RecyclableBufferedInputStream(is, bufferBytes);
        }
    }

    public GifBitmapWrapperResourceDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool) {
        this(bitmapDecoder, gifDecoder, bitmapPool, DEFAULT_PARSER, DEFAULT_STREAM_FACTORY);
    }

    GifBitmapWrapperResourceDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool, ImageTypeParser parser, StreamFactory streamFactory) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
        this.parser = parser;
        this.streamFactory = streamFactory;
    }

    private GifBitmapWrapper decodeSource(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
        // A non-null stream selects header sniffing; with no stream, the whole source, including
        // its file descriptor, goes to the bitmap decoder.
        return source.getStream() != null ? decodeStream(source, width, height, bytes) : decodeBitmap(source, width, height);
    }

    private GifBitmapWrapper decodeGif(InputStream is, int width, int height) throws IOException {
        // A null result here means the GIF could not be decoded, and that null lets decodeStream
        // fall back to bitmap decoding.
        Resource<GifDrawable> gifResource = this.gifDecoder.decode(is, width, height);
        if (gifResource != null) {
            GifDrawable gifDrawable = gifResource.get();
            // A frame count of 3 keeps the animated resource; a count of 1 or less falls through
            // to the bitmap branch below.
            if (gifDrawable.getFrameCount() > 1) {
                return new GifBitmapWrapper(null, gifResource);
            }
            // A single-frame GIF is handled as a plain bitmap.
            BitmapResource bitmapResource = new BitmapResource(gifDrawable.getFirstFrame(), this.bitmapPool);
            return new GifBitmapWrapper(bitmapResource, null);
        }
        return null;
    }

    private GifBitmapWrapper decodeBitmap(ImageVideoWrapper source, int width, int height) throws IOException {
        Resource<Bitmap> bitmapResource = this.bitmapDecoder.decode(source, width, height);
        if (bitmapResource != null) {
            return new GifBitmapWrapper(bitmapResource, null);
        }
        return null;
    }

    private GifBitmapWrapper decodeStream(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
        GifBitmapWrapper result;
        // Buffering over the pooled bytes is what allows the header bytes to be read again after
        // the type check.
        InputStream bis = this.streamFactory.create(source.getStream(), bytes);
        // Marking before the type check lets reset return to the first byte; the 2048 read limit
        // bounds how far the header parse may read while the mark stays valid.
        bis.mark(2048);
        ImageHeaderParser.ImageType type = this.parser.getType(bis);
        // Rewinding is required so that whichever decoder runs next sees the stream from its
        // start.
        bis.reset();
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = decodeGif(bis, width, height);
        } else {
            result = null;
        }
        // A null result, from a non-GIF type or an undecodable GIF, sends the buffered stream plus
        // the original file descriptor to the bitmap decoder in a new wrapper.
        return result == null ? decodeBitmap(new ImageVideoWrapper(bis, source.getFileDescriptor()), width, height) : result;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        GifBitmapWrapper wrapper;
        // One pooled buffer per call backs the buffered stream for the whole decode.
        ByteArrayPool pool = ByteArrayPool.get();
        byte[] bytes = pool.getBytes();
        try {
            wrapper = decodeSource(source, width, height, bytes);
        } finally {
            // Returning the buffer in finally keeps it from leaking out of the pool when decoding
            // throws.
            pool.releaseBytes(bytes);
        }
        // A null wrapper becomes a null resource, which is how failure reaches the caller.
        return wrapper != null ? new GifBitmapWrapperResource(wrapper) : null;
    }

    @Override
    public String getId() {
        // The id is the GIF decoder id followed by the bitmap decoder id; for example, "g" and "b"
        // give "gb".
        if (this.id == null) {
            this.id = this.gifDecoder.getId() + this.bitmapDecoder.getId();
        }
        return this.id;
    }
}
