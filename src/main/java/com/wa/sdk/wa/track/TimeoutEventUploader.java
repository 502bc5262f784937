/*
 * Sends one event as UTF-8 JSON over HttpURLConnection and turns the reply into a WAResult or an
 * exception. The body is encoded once, before the connection opens, and its length fixes the
 * Content-Length. The status decides which stream is read: a 200 body is parsed as JSON {code,
 * msg}, and any other status is wrapped with its raw body. The connection is disconnected in
 * finally on every path. setUploadUrl must be called before send.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.exception.HttpTimeoutException;
import com.wa.sdk.wa.track.exception.NetworkException;
import com.wa.sdk.wa.track.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the event's JSON to the upload url with connect and read timeouts. A timeout throws
 * HttpTimeoutException, any other I/O failure NetworkException; an HTTP error status gives code 400.
 */
class TimeoutEventUploader implements EventSender {

    /**
     * The fixed id keeps a serialized uploader readable after a restart as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Milliseconds, applied to the connect phase and again to each read, so one send can wait
     * longer than this value.
     */
    private final int timeout;
    /**
     * Not final, so it is set after construction, and it is serialized with the sender.
     */
    private String uploadUrl;

    TimeoutEventUploader(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void setUploadUrl(String url) {
        this.uploadUrl = url;
    }

    @Override
    public WAResult send(Event event) throws NetworkException, HttpTimeoutException {
        // toString validates the event and throws InvalidEventException before anything is sent.
        byte[] body = event.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Content-Length must match the bytes written exactly, which is why body was built
            // before connecting.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Example: a 500 reply reads the error stream (which may be null, giving ""), and the
            // code below turns it into code 400 with message "Http request error: 500--". A 204 is
            // below 400, so its input stream is read, but it still becomes 400.
            String data = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (HttpURLConnection.HTTP_OK != code) {
                return new WAResult(400, "Http request error: " + code + "--" + data);
            }
            // A 200 with a non-JSON body throws JSONException and becomes a 400 result; a body
            // without "code" yields code 0.
            JSONObject json = new JSONObject(data);
            return new WAResult(json.optInt("code"), json.optString("msg"));
        } catch (SocketTimeoutException e) {
            throw new HttpTimeoutException("Upload timeout: " + uploadUrl, e);
        } catch (IOException e) {
            throw new NetworkException("Upload failed: " + uploadUrl, e);
        } catch (JSONException e) {
            return new WAResult(400, "Bad response: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Closes the stream, and decodes only after all 2048-byte chunks are joined, so a UTF-8
     * character split across chunks stays intact.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
