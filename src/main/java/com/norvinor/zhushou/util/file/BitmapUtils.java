/*
 * Decodes image files at a reduced size and makes new bitmaps that are rotated, given rounded
 * corners or scaled to a width.
 */
package com.norvinor.zhushou.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decoding and reshaping of downloaded images.
 */
public class BitmapUtils {
    /** Decodes the file, halving its size while both sides stay at least width by height. */
    public static Bitmap loadBitmap(String path, float width, float height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; with inJustDecodeBounds set, no pixels are
        // decoded.
        decode(path, options);
        int sample = 1;
        // The sample doubles while both halved sides stay at least the target. For example, a
        // 4000x3000 file with target 1000x700 gets 2 and then 4, then stops at 8 since 500 < 1000,
        // so it decodes at about 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A file that cannot be opened or read gives null.
            return null;
        }
    }

    public static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** Rounds the corners; the radius is angle times the shorter side. */
    public static Bitmap makeRounded(Bitmap source, float angle) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, angle 0.1 on a 200x100 bitmap gives a radius of 10 px.
        float radius = angle * Math.min(source.getWidth(), source.getHeight());
        // The clamped shader paints the source's pixels inside the rounded rectangle, and the
        // corners stay transparent in the ARGB_8888 output.
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    public static Bitmap scaleToWidth(Bitmap source, int width) {
        // The float cast keeps the division from truncating the aspect ratio early; for example,
        // 400x300 scaled to width 200 gives height 150.
        int height = Math.round((float) source.getHeight() * width / source.getWidth());
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
