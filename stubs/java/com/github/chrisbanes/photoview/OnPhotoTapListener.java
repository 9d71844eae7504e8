// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener of the PhotoView library: a small
// working replacement written from the app's callers, with only the member they use.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Called when the user taps the photo. x and y are the tap position as fractions (0 to 1) of the
 * view's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
