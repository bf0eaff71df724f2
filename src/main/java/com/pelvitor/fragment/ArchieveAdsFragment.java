/*
 * Shows the logged-in user's archived ads in a two-column grid and lets the user delete them.
 * initUI builds the grid over the shared bannerList and, only when the stored login flag is set,
 * calls getArchieveAds. That sends an asynchronous request with the saved token and the device
 * ANDROID_ID, and its callback hands the body to parseArchieveAdsResponse, which appends rows.
 * Deleting is a two-step hand-off: onDeleteClick records the row index in pos, and
 * parseDeleteAdsResponse later removes that index once the server reports success.
 */
package com.pelvitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitor.LoginActivity;
import com.pelvitor.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import module.adapters.ArchieveAdsAdapter;
import module.base.FragmentBase;
import module.models.MyAds;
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

public class ArchieveAdsFragment extends FragmentBase implements ArchieveAdsAdapter.onClickListener {

    RecyclerView recycler_view;
    TextView textViewNoData;
    /**
     * The adapter is built over this list, and every change is made by adding to or removing from
     * it and then calling notifyDataSetChanged.
     */
    List<MyAds.BannerList> bannerList;
    ArchieveAdsAdapter archieveAdsAdapter;
    /**
     * Index of the row whose delete request was sent last. onDeleteClick sets it and
     * parseDeleteAdsResponse reads it when the reply arrives; it starts at 0.
     */
    int pos = 0;
    private Button btnLogin;
    private LinearLayout linearNoUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_archieve_ads, container, false);

        initUI(view);

        return view;
    }

    private void initUI(View view) {

        // The list is created before the adapter at the adapter line, so the adapter is given a
        // non-null, empty list.
        bannerList = new ArrayList<>();

        mainActivity.setToolbarIconTitle(getString(R.string.archieve_ads), false, true, false, false, false, false);

        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewNoData = (TextView) view.findViewById(R.id.textViewNoData);
        linearNoUser = (LinearLayout) view.findViewById(R.id.linearNoUser);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        // The login button sits in linearNoUser, which is shown only when the user is not logged
        // in. It opens LoginActivity with a slide animation.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recycler_view.setLayoutManager(layoutManager);

        archieveAdsAdapter = new ArchieveAdsAdapter(getActivity(), ArchieveAdsFragment.this, bannerList);
        recycler_view.setAdapter(archieveAdsAdapter);
        // With nested scrolling off, the grid scrolls together with its parent layout instead of
        // on its own.
        recycler_view.setNestedScrollingEnabled(false);

        // A missing IS_LOGIN flag counts as logged out. In that case the no-user panel is shown
        // and no request is made.
        if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
            recycler_view.setVisibility(View.VISIBLE);
            linearNoUser.setVisibility(View.GONE);
            getArchieveAds();
        } else {
            recycler_view.setVisibility(View.GONE);
            linearNoUser.setVisibility(View.VISIBLE);
        }
    }

    private void getArchieveAds() {

        // When offline, only a toast appears, and the list stays as it was.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {

            showProgressDialog();

            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // If no token was ever saved, an empty string is sent.
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getMyArchieveAds(token, android_id);

            // enqueue returns at once. The callbacks run later, after the reply arrives or the
            // call fails.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    dismissProgressDialog();

                    // A non-2xx reply dismisses the dialog but shows nothing else, and the grid
                    // keeps its current rows.
                    if (response.isSuccessful()) {

                        String response1 = response.body();

                        LogUtil.debug("ActiveAds Response " + response1);

                        parseArchieveAdsResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    dismissProgressDialog();
                    // The isAdded check guards getString, which needs the fragment to be attached
                    // when the callback fires late.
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
     * Gson maps the body onto MyAds. A false status leaves every view unchanged. Rows are appended
     * rather than replaced, so each call adds to whatever is already in bannerList.
     */
    private void parseArchieveAdsResponse(String response) {

        Gson gson = new Gson();
        MyAds myAds = gson.fromJson(response, MyAds.class);

        if (myAds.getStatus()) {

            // An empty result shows textViewNoData and hides the grid.
            if (myAds.getResult().size() > 0) {
                textViewNoData.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                bannerList.addAll(myAds.getResult());
                archieveAdsAdapter.notifyDataSetChanged();
            } else {
                textViewNoData.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCategoryClickListener(int position, MyAds.BannerList banner) {

        Bundle bundle = new Bundle();
        bundle.putInt("banner_id", banner.getId());
    }

    @Override
    public void onDeleteClick(int position, MyAds.BannerList banner) {

        // The position is stored before the request is sent, so the reply can remove the same row
        // without being told which one it was.
        pos = position;
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {

            showProgressDialog();

            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.removeAds(token, String.valueOf(banner.getId()), android_id);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    dismissProgressDialog();

                    if (response.isSuccessful()) {

                        String response1 = response.body();

                        LogUtil.debug("Remove Active Ads Response " + response1);

                        parseDeleteAdsResponse(response1);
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

    private void parseDeleteAdsResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            // On status true, the row at pos is removed. In both branches the server's message is
            // shown. Malformed JSON, or a missing key, is only printed to the stack trace.
            if (jsonObject.getBoolean("status")) {
                bannerList.remove(pos);
                archieveAdsAdapter.notifyDataSetChanged();
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
