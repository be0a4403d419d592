/*
 * Draws three rings round the centre and, while the search animation runs, a line sweeping from
 * the centre; hotspot avatars are child views placed by angle. startSearchAnim drives sweepDegrees
 * through a repeating animator whose updates call invalidate, and onDraw reads it. addApView
 * appends to apViews, which onLayout walks to set each child's offset from the centre, and
 * clearApView removes them again.
 */
package com.elrilin.sharex.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrilin.sharex.R;
import com.elrilin.sharex.util.PixelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A radar that sweeps while searching and places one avatar per found hotspot around its centre.
 * A tap on an avatar goes to the avatar click listener, with the hotspot's ScanResult as the
 * view's tag.
 */
public class SearchView extends FrameLayout {

    /**
     * Avatar views in the order added; the index alone decides where onLayout places each.
     */
    private final List<View> apViews = new ArrayList<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnClickListener onAvatarClickListener;
    private ValueAnimator searchAnimator;
    private float sweepDegrees;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless this is cleared, and then neither rings nor sweep would
        // appear.
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(PixelUtil.dp2px(1));
        ringPaint.setColor(ContextCompat.getColor(context, R.color.search_ring));
        sweepPaint.setStrokeWidth(PixelUtil.dp2px(2));
        sweepPaint.setColor(ContextCompat.getColor(context, R.color.search_sweep));
    }

    public void setOnAvatarClickListener(OnClickListener listener) {
        onAvatarClickListener = listener;
    }

    public void clearApView() {
        for (View view : apViews) {
            removeView(view);
        }
        apViews.clear();
    }

    /**
     * One turn of the sweep takes duration ms; it turns until the view leaves the window.
     */
    public void startSearchAnim(int duration) {
        // Cancels any earlier animator so only one writes sweepDegrees; a new call restarts the
        // sweep at 0 degrees.
        if (searchAnimator != null) {
            searchAnimator.cancel();
        }
        searchAnimator = ValueAnimator.ofFloat(0, 360).setDuration(duration);
        searchAnimator.setInterpolator(new LinearInterpolator());
        // Repeats without end; in this class only onDetachedFromWindow or another start call
        // cancels it.
        searchAnimator.setRepeatCount(ValueAnimator.INFINITE);
        searchAnimator.addUpdateListener(animation -> {
            sweepDegrees = (float) animation.getAnimatedValue();
            // Each frame requests a redraw, and onDraw reads the new angle.
            invalidate();
        });
        searchAnimator.start();
    }

    public void addApView(ScanResult result) {
        LinearLayout apView = new LinearLayout(getContext());
        apView.setOrientation(LinearLayout.VERTICAL);
        apView.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView avatar = new ImageView(getContext());
        avatar.setImageResource(R.drawable.ic_hotpots_24);
        int size = PixelUtil.dp2px(40);
        apView.addView(avatar, new LinearLayout.LayoutParams(size, size));

        TextView name = new TextView(getContext());
        name.setText(result.SSID);
        name.setTextColor(ContextCompat.getColor(getContext(), R.color.search_ap_text));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        apView.addView(name, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        apView.setTag(result);
        // The listener is looked up at tap time, so one set after avatars were added still gets
        // their taps.
        apView.setOnClickListener(view -> {
            if (onAvatarClickListener != null) {
                onAvatarClickListener.onClick(view);
            }
        });
        apViews.add(apView);
        // Centred by gravity; onLayout then moves it off centre by translation.
        addView(apView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // One avatar every 72 degrees: the first five on the middle ring, later ones on the inner ring.
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < apViews.size(); i++) {
            // Subtracting 90 puts avatar 0 at the top, since screen y grows downward.
            double angle = Math.toRadians(i * 72 - 90);
            float r = i < 5 ? radius : radius / 2;
            apViews.get(i).setTranslationX((float) (r * Math.cos(angle)));
            apViews.get(i).setTranslationY((float) (r * Math.sin(angle)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeps the outer ring inside the view; with a 600 px wide view and a 3 px stroke, max is
        // 297 and the rings have radii 99, 198 and 297.
        float max = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, max * i / 3, ringPaint);
        }
        // After the animator is cancelled only the rings are drawn.
        if (searchAnimator != null && searchAnimator.isRunning()) {
            double angle = Math.toRadians(sweepDegrees);
            canvas.drawLine(cx, cy, cx + (float) (max * Math.cos(angle)), cy + (float) (max * Math.sin(angle)), sweepPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer redraws a detached view; on reattach
        // startSearchAnim must be called again for the sweep.
        if (searchAnimator != null) {
            searchAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
