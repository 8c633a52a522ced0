package com.quaverix.isi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URL off the main thread. Each image is downloaded once into the
 * FileCache, decoded so that its longer side is at most the size asked (0: full size) and kept
 * in the MemoryCache.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MemoryCache memoryCache = new MemoryCache();
    private final FileCache fileCache;
    // The image each view is waiting for; a recycled row ignores a late result for its old item.
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    public void DisplayImage(String url, ImageView imageView, int requiredSize, Context context) {
        display(url, imageView, requiredSize, 0, false);
    }

    /** Shows defaultIcon until the icon is loaded, and keeps it when the icon can't be loaded. */
    public void DisplayIcon(String url, ImageView imageView, int requiredSize, int defaultIcon, Context context) {
        display(url, imageView, requiredSize, defaultIcon, false);
    }

    public void DisplaySplashImage(String url, ImageView imageView, int requiredSize, Context context, int placeholder) {
        display(url, imageView, requiredSize, placeholder, false);
    }

    /** The image at full size, or null; blocks until it is loaded. */
    public Bitmap getImageBitmap(String url) {
        return getImageBitmap(url, 0);
    }

    public Bitmap getImageBitmap(final String url, final int requiredSize) {
        if (Looper.myLooper() != Looper.getMainLooper()) return getBitmap(url, requiredSize, false);
        // The network may not be used on the main thread: a worker loads it while this one waits.
        try {
            return executor.submit(() -> getBitmap(url, requiredSize, false)).get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    void display(final String url, final ImageView imageView, final int requiredSize, int placeholder, final boolean round) {
        final String key = key(url, requiredSize, round);
        imageViews.put(imageView, key);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (placeholder != 0) imageView.setImageResource(placeholder);
        executor.execute(() -> {
            final Bitmap loaded = getBitmap(url, requiredSize, round);
            mainHandler.post(() -> {
                if (loaded != null && key.equals(imageViews.get(imageView))) imageView.setImageBitmap(loaded);
            });
        });
    }

    private static String key(String url, int requiredSize, boolean round) {
        return requiredSize + (round ? "r " : " ") + url;
    }

    private Bitmap getBitmap(String url, int requiredSize, boolean round) {
        if (url == null) return null;
        String key = key(url, requiredSize, round);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) return bitmap;
        try {
            File file = fileCache.getFile(url);
            if (!file.exists()) download(url, file);
            bitmap = decode(file, requiredSize);
            if (bitmap == null) return null;
            if (round) bitmap = ImageLoaderRound.round(bitmap);
            memoryCache.put(key, bitmap);
            return bitmap;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            memoryCache.clear();
            return null;
        }
    }

    private static void download(String url, File file) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 300) {
            throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
        }
        // Written aside first, so that an interrupted download never counts as cached.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId());
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot cache " + url);
        }
    }

    private static Bitmap decode(File file, int requiredSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            file.delete(); // not an image: fetch it again next time
            return null;
        }
        // Power-of-two subsampling while the result stays at least as large as asked.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (requiredSize > 0 && longer / (options.inSampleSize * 2) >= requiredSize) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null || requiredSize <= 0) return bitmap;
        float scale = (float) requiredSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
