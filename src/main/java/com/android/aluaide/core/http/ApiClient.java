/*
 * The app's HTTP client. The system property "aluaide.server" (e.g. http://127.0.0.1:8080), when
 * set, sends every request for the app's fixed hosts to that address instead.
 */
package com.android.aluaide.core.http;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ApiClient {
    public static final String SERVER_PROPERTY = "aluaide.server";
    private static OkHttpClient client;

    private ApiClient() {
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
                if (server != null && request.url().host().endsWith(".example")) {
                    HttpUrl url = request.url().newBuilder().scheme(server.scheme())
                            .host(server.host()).port(server.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return client;
    }
}
