// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker of the ImagePicker library: a small
// working replacement written from the app's callers, with only the members they use. It opens the
// system picker for an image; it does not crop, compress or resize.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point: ImagePicker.with(activity)...start(requestCode). The chosen image comes back to the
 * activity's onActivityResult with requestCode, and its content Uri is the result Intent's getData().
 */
public class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private boolean cropSquare;
        private int maxSizeKb;
        private int maxWidth, maxHeight;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Recorded only; the picked image is returned as it is.
         */
        public Builder cropSquare() {
            cropSquare = true;
            return this;
        }

        /**
         * Recorded only; the picked image is returned as it is.
         */
        public Builder compress(int maxSize) {
            maxSizeKb = maxSize;
            return this;
        }

        /**
         * Recorded only; the picked image is returned as it is.
         */
        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start(int reqCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, reqCode);
        }
    }
}
