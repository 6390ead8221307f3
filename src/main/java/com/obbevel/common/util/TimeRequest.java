package com.obbevel.common.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks a time server for the current time: an HTTP GET whose body is the time in epoch
 * milliseconds as plain text. The system property blockouthd.time.url, when set, replaces the
 * given URL. The answer reaches onResponseReceived on the main thread; a failure reports nothing.
 */
public abstract class TimeRequest {
    public static final String URL_PROPERTY = "blockouthd.time.url";
    private static final String TAG = "TimeRequest";
    /**
     * Connecting and reading may each wait up to 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String url;

    public TimeRequest(String url) {
        // A set system property wins. The argument is used only when the property is absent.
        this.url = System.getProperty(URL_PROPERTY, url);
    }

    public abstract void onResponseReceived(Long time);

    public void doSomeTaskAsync() {
        // Bound to the main looper, so the answer is delivered on the main thread whichever thread
        // calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Network access must stay off the main thread. Each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Long time;
                try {
                    time = requestTime();
                } catch (IOException | NumberFormatException e) {
                    Log.w(TAG, "no time from " + url + ": " + e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponseReceived(time);
                    }
                });
            }
        }, TAG).start();
    }

    private Long requestTime() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder body = new StringBuilder();
            String line;
            // Lines are joined without separators and the whole is trimmed, so a trailing newline
            // still parses.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            return Long.parseLong(body.toString().trim());
        } finally {
            // Runs after the reader is closed, also when parsing throws.
            connection.disconnect();
        }
    }
}
