/*
 * Lists the signed-in user's featured ads in a two-column grid and handles the actions the list
 * adapter reports for each ad: open, edit, delete and mark as sold. The fragment and the adapter
 * share one list, which is filled in place from the server reply and then redrawn through the
 * adapter. Signed-out users see a login prompt instead, and no request is made. A local broadcast
 * with the action "EDIT_ADS_RECEIVER" repeats the login check and reloads, so the list can be
 * refreshed after an edit made elsewhere. Deleting runs in two steps that share the pos field: the
 * click stores the index, and the reply removes the entry at that index.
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
import android.util.Log;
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

import module.adapters.MyAdsAdapter;
import module.base.FragmentBase;
import module.models.Commonmodel;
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

public class FeaturedAdsFragment extends FragmentBase implements MyAdsAdapter.onClickListener {
    RecyclerView recycler_view;
    /**
     * The adapter holds this same list instance, so it must be changed in place (clear, addAll,
     * remove) and followed by a notify call; assigning a new list here would leave the adapter
     * showing the old one.
     */
    List<MyAds.BannerList> bannerList;
    MyAdsAdapter myAdsAdapter;
    TextView textViewNoData;
    /**
     * Index of the ad whose delete request was sent last; parseDeleteAdsResponse removes the entry
     * at this index.
     */
    int pos = 0;

    private LinearLayout linearNoUser;

    Button btnLogin;

    @Nullable
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_archieve_ads, container, false);
        initUI(view);
        return view;
    }

    private void initUI(android.view.View view) {
        // Created before the adapter so that the adapter is handed the list that
        // parseFeaturedAdsResponse later fills.
        bannerList = new ArrayList<>();
        mainActivity.setToolbarIconTitle(getString(R.string.featured_ads), false, true, false, false, false, false);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recycler_view.setLayoutManager(layoutManager);
        myAdsAdapter = new MyAdsAdapter(getActivity(), this, bannerList);
        recycler_view.setAdapter(myAdsAdapter);
        // Turning off nested scrolling leaves the scrolling to an enclosing scrolling parent when
        // there is one.
        recycler_view.setNestedScrollingEnabled(false);
        textViewNoData = (TextView) view.findViewById(R.id.textViewNoData);
        linearNoUser = (LinearLayout) view.findViewById(R.id.linearNoUser);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.Intent intent = new android.content.Intent(mainActivity, LoginActivity.class);
                startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        });
        // Without the IS_LOGIN flag, the grid is hidden, the login panel is shown and no request
        // is made.
        if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
            recycler_view.setVisibility(android.view.View.VISIBLE);
            linearNoUser.setVisibility(View.GONE);
            getFeaturedAds();
        } else {
            recycler_view.setVisibility(android.view.View.GONE);
            linearNoUser.setVisibility(android.view.View.VISIBLE);
        }
        IntentFilter f = new IntentFilter();
        f.addAction("EDIT_ADS_RECEIVER");
        // Registered on every view creation and unregistered in onDestroyView, so the receiver is
        // attached only while this view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, f);
    }

    @Override
    public void onDestroyView() {
        // Balances the registration in initUI; the receiver touches views that are gone after this
        // point.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getFeaturedAds() {
        // The delete and mark-as-sold requests below follow the same pattern: check the
        // connection, show the dialog, send the token with the ANDROID_ID, and dismiss the dialog
        // in both callbacks.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String androidId = android.provider.Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getMyFeaturedAds(token, androidId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    // A non-2xx reply only dismisses the dialog, so the list keeps its current
                    // contents.
                    if (response.isSuccessful()) {
                        String body = response.body();
                        LogUtil.debug("ActiveAds Response " + body);
                        parseFeaturedAdsResponse(body);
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

    private void parseFeaturedAdsResponse(String response) {
          Gson gson = new Gson();
        // Gson maps the whole reply onto MyAds; when status is false, nothing on screen changes.
        MyAds myAds = gson.fromJson(response, MyAds.class);
        if (myAds.getStatus()) {
            // An empty result hides the grid and shows the no-data text; the old entries stay in
            // bannerList but are not visible.
            if (myAds.getResult().size() > 0) {
                textViewNoData.setVisibility(android.view.View.GONE);
                recycler_view.setVisibility(android.view.View.VISIBLE);
                // Clearing first means a reload, such as one triggered by the broadcast, replaces
                // the entries instead of adding duplicates.
                bannerList.clear();
                bannerList.addAll(myAds.getResult());
                myAdsAdapter.notifyDataSetChanged();
            } else {
                textViewNoData.setVisibility(android.view.View.VISIBLE);
                recycler_view.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Created as a field initializer, so it already exists when initUI registers it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Repeats initUI's login check, so a broadcast sent after signing in or out
                // switches between the grid and the login panel, and reloads the list when signed
                // in.
                case "EDIT_ADS_RECEIVER":
                    if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                        recycler_view.setVisibility(android.view.View.VISIBLE);
                        linearNoUser.setVisibility(View.GONE);
                        getFeaturedAds();
                    } else {
                        recycler_view.setVisibility(android.view.View.GONE);
                        linearNoUser.setVisibility(android.view.View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCategoryClickListener(int position, MyAds.BannerList banner) {
        android.os.Bundle bundle = new android.os.Bundle();
        // The id and title are passed as strings in the bundle for AdsImageFragment.
        bundle.putString("ad_id", String.valueOf(banner.getId()));
        bundle.putString("ad_title", String.valueOf(banner.getTitle()));
        mainActivity.pushFragments(new AdsImageFragment(), true, false, true, AdsImageFragment.class.getSimpleName(), bundle);
    }

    @Override
    public void onDeleteAdsClick(int position, MyAds.BannerList banner) {
        // Saved before the request is sent; the reply handler relies on pos and the list still
        // matching this ad when the response arrives.
        pos = position;
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String androidId = android.provider.Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The ad is identified to the server by its id, converted to a string.
            Call<String> call = apiService.removeAds(token, String.valueOf(banner.getId()), androidId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String body = response.body();
                        LogUtil.debug("Remove FeaturedAds Response " + body);
                        parseDeleteAdsResponse(body);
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

    @Override
    public void onEditAdsClick(int position, MyAds.BannerList banner) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("ad_id", String.valueOf(banner.getId()));
        // The ad's featured flag is passed along with its id, so the edit screen knows whether the
        // ad is featured.
        bundle.putBoolean("is_Featured", banner.is_featured());
        mainActivity.pushFragments(new SaveEditedAdFragment(), true, false, true, com.pelvitor.fragment.SaveEditedAdFragment.class.getSimpleName(), bundle);
    }

    @Override
    public void onMarkSold(int position, MyAds.BannerList banner) {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String androidId = android.provider.Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The list is not changed here; the reply's message is only shown as a toast.
            Call<String> call = apiService.markassold(token, String.valueOf(banner.getId()), androidId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {

                        String response1 = response.body();
                        Log.e("response1", "response1: " + response1);
                        Gson gson = new Gson();
                        // The reply is read with Gson into Commonmodel, and only its message is
                        // used.
                        Commonmodel commonmodel = gson.fromJson(response1, Commonmodel.class);
                        Toast.makeText(mainActivity, commonmodel.getMessage(), Toast.LENGTH_SHORT).show();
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
            boolean status = jsonObject.getBoolean("status");
            // The local entry is removed only after the server reports success; for example, with
            // three ads and pos 1, the middle ad goes and the grid redraws with two. The server's
            // message is shown on both branches.
            if (status) {
                bannerList.remove(pos);
                myAdsAdapter.notifyDataSetChanged();
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
