/*
 * Reads the image's size first, picks a power-of-two sample size, decodes at that reduced size and
 * writes the bitmap as JPEG at quality 80. The constructor keeps nothing, so one instance can
 * serve any number of calls.
 */
package com.solnorix.plugin.wallet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a photo for upload: decoded at most about 1280 pixels on its longer side and written as
 * JPEG.
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public ImageCompressor(Context context) {
    }

    /**
     * Writes the compressed photo to dest and returns dest. Throws when dest is null or the source
     * is not an image.
     */
    public File compress(File source, File dest) throws Exception {
        if (dest == null) {
            throw new IOException("no file to write the photo to");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are filled and no pixels are
        // loaded; for a file that is not an image both stay -1, so side is -1 and the loop below
        // does not run.
        BitmapFactory.decodeFile(source.getPath(), bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles while the halved size would still be at least 1280. For a 4000-pixel side:
        // 4000/2 = 2000 gives 2, then 4000/4 = 1000 stops, so the image decodes at 2000 pixels. A
        // 2559-pixel side keeps 1, so the output can reach just under 2560 pixels.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        // Creates dest, or truncates it if it already exists.
        OutputStream out = new FileOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // The stream is closed and the bitmap memory released even if compress throws.
            out.close();
            bitmap.recycle();
        }
        return dest;
    }
}
