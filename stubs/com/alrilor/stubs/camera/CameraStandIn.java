// Stand-in for the device camera that the invitation QR scanner reads: holds the picture it "sees".
package com.alrilor.stubs.camera;

import android.graphics.Bitmap;

/**
 * A run or test hands the camera its picture with setPicture; the scanner takes it with
 * takePicture. No picture means the camera sees nothing.
 */
public final class CameraStandIn {
    private static Bitmap picture;

    private CameraStandIn() {
    }

    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    public static Bitmap takePicture() {
        return picture;
    }
}
