package com.alrilor.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads text files whole and copies asset files out to the file system.
 */
public class TextReader {
    private static Logger logger = Logger.getLogger(TextReader.class);

    /**
     * The file's whole content as UTF-8, every character kept (NULs and line ends included).
     */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Copies assets/assetDir/name to destDir/name, making destDir if needed and replacing an
     * older copy. A failure is logged and leaves what was there.
     */
    public static void copyAssetFile(Context context, String assetDir, String destDir, String name) {
        try {
            InputStream in = context.getAssets().open(assetDir + "/" + name);
            try {
                byte[] content = readAll(in);
                new File(destDir).mkdirs();
                OutputStream out = new FileOutputStream(new File(destDir, name));
                try {
                    out.write(content);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            logger.e(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toByteArray();
    }
}
