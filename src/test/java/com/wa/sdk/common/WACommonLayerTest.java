/*
 * Covers two common-layer pieces. One checks that the callback manager sends an activity result to
 * the callback registered for its request code and returns that callback's answer. The other posts
 * a form with HttpRequest.httpPostRequest to a local JDK HttpServer that echoes the method,
 * Content-Type and body. A path that answers 500 with a JSON body shows that error bodies are
 * still read.
 */
package com.wa.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WACallbackManagerImpl.RequestCodeOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WACommonLayerTest {

    @Test
    public void callbackManagerDispatchesByRequestCode() {
        // Cast because registerCallback is called on the implementation type.
        WACallbackManagerImpl manager = (WACallbackManagerImpl) WACallbackManager.Factory.create();
        final int[] seen = new int[2];
        manager.registerCallback(7, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                seen[0] = resultCode;
                return true;
            }
        });
        manager.registerCallback(8, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                seen[1] = resultCode;
                return false;
            }
        });

        // Each result returns what its callback returned; code 9 has no callback and gives false.
        assertTrue(manager.onActivityResult(7, 3, null));
        assertFalse(manager.onActivityResult(8, 4, null));
        assertFalse(manager.onActivityResult(9, 5, null));
        assertEquals(3, seen[0]);
        assertEquals(4, seen[1]);

        Set<Integer> codes = new HashSet<>();
        for (RequestCodeOffset offset : RequestCodeOffset.values()) {
            int code = offset.toRequestCode();
            // Every offset's code fits in 0 to 0xFFFF, avoids the two excluded values and differs
            // from all the others.
            assertTrue(code >= 0 && code <= 0xFFFF && code != 64318 && code != 64319);
            assertTrue(codes.add(code));
        }
    }

    @Test
    public void httpPostSendsTheFormAndReadsErrorBodies() throws Exception {
        // Port 0 lets the system pick a free port, read back when base is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                boolean fail = exchange.getRequestURI().getPath().equals("/fail");
                String answer = fail ? "{\"code\":500}" : exchange.getRequestMethod() + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body;
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                // The body length is sent up front, so the client reads exactly these bytes.
                exchange.sendResponseHeaders(fail ? 500 : 200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // TreeMap keeps a, b, c in order, so the expected body is fixed: "x y&z" encodes as
        // x+y%26z and the null value as an empty c=.
        Map<String, Object> params = new TreeMap<>();
        params.put("a", 1);
        params.put("b", "x y&z");
        params.put("c", null);
        try {
            HttpResult<String> ok = HttpRequest.httpPostRequest("test", base + "/ok", params);
            assertEquals(200, ok.getResponseCode());
            assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 a=1&b=x+y%26z&c=",
                    ok.getResponseData());

            HttpResult<String> error = HttpRequest.httpPostRequest("test", base + "/fail", params);
            assertEquals(500, error.getResponseCode());
            assertEquals("{\"code\":500}", error.getResponseData());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
        // After the stop the connection is refused, which must reach the caller as an IOException.
        try {
            HttpRequest.httpPostRequest("test", base + "/ok", params);
            fail("posted to a stopped server");
        } catch (IOException expected) {
            // connection refused reaches the caller's IOException branch
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until end of stream, one buffer at a time.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
