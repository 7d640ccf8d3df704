/*
 * A local server returns a 4×4 PNG. `ImageDownload` is run with the URL, tag "3" and "SOFT", and
 * the test polls until its callback reports a tag. It then checks that the tag combines "3" with
 * the URL, and that `ImageCache` holds a bitmap of the right size under the URL.
 */
package com.obnovan.wzt.tool.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {

    @Test
    public void aDownloadedPictureIsCachedUnderItsUrlAndReachesTheTaggedCell() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded with the JVM's `ImageIO` so the served bytes are a real image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/a.png";
            // An `AtomicReference` carries the callback's tag safely if the callback runs on
            // another thread.
            AtomicReference<Object> tag = new AtomicReference<>();
            new ImageDownload((bitmap, t) -> tag.set(t)).execute(url, "3", "SOFT");

            // The test waits up to 10 seconds, idling the main looper each pass so results posted
            // to the main thread get delivered.
            long deadline = System.currentTimeMillis() + 10000;
            while (tag.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("3" + url, tag.get());
            Bitmap cached = ImageCache.getInstance().get(url);
            assertNotNull(cached);
            // A width of 4 shows that the cached bitmap was decoded from the served PNG.
            assertEquals(4, cached.getWidth());
        } finally {
            server.stop(0);
        }
    }
}
