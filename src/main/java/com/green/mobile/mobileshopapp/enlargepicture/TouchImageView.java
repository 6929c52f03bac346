/*
 * Pinch gestures feed a ScaleGestureDetector whose listener updates the zoom factor and the focus
 * point and then invalidates the view. onDraw applies both as a canvas scale around that point
 * before the image is drawn.
 */
package com.green.mobile.mobileshopapp.enlargepicture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms by pinch around the fingers' focus, between its normal size and the
 * maximum zoom.
 */
public class TouchImageView extends ImageView {

    /**
     * Stays 1 until setMaxZoom raises it, so by default the view does not zoom.
     */
    private float maxZoom = 1f;
    private float zoom = 1f;
    private float focusX = 0f;
    private float focusY = 0f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to [1, maxZoom]: zoom 2 times scale factor 1.5, with maxZoom 2.5, gives
                // 2.5.
                zoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of a gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(zoom, zoom, focusX, focusY);
        super.onDraw(canvas);
        canvas.restore();
    }
}
