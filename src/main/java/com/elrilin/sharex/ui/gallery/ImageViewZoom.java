/*
 * Shows one image through a matrix built from two parts. A base matrix centres and fits the
 * drawable inside the padded view, and a zoom matrix holds the user's pinch, drag and double-tap
 * changes. Gestures edit only the zoom matrix, and applyMatrix multiplies the two into the matrix
 * that is drawn. Refitting on a resize or a new drawable therefore recomputes only the base.
 */
package com.elrilin.sharex.ui.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its image to the view and lets the user pinch to zoom (1x to 4x), drag the
 * zoomed image and double-tap to go back to the fitted size.
 */
public class ImageViewZoom extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewZoom(Context context) {
        this(context, null);
    }

    public ImageViewZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with setImageMatrix; any other scale type
        // would compute its own matrix and ignore drawMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // keep the total zoom between the fitted size and MAX_SCALE
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                // Scaling about the focus point keeps the spot under the fingers in place. For
                // example, at scale 3.5 a factor of 1.5 is capped to 4/3.5 ≈ 1.14, which lands
                // exactly on 4x; at scale 1 a factor of 0.8 is raised to 1.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // negating them moves the image with the finger. At 1x, drags are ignored.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Current zoom relative to the fitted image.
     */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Reading scale X is enough, because the zoom matrix only gets equal X and Y scale
        // factors, translations and resets.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call this method before this class's final fields are
        // assigned, so zoomMatrix may still be null here.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * A zoomed image takes horizontal drags itself, so the viewer's pager does not turn the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return getScale() > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two or more fingers down, the parent is asked not to intercept, so a pinch is not
        // taken over as a page swipe.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // Without a drawable, a laid-out size or positive intrinsic dimensions (a colour drawable
        // reports -1), the base matrix stays identity.
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
