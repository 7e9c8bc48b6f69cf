/*
 * Stand-in for TileView's ZoomPanLayout, which no registry here serves. Written for this app from
 * what it calls: a layout of a base size shown at a scale, kept between its limits and no smaller
 * than its minimum scale mode allows for the view's size, panned by dragging and zoomed by
 * pinching. Subclasses place their children at that scale.
 */
package com.qozix.tileview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public class ZoomPanLayout extends FrameLayout {

    /**
     * FIT shows the whole base in the view; FILL covers the whole view.
     */
    public enum MinimumScaleMode { FIT, FILL }

    private int baseWidth;
    private int baseHeight;
    private float scale = 1;
    private float minScale = 0;
    private float maxScale = 1;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;
    private final GestureDetector panDetector;
    private final ScaleGestureDetector zoomDetector;

    public ZoomPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
                scrollBy(Math.round(dx), Math.round(dy));
                return true;
            }
        });
        zoomDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(scale);
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    /**
     * @return the lower limit, or the scale the mode needs for the view's size when greater
     */
    public float getMinimumScale() {
        if (baseWidth == 0 || baseHeight == 0 || getWidth() == 0 || getHeight() == 0)
            return minScale;
        float width = (float) getWidth() / baseWidth;
        float height = (float) getHeight() / baseHeight;
        float modeScale = minimumScaleMode == MinimumScaleMode.FIT ? Math.min(width, height) : Math.max(width, height);
        return Math.max(minScale, modeScale);
    }

    public void setScale(float scale) {
        this.scale = Math.max(getMinimumScale(), Math.min(maxScale, scale));
        scrollTo(getScrollX(), getScrollY());
        requestLayout();
    }

    /**
     * Keeps the view over the scaled base.
     */
    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.round(baseWidth * scale) - getWidth();
        int maxY = Math.round(baseHeight * scale) - getHeight();
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setScale(scale);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        zoomDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }
}
