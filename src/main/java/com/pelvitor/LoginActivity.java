/*
 * Signs a user in: the button checks both fields, login posts the email, the password and the
 * device's ANDROID_ID through Retrofit, and parseLoginResponse writes the returned account into
 * the shared preferences before closing the screen. The server's reply arrives later, on the
 * enqueue callback. Nothing is stored unless every expected field parses. A successful login ends
 * with a LOAD_PROFILE broadcast and finish().
 */
package com.pelvitor;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import module.validation.Validation;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the account with the server and stores the login, the token and the user's fields that
 * the screens read.
 */
public class LoginActivity extends AppCompatActivity {

    EditText editTextEmail, editTextPassword;
    Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUI();
    }

    private void initUI() {
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validation.hasText(editTextEmail, getString(R.string.error_email))
                        && Validation.hasText(editTextPassword, getString(R.string.error_password))) {
                    // The call goes out only when both Validation.hasText checks return true; the
                    // email is trimmed while the password is sent as typed, so spaces in it count.
                    login(editTextEmail.getText().toString().trim(), editTextPassword.getText().toString());
                }
            }
        });
    }

    private void login(String email, String password) {
        // Without a connection only a toast appears and no request is made.
        if (Utils.getInstance().isInternetAvailable(this)) {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.login(email, password, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-2xx reply is dropped with no toast, and the screen stays open for
                    // another try.
                    if (response.isSuccessful()) {
                        LogUtil.debug("Login Response " + response.body());
                        parseLoginResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(LoginActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseLoginResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // message is read before status, so a reply lacking it throws and shows nothing even
            // when status is true.
            String msg = jsonObject.getString("message");
            if (!jsonObject.getBoolean("status")) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject result = jsonObject.getJSONObject("result");
            JSONObject user = result.getJSONObject("user_info");
            JSONObject notifications = user.getJSONObject("user_notifications");
            JSONArray cities = user.getJSONArray("city_info");
            // The city kept is the last entry of city_info: for [{name: A}, {name: B}] it stores
            // B, and an empty array stores an empty string.
            String cityName = cities.length() > 0 ? cities.getJSONObject(cities.length() - 1).getString("name") : "";
            // Every getString and getBoolean in this chain runs before apply, so one missing key
            // throws into the catch and nothing at all is written, leaving IS_LOGIN as it was.
            // Screens read these keys back by these exact strings.
            PreferenceUtil.getPref(this).edit()
                    .putBoolean("IS_LOGIN", true)
                    .putString("TOKEN", result.getString("auth_token"))
                    .putString("USER_ID", user.getString("id"))
                    .putString("FIRST_NAME", user.getString("first_name"))
                    .putString("LAST_NAME", user.getString("last_name"))
                    .putString("EMAIL", user.getString("email_address"))
                    .putString("CONTACT_NO", user.getString("contact_no"))
                    .putString("ADDRESS", user.getString("address"))
                    .putString("ADDRESS1", user.getString("address1"))
                    .putString("ADDRESS2", user.getString("address2"))
                    .putString("PROPIC", user.getString("picture"))
                    .putString("CITY_NAME", cityName)
                    .putBoolean("CALL_MSG", notifications.getBoolean("allow_call_and_message_on_my_number"))
                    .putBoolean("NON_LOGIN_CALL", notifications.getBoolean("allow_call_on_non_login_section"))
                    .putBoolean("NEWSLETTER", notifications.getBoolean("receive_monthly_newsletter"))
                    .putBoolean("EMAIl_NOTIFICATION", notifications.getBoolean("process_email_notification"))
                    .apply();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // The broadcast goes out through the activity's own sendBroadcast with action
            // LOAD_PROFILE, then finish() returns to the screen below.
            sendBroadcast(new Intent("LOAD_PROFILE"));
            finish();
        } catch (JSONException e) {
            // A malformed reply only prints the stack trace; the user sees no message.
            e.printStackTrace();
        }
    }
}
