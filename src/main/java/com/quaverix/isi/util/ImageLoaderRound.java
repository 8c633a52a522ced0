/*
 * Shows images cut to a circle through its own ImageLoader. display with round set keys the memory
 * cache apart (an "r" in the key) and passes each decoded bitmap through round before caching it.
 */
package com.quaverix.isi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Same as ImageLoader, but the image is drawn as a circle (the centre square, cut round).
 */
public class ImageLoaderRound {
    private final ImageLoader imageLoader;

    public ImageLoaderRound(Context context) {
        imageLoader = new ImageLoader(context);
    }

    public void DisplayImage(String url, ImageView imageView, int requiredSize) {
        imageLoader.display(url, imageView, requiredSize, 0, true);
    }

    /**
     * The diameter is the shorter side: a 300x200 source gives a 200x200 output, with the shader
     * shifted left by 50 so that the centre square is what gets painted.
     */
    static Bitmap round(Bitmap source) {
        int diameter = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        centre.setTranslate(-(source.getWidth() - diameter) / 2f, -(source.getHeight() - diameter) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Only pixels inside the circle are drawn, so the corners of the ARGB_8888 output stay
        // transparent.
        new Canvas(output).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        return output;
    }
}
