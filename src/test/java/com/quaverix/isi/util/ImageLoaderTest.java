/*
 * Checks ImageLoader against a local HTTP server that serves one 400×200 PNG and counts each
 * request. The test expects a displayed image scaled to the asked width, and later loads served
 * from the memory cache and then the file cache with no second request. Loads finish
 * asynchronously, so the test polls the view while running the main looper.
 */
package com.quaverix.isi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server's handler threads increment this counter, and it is atomic so the test thread
     * sees each count.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;

    @Before
    public void serveA400x200Png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back into the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plan.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/plan.png";
        // Both caches are emptied so that an image left by an earlier test cannot skip the
        // download and break the count of one.
        new MemoryCache().clear();
        new FileCache(context).clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void displayImageShowsTheImageScaledToTheSizeAsked() throws Exception {
        ImageView view = new ImageView(context);
        new ImageLoader(context).DisplayImage(url, view, 150, context);

        Bitmap shown = waitForBitmap(view);
        assertEquals(150, shown.getWidth());
        // The 400×200 image asked at 150 wide keeps its 2:1 ratio: 200 × 150 / 400 = 75.
        assertEquals(75, shown.getHeight());
    }

    @Test
    public void aSecondLoadComesFromTheCachesWithoutDownloading() throws Exception {
        waitForBitmap(displayed(url));
        assertEquals(1, requests.get());

        // memory cache: shown at once, by another loader
        ImageView again = displayed(url);
        // There is no wait here: the drawable must already be set when DisplayImage returns,
        // because the memory cache holds the image.
        assertNotNull(again.getDrawable());

        // file cache, once the memory cache is emptied
        new MemoryCache().clear();
        assertEquals(100, new ImageLoader(context).getImageBitmap(url, 100).getWidth());
        assertEquals(1, requests.get());
    }

    private ImageView displayed(String url) {
        ImageView view = new ImageView(context);
        new ImageLoader(context).DisplayImage(url, view, 100, context);
        return view;
    }

    private static Bitmap waitForBitmap(ImageView view) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds. Each round runs the tasks posted to the main
        // looper. If no bitmap arrives in time, the cast or getBitmap below fails the test.
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
