// Stand-in for the Android Image Cropper's (com.canhub.cropper) crop screen: the served cropper no
// longer has the CropImage calls the app makes. This one asks the system for an image, scales it
// down to fit the requested size, writes it to the cache dir and returns its file Uri.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * A picked image comes back as RESULT_OK with the written file as the data Uri; one that can't
     * be read or written as CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE; no pick as RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().setData(saveResized(data.getData())));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            }
        }
        finish();
    }

    private Uri saveResized(Uri source) throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + source);
        }
        Intent options = getIntent();
        int reqWidth = options.getIntExtra(CropImage.EXTRA_WIDTH, 0);
        int reqHeight = options.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (reqWidth > 0 && reqHeight > 0 && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {
            float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        String formatName = options.getStringExtra(CropImage.EXTRA_FORMAT);
        Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + "." + format.name().toLowerCase());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, options.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
        }
        return Uri.fromFile(file);
    }
}
