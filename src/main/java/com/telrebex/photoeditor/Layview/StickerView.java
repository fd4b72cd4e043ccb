package com.telrebex.photoeditor.Layview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker: a full-frame view that draws its picture under a transform the user drags, scales
 * and rotates. In edit mode it draws a frame round the picture with a delete control at its first
 * corner and a scale/rotate control at the opposite one; out of edit mode it draws the picture
 * alone, so captured frames show no handles.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }

    /**
     * Set on ACTION_DOWN and held for the gesture. Any action other than DOWN or MOVE clears it,
     * so lifting, cancelling or a second finger ends dragging and scaling.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;

    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels. Control hits reach 1.5 times this, which is 18 dp, and the frame stroke is
     * a sixth of it, 2 dp.
     */
    private final float controlRadius;
    private Bitmap bitmap;
    /**
     * place needs the view's size, so it runs on the first draw or touch once the width is
     * nonzero, not when the bitmap is set.
     */
    private boolean placed;
    private boolean inEdit;
    private StickerOperationListener listener;
    private int mode = NONE;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
        controlRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(controlRadius / 6);
        deletePaint.setColor(Color.RED);
        controlPaint.setColor(Color.BLUE);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The next draw or touch places the new bitmap afresh, dropping any drag, scale or
        // rotation.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** The picture's corners on the view, clockwise from its top left. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** A new picture starts in the middle, at most half the view's width and height. */
    private void place() {
        // The cap of 1 keeps small pictures at their own size. Example: a 1080×1920 view and an
        // 800×600 bitmap give min(540/800, 960/600) = 0.675.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        if (!placed) {
            place();
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // Each side runs from corner i/2 to the next one; % 8 wraps the last corner back
                // to the first to close the frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], controlRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], controlRadius, controlPaint);
        }
    }

    private boolean nearCorner(float[] corners, int index, float x, float y) {
        return Math.hypot(x - corners[index], y - corners[index + 1]) <= controlRadius * 1.5;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back to bitmap pixels keeps the hit test exact under any rotation or
        // scale.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * A touch on the picture selects it and brings it to the front; touches elsewhere go on to
     * the views below. In edit mode the delete control deletes the sticker and the scale/rotate
     * control turns and sizes it about its centre.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        if (!placed) {
            place();
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested before the scale control, so where the two overlap on a small
                // picture, delete wins.
                if (inEdit && nearCorner(c, 0, x, y)) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (inEdit && nearCorner(c, 4, x, y)) {
                    mode = SCALE_ROTATE;
                } else if (onPicture(x, y)) {
                    mode = DRAG;
                } else {
                    // Refusing the down means the rest of this gesture skips this view and reaches
                    // the views below.
                    return false;
                }
                bringToFront();
                if (listener != null) {
                    listener.onEdit(this);
                    listener.onBringToFront(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    // The centre is taken fresh on each move; scaling and rotating about it leaves
                    // it fixed on screen.
                    float[] middle = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(middle);
                    double before = Math.hypot(lastX - middle[0], lastY - middle[1]);
                    double after = Math.hypot(x - middle[0], y - middle[1]);
                    // A zero distance would make the scale divide by zero and leave the angle
                    // undefined, so that move is skipped.
                    if (before > 0 && after > 0) {
                        // A finger moving from 100 px to 150 px from the centre scales the picture
                        // by 1.5.
                        float scale = (float) (after / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - middle[1], x - middle[0])
                                - Math.atan2(lastY - middle[1], lastX - middle[0]));
                        matrix.postScale(scale, scale, middle[0], middle[1]);
                        matrix.postRotate(degrees, middle[0], middle[1]);
                    }
                }
                invalidate();
                break;
            default:
                mode = NONE;
                break;
        }
        // Recorded for every handled event, so the first move measures from where the finger went
        // down.
        lastX = x;
        lastY = y;
        return true;
    }
}
