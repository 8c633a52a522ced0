package com.quaverix.isi.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its whole image fitted and centred, zooms with two fingers (up to 10
 * times) and pans with one; the image is kept from leaving the view.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 10f;

    private final Matrix matrix = new Matrix();
    private float fitScale = 1f;
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private boolean dragging;
    private float[] pendingZoom; // setZoom before the view had a size or an image

    public TouchImageView(Context context) {
        super(context);
        sharedConstructing(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
    }

    /** (Re)starts the view: zoom gestures on, image fitted. */
    public void sharedConstructing(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        setScaleType(ScaleType.MATRIX);
        refresh();
    }

    /** Zooms to scale (1 = whole image) centred on the point at focusX, focusY (0..1 of the image's width and height). */
    public void setZoom(float scale, float focusX, float focusY) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            pendingZoom = new float[]{scale, focusX, focusY};
            return;
        }
        pendingZoom = null;
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        float total = fitScale * zoom;
        matrix.setScale(total, total);
        matrix.postTranslate(getWidth() / 2f - focusX * drawable.getIntrinsicWidth() * total,
                getHeight() / 2f - focusY * drawable.getIntrinsicHeight() * total);
        fixTranslation();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) refresh(); // null while the super constructor sets the layout's image
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixTranslation();
                }
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            default: // a finger lifted: the next move starts from where the remaining finger is
                dragging = false;
                break;
        }
        return true;
    }

    private void refresh() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        if (pendingZoom != null) {
            setZoom(pendingZoom[0], pendingZoom[1], pendingZoom[2]);
        } else {
            zoom = 1f;
            matrix.setScale(fitScale, fitScale);
            fixTranslation();
        }
    }

    /** Centres the image on an axis where it is smaller than the view, else closes any gap at its edges. */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()), correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
