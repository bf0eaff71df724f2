/*
 * Loads the details of one banner when the view is built, using the int "banner_id" argument as
 * its id. getBannerDetail checks connectivity, shows a progress dialog and sends an asynchronous
 * request. Its callback dismisses the dialog and passes a successful body to
 * parseMyBannerDetailResponse. That method reads the status flag and, when it is true, the fields
 * of the result object.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvitor.R;

import module.base.FragmentBase;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyBannerDetailFragment extends FragmentBase {
    int banner_id;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_banner_detail, container, false);
        initUI(view);
        return  view;
    }

    private void initUI(View view){
        mainActivity.setToolbarIconTitle(getString(R.string.banner_detail),false,true,false,false,false,false);
        // getArguments() must not be null here; Bundle.getInt returns 0 when the key is absent.
        banner_id=getArguments().getInt("banner_id");

        getBannerDetail();
    }

    private void getBannerDetail(){
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            // The request carries the saved TOKEN (an empty string if none is stored), the banner
            // id as text and the device's ANDROID_ID.
            String android_id= Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token=PreferenceUtil.getPref(mainActivity).getString("TOKEN","");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getBannerDetail(token,String.valueOf(banner_id),android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    // A non-2xx reply only dismisses the dialog; nothing is shown to the user.
                    if (response.isSuccessful()) {
                        String body = response.body();
                        LogUtil.debug("Banner detail Response " + body);
                        parseMyBannerDetailResponse(body);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    // getString needs the fragment to be attached, so the toast is skipped when
                    // the failure arrives after the fragment was removed.
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseMyBannerDetailResponse(String response){
        try {
            JSONObject jsonObject=new JSONObject(response);
            // getBoolean and getString throw JSONException when a key is missing or cannot be
            // converted, which ends parsing at the catch below; a false status skips the result
            // object.
            boolean status=jsonObject.getBoolean("status");
            String message=jsonObject.getString("message");
            if(status){
                // Each of the six result fields must be present, and the first missing one aborts
                // parsing through the same catch.
                JSONObject jsonObjectResult=jsonObject.getJSONObject("result");
                String image_url=jsonObjectResult.getString("image_url");
                String city=jsonObjectResult.getString("city");
                String country=jsonObjectResult.getString("country");
                String is_expired=jsonObjectResult.getString("is_expired");
                String created_at=jsonObjectResult.getString("created_at");
                String expire_at=jsonObjectResult.getString("expire_at");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
