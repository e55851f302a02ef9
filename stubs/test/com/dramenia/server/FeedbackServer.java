/*
 * Stand-in for the feedback server (a server that can't be had here), for the tests: listens on the
 * loopback address, takes a POSTed "feedback" form field and answers with the id it gives the
 * feedback, or with an error status while it is set to fail.
 */
package com.dramenia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FeedbackServer implements HttpHandler {
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<JSONObject>();
    private volatile boolean failing;

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feedback/feedbacks", this);
        server.start();
    }

    /** The address to give the client's "feedback.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized List<JSONObject> received() {
        return new ArrayList<JSONObject>(received);
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            String form = read(exchange.getRequestBody());
            if (failing || !"POST".equals(exchange.getRequestMethod()) || !form.startsWith("feedback=")) {
                status = 500;
                answer = "{\"success\":false}";
            } else {
                JSONObject feedback = new JSONObject(URLDecoder.decode(form.substring(9), "UTF-8"));
                String id;
                synchronized (this) {
                    received.add(feedback);
                    id = "fb-" + received.size();
                }
                status = 200;
                answer = new JSONObject().put("success", true).put("feedback_id", id).toString();
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"success\":false}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
