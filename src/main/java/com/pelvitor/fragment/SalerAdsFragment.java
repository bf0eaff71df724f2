/*
 * Reads the AdDetail stored under "More", asks the server for the ads linked to its result detail
 * id, and shows them in a two-column grid. initUI builds the adapter over adsList and starts a
 * single request; there is no paging. getSalerAds sends the token, that id and the device id, and
 * parseSalerAdsResponse appends the returned ads and toggles the empty label. Tapping a tile opens
 * the image screen for that ad.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvitor.R;

import java.util.ArrayList;

import module.adapters.SalerAdsAdapter;
import module.base.FragmentBase;
import module.models.AdDetail;
import module.models.SalerAdsModel;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The other ads of the seller of the ad handed in as "More"; a tap opens one.
 */
public class SalerAdsFragment extends FragmentBase {

    RecyclerView recycler_view;
    TextView textViewNoData;
    /**
     * Shared with salerAdsAdapter, which reads from it. A new list is made in each initUI, so a
     * recreated view starts empty.
     */
    ArrayList<SalerAdsModel.ResultBean.AdListBean> adsList;
    SalerAdsAdapter salerAdsAdapter;
    /**
     * Set in initUI before getSalerAds runs, and getSalerAds reads its id, so the "More" argument
     * must be present.
     */
    AdDetail adDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saler_ads, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        adsList = new ArrayList<>();
        adDetail = (AdDetail) getArguments().getSerializable("More");
        mainActivity.setToolbarIconTitle(getString(R.string.more_ads), true, true, false, false, false, false);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewNoData = (TextView) view.findViewById(R.id.textViewNoData);
        // Two tiles per row.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The anonymous subclass supplies the tap action. It builds the same "ad_id" and
        // "ad_title" bundle that AdsListingFragment uses to open AdsImageFragment.
        salerAdsAdapter = new SalerAdsAdapter(getActivity(), adsList) {
            @Override
            public void onclick(int position, SalerAdsModel.ResultBean.AdListBean model) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_id", String.valueOf(model.getId()));
                bundle.putString("ad_title", model.getTitle());
                mainActivity.pushFragments(new AdsImageFragment(), true, false, true, AdsImageFragment.class.getSimpleName(), bundle);
            }
        };
        recycler_view.setAdapter(salerAdsAdapter);
        // The only fetch for this view.
        getSalerAds();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Restores the toolbar title and icons whenever the fragment becomes visible again.
        if (!hidden) {
            mainActivity.setToolbarIconTitle(getString(R.string.more_ads), true, true, false, false, false, false);
        }
    }

    private void getSalerAds() {
        // When offline, only a toast appears and no request is sent.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Sends the id taken from adDetail's result detail, together with the stored token and
            // the device ANDROID_ID.
            Call<String> call = apiService.getSalerAds(token, adDetail.getResult().getDetail().getId(), android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    // A non-2xx reply just closes the dialog and shows no message.
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Saler Ads Response " + response1);
                        parseSalerAdsResponse(response1);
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

    private void parseSalerAdsResponse(String response) {
        SalerAdsModel model = new Gson().fromJson(response, SalerAdsModel.class);
        if (model.isStatus()) {
            // Appends the whole returned list in one step. Because adsList is fresh for each view,
            // this fills an empty list.
            adsList.addAll(model.getResult().getAdList());
            salerAdsAdapter.notifyDataSetChanged();
            // Only the empty label is toggled here; the grid itself stays visible even when it has
            // no items.
            textViewNoData.setVisibility(adsList.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // A false status shows the server's message and leaves the grid unchanged.
            Toast.makeText(mainActivity, model.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
