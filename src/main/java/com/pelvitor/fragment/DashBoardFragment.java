/*
 * Shows the signed-in user's dashboard: name, contact details, location, profile picture and ad
 * counters. On creation it fills every view at once from values cached in the shared preferences,
 * then asks the server for the current profile. A successful reply is written back into the
 * preferences, and the same views are refreshed from them, so the screen and the cache stay in
 * step. The My Ads and Featured Ads panels open their list screens through the host activity.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvitor.R;

import module.base.FragmentBase;
import module.models.City;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both ad panels register this fragment as their click listener, so onClick tells them apart by
 * view id.
 */
public class DashBoardFragment extends FragmentBase implements View.OnClickListener {


    /**
     * Bound once in initUI and written from both initUI and parseMyProfileResponse; the parser
     * relies on them having been bound before any server reply arrives.
     */
    TextView text_city, txt_no, txt_email, txt_username, txt_ads_sold, txt_featured_ads, txt_expired_ads, txt_inactive_ads, txt_myads,
            txt_disapproved_ads, txt_country;
    ImageView profile_image;
    LinearLayout linearFeaturedAd, linearMyAds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound and filled before the fragment's view is returned, because initUI
        // also starts the profile request whose reply writes into these views.
        View view = inflater.inflate(R.layout.activity_dashboard, container, false);
        initUI(view);
        mainActivity.setToolbarIconTitle(getString(R.string.dashboard), false, true,
                false, false, false, false);
        return view;
    }

    /**
     * Binds the views and shows the cached profile first, so the screen has content while the
     * network call is pending or if it never succeeds.
     */
    private void initUI(View view) {
        txt_myads = (TextView) view.findViewById(R.id.txt_myads);
        txt_username = (TextView) view.findViewById(R.id.txt_username);
        txt_disapproved_ads = (TextView) view.findViewById(R.id.txt_disapproved_ads);
        txt_inactive_ads = (TextView) view.findViewById(R.id.txt_inactive_ads);
        txt_expired_ads = (TextView) view.findViewById(R.id.txt_expired_ads);
        txt_featured_ads = (TextView) view.findViewById(R.id.txt_featured_ads);
        txt_ads_sold = (TextView) view.findViewById(R.id.txt_ads_sold);
        txt_country = (TextView) view.findViewById(R.id.txt_country);
        text_city = (TextView) view.findViewById(R.id.text_city);
        txt_no = (TextView) view.findViewById(R.id.txt_no);
        txt_email = (TextView) view.findViewById(R.id.txt_email);
        profile_image = (ImageView) view.findViewById(R.id.profile_image);
        linearFeaturedAd = (LinearLayout) view.findViewById(R.id.linearFeaturedAd);
        linearMyAds = (LinearLayout) view.findViewById(R.id.linearMyAds);
        linearMyAds.setOnClickListener(this);
        linearFeaturedAd.setOnClickListener(this);
        // The picture is loaded only when a non-empty URL is cached; otherwise the ImageView keeps
        // whatever its layout sets.
        if (!TextUtils.isEmpty(PreferenceUtil.getPref(mainActivity).getString("PROPIC", ""))) {
            // DiskCacheStrategy.NONE keeps Glide from writing this image to disk, so each visit
            // fetches it again instead of reading a disk copy.
            Glide.with(mainActivity).load(PreferenceUtil.getPref(mainActivity).getString("PROPIC", ""))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable>
                                target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its default handling of the
                            // failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded image into profile_image
                            // itself.
                            return false;
                        }
                    })
                    .into(profile_image);
        }
        // If neither name is cached, the view shows a single space.
        txt_username.setText(PreferenceUtil.getPref(mainActivity).getString("FIRST_NAME", "") + " " + PreferenceUtil.getPref(mainActivity).getString("LAST_NAME", ""));
        // Counters go through getPrefValue, because calling getString on a key that holds an int
        // makes SharedPreferences throw ClassCastException.
        txt_inactive_ads.setText(getPrefValue("INACTIVE_AD"));
        txt_disapproved_ads.setText(getPrefValue("DISAPPROVED_AD"));
        txt_expired_ads.setText(getPrefValue("EXPIRED_AD"));
        txt_featured_ads.setText(getPrefValue("FEATURED_AD"));
        txt_ads_sold.setText(getPrefValue("SOLD_AD"));
        txt_myads.setText(getPrefValue("MY_AD"));
        txt_email.setText(PreferenceUtil.getPref(mainActivity).getString("EMAIL", ""));
        txt_no.setText(PreferenceUtil.getPref(mainActivity).getString("CONTACT_NO", ""));
        text_city.setText(PreferenceUtil.getPref(mainActivity).getString("CITY_NAME", ""));
        txt_country.setText(PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", ""));
        // Called last, so the request only starts once every view has been bound and given its
        // cached value.
        getUserProfile();
    }

    // Counters may be stored as int or String, so read them without a typed getter.
    private String getPrefValue(String key) {
        // getAll returns whatever type was stored; for example, an int 7 under MY_AD comes back as
        // Integer 7 and is shown as "7". A key that was never stored gives null and is shown as
        // "".
        Object value = PreferenceUtil.getPref(mainActivity).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }


    private void getUserProfile() {

        // Without a connection, only a toast is shown and the cached values filled in by initUI
        // stay on screen.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {

            // The dialog is dismissed in both onResponse and onFailure, so every path of the
            // enqueued call closes it.
            showProgressDialog();

            String androidId = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // An empty token is still sent if none is cached; how the server answers is up to the
            // server.
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The request is identified by the stored token together with the device's ANDROID_ID.
            Call<String> call = apiService.getUserProfile(token, androidId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    dismissProgressDialog();
                    // A non-2xx reply only dismisses the dialog; the views keep their cached
                    // values.
                    if (response.isSuccessful()) {

                        String body = response.body();
                        LogUtil.debug("MyProfile Response " + body);
                        parseMyProfileResponse(body);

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


    private void parseMyProfileResponse(String response) {

        // Every getBoolean, getString, getInt and getJSONObject below throws JSONException when
        // its key is missing or the wrong type. That jumps to the catch, so nothing is saved and
        // the views keep their earlier values.
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            String msg = jsonObject.getString("message");

            // When status is false, the server's message is shown in a toast and neither the
            // preferences nor the views change.
            if (status) {
                JSONObject result = jsonObject.getJSONObject("result");
                String id = result.getString("id");
                result.getString("full_name");
                String first_name = result.getString("first_name");
                String last_name = result.getString("last_name");
                String email_address = result.getString("email_address");

                result.getString("contact_no");
                result.getString("address");
                String address1 = result.getString("address1");
                String address2 = result.getString("address2");


                result.getString("picture");

                JSONObject counters = result.getJSONObject("ad_counter_info");

                // org.json's getInt also accepts numeric strings, so "4" and 4 both give 4 here.
                int my_ad = counters.getInt("my_ad");
                int featured_ad = counters.getInt("featured_ad");
                int in_active_ad = counters.getInt("in_active_ad");
                int expired_ad = counters.getInt("expired_ad");
                int sold_ad = counters.getInt("sold_ad");
                int disapproved_ad = counters.getInt("disapproved_ad");
                int featured_banner = counters.getInt("featured_banner");

                // The counters are stored with putInt, which is why getPrefValue reads them
                // without a typed getter. apply updates the in-memory preferences at once, so the
                // reads just below already see the new values even though the disk write may still
                // be pending.
                PreferenceUtil.getPref(mainActivity).edit()
                        .putString("USER_ID", id)
                        .putString("FIRST_NAME", first_name)
                        .putString("LAST_NAME", last_name)
                        .putString("EMAIL", email_address)
                        .putString("ADDRESS1", address1)
                        .putString("ADDRESS2", address2)
                        .putInt("MY_AD", my_ad)
                        .putInt("FEATURED_AD", featured_ad)
                        .putInt("INACTIVE_AD", in_active_ad)
                        .putInt("EXPIRED_AD", expired_ad)
                        .putInt("SOLD_AD", sold_ad)
                        .putInt("DISAPPROVED_AD", disapproved_ad)
                        .putInt("FEATURED_BANNER", featured_banner).apply();

                // The views are refreshed from the preferences rather than from the parsed locals,
                // so they show exactly what was cached.
                txt_username.setText(PreferenceUtil.getPref(mainActivity).getString("FIRST_NAME", "") + " " + PreferenceUtil.getPref(mainActivity).getString("LAST_NAME", ""));
                txt_inactive_ads.setText(getPrefValue("INACTIVE_AD"));
                txt_disapproved_ads.setText(getPrefValue("DISAPPROVED_AD"));
                txt_expired_ads.setText(getPrefValue("EXPIRED_AD"));
                txt_featured_ads.setText(getPrefValue("FEATURED_AD"));
                txt_ads_sold.setText(getPrefValue("SOLD_AD"));
                txt_myads.setText(getPrefValue("MY_AD"));
                txt_email.setText(PreferenceUtil.getPref(mainActivity).getString("EMAIL", ""));
                // CONTACT_NO is not among the keys written above, so this shows whatever value was
                // cached before.
                txt_no.setText(PreferenceUtil.getPref(mainActivity).getString("CONTACT_NO", ""));

                JSONArray cities = result.getJSONArray("city_info");
                String cityname = "";
                // Only the last city's name is shown.
                for (int i = 0; i < cities.length(); i++) {
                    new City();
                    JSONObject object = cities.getJSONObject(i);
                    cityname = object.getString("name");
                }

                // An empty city_info array leaves cityname as "", which clears the city view.
                text_city.setText(cityname);
                // COUNTRY_NAME is not updated by this response, so this repeats the cached value.
                txt_country.setText(PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", ""));


            } else {
                Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearMyAds:
                // Hides the host activity's tab strip before the ad list is pushed; the remaining
                // pushFragments flags are interpreted by the host activity.
                mainActivity.linearTab.setVisibility(View.GONE);
                mainActivity.pushFragments(new ActiveAdsFragment(),
                        false, true, false, ActiveAdsFragment.class.getSimpleName(), null);
                break;
            case R.id.linearFeaturedAd:
                mainActivity.linearTab.setVisibility(View.GONE);
                mainActivity.pushFragments(new FeaturedAdsFragment(),
                        false, true, false, FeaturedAdsFragment.class.getSimpleName(), null);
                break;
        }

    }
}
