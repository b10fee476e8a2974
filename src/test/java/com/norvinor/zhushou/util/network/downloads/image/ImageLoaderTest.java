/*
 * Runs ImageLoader against a local HTTP server that serves one 120x80 PNG, answers /missing.png
 * with 404 and sends /chunked.png without a length. A first load of a URL returns null and
 * completes in the background, announcing the task through a broadcast whose ImageTask the
 * receiver collects; later loads of the same URL return a decoded bitmap shaped by the task's
 * image type. Failures, a file already on disk, a reload and a local file are covered, and server
 * hits are counted to prove when no request is made. Native graphics mode makes bitmap pixels and
 * alpha real.
 */
package com.norvinor.zhushou.util.network.downloads.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.network.downloads.FileTask.FileTaskStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private HttpServer server;
    /**
     * Filled on the main looper by the receiver; awaitResult reads it by position, so the order of
     * broadcasts matters.
     */
    private final List<ImageTask> results = new ArrayList<>();

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsDecodesCachesAndAnnouncesImages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        byte[] png = bytes.toByteArray();
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // assigned.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request is counted, failed ones included, so that a load served from disk can
            // be shown to cost none.
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // The reply depends on the path: 404 with no body for /missing.png; otherwise the PNG,
            // declared with length 0 for /chunked.png, which the JDK server then sends chunked, or
            // with its exact byte count.
            if (path.equals("/missing.png")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // "/chunked.png" is sent without a Content-Length.
                exchange.sendResponseHeaders(200, path.equals("/chunked.png") ? 0 : png.length);
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The receiver listens for the action of code 1 and takes the ImageTask out of the
        // extra_object extra.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add((ImageTask) intent.getSerializableExtra("extra_object"));
            }
        }, new IntentFilter(BroadcastActions.getAction(context, 1)));

        // The first load only queues a download and returns null; the bitmap comes from a second
        // load once the broadcast has arrived.
        assertNull(ImageLoader.load(context, new ImageTask(base + "/a.png")));
        assertEquals(FileTaskStatus.SUCCESS, awaitResult(1).getFileTaskStatus());
        Bitmap normal = ImageLoader.load(context, new ImageTask(base + "/a.png"));
        assertEquals(120, normal.getWidth());
        assertEquals(80, normal.getHeight());
        ImageTask round = new ImageTask(base + "/a.png");
        // ROUND with angle 0.25 clips the corners: the corner pixel is fully transparent while the
        // centre at (60,40) stays opaque, and the width is unchanged.
        round.setImageType(ImageTask.ImageType.ROUND);
        round.setAngle(0.25f);
        Bitmap rounded = ImageLoader.load(context, round);
        assertEquals(120, rounded.getWidth());
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(0xFF, Color.alpha(rounded.getPixel(60, 40)));
        ImageTask fixed = new ImageTask(base + "/a.png");
        // FIXWIDTH scales to the given width and keeps the aspect ratio: 60 of 120 halves the
        // height from 80 to 40.
        fixed.setImageType(ImageTask.ImageType.FIXWIDTH);
        fixed.setFixWidth(60);
        assertEquals(40, ImageLoader.load(context, fixed).getHeight());

        // Failures are announced too, with FAIL status, and the call still returns null.
        assertNull(ImageLoader.load(context, new ImageTask(base + "/missing.png")));
        assertEquals(FileTaskStatus.FAIL, awaitResult(2).getFileTaskStatus());
        ImageTask chunked = new ImageTask(base + "/chunked.png");
        assertNull(ImageLoader.load(context, chunked));
        assertEquals(FileTaskStatus.FAIL, awaitResult(3).getFileTaskStatus());

        // A file already on disk is decoded without a download.
        ImageTask onDisk = new ImageTask(base + "/on-disk.png");
        // getFilePath gives where the loader keeps the download for this URL, so writing the PNG
        // there lets the loader find it without a request.
        File file = new File(onDisk.getFilePath(context));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // This hit count must be unchanged after both loads of /on-disk.png, proving neither
        // reached the server.
        int requests = hits.get();
        assertNull(ImageLoader.load(context, onDisk));
        awaitResult(4);
        assertEquals(80, ImageLoader.load(context, new ImageTask(base + "/on-disk.png")).getHeight());
        assertEquals(requests, hits.get());
        // The failed chunked download left no partial file at its path.
        assertFalse(new File(chunked.getFilePath(context)).exists());
        // Four broadcasts so far: one success, two failures and the on-disk decode.
        assertEquals(4, results.size());

        // A reload's new bitmap leaves the one already shown drawable.
        ImageTask reload = new ImageTask(base + "/a.png");
        reload.setReload(true);
        // A reload fetches again although the bitmap is cached; the earlier bitmap must stay
        // unrecycled because a view may still be drawing it.
        ImageLoader.load(context, reload);
        awaitResult(5);
        assertFalse(normal.isRecycled());
        // A local task reads the file at its tag's path.
        ImageTask local = new ImageTask(file.getPath());
        // With local set and GetType FILE the task's URL is a file path; the first load still
        // returns null and broadcasts, just like a download.
        local.setLocal(true);
        local.setGetType(ImageTask.GetType.FILE);
        assertNull(ImageLoader.load(context, local));
        awaitResult(6);
        assertEquals(80, ImageLoader.load(context, local).getHeight());
    }

    /**
     * Idles the main looper, up to 500 times with 20 ms sleeps, until count results have arrived,
     * then returns the count-th one; if too few came, results.get throws
     * IndexOutOfBoundsException.
     */
    private ImageTask awaitResult(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.get(count - 1);
    }
}
