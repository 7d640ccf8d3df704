/*
 * A local `HttpServer` echoes each request's form body back, URL-decoded, with status 200 on `/ok`
 * and 500 on any other path. `HttpClientUtil.sendPost` must post the parameters as a form and
 * return the reply body on 200, and null on another status.
 */
package com.obnovan.wzt.tool.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {

    @Test
    public void postsTheFormAndReturnsTheBodyOnlyOn200() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(form);
            }
            // echoes the decoded form back, as UTF-8
            byte[] reply = URLDecoder.decode(form.toString("UTF-8"), "UTF-8").getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A `LinkedHashMap` keeps insertion order, so the echo lists content before uid.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("content", "医生 你好");
            // A null value must be sent as an empty field, giving `uid=`.
            params.put("uid", null);
            assertEquals("content=医生 你好&uid=", new HttpClientUtil().sendPost(base + "/ok", params));
            assertNull(new HttpClientUtil().sendPost(base + "/error", params));
        } finally {
            // Stopping in `finally` releases the port even when an assertion fails.
            server.stop(0);
        }
    }
}
