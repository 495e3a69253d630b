/*
 * Turns OkHttp's answer to a registration post into one of two prompts on the SignUpEx screen,
 * always hiding the loading view first. A network failure and an unparsable body both show the
 * registrasi_gagal text. OkHttp calls back on a worker thread, so show moves to the UI thread
 * before touching any view.
 */
package callback;

import android.view.View;

import androidx.annotation.NonNull;

import id.weldelin.kbk2256730.R;
import id.weldelin.kbk2256730.main.SignUpEx;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The registration server's answer, {"status": …, "message": …}: a success shows the login
 * prompt with the message, anything else the message prompt.
 */
public class RegisterResponseCallback implements Callback {
    public final SignUpEx signUp;

    public RegisterResponseCallback(SignUpEx signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        show(false, signUp.getString(R.string.registrasi_gagal));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Try-with-resources closes the response and frees its connection even when parsing
        // throws.
        try (Response answer = response) {
            JSONObject json = new JSONObject(answer.body().string());
            // The HTTP status code is not consulted, so only the JSON decides. A missing or
            // non-boolean "status" counts as failure.
            show(json.optBoolean("status"), json.optString("message"));
        } catch (JSONException e) {
            show(false, signUp.getString(R.string.registrasi_gagal));
        }
    }

    private void show(boolean success, String message) {
        // Both prompts go through this UI-thread hop, because views may only be changed on the
        // main thread.
        signUp.runOnUiThread(() -> {
            signUp.loadingView.setVisibility(View.GONE);
            if (success) {
                signUp.loginPromptText.setText(message);
                signUp.loginPromptView.setVisibility(View.VISIBLE);
            } else {
                signUp.promptMessage.setText(message);
                signUp.promptView.setVisibility(View.VISIBLE);
            }
        });
    }
}
