/*
 * Lists the logged-in user's banner ads in a two-column grid, with actions to add, edit, mark as
 * sold and delete. initUI wires up the views and the adapter, loads the list through getBannerList
 * when the login flag is set, and registers a local receiver. That receiver reloads the list
 * whenever an ADD_BANNER or EDIT_BANNER broadcast arrives, and onDestroyView unregisters it.
 * Deletes follow the same pattern as in the archive screen: pos holds the tapped index until
 * parseDeleteBannerAdsResponse removes that row after the server confirms.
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

import module.adapters.BennerAdsAdapter;
import module.base.FragmentBase;
import module.models.Commonmodel;
import module.models.MyBanner;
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

public class BannerAdsFragment extends FragmentBase implements BennerAdsAdapter.onClickListener, View.OnClickListener {

    RecyclerView recycler_view;
    TextView textViewNoData;
    /**
     * The adapter is built over this list. Reloads clear it and refill it in place, and deletes
     * remove one entry, each followed by a notify call.
     */
    List<MyBanner.BannerList> bannerList;
    BennerAdsAdapter bennerAdsAdapter;
    Button buttonAdd, btnLogin;
    /**
     * Index of the banner whose delete request was sent last. onBannerDelete sets it and
     * parseDeleteBannerAdsResponse reads it; it starts at 0.
     */
    int pos = 0;
    private LinearLayout linearBannerList;
    private LinearLayout linearNoUser;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_benner_ads, container, false);

        initUI(view);

        return view;
    }

    private void initUI(View view) {

        bannerList = new ArrayList<>();

        mainActivity.setToolbarIconTitle(getString(R.string.benner_ads), false, true, false, false, false, false);

        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        buttonAdd = (Button) view.findViewById(R.id.buttonAdd);
        // Taps on the add button reach this fragment's onClick, which opens the add-banner screen.
        buttonAdd.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recycler_view.setLayoutManager(layoutManager);


        bennerAdsAdapter = new BennerAdsAdapter(getActivity(), BannerAdsFragment.this, bannerList);
        recycler_view.setAdapter(bennerAdsAdapter);
        recycler_view.setNestedScrollingEnabled(false);

        textViewNoData = (TextView) view.findViewById(R.id.textViewNoData);
        linearNoUser = (LinearLayout) view.findViewById(R.id.linearNoUser);
        linearBannerList = (LinearLayout) view.findViewById(R.id.linearBannerList);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        // The login button is only visible while linearNoUser is shown, that is, when the user is
        // not logged in.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        });

        // A missing IS_LOGIN flag means logged out: the banner panel is hidden and no request is
        // sent.
        if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
            linearBannerList.setVisibility(View.VISIBLE);
            linearNoUser.setVisibility(View.GONE);
            getBannerList();
        } else {
            linearBannerList.setVisibility(View.GONE);
            linearNoUser.setVisibility(View.VISIBLE);
        }

        // The receiver is registered each time the view is built, even when the user is not logged
        // in. onDestroyView unregisters it, so each view lifetime holds exactly one registration.
        IntentFilter f = new IntentFilter();
        f.addAction("ADD_BANNER");
        f.addAction("EDIT_BANNER");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, f);
    }

    /**
     * Either action triggers a full reload, and the intent's extras are ignored. The field is set
     * when the fragment is constructed, so it already exists by the time initUI registers it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBannerList();
        }
    };

    @Override
    public void onDestroyView() {
        // The receiver is removed before the view is torn down, so a late broadcast cannot reload
        // into views that are gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    /**
     * Called on first load and again on every broadcast, so this method can run many times over
     * one view's lifetime.
     */
    private void getBannerList() {

        if (Utils.getInstance().isInternetAvailable(mainActivity)) {

            showProgressDialog();

            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The request carries the saved token (empty if none was saved) and the device
            // ANDROID_ID.
            Call<String> call = apiService.getMyBannerList(token, android_id);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    dismissProgressDialog();

                    if (response.isSuccessful()) {

                        String response1 = response.body();

                        LogUtil.debug("Nearbylisting Response " + response1);

                        // The list is cleared only after a successful reply, so on failure the old
                        // rows stay on screen. Clearing before the parse keeps repeated reloads
                        // from duplicating entries; the grid is told at once, whatever the status.
                        bannerList.clear();
                        bennerAdsAdapter.notifyDataSetChanged();
                        parseMyBannerResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    dismissProgressDialog();
                    // The isAdded check keeps getString from running after the fragment has been
                    // detached.
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            // When offline, a toast is shown and the current rows are left in place.
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gson maps the body onto MyBanner. Because getBannerList has already cleared the list, the
     * rows added here replace the old ones. For example, two reloads that each return 3 banners
     * still leave 3 rows.
     */
    private void parseMyBannerResponse(String response) {

        Gson gson = new Gson();
        MyBanner myBanner = gson.fromJson(response, MyBanner.class);

        // When status is false the list has already been cleared and the grid shows no rows.
        if (myBanner.getStatus()) {

            // An empty result hides the grid and shows textViewNoData instead.
            if (myBanner.getResult().size() > 0) {
                textViewNoData.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                bannerList.addAll(myBanner.getResult());
                bennerAdsAdapter.notifyDataSetChanged();
            } else {
                textViewNoData.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A tap on a banner sends a mark-as-sold request for its id. The reply's message is toasted,
     * and the list is neither changed nor reloaded.
     */
    @Override
    public void onCategoryClickListener(int position, MyBanner.BannerList banner) {

        Bundle bundle = new Bundle();
        bundle.putInt("banner_id", banner.getId());

        if (Utils.getInstance().isInternetAvailable(mainActivity)) {

            showProgressDialog();

            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.markassold(token, String.valueOf(banner.getId()), android_id);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        Log.e("response1", "response1: " + response1);
                        Commonmodel model;
                        Gson gson = new Gson();
                        // The message is shown whatever the reply's status is. A body that Gson
                        // cannot map would throw here.
                        model = gson.fromJson(response1, Commonmodel.class);

                        Toast.makeText(mainActivity, model.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Opens the edit screen with the banner id passed as a string under ad_id and is_Featured set
     * to true. No request is made from this screen.
     */
    @Override
    public void onEditAdsClick(int position, MyBanner.BannerList banner) {

        Bundle bundle = new Bundle();
        bundle.putString("ad_id", String.valueOf(banner.getId()));
        bundle.putBoolean("is_Featured", true);
        mainActivity.pushFragments(new SaveEditedAdFragment(), true, false, true, SaveEditedAdFragment.class.getSimpleName(), bundle);
    }

    @Override
    public void onBannerDelete(int position, MyBanner.BannerList banner) {

        // The index is stored before sending, so the reply can remove the matching row.
        pos = position;

        if (Utils.getInstance().isInternetAvailable(mainActivity)) {

            showProgressDialog();

            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The banner id is sent as a string, together with the token and the device
            // ANDROID_ID.
            Call<String> call = apiService.removeBannnerAds(token, String.valueOf(banner.getId()), android_id);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    dismissProgressDialog();

                    // A non-2xx reply dismisses the dialog without any message, and the row stays.
                    if (response.isSuccessful()) {

                        String response1 = response.body();

                        LogUtil.debug("Remove Active Ads Response " + response1);

                        parseDeleteBannerAdsResponse(response1);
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
    public void onClick(View view) {
        // Only the add button is handled. It opens the add-banner screen with no bundle, and any
        // other view id is ignored.
        switch (view.getId()) {
            case R.id.buttonAdd:
                mainActivity.pushFragments(new AddBennerFragment(), true, false, true, AddBennerFragment.class.getSimpleName(), null);
                break;
        }
    }

    /**
     * Parsed with org.json rather than Gson, and only status and message are read.
     */
    private void parseDeleteBannerAdsResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            // On status true, the row at pos is removed and the grid is refreshed. Either way the
            // server's message is toasted. A JSON error is only printed, and the list is left as
            // it was.
            if (jsonObject.getBoolean("status")) {
                bannerList.remove(pos);
                bennerAdsAdapter.notifyDataSetChanged();
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
