/*
 * Each public method goes through call, which adds the application id and master key headers,
 * sends an optional JSON body, and returns the response text. The master key comes from the
 * PARSE_MASTER_KEY environment variable, with a fixed fallback. Any status of 300 or more turns
 * into an IOException naming the method, path and status, so a test fails at the backend step
 * instead of reading an error page.
 */
package com.melsarix.freeapps.kahani;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Puts rows into and reads them from the parse-server that server/start.sh runs, over REST with the
 * master key.
 */
public final class Backend {

    /**
     * Local address of the test server; tests that use Backend need it running before they start.
     */
    private static final String URL = "http://127.0.0.1:1337/parse/";

    private Backend() {
    }

    private static String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "kahani");
        // The master key lets these requests read and write rows regardless of class permissions,
        // so tests can set fields like isVerified that the app itself only reads.
        connection.setRequestProperty("X-Parse-Master-Key", System.getenv().getOrDefault("PARSE_MASTER_KEY", "kahani-master"));
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            // Output has to be enabled before getOutputStream, which otherwise throws.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request if it has not gone yet and waits for the status line.
        if (connection.getResponseCode() >= 300) {
            throw new IOException(method + " " + path + ": " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Empties each class. */
    public static void purge(String... classNames) throws Exception {
        for (String className : classNames) {
            call("DELETE", "purge/" + className, null);
        }
    }

    public static void create(String className, JSONObject row) throws Exception {
        call("POST", "classes/" + className, row.toString());
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        String query = URLEncoder.encode(where.toString(), "UTF-8");
        // Parse wraps query results in a "results" array, which is returned as is, possibly empty.
        return new JSONObject(call("GET", "classes/" + className + "?where=" + query, null)).getJSONArray("results");
    }
}
