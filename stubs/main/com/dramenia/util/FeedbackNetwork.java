/*
 * Stand-in for the feedback client library's HTTP client (outside code). The setting
 * "feedback.server" (a system property, e.g. http://127.0.0.1:8080) replaces the scheme and host of
 * the address the code names, so a run talks to a server on this machine.
 */
package com.dramenia.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

public class FeedbackNetwork {

    /**
     * POSTs data as the form field kind and returns the answer's text.
     *
     * @throws IOException when the server can't be reached or answers with an error status
     */
    public static String post(JSONObject data, String url, String kind) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = (kind + "=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("feedback server answered " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String resolve(String url) {
        String server = System.getProperty("feedback.server");
        if (server == null) {
            return url;
        }
        URI uri = URI.create(url);
        return server.replaceAll("/+$", "") + uri.getRawPath();
    }
}
