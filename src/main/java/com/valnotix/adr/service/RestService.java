/*
 * Builds one HTTP call step by step and runs it. The constructor fixes the handler, URL and
 * method; addParam, addHeader and setEntity collect the rest; execute then hands request to a new
 * thread that reports back through the handler. The worker thread reads the lists without locking,
 * so every setup call belongs before execute.
 */
package com.valnotix.adr.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request, made off the main thread. The reply reaches the handler as a Message whose obj
 * is a Bundle with "result" (the body, also for error statuses; "" when nothing came back),
 * "responseCode" (the status as text, "0" when the server could not be reached) and
 * "responseMessage".
 * <p/>
 * Method 1 is GET: the parameters go into the query string. Method 2 is POST: the parameters go in
 * a form body, or into the query string when an entity (a JSON body) is set.
 */
class RestService {

    private static final String TAG = "com.valnotix.adr";

    static final int GET = 1;
    static final int POST = 2;
    /**
     * Used separately for connecting and for reading, each 30 s in milliseconds.
     */
    private static final int TIMEOUT = 30000;

    private final Handler handler;
    private final String url;
    private final int method;
    /**
     * Name and value pairs, kept in insertion order.
     */
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<String[]> headers = new ArrayList<String[]>();
    private String entity;

    RestService(Handler handler, Context context, String url, int method) {
        this.handler = handler;
        this.url = url;
        this.method = method;
    }

    /**
     * Parameters keep their order, and a name may be added more than once ("language[]").
     */
    void addParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    void setEntity(String entity) {
        this.entity = entity;
    }

    /**
     * Each call starts a new thread and a new request. The Bundle arrives as a message with what
     * 0, handled on the thread of the handler's Looper.
     */
    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle result = request();
                handler.sendMessage(Message.obtain(handler, 0, result));
            }
        }, "RestService").start();
    }

    private Bundle request() {
        Bundle result = new Bundle();
        HttpURLConnection connection = null;
        try {
            String query = encodeParams();
            boolean formBody = method == POST && entity == null;
            String target = url;
            // Example: a url ending in "/x?a=1" with param b=2 becomes "/x?a=1&b=2", and one
            // ending in "/x" becomes "/x?b=2"; an empty query leaves url unchanged.
            if (!formBody && query.length() > 0) {
                target += (url.contains("?") ? "&" : "?") + query;
            }

            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any method value other than POST is sent as GET.
            connection.setRequestMethod(method == POST ? "POST" : "GET");
            for (String[] header : headers) {
                connection.setRequestProperty(header[0], header[1]);
            }
            if (method == POST) {
                byte[] body = (formBody ? query : entity).getBytes(StandardCharsets.UTF_8);
                // A Content-Type added by the caller takes precedence; the default is chosen only
                // when none was set.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", formBody ? "application/x-www-form-urlencoded" : "application/json");
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int status = connection.getResponseCode();
            // Statuses of 400 and above read the error stream instead, because getInputStream
            // would throw for them. That stream may be null, which gives an empty result.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            result.putString("result", in == null ? "" : read(in));
            result.putString("responseCode", String.valueOf(status));
            result.putString("responseMessage", connection.getResponseMessage());
        } catch (IOException e) {
            Log.e(TAG, String.format("Request to %s failed", url), e);
            result.putString("result", "");
            result.putString("responseCode", "0");
            result.putString("responseMessage", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Example: ("language[]","en") and ("q","a b") give "language%5B%5D=en&q=a+b", and a null
     * value gives "name=".
     */
    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }
        return query.toString();
    }

    /**
     * Reads the whole body into memory in 8 KB chunks, closes the stream, and decodes the bytes as
     * UTF-8 whatever charset the server declared.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // Decoding once at the end keeps multi-byte characters that straddle chunk borders intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
