/*
 * One HTTP request through the app's client; the callback runs on the main thread.
 */
package com.android.aluaide.helper;

import android.os.Handler;
import android.os.Looper;

import com.android.aluaide.core.http.ApiClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    public enum RequestMethod {NORMAL}

    public interface HttpCallback {
        void onError(String error);

        void onResponse(Response response, String data);
    }

    /**
     * Handler on the main looper; every callback below is posted through it, because OkHttp calls
     * back on its own threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final RequestMethod method;
    private String url;
    private HttpCallback listener;

    public HttpRequest(RequestMethod method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(HttpCallback listener) {
        this.listener = listener;
    }

    /** Sends a GET without blocking. */
    public void execute() {
        ApiClient.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string here, off the main thread; a missing body gives an
                // empty string.
                String data = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    // Any non-2xx status goes to onError as text like HTTP 404, and the body read
                    // above is dropped.
                    MAIN.post(() -> listener.onError("HTTP " + response.code()));
                    return;
                }
                // The body stream is already consumed, so data, not the response's body, carries
                // its text to the listener.
                MAIN.post(() -> listener.onResponse(response, data));
            }
        });
    }
}
