/*
 * Collects a banner's title, an optional link and a picture from the gallery, then uploads them in
 * one multipart request with the stored token and the device's ANDROID_ID. The picture path is set
 * only by onActivityResult, and addBanner is reached only once the title and that path are
 * present. When the server reports success, a local ADD_BANNER broadcast is sent and the screen
 * closes through MainActivity's back handling.
 */
package com.pelvitor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitor.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import module.base.FragmentBase;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.RealPathUtil;
import module.utils.Utils;
import module.validation.Validation;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a banner (title, link and picture); the banner list reloads on the "ADD_BANNER" broadcast.
 */
public class AddBennerFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int SELECT_FILE = 3;
    EditText editTextTitle, editTextUrl;
    TextView textViewPicture;
    Button buttonSelectPicture, buttonAddBanner;
    /**
     * Stays null until a picture is chosen, which blocks the upload in onClick.
     */
    String picturePath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_banner, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mainActivity.setToolbarIconTitle(getString(R.string.add_banner), true, true, false, false, false, false);
        editTextTitle = (EditText) view.findViewById(R.id.editTextTitle);
        editTextUrl = (EditText) view.findViewById(R.id.editTextUrl);
        textViewPicture = (TextView) view.findViewById(R.id.textViewPicture);
        buttonSelectPicture = (Button) view.findViewById(R.id.buttonSelectPicture);
        buttonAddBanner = (Button) view.findViewById(R.id.buttonAddBanner);
        buttonSelectPicture.setOnClickListener(this);
        buttonAddBanner.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSelectPicture:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult and MainActivity's forwarding skips it.
                startActivityForResult(intent, SELECT_FILE);
                break;
            case R.id.buttonAddBanner:
                // The link is not checked, so an empty one is sent as an empty string.
                if (!Validation.hasText(editTextTitle, "Please enter Title")) {
                    return;
                }
                // Without a chosen picture the request is never built, since addBanner opens a
                // File from this path.
                if (Utils.isEmpty(picturePath)) {
                    Toast.makeText(mainActivity, getString(R.string.select_banner_picture), Toast.LENGTH_SHORT).show();
                    return;
                }
                addBanner();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the previous path and label unchanged.
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            // The content Uri is turned into a file path because the upload reads the picture as a
            // File.
            picturePath = RealPathUtil.getRealPathFromURI_API19(mainActivity, data.getData());
            textViewPicture.setText(picturePath);
        }
    }

    private void addBanner() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            File file = new File(picturePath);
            MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Title and link are trimmed before sending; the request goes out with an empty token
            // if none is stored.
            Call<String> call = apiService.addBanner(token, editTextTitle.getText().toString().trim(),
                    editTextUrl.getText().toString().trim(), body, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        LogUtil.debug("Add Banner Response " + response.body());
                        parseAddBannerResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseAddBannerResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The server's message is shown on success and on failure alike; a reply without
            // message throws before any toast.
            Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            if (jsonObject.getBoolean("status")) {
                // Sent before going back, so a listener for ADD_BANNER can reload while this
                // screen is popped.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ADD_BANNER"));
                mainActivity.onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
