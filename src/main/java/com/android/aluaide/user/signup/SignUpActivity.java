/*
 * Runs the sign-up screen. It loads a captcha image and token through CaptchaLoader, checks the
 * typed fields, and sends them as a JSON body together with the captcha token. It then reacts to
 * the status in the server's reply. The progress bar doubles as the in-flight flag: showProgress
 * runs before posting and hideProgress runs on every reply or failure, which keeps a second submit
 * out. On success the submitted credentials go on to the login screen, and on a refused sign-up a
 * new captcha is fetched. The callback bodies hand their work to runOnUiThread so toasts and view
 * changes run on the UI thread.
 */
package com.android.aluaide.user.signup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.android.aluaide.BaseActivity;
import com.android.aluaide.R;
import com.android.aluaide.core.http.ApiClient;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.f.validation.InputValidator;
import com.android.aluaide.f.validation.ValidationBinder;
import com.android.aluaide.utils.BitmapUtil;
import com.android.aluaide.util.ToastUtil;
import com.android.aluaide.user.data.CaptchaLoader;
import com.android.aluaide.user.login.LoginActivity;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {
    private ProgressBar progressBar;
    private EditText usernameField, passwordField, emailField, verificationField;
    private TextInputLayout usernameLayout, passwordLayout, emailLayout;
    private ImageView verificationImage;
    private CaptchaLoader captchaLoader;
    /**
     * Set only by a successful captcha load. Sign-up is refused while it is null, and it is sent
     * along with the request.
     */
    private String captchaToken;
    /**
     * Copied from the fields just before posting, so the success path hands the exact submitted
     * values to LoginActivity.
     */
    private String username, password;
    /**
     * Handles the reply to the sign-up call, routing each outcome to the helpers below on the UI
     * thread.
     */
    private Callback signUpCallback = new Callback() {
        private void handleFailure(IOException e) {
            ToastUtil.showToast(getSelf(), e.toString());
            hideProgress();
        }

        private void handleComplete() {
            hideProgress();
        }

        // Status 0 means success. Any other status shows msg, with the text embedding the raw
        // reply passed to DataUtil.getStringOrDefault as the fallback, and then reloads the
        // captcha. A reply that is not valid JSON shows the parse error with the raw data.
        private void handleResponse(String responseData) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                int status = jsonObject.getInt("status");
                String msg = DataUtil.getStringOrDefault(jsonObject.has("msg") ? jsonObject.getString("msg") : null, String.format("Sorry, sign up error, the server returned data is {\n%s\n}", responseData));
                if (status == 0) {
                    ToastUtil.showToast(getSelf(), R.string.toast_signup_success);
                    Intent result = LoginActivity.createIntent(username, password);
                    // When the screen was started for a result, the credentials go back to the
                    // caller. Otherwise the same intent is pointed at LoginActivity and launched.
                    if (getSelf().getCallingActivity() != null) {
                        setResult(RESULT_OK, result);
                    } else {
                        result.setClass(getSelf(), LoginActivity.class);
                        startActivity(result);
                    }
                    finish();
                } else {
                    ToastUtil.showToast(getSelf(), msg);
                    // the captcha is used up, fetch a new one
                    loadCaptcha();
                }
            } catch (JSONException e) {
                ToastUtil.showToast(getSelf(), String.format("data error:%s\ndata:{\n%s\n}", e.toString(), responseData));
                e.printStackTrace();
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody responseBody = response.body();
            // The progress bar is hidden before the body is checked, so even a null body ends the
            // loading state.
            getSelf().runOnUiThread(() -> handleComplete());
            if (responseBody == null) {
                ToastUtil.showToast(getSelf(), "responseBody==null");
                return;
            }
            String responseData = responseBody.string();
            // Only the extracted string, not responseBody, is passed to the UI thread.
            getSelf().runOnUiThread(() -> handleResponse(responseData));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            getSelf().runOnUiThread(() -> handleFailure(e));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initViews();
        // The captcha is requested before listeners are attached. Its token only arrives later
        // through the loader callback, so sign-up clicks before then are rejected.
        loadCaptcha();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCaptchaImage();
    }

    private void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        usernameField = findViewById(R.id.user_name);
        passwordField = findViewById(R.id.user_password);
        emailField = findViewById(R.id.user_email);
        verificationImage = findViewById(R.id.verification_image);
        Button signUpButton = findViewById(R.id.signup);
        verificationField = findViewById(R.id.verification);
        progressBar = findViewById(R.id.progress_horizontal);
        passwordLayout = findViewById(R.id.password_input_layout);
        emailLayout = findViewById(R.id.email_input_layout);
        usernameLayout = findViewById(R.id.user_name_input_layout);
    }

    private void setListeners() {
        // captchaLoader is set by loadCaptcha in onCreate before this listener exists, so a click
        // always finds a loader.
        verificationImage.setOnClickListener((v) -> onVerificationImageClick(v));
        ValidationBinder.bindUsernameValidation(usernameLayout);
        ValidationBinder.bindEmailValidation(emailLayout);
        ValidationBinder.bindPasswordValidation(passwordLayout);
    }

    /**
     * Guards run in order: a request already in flight, a missing captcha token, then field
     * validation. Progress is shown and the call sent only when buildRequestBody returns a body. A
     * JSONException leaves requestBody null, so nothing is posted.
     */
    public void onSignUpButtonClick(View view) {
        if (isLoading()) {
            ToastUtil.showToast(this, R.string.toast_signupping);
            return;
        }
        if (captchaToken == null) {
            ToastUtil.showToast(this, "Token NUll");
            return;
        }
        RequestBody requestBody = null;
        try {
            requestBody = buildRequestBody();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestBody != null) {
            showProgress();
            // The credentials are captured at submit time, so later edits to the fields do not
            // change what is handed to the login screen.
            password = passwordField.getText().toString();
            username = usernameField.getText().toString();
            postSignUp(requestBody);
        }
    }

    /**
     * Uses progress bar visibility as the loading flag. isShown is also false when the bar or any
     * ancestor is not visible.
     */
    private boolean isLoading() {
        return progressBar.isShown();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showCaptcha(Bitmap bitmap) {
        // The previous captcha image is released before the new bitmap is set.
        releaseCaptchaImage();
        verificationImage.setImageBitmap(bitmap);
    }

    /**
     * Checks the fields in the order password, username, email, captcha. It stops at the first
     * failure, puts an error on that field and returns null. The password must be 6 to 16
     * characters long, so a length of 5 fails and 16 passes.
     */
    private RequestBody buildRequestBody() throws JSONException {
        MediaType jsonMediaType = MediaType.get("application/json;charset=utf-8");
        JSONObject body = new JSONObject();
        String passwordText = passwordField.getText().toString();
        if (passwordText.length() < 6 || passwordText.length() > 16) {
            passwordLayout.setError(getString(R.string.invalid_password));
            return null;
        }
        body.put("password", passwordText);
        String username = usernameField.getText().toString();
        if (!InputValidator.isValidUsername(username)) {
            usernameField.setError(getString(R.string.invalid_username));
            return null;
        }
        body.put("uname", username);
        String email = emailField.getText().toString();
        if (!InputValidator.isValidEmail(email)) {
            emailField.setError(getString(R.string.invaild_email));
            return null;
        }
        body.put("email", email);
        String captcha = verificationField.getText().toString();
        if (captcha.isEmpty()) {
            verificationField.setError(getString(R.string.message_input_is_empty));
            return null;
        }
        body.put("yzm", captcha);
        // Only reached when all four checks pass, so the body always holds password, uname, email
        // and yzm.
        return RequestBody.create(jsonMediaType, body.toString());
    }

    private void postSignUp(RequestBody requestBody) {
        // Sends the checked body together with captchaToken; the outcome returns through
        // signUpCallback.
        OkHttpClient client = ApiClient.getClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.service.example/register/login");
        requestBuilder.addHeader("token", captchaToken);
        requestBuilder.post(requestBody);
        client.newCall(requestBuilder.build()).enqueue(signUpCallback);
    }

    private void releaseCaptchaImage() {
        BitmapUtil.releaseImage(verificationImage);
    }

    private void loadCaptcha() {
        // Each load fetches the loader again and installs a new callback, so it can be repeated
        // after a refused sign-up. The callback stores the token and shows the image.
        captchaLoader = CaptchaLoader.getInstance(this);
        captchaLoader.setCallback(new CaptchaLoader.CaptchaCallback() {
            @Override
            public void onError(String message) {
                ToastUtil.showToast(SignUpActivity.this, message);
            }

            @Override
            public void onSuccess(String token, Bitmap bitmap) {
                // The token is stored before the image is shown, so a visible captcha always has
                // its token ready for submit.
                captchaToken = token;
                showCaptcha(bitmap);
            }
        });
        captchaLoader.load();
    }

    private void onVerificationImageClick(View v) {
        captchaLoader.refresh();
    }
}
