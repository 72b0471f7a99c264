package com.obnolix.royal_taxi.application.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small round count badge laid over a target view. The target is wrapped, in its place, in a
 * FrameLayout that also holds the badge in its top left (position 1) or top right (position 2)
 * corner. The badge starts hidden; show() makes it visible.
 */
public class BadgeView extends TextView {

    private GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // A radius larger than the badge is cut to half its height, which rounds both ends.
        mBackground.setCornerRadius(100 * density);
        mBackground.setColor(Color.RED);
        setBackground(mBackground);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // The frame takes the target's place and size; the target fills the frame.
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * 1 puts the badge in the target's top left corner; any other value in its top right corner.
     */
    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = Gravity.TOP | (position == 1 ? Gravity.LEFT : Gravity.RIGHT);
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
