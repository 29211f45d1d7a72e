/*
 * Blocking HTTP client: postJson sends the JSON text with POST, and both fetch methods send a
 * plain GET. All three share one request method, which reads the whole answer and decodes it as
 * UTF-8. Any IOException, an HTTP error status included, is turned into an empty-string answer
 * instead of an exception.
 */
package live.app.angjoy.com.lingganlp.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Plain HTTP for the server API. A failed request is logged and answers "", which the callers
 * treat as no data (falling back to their cached copy, or failing to parse).
 */
public class HttpClient {

    /**
     * Applied separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /** POSTs the object as a UTF-8 JSON body and returns the answer. */
    public static String postJson(String url, JSONObject param) {
        return request(url, param.toString());
    }

    /** GETs the page. */
    public static String fetchHtml(String url) {
        return request(url, null);
    }

    /** GETs the text. */
    public static String fetchText(String url) {
        return request(url, null);
    }

    private static String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A non-null body makes the request a POST; null leaves the default GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // For a status of 400 or more, getInputStream throws, so an error response body never
            // reaches the caller, only the empty string.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The bytes are collected first and decoded once, so a multi-byte character split
                // across two reads still decodes correctly.
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.d("HttpClient", url + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                // disconnect runs on every path, failures included.
                connection.disconnect();
            }
        }
    }
}
