/*
 * Draws a barcode viewfinder that adds a moving scan-line bitmap and four corner brackets on top
 * of what the superclass draws. Each onDraw call moves the line one step down, using scanLineTop,
 * which is kept between draws.
 */
package com.elrilin.sharex.ui.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.elrilin.sharex.R;
import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomViewfinderView extends ViewfinderView {
    /**
     * Decoded once in the constructor, then stretched to the frame's width on every draw.
     */
    private Bitmap scanLight;
    /**
     * Zero means the line has not been placed in the frame yet.
     */
    private int scanLineTop = 0;
    private int scanLightHeight = 30;
    /**
     * Pixels the line moves per onDraw call.
     */
    final int SCAN_VELOCITY = 10;


    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanLight = BitmapFactory.decodeResource(getResources(), R.drawable.scan_line);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refreshSizes();
        // Nothing extra is drawn while either rect is null.
        if (framingRect == null || previewFramingRect == null) {
            return;
        }
        Rect frame = this.framingRect;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        drawScanLight(canvas, frame);
        // Bracket thickness; bars sit outside the frame edges.
        int borderSize = 8;
        // Arm length is a tenth of the frame height, e.g. a 400px-tall frame gives 40px arms.
        int offset = (frame.bottom - frame.top) / 10;
        // top-left
        canvas.drawRect(frame.left - borderSize, frame.top - borderSize, frame.left + offset,
                frame.top, paint);
        // The horizontal bar above also covers the borderSize corner square, so this vertical bar
        // starts at frame.top.
        canvas.drawRect(frame.left - borderSize, frame.top, frame.left, frame.top + offset, paint);

        // top-right
        canvas.drawRect(frame.right - offset, frame.top - borderSize, frame.right + borderSize,
                frame.top, paint);
        canvas.drawRect(frame.right, frame.top, frame.right + borderSize, frame.top + offset, paint);

        // bottom-left
        canvas.drawRect(frame.left - borderSize, frame.bottom, frame.left + offset,
                frame.bottom + borderSize, paint);
        canvas.drawRect(frame.left - borderSize, frame.bottom - offset, frame.left, frame.bottom,
                paint);

        // bottom-right
        canvas.drawRect(frame.right - offset, frame.bottom, frame.right + borderSize,
                frame.bottom + borderSize, paint);
        canvas.drawRect(frame.right, frame.bottom - offset, frame.right + borderSize, frame.bottom,
                paint);
    }

    // Moves the scan line down on each draw and wraps it back to the top of the frame.
    private void drawScanLight(Canvas canvas, Rect frame) {
        if (scanLineTop == 0) {
            scanLineTop = frame.top;
        }
        // With top 100, bottom 500 and height 30, the line steps 110, 120 … 470, then returns to
        // 100.
        if (scanLineTop >= frame.bottom - scanLightHeight) {
            scanLineTop = frame.top;
        } else {
            scanLineTop += SCAN_VELOCITY;
        }
        Rect scanRect = new Rect(frame.left, scanLineTop, frame.right, scanLineTop + scanLightHeight);
        // Draws with the inherited paint field, not onDraw's local one. A null source rect scales
        // the whole bitmap into scanRect.
        canvas.drawBitmap(scanLight, null, scanRect, paint);
    }
}
