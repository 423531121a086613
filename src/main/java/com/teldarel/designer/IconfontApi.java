/*
 * Online icon search: GET https://icons.service.example/search?q=&page=&size= answers JSON
 * {total, icons:[{name, svg}]}. Results and errors are delivered on the main thread.
 */
package com.teldarel.designer;

import android.os.Handler;
import android.os.Looper;

import com.android.aluaide.core.http.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every result and error reaches the caller's Callback through MAIN, because OkHttp runs its own
 * callbacks off the main thread.
 */
public class IconfontApi {
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(String message);
    }

    public static class SearchResult {
        public int total;
        public List<IconEntry> icons = new ArrayList<>();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Makes the HTTP client ahead of the first search. */
    public void warmUp() {
        ApiClient.getClient();
    }

    /**
     * addQueryParameter encodes the query, so spaces and non-ASCII text are sent escaped. page and
     * size are sent as decimal text.
     */
    public void search(String query, int page, int size, Callback<SearchResult> callback) {
        HttpUrl url = HttpUrl.get("https://icons.service.example/search").newBuilder()
                .addQueryParameter("q", query).addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("size", String.valueOf(size)).build();
        ApiClient.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException's message may be null.
                MAIN.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is parsed whatever its HTTP status. A reply without total or icons,
                    // or any icon whose SVG fails to parse, ends the whole search in onError with
                    // the exception's toString, and no partial list is delivered.
                    JSONObject reply = new JSONObject(response.body().string());
                    SearchResult result = new SearchResult();
                    result.total = reply.getInt("total");
                    JSONArray icons = reply.getJSONArray("icons");
                    for (int i = 0; i < icons.length(); i++) {
                        JSONObject icon = icons.getJSONObject(i);
                        // Network icons get a category of their own, apart from the one the local
                        // library uses.
                        result.icons.add(IconRepository.parse("网络", icon.getString("name"), icon.getString("svg")));
                    }
                    MAIN.post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onError(e.toString()));
                }
            }
        });
    }
}
