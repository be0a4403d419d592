package com.elrilin.sharex.util;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Exposes a LinearLayout child's layout weight as a "weight" property for ObjectAnimator.
 */
public class ViewWeightAnimationWrapper {
    private final View view;

    /**
     * The view's parent must be a LinearLayout, because its layout params are cast to
     * LinearLayout.LayoutParams.
     */
    public ViewWeightAnimationWrapper(View view) {
        this.view = view;
    }

    public float getWeight() {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    public void setWeight(float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.requestLayout();
    }
}
