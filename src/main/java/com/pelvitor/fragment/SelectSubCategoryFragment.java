/*
 * Lists the subcategories of one category in a paged two-column grid, with a banner carousel above
 * it. initUI reads category_id from the arguments, builds both adapters and requests the first
 * page through addSubCategoryData. That method calls getSubCategory asynchronously, and
 * parseSubCategoryResponse appends the results, stores the next page number and hasRecord, and
 * fills the banners once. Later pages load from the load-more label or when the scroll view
 * reaches its bottom, and isAPIRunning blocks a second request while one is in flight. A Timer
 * posts to a Handler every 8 seconds to advance the carousel, and onPageSelected keeps
 * currentPage, the dots and the arrows in step.
 */
package com.pelvitor.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitor.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.adapters.CustomViewPagerAdapter;
import module.adapters.SubCategoryRecyclerAdapter;
import module.base.FragmentBase;
import module.models.SubCategory;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectSubCategoryFragment extends FragmentBase implements SubCategoryRecyclerAdapter.onClickListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Collects every page received, and the adapter holds this same list, so each page is appended
     * rather than replacing the last.
     */
    List<SubCategory.SubCategoryList> subCategoryList;
    SubCategoryRecyclerAdapter subCategoryRecyclerAdapter;
    private RecyclerView recycler_view;

    /**
     * Banner entries, filled only from the first response that carries any banners.
     */
    List<String> bannerList;
    CustomViewPagerAdapter viewPagerAdapter;
    /**
     * Holds one indicator per banner, built by setUiPageViewController; dotsCount is its length
     * and stays 0 until banners arrive.
     */
    private ImageView[] dots;
    private int dotsCount;
    ViewPager viewPager;
    ImageView img_next, img_previous;
    LinearLayout linearCountDots;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the timer's background
     * thread posts update here instead of touching the ViewPager itself.
     */
    Handler handler = new Handler();
    private Runnable update;
    /**
     * Index of the banner shown; onPageSelected writes it and update advances it.
     */
    int currentPage = 0;
    Timer timer = new Timer();

    /**
     * Page number sent with the next request; it starts at 0 and is replaced by the server's
     * getNextPage after each successful response.
     */
    int nextPage = 0;
    /**
     * The server's flag that more records exist; it is false until the first response, so neither
     * load-more nor scroll paging fires before then.
     */
    boolean hasRecord = false;
    int category_id;
    /**
     * Set just before the request is queued and cleared in both callbacks, so scroll events during
     * a request do not start duplicates.
     */
    private boolean isAPIRunning = false;
    TextView textViewNoData;
    ScrollView scrollView;
    ProgressBar pbBAR;
    TextView tvLoadMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_category, container, false);
        initUI(view);
        return view;
    }


    /**
     * TargetApi M is needed because View.setOnScrollChangeListener exists only from API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initUI(View view) {
        bannerList = new ArrayList<>();
        subCategoryList = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle!= null) {
            // category_id defaults to 0 when the key is absent, and it also stays 0 when there are
            // no arguments at all.
            category_id = bundle.getInt("category_id", 0);
        }

        pbBAR = (ProgressBar) view.findViewById(R.id.pbBAR);
        tvLoadMore = (TextView) view.findViewById(R.id.tvLoadMore);

        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recycler_view.setLayoutManager(layoutManager);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        subCategoryRecyclerAdapter = new SubCategoryRecyclerAdapter(getActivity(), subCategoryList, this);
        recycler_view.setAdapter(subCategoryRecyclerAdapter);

        // Nested scrolling is off so the grid does not scroll on its own inside the ScrollView;
        // the outer ScrollView's position drives paging.
        recycler_view.setNestedScrollingEnabled(false);
        textViewNoData = (TextView) view.findViewById(R.id.textViewNoData);

        // The first request goes out before the pager views are bound, but Retrofit delivers
        // Android callbacks on the main thread after initUI returns, so viewPagerAdapter exists by
        // then.
        addSubCategoryData();

        linearCountDots = (LinearLayout) view.findViewById(R.id.linearCountDots);
        img_next = (ImageView) view.findViewById(R.id.img_next);
        img_previous = (ImageView) view.findViewById(R.id.img_previous);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerHome);

        img_next.setOnClickListener(this);
        img_previous.setOnClickListener(this);

        viewPagerAdapter = new CustomViewPagerAdapter(mainActivity, bannerList);
        viewPager.setAdapter(viewPagerAdapter);

        // The listener is attached after this call, so this initial selection does not reach
        // onPageSelected.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);


        update = new Runnable() {
            @Override
            public void run() {
                // currentPage is the banner shown (onPageSelected keeps it in step); each tick shows
                // the next, wrapping to the first after the last one. With 3 banners: 0, 1, 2, 0.
                if (currentPage >= viewPagerAdapter.getCount() - 1)
                    currentPage = -1;
                viewPager.setCurrentItem(++currentPage, true);
            }
        };

        // The first tick comes after 800 ms, then one every 8000 ms; TimerTask runs on the Timer's
        // own thread, so it only posts update to the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 800, 8000);

        // Explicit load-more does nothing while hasRecord is false or a request is already
        // running.
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasRecord) {
                    if (isAPIRunning) {
                    } else {
                        addSubCategoryData();
                    }
                }
            }
        });

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // True once the bottom of the scrolled content is within the visible bottom edge,
                // which loads the next page whenever hasRecord allows.
                if (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() <= scrollView.getHeight() + scrollView.getScrollY()) {
                    if (hasRecord) {
                        if (!isAPIRunning) {
                            // Shows the footer spinner for this page; parseSubCategoryResponse or
                            // onFailure hides it again.
                            pbBAR.setVisibility(View.VISIBLE);
                            addSubCategoryData();
                        }
                    }
                } else {
                    // Scrolling away from the bottom hides the spinner even if a request is still
                    // running.
                    pbBAR.setVisibility(View.GONE);
                }
            }
        });



    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the shared toolbar each time the fragment resumes, since other screens such as
        // settings and profile set their own.
        mainActivity.setToolbarIconTitle(getString(R.string.post), true, true, false, false, false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_next:
                // getItemofviewpager adds the step to the current index, so from page 2, next asks
                // for 3 and previous for 1.
                viewPager.setCurrentItem(getItemofviewpager(1), true);
                break;
            case R.id.img_previous:
                viewPager.setCurrentItem(getItemofviewpager(-1), true);
                break;
        }
    }

    /**
     * Adds one indicator per banner to linearCountDots, all inactive except the first. It is
     * called only when bannerList first fills, so the dots are not added twice.
     */
    private void setUiPageViewController() {

        dotsCount = viewPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(mainActivity);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(4, 0, 4, 0);

            linearCountDots.addView(dots[i], params);
        }
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
    }

    /**
     * Sends one page request using the stored token, country, city and the current nextPage, and
     * shows only a toast when there is no connectivity.
     */
    private void addSubCategoryData() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            isAPIRunning = true;
            // The device's ANDROID_ID is sent as the last request argument.
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            // Falls back to "0" when CITY_ID is missing or empty.
            String city_id = "0";
            if (!TextUtils.isEmpty(PreferenceUtil.getPref(mainActivity).getString("CITY_ID", ""))) {
                city_id = PreferenceUtil.getPref(mainActivity).getString("CITY_ID", "");
            }

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The arguments are, in order: token, page, category, country, city, a fixed 0 and the
            // device id; the body comes back as a raw String and is parsed with Gson below.
            Call<String> call = apiService.getSubCategory(token, nextPage, category_id, Integer.parseInt(c_id), Integer.parseInt(city_id), 0, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The flag is cleared before the response is checked, so an unsuccessful HTTP
                    // status still allows the next attempt.
                    isAPIRunning = false;
                    dismissProgressDialog();
                    // isAdded keeps a late response from touching views or resources after the
                    // fragment has been detached.
                    if (response.isSuccessful() && isAdded()) {
                        String response1 = response.body();
                        LogUtil.debug("Sub Category Response " + response1);
                        parseSubCategoryResponse(response1);

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    isAPIRunning = false;
                    pbBAR.setVisibility(View.GONE);
                    if (isAdded()) {
                        // getString needs an attached fragment, hence the isAdded check.
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Without connectivity no request is made and isAPIRunning is left unchanged.
            pbBAR.setVisibility(View.GONE);
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseSubCategoryResponse(String response) {
        Gson gson = new Gson();
        SubCategory category = gson.fromJson(response, SubCategory.class);
        // Paging state is taken before status is checked, so a response with status false still
        // updates hasRecord and nextPage.
        hasRecord = category.isHasRecords();
        nextPage = category.getNextPage();

        pbBAR.setVisibility(View.GONE);
        if (category.getStatus()) {
            if (category.getResult().getSubCategoryList().size() > 0) {
                textViewNoData.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // Items are appended, so the grid grows page by page.
                subCategoryList.addAll(category.getResult().getSubCategoryList());
                subCategoryRecyclerAdapter.notifyDataSetChanged();
            } else {
                textViewNoData.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }

            // The isEmpty check loads banners only once, so later pages that carry banners leave
            // the carousel and dots as they are.
            if (category.getResult().getBannerList().size() > 0 && bannerList.isEmpty()) {
                bannerList.addAll(category.getResult().getBannerList());
                viewPagerAdapter.notifyDataSetChanged();
                setUiPageViewController();
            }
        } else {
            Toast.makeText(mainActivity, category.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the current page plus the offset; for example, current page 1 with i = -1 gives 0.
     */
    private int getItemofviewpager(int i) {
        return viewPager.getCurrentItem() + i;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps update's counter in step with swipes and arrow taps, so the timer continues from
        // the page actually shown.
        currentPage = position;
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
        // The last page hides next, the first hides previous, and a middle page shows both; with a
        // single banner, position 0 matches the last-page case first, so only previous shows.
        if ((position + 1) == dotsCount) {
            img_previous.setVisibility(View.VISIBLE);
            img_next.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                img_next.setVisibility(View.VISIBLE);
                img_previous.setVisibility(View.GONE);
            } else {
                img_next.setVisibility(View.VISIBLE);
                img_previous.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCategoryClickListener(int position, SubCategory.SubCategoryList subCategoryList) {
        Bundle bundle = new Bundle();
        bundle.putInt("sub_category_id", subCategoryList.getId());
        bundle.putString("sub_category_name", subCategoryList.getName());
        // Passes the tapped item's id and name under the keys sub_category_id and
        // sub_category_name.
        mainActivity.pushFragments(new AdsListingFragment(), true, false, true, AdsListingFragment.class.getSimpleName(), bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending update and cancels the timer, so no further ticks reach the pager
        // after destruction.
        handler.removeCallbacks(update);
        timer.cancel();
        LogUtil.error("===>>onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.error("===>>onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.error("===>>onDestroyView");
    }
}
