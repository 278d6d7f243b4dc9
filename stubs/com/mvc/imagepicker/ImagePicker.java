// Stand-in for ImagePicker (com.mvc.imagepicker), which no registry serves. Own code, written from
// ProfileFragment's calls: opens the system chooser for an image, copies the picked content into
// the app's cache so it has a file path, and decodes it no smaller than the minimum set.
package com.mvc.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    private static final int PICK_IMAGE_REQUEST_CODE = 234;
    private static int minWidth = 256;
    private static int minHeight = 256;

    public static void setMinQuality(int width, int height) {
        minWidth = width;
        minHeight = height;
    }

    public static void pickImage(Fragment fragment, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(intent, chooserTitle), PICK_IMAGE_REQUEST_CODE);
    }

    /** The picked image as a file in the cache, or null when the result is not a picked image. */
    public static String getImagePathFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String type = context.getContentResolver().getType(uri);
        String extension = type != null && type.startsWith("image/") ? "." + type.substring(6) : ".jpg";
        File file = new File(context.getCacheDir(), "picked_image" + extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /** The picked image, sampled down as far as it stays at least the minimum width and height. */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        String path = getImagePathFromResult(context, requestCode, resultCode, data);
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= minWidth && options.outHeight / (sample * 2) >= minHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
