/*
 * Renders views to PNG files for tests. The activity overload first gives a decor view that has no
 * size yet a full-screen measure and layout, then hands it to the view overload. That overload
 * draws the view into an ARGB bitmap and writes it to the directory named by the screenshot.dir
 * system property.
 */
package com.quaverix.isi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Renders an activity's window (decor view) to a PNG under target/screenshots; needs @GraphicsMode(NATIVE). */
public final class Screenshots {

    private Screenshots() {
    }

    public static File save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // An activity that was never laid out has a zero-sized decor view, so it is measured
        // EXACTLY at the display's pixel size and laid out from (0,0) before drawing.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        return save(decor, name);
    }

    /** Renders a laid-out view, such as a dialog's window, to a PNG. */
    public static File save(View view, String name) throws IOException {
        // Each side is at least 1 because createBitmap rejects zero sizes, so an unlaid view gives
        // a blank 1x1 image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // A later save under the same name overwrites this file.
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
