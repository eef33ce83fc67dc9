package com.obverel.welike.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap steps of PhotoPickProxy: save, scale to a width, turn.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as a PNG, making its folder first.
     */
    public static void saveImage(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file at about the given width (never wider), keeping its proportions; null when
     * the file is not a picture.
     */
    public static Bitmap scaleBitmapFile(String path, int width) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (width > 0 && opts.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
