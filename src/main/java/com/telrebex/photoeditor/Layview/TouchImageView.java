package com.telrebex.photoeditor.Layview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user zooms with two fingers and moves with one. Zoom 1 fits the
 * whole picture in the view, centred; with the layout's scale type centerCrop, it fills the view.
 * The position is the picture's point, relative to its size, that shows at the centre of the
 * view: (0.5, 0.5) is the middle of the picture.
 */
public class TouchImageView extends ImageView {

    /** Told each time the user moves or zooms the picture. */
    public interface ZoomSyncListener {
        void onMove();
    }

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * True when the layout asked for centerCrop; the fit then fills the view instead of sitting
     * inside it.
     */
    private final boolean fillView;
    private ZoomSyncListener listener;
    /**
     * The limits are relative to the fit scale. A new limit applies from the next pinch, not to
     * the current zoom.
     */
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float lastFocusX;
    private float lastFocusY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's scale type must be read before it is replaced with MATRIX.
        fillView = getScaleType() == ScaleType.CENTER_CROP;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAbout(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setOnTouchImageViewListener(ZoomSyncListener listener) {
        this.listener = listener;
    }

    /** A new picture starts fitted and centred. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetZoom();
    }

    public void resetZoom() {
        zoom = 1f;
        centerX = 0.5f;
        centerY = 0.5f;
        refreshImage();
    }

    /** Centres the picture's relative point (x, y), as far as the picture's edges allow. */
    public void setScrollPosition(float x, float y) {
        centerX = x;
        centerY = y;
        refreshImage();
    }

    /** Takes the source's zoom with its position mirrored left to right. */
    public void setZoomSide(TouchImageView source) {
        // Example: a source position of (0.3, 0.4) comes across as (0.7, 0.4).
        copyZoom(source, 1f - source.centerX, source.centerY);
    }

    /** Takes the source's zoom with its position mirrored top to bottom. */
    public void setZoomUp(TouchImageView source) {
        copyZoom(source, source.centerX, 1f - source.centerY);
    }

    /** Takes the source's zoom with its position mirrored both ways. */
    public void setZoomDiagonal(TouchImageView source) {
        copyZoom(source, 1f - source.centerX, 1f - source.centerY);
    }

    private void copyZoom(TouchImageView source, float x, float y) {
        zoom = source.zoom;
        centerX = x;
        centerY = y;
        refreshImage();
    }

    /** Draws the picture again at the current zoom and position, for the view's current size. */
    public void refreshImage() {
        Drawable drawable = getDrawable();
        // Without a picture or a size, zoom and position are kept and applied when onSizeChanged
        // calls this again.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float scale = fitScale() * zoom;
        // The clamped values are stored, so a position set from outside may read back changed.
        centerX = keepInside(centerX, width * scale, getWidth());
        centerY = keepInside(centerY, height * scale, getHeight());
        matrix.setScale(scale, scale);
        // Places the picture's point (centerX · width · scale, centerY · height · scale) at the
        // view's centre.
        matrix.postTranslate(getWidth() / 2f - centerX * width * scale, getHeight() / 2f - centerY * height * scale);
        setImageMatrix(matrix);
    }

    /** A picture smaller than the view stays centred; a larger one keeps its edges outside it. */
    private static float keepInside(float center, float pictureSize, int viewSize) {
        if (pictureSize <= viewSize) {
            return 0.5f;
        }
        // Example: a 2000 px picture in a 1000 px view gives half = 0.25, so the centre stays
        // within 0.25 to 0.75.
        float half = viewSize / 2f / pictureSize;
        return Math.max(half, Math.min(1f - half, center));
    }

    private float fitScale() {
        Drawable drawable = getDrawable();
        float toWidth = getWidth() / (float) drawable.getIntrinsicWidth();
        float toHeight = getHeight() / (float) drawable.getIntrinsicHeight();
        return fillView ? Math.max(toWidth, toHeight) : Math.min(toWidth, toHeight);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        refreshImage();
    }

    /** Zooms by factor, keeping the picture's point under the focus where it is. */
    private void zoomAbout(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // The product is clamped, so a pinch past a limit stops there.
        float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
        // A focus d view pixels from the centre lies d / (fitScale · zoom) picture pixels from the
        // centre point, and the centre moves by the change in that distance. Example: with
        // fitScale 1, zoom going from 1 to 2 and the focus 100 px right, shift is 0.5, so the
        // centre moves 50 picture pixels right.
        float shift = (1f / zoom - 1f / newZoom) / fitScale();
        centerX += (focusX - getWidth() / 2f) * shift / getDrawable().getIntrinsicWidth();
        centerY += (focusY - getHeight() / 2f) * shift / getDrawable().getIntrinsicHeight();
        zoom = newZoom;
        refreshImage();
        notifyMove();
    }

    /** The picture follows the fingers. */
    private void moveBy(float dx, float dy) {
        if (getDrawable() == null) {
            return;
        }
        float scale = fitScale() * zoom;
        // Dragging right lowers the centre point, so the picture moves with the finger.
        centerX -= dx / (getDrawable().getIntrinsicWidth() * scale);
        centerY -= dy / (getDrawable().getIntrinsicHeight() * scale);
        refreshImage();
        notifyMove();
    }

    private void notifyMove() {
        if (listener != null) {
            listener.onMove();
        }
    }

    /**
     * Moves follow the middle of the fingers that stay down. The event also goes on to the
     * ImageView, so that a long press still reaches its OnLongClickListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so during a pinch one move both zooms about the focus
        // and pans with it.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting pointer is still in the event; leaving it out keeps the
        // focus from jumping on the next move.
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // count is never zero: a pointer-up event still holds the pointer that stays down, and
        // other actions leave no pointer out.
        float focusX = sumX / count;
        float focusY = sumY / count;
        // Only moves pan. Other actions just record the focus, so adding or lifting a finger
        // causes no jump.
        if (action == MotionEvent.ACTION_MOVE) {
            moveBy(focusX - lastFocusX, focusY - lastFocusY);
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        super.onTouchEvent(event);
        // Always true, whatever the ImageView returns, so the rest of the gesture keeps coming
        // here.
        return true;
    }
}
