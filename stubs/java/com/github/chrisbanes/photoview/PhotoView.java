// Stand-in for com.github.chrisbanes.photoview.PhotoView of the PhotoView library: a small working
// replacement written from the app's callers, with only the members they use. It has no pinch or
// drag zoom; it scales the whole view and reports taps.
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that reports taps to an OnPhotoTapListener and can be zoomed with setScale.
 */
public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener onPhotoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    /**
     * The current zoom, 1 when not zoomed.
     */
    public float getScale() {
        return getScaleX();
    }

    /**
     * Zooms the view to scale around the focal point, given in view coordinates (pixels). The change
     * is applied at once; animate is accepted for the library's signature only.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        setPivotX(focalX);
        setPivotY(focalY);
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * A touch that goes down and up counts as a tap. The listener gets the up position as fractions
     * of the view's width and height.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onPhotoTapListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            onPhotoTapListener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
        }
        return true;
    }
}
