// Stand-in for the Android Image Cropper's (com.canhub.cropper) crop view: the served cropper no
// longer has the CropImage calls the app makes. The stand-in shows no crop view; only the option
// values the app passes are here.
package com.canhub.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    /**
     * RESIZE_INSIDE: scale down, keeping the proportions, until both sides fit the requested size.
     */
    public enum RequestSizeOptions {
        RESIZE_INSIDE
    }
}
