/*
 * Shows a contact form whose five fields are checked in order on submit and then sent, trimmed,
 * with the stored token and the device's ANDROID_ID to submitContactDetail. The JSON reply's
 * status decides the outcome. When it is true, the fields are cleared, the server message is shown
 * and a new CategoryFragment is pushed with the bottom tabs visible. Otherwise only the message is
 * shown.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvitor.R;

import module.base.FragmentBase;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import module.validation.ValidationTextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsFragment extends FragmentBase {

    TextInputLayout tlFullName, tlEmail, tlNo, tlSubject, tlMsg;
    EditText editTextFullName, etEmail, etNo, etSubject, etMsg;
    LinearLayout linearSubmit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactus, container, false);
        initUI(view);
        mainActivity.setToolbarIconTitle(getString(R.string.contact_us), false, true, false, false, false, false);
        return view;
    }

    private void initUI(View view) {
        tlFullName = view.findViewById(R.id.tlFullName);
        tlEmail = view.findViewById(R.id.tlEmail);
        tlNo = view.findViewById(R.id.tlNo);
        tlSubject = view.findViewById(R.id.tlSubject);
        tlMsg = view.findViewById(R.id.tlMsg);
        etNo = view.findViewById(R.id.etNo);
        etEmail = view.findViewById(R.id.etEmail);
        editTextFullName = view.findViewById(R.id.editTextFullName);
        etSubject = view.findViewById(R.id.etSubject);
        etMsg = view.findViewById(R.id.etMsg);
        linearSubmit = view.findViewById(R.id.linearSubmit);

        linearSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSubmit();
            }
        });

    }

    private void makeSubmit() {
        // The checks run as name, email, phone, subject, message, and && stops at the first
        // failure, so later fields are not checked and no request is sent until all five pass.
        if (isValidFname() && isValidateEmail() && isValidNo() && isValidSubject() && isValidMsg()) {
            makeContactUsCall();
        }
    }

    /**
     * Reads and trims every field at send time, so surrounding spaces never reach the server;
     * without a network only a toast is shown.
     */
    private void makeContactUsCall() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String fullname = editTextFullName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String no = etNo.getText().toString().trim();
            String subject = etSubject.getText().toString().trim();
            String msg = etMsg.getText().toString().trim();
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.submitContactDetail(android_id, fullname, email, no, subject, msg, token);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Login Response " + response1);
                        parseContactUsResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A missing "status" or "message" key makes getBoolean or getString throw JSONException, which
     * is caught and printed, so the user sees no toast in that case.
     */
    private void parseContactUsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            if (status) {
                etEmail.setText("");
                editTextFullName.setText("");
                etMsg.setText("");
                etSubject.setText("");
                etNo.setText("");
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                mainActivity.linearTab.setVisibility(View.VISIBLE);
                // After a successful submit the bottom tabs are shown again and the app returns to
                // the category screen.
                mainActivity.pushFragments(new CategoryFragment(), false, true, false, CategoryFragment.class.getSimpleName(), null);
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isValidSubject() {
        return ValidationTextInputLayout.hasText(etSubject, tlSubject, getString(R.string.enter_subject));
    }

    private boolean isValidMsg() {
        return ValidationTextInputLayout.hasText(etMsg, tlMsg, getString(R.string.enter_msg));
    }

    private boolean isValidFname() {
        return ValidationTextInputLayout.hasText(editTextFullName, tlFullName, getString(R.string.error_fullname));
    }

    private boolean isValidNo() {
        // The phone format check runs only when the field has text, because && skips it after an
        // empty-field failure.
        return ValidationTextInputLayout.hasText(etNo, tlNo, getString(R.string.error_no)) && ValidationTextInputLayout.isValidPhoneNo(etNo, tlNo, getString(R.string.error_phone));
    }

    private boolean isValidateEmail() {
        // As with the phone number, the address format is checked only once the field is
        // non-empty.
        return ValidationTextInputLayout.hasText(etEmail, tlEmail, getString(R.string.error_email)) && ValidationTextInputLayout.isEmailAddress(etEmail, tlEmail, true, getString(R.string.error_email_invalid));
    }
}
