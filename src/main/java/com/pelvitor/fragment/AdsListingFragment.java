/*
 * Builds a vertical list of ads for the sub-category passed in the arguments and fills it from the
 * server one page at a time. initUI reads the arguments, wires searchAdapter to adsList and
 * fetches the first page. Each later page is requested by tapping the load-more label while
 * hasRecord is true. getAdsList sends nextPage together with the stored token, country and city,
 * and parseAdsListResponse appends the results and updates the paging state, so the list grows
 * rather than being replaced.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvitor.R;

import java.util.ArrayList;
import java.util.List;

import module.adapters.SearchAdapter;
import module.base.FragmentBase;
import module.models.Search;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ads of one sub-category, page by page; a tap opens the ad.
 */
public class AdsListingFragment extends FragmentBase implements SearchAdapter.onClickListener {

    RecyclerView recycler_view;
    /**
     * Backing list shared with searchAdapter. Pages are appended here and the adapter is then
     * notified, so this must stay the same instance the adapter was built with.
     */
    List<Search.SearchData> adsList;
    SearchAdapter searchAdapter;
    TextView textViewNoData, tvLoadMore;
    int sub_category_id;
    /**
     * Page number sent with the next request. It starts at 0 for the first call and is then
     * replaced by whatever next page the server reports.
     */
    int nextPage = 0;
    /**
     * Server flag saying more records exist. The load-more label is visible and responds to taps
     * only while this is true.
     */
    boolean hasRecord = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads_listing, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        adsList = new ArrayList<>();
        Bundle bundle = getArguments();
        // A missing "sub_category_id" argument gives 0, and that 0 is sent to the server as the
        // sub-category.
        sub_category_id = bundle.getInt("sub_category_id", 0);
        mainActivity.setToolbarIconTitle(bundle.getString("sub_category_name", ""), true, true, false, false, false, false);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewNoData = (TextView) view.findViewById(R.id.textViewNoData);
        tvLoadMore = (TextView) view.findViewById(R.id.tvLoadMore);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchAdapter = new SearchAdapter(getActivity(), adsList, this);
        recycler_view.setAdapter(searchAdapter);
        // Turns off nested scrolling for the list, so it does not take part in a scrolling
        // parent's nested scroll.
        recycler_view.setNestedScrollingEnabled(false);
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing before the first response arrives, because hasRecord starts
                // false, and they also do nothing once the server reports no further records.
                if (hasRecord) {
                    getAdsList();
                }
            }
        });
        // Initial fetch with nextPage still 0.
        getAdsList();
    }

    private void getAdsList() {
        // When offline, only a toast appears; the list, nextPage and hasRecord are left unchanged.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            String city_id = PreferenceUtil.getPref(mainActivity).getString("CITY_ID", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // An empty stored country or city id is sent as 0, and any other value is parsed as an
            // int, so "" becomes 0 and "12" becomes 12. The stored ids must be numeric text.
            Call<String> call = apiService.getAdsList(token, nextPage, sub_category_id,
                    TextUtils.isEmpty(c_id) ? 0 : Integer.parseInt(c_id),
                    TextUtils.isEmpty(city_id) ? 0 : Integer.parseInt(city_id), android_id);
            // Runs asynchronously. Retrofit on Android delivers these callbacks on the main
            // thread, which is why they can touch views and toasts directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is closed first on both the success and failure paths, so it
                    // never stays up after a reply.
                    dismissProgressDialog();
                    // A non-2xx reply closes the dialog with no message and leaves the paging
                    // state as it was.
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Ads List Response " + response1);
                        parseAdsListResponse(response1);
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

    private void parseAdsListResponse(String response) {
        Search search = new Gson().fromJson(response, Search.class);
        // The paging fields and the load-more label are updated before the status check, so a
        // reply with a false status still moves nextPage and can hide or show the label.
        hasRecord = search.isHasRecords();
        nextPage = search.getNextPage();
        tvLoadMore.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
        if (search.getStatus()) {
            // Appends instead of replacing: a 10-ad page that arrives after 20 ads gives 30 rows.
            adsList.addAll(search.getResult().getAdList());
            searchAdapter.notifyDataSetChanged();
            // The empty label and the list swap visibility according to the total after appending,
            // not according to the size of this page.
            textViewNoData.setVisibility(adsList.isEmpty() ? View.VISIBLE : View.GONE);
            recycler_view.setVisibility(adsList.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            // A false status shows the server's message and adds nothing to the list.
            Toast.makeText(mainActivity, search.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reapplies the toolbar title and icons each time this fragment is shown again.
        if (!hidden) {
            mainActivity.setToolbarIconTitle(getArguments().getString("sub_category_name", ""), true, true, false, false, false, false);
        }
    }

    @Override
    public void onCategoryClickListener(int position, Search.SearchData object) {
        // Opens the ad image screen, passing the ad id as a string plus its title. The tapped
        // position is not used.
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", String.valueOf(object.getId()));
        bundle.putString("ad_title", object.getTitle());
        mainActivity.pushFragments(new AdsImageFragment(), true, false, true, AdsImageFragment.class.getSimpleName(), bundle);
    }
}
