/*
 * Talks to the account server: log in with name and password, or check a stored token.
 * Replies are JSON {status, msg, data:{uname, token}}; status 0 is success.
 */
package com.android.aluaide.user.data;

import com.android.aluaide.core.http.ApiClient;
import com.android.aluaide.user.data.model.LoggedInUser;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginDataSource {
    /**
     * Package-private so CaptchaLoader builds its address on the same base.
     */
    static final String SERVER = "https://api.service.example";

    /**
     * Blocks until the reply arrives, so it must run off the main thread, where Android refuses
     * network work.
     */
    public Result<LoggedInUser> login(String username, String password) {
        try {
            // JSONObject.put declares JSONException, which is why the body is built inside the
            // try.
            JSONObject body = new JSONObject().put("uname", username).put("password", password);
            return call(new Request.Builder().url(SERVER + "/login")
                    .post(RequestBody.create(MediaType.get("application/json;charset=utf-8"), body.toString())).build());
        } catch (Exception e) {
            return new Result.Error<>(e);
        }
    }

    public Result<LoggedInUser> refresh(String token) {
        // GET with the stored token in a "token" header.
        return call(new Request.Builder().url(SERVER + "/user/info").addHeader("token", token).build());
    }

    private Result<LoggedInUser> call(Request request) {
        // try-with-resources closes the response, including on the error paths.
        try (Response response = ApiClient.getClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            // A missing status counts as -1 and so as failure; the message comes from "msg", or is
            // empty when that is absent.
            if (reply.optInt("status", -1) != 0) return new Result.Error<>(new Exception(reply.optString("msg")));
            JSONObject data = reply.getJSONObject("data");
            // The user is built from the server's data rather than the input, and a missing key
            // throws into the catch.
            return new Result.Success<>(new LoggedInUser(data.getString("uname"), data.getString("token")));
        } catch (Exception e) {
            // Network failures keep their IOException type, which refreshLogin checks so that a
            // network error does not discard the stored login.
            return new Result.Error<>(e);
        }
    }
}
