/*
 * Shows the signed-in user's ads in a two-column grid and lets each card open, edit, delete or
 * mark its ad sold through the adapter's callbacks. On creation it checks the stored IS_LOGIN
 * flag: a guest sees a login prompt, while a signed-in user's list is fetched with the stored
 * token and the device's ANDROID_ID. A local EDIT_ADS_RECEIVER broadcast repeats that check and
 * fetch, and the receiver is registered in initUI and removed in onDestroyView. adsList is the one
 * list the adapter displays, so every change is made to it in place and followed by
 * notifyDataSetChanged.
 */
package com.pelvitor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvitor.LoginActivity;
import com.pelvitor.R;

import java.util.ArrayList;
import java.util.List;

import module.adapters.MyAdsAdapter;
import module.base.FragmentBase;
import module.models.Commonmodel;
import module.models.MyAds;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's active ads: open, edit, delete or mark one as sold.
 */
public class ActiveAdsFragment extends FragmentBase implements MyAdsAdapter.onClickListener {

    RecyclerView recycler_view;
    List<MyAds.BannerList> adsList;
    MyAdsAdapter myAdsAdapter;
    TextView textViewNoData;
    LinearLayout linearNoUser;
    Button btnLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archieve_ads, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        // The list is created before the adapter and handed to it, and later replies clear and
        // refill this same instance rather than replace it.
        adsList = new ArrayList<>();
        mainActivity.setToolbarIconTitle(getString(R.string.my_ads), false, true, false, false, false, false);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        myAdsAdapter = new MyAdsAdapter(getActivity(), this, adsList);
        recycler_view.setAdapter(myAdsAdapter);
        recycler_view.setNestedScrollingEnabled(false);
        textViewNoData = (TextView) view.findViewById(R.id.textViewNoData);
        linearNoUser = (LinearLayout) view.findViewById(R.id.linearNoUser);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, LoginActivity.class));
                // The slide animation is set right after startActivity so it applies to this
                // transition.
                mainActivity.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        });
        loadIfLoggedIn();
        // Registered on each view creation and unregistered in onDestroyView, so a recreated view
        // does not gain a second receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("EDIT_ADS_RECEIVER"));
    }

    private void loadIfLoggedIn() {
        boolean isLogin = PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false);
        // The grid shows for a signed-in user and the login prompt for a guest; the fetch may hide
        // the grid again if the list comes back empty.
        recycler_view.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        linearNoUser.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        if (isLogin) {
            getActiveAds();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each EDIT_ADS_RECEIVER broadcast fetches the whole list again rather than patching
            // one ad.
            loadIfLoggedIn();
        }
    };

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private void getActiveAds() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // token() yields an empty string for a guest, but this call is reached only after
            // IS_LOGIN was true.
            Call<String> call = apiService.getMyActiveAds(token(), androidId());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is dismissed first on every reply, including a non-2xx one that
                    // otherwise changes nothing.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("ActiveAds Response " + response1);
                        MyAds myAds = new Gson().fromJson(response1, MyAds.class);
                        if (myAds.getStatus()) {
                            adsList.clear();
                            adsList.addAll(myAds.getResult());
                            myAdsAdapter.notifyDataSetChanged();
                            // An empty result shows the no-data text in place of the grid; three
                            // ads, for example, show the grid and hide the text.
                            textViewNoData.setVisibility(adsList.isEmpty() ? View.VISIBLE : View.GONE);
                            recycler_view.setVisibility(adsList.isEmpty() ? View.GONE : View.VISIBLE);
                        } else {
                            // On a false status the previous list stays on screen and only the
                            // server's message is shown.
                            Toast.makeText(mainActivity, myAds.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    onCallFailure();
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCategoryClickListener(int position, MyAds.BannerList ad) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", String.valueOf(ad.getId()));
        bundle.putString("ad_title", String.valueOf(ad.getTitle()));
        mainActivity.pushFragments(new AdsImageFragment(), true, false, true, AdsImageFragment.class.getSimpleName(), bundle);
    }

    @Override
    public void onEditAdsClick(int position, MyAds.BannerList ad) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", String.valueOf(ad.getId()));
        // The key is written with this exact spelling, and the edit screen must read it back the
        // same way.
        bundle.putBoolean("is_Featured", ad.is_featured());
        mainActivity.pushFragments(new SaveEditedAdFragment(), true, false, true, SaveEditedAdFragment.class.getSimpleName(), bundle);
    }

    @Override
    public void onDeleteAdsClick(final int position, MyAds.BannerList ad) {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.removeAds(token(), String.valueOf(ad.getId()), androidId());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        LogUtil.debug("Remove Active Ads Response " + response.body());
                        Commonmodel commonmodel = new Gson().fromJson(response.body(), Commonmodel.class);
                        if (commonmodel.getStatus()) {
                            // position was fixed when the card was tapped; on success that index
                            // is removed, so deleting index 2 of five ads leaves four. The message
                            // is shown whether or not the delete succeeded.
                            adsList.remove(position);
                            myAdsAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(mainActivity, commonmodel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    onCallFailure();
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMarkSold(int position, MyAds.BannerList ad) {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.markassold(token(), String.valueOf(ad.getId()), androidId());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        Commonmodel commonmodel = new Gson().fromJson(response.body(), Commonmodel.class);
                        // Marking an ad sold leaves adsList untouched; only the server's message
                        // appears, and the card stays until the list is fetched again.
                        Toast.makeText(mainActivity, commonmodel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    onCallFailure();
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by all three requests, so a failed call does not leave the progress dialog open.
     */
    private void onCallFailure() {
        dismissProgressDialog();
        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
    }

    private String token() {
        // Falls back to an empty string when no token has been stored.
        return PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
    }

    private String androidId() {
        // The device's ANDROID_ID travels with every request from this screen.
        return Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
