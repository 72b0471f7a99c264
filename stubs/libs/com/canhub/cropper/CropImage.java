// Stand-in for the Android Image Cropper's (com.canhub.cropper) CropImage: the served cropper no
// longer has activity() / getActivityResult, which the app calls. Its intent starts
// CropImageActivity, a small picker that returns the chosen image resized as asked.
package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class CropImage {

    /** Result code of a picked image that could not be read or written. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_WIDTH = "width";
    static final String EXTRA_HEIGHT = "height";
    static final String EXTRA_QUALITY = "quality";
    static final String EXTRA_FORMAT = "format";

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * The result in the intent CropImageActivity returned, or null when it returned none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null || data.getData() == null ? null : new ActivityResult(data.getData());
    }

    public static class ActivityBuilder {

        private final Intent options = new Intent();

        /** No crop frame is shown, so flipping, aspect and guidelines change nothing. */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
            this.options.putExtra(EXTRA_WIDTH, reqWidth).putExtra(EXTRA_HEIGHT, reqHeight);
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putExtra(EXTRA_QUALITY, quality);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putExtra(EXTRA_FORMAT, format.name());
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(options).setClass(context, CropImageActivity.class);
        }
    }

    public static class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * Decodes the image file the picker wrote.
         */
        public Bitmap getBitmap(Context context) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
    }
}
