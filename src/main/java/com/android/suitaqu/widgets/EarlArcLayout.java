/*
 * Lays out its children evenly along a quarter circle centred on the bottom-right inner corner,
 * with the first child left of the corner and the last straight above it. It shows or hides them
 * together. onMeasure asks for a square three times the side of the largest child. onLayout places
 * child centres on an arc whose radius is the room left minus half the largest child. showItems
 * either sets visibility at once or runs a 200 ms fade and scale between 0.3 and full size, making
 * a child invisible only when its shrink ends.
 */
package com.android.suitaqu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children on a quarter circle around its bottom-right corner, from the left side up to
 * the top. The children are hidden at first; showItems shows or hides them all.
 */
public class EarlArcLayout extends ViewGroup {
    private static final int ANIMATION_TIME = 200;

    /**
     * The last value given to showItems; it does not wait for running animations to finish.
     */
    private boolean mItemShow;

    public EarlArcLayout(Context context) {
        super(context);
    }

    public EarlArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showItems(false, false);
    }

    public boolean isItemShow() {
        return mItemShow;
    }

    public void showItems(boolean show, boolean animate) {
        mItemShow = show;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Cancelling first stops a running hide, whose end action would otherwise make a child
            // that is shown again invisible; a cancelled animation does not run its end action.
            child.animate().cancel();
            if (!animate) {
                // Resets the animated properties, so a child caught mid-animation appears at full
                // size.
                child.setAlpha(1f);
                child.setScaleX(1f);
                child.setScaleY(1f);
                child.setVisibility(show ? VISIBLE : INVISIBLE);
            } else if (show) {
                // A child that is still visible, for example halfway through a hide, grows back
                // from its current alpha and scale rather than jumping to 0.3.
                if (child.getVisibility() != VISIBLE) {
                    child.setAlpha(0f);
                    child.setScaleX(0.3f);
                    child.setScaleY(0.3f);
                    child.setVisibility(VISIBLE);
                }
                child.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_TIME);
            } else {
                child.animate().alpha(0f).scaleX(0.3f).scaleY(0.3f).setDuration(ANIMATION_TIME)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                child.setVisibility(INVISIBLE);
                            }
                        });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Example: a largest child of 48 px gives 144 px plus padding, which resolveSize then fits
        // to the parent's limits.
        int size = 3 * maxChildSize();
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private int maxChildSize() {
        int max = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            max = Math.max(max, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        return max;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Arc centre: the bottom-right corner inside the padding.
        int cx = getWidth() - getPaddingRight();
        int cy = getHeight() - getPaddingBottom();
        int room = Math.min(cx - getPaddingLeft(), cy - getPaddingTop());
        // Pulling the radius in by half the largest child keeps the outermost children from
        // crossing the left or top padding edge.
        float radius = room - maxChildSize() / 2f;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // from 0 (left of the corner) to 90 degrees (above it)
            double angle = count == 1 ? Math.PI / 4 : Math.PI / 2 * i / (count - 1);
            int x = (int) (cx - radius * Math.cos(angle));
            int y = (int) (cy - radius * Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Centres the child on (x, y) at its measured size.
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }
}
