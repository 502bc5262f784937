/*
 * Sends a form-encoded POST over HttpURLConnection and reads the whole reply into a string.
 * httpPostRequest builds the body from the map, writes it with a fixed length, and picks the input
 * or error stream by status code. readAll then drains that stream as UTF-8. Non-2xx replies come
 * back as an HttpResult; only I/O failures are thrown.
 */
package com.wa.sdk.common.http;

import com.wa.sdk.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls; never call them on the UI thread.
 */
public final class HttpRequest {

    /**
     * Milliseconds: 15 s to connect, 20 s to wait for data.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    private HttpRequest() {
    }

    /**
     * Posts the params as an url-encoded form (null values are sent empty).
     *
     * @return the status and the body; for an error status the body is the error stream's text
     */
    public static HttpResult<String> httpPostRequest(String logTag, String url, Map<String, ?> params)
            throws IOException {
        // Example: {a=1, b=null} gives "a=1&b="; URLEncoder turns a space into '+'.
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                Object value = entry.getValue();
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        // Printed only in debug mode, but it includes every parameter value.
        LogUtil.d(logTag, "POST " + url + " : " + form);
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The declared length must equal the bytes written; the body is then sent without
            // chunking.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // A status of 400 or more reads the error stream, which may be null; readAll then
            // returns "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String data = readAll(in);
            LogUtil.d(logTag, "POST " + url + " -> " + code + " : " + data);
            return new HttpResult<>(code, data);
        } finally {
            // Runs on success and on exceptions so the connection is always released.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream even if a read fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
