/*
 * Fetches a captcha from the account server: a token and a PNG image (base64), delivered on the
 * main thread. The token goes with the sign-up that answers it.
 */
package com.android.aluaide.user.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.android.aluaide.core.http.ApiClient;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class CaptchaLoader {
    public interface CaptchaCallback {
        void onError(String message);

        void onSuccess(String token, Bitmap bitmap);
    }

    private final Activity activity;
    /**
     * Must be set before load, because the network callbacks call it with no null check.
     */
    private CaptchaCallback callback;

    private CaptchaLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new loader on every call, bound to the given activity.
     */
    public static CaptchaLoader getInstance(Activity activity) {
        return new CaptchaLoader(activity);
    }

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    /**
     * Same as load; each request fetches a new token and image.
     */
    public void refresh() {
        load();
    }

    public void load() {
        Request request = new Request.Builder().url(LoginDataSource.SERVER + "/captcha").build();
        // enqueue runs the request on OkHttp's threads, and both outcomes are posted with
        // runOnUiThread so the callback can touch views.
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> callback.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing "token" or "image" key, invalid base64 or a bad body ends in the
                    // catch and reaches onError. Bytes that decode but are not an image make
                    // BitmapFactory return null, which onSuccess receives.
                    JSONObject reply = new JSONObject(response.body().string());
                    String token = reply.getString("token");
                    byte[] png = Base64.decode(reply.getString("image"), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                    activity.runOnUiThread(() -> callback.onSuccess(token, bitmap));
                } catch (Exception e) {
                    activity.runOnUiThread(() -> callback.onError(e.toString()));
                }
            }
        });
    }
}
