package com.android.suitaqu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView the user can zoom with two fingers (1x to 4x) and drag while zoomed. The zoom is drawn
 * over whatever scaleType the layout gives.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix mZoom = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mTransX;
    private float mTransY;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = scale / mScale;
                // keep the point under the fingers in place
                mTransX = detector.getFocusX() - (detector.getFocusX() - mTransX) * factor;
                mTransY = detector.getFocusY() - (detector.getFocusY() - mTransY) * factor;
                mScale = scale;
                applyZoom();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // While zoomed or pinching, a pager around us must not take the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mTransX += event.getX() - mLastX;
                    mTransY += event.getY() - mLastY;
                    applyZoom();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues the drag from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
        }
        return true;
    }

    private void applyZoom() {
        // the zoomed image always covers the view
        mTransX = Math.min(0, Math.max(getWidth() * (1 - mScale), mTransX));
        mTransY = Math.min(0, Math.max(getHeight() * (1 - mScale), mTransY));
        mZoom.setScale(mScale, mScale);
        mZoom.postTranslate(mTransX, mTransY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(mZoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
