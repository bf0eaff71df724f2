/*
 * Shows one ad's details. It reads the ad id and title from the fragment arguments, requests the
 * ad from the API, and fills a pager, a horizontal thumbnail strip, a rating bar, a price and a
 * row of page dots from the parsed reply. The pager and gallery adapters share one image list,
 * which starts empty and is filled in place when the reply arrives, and then both adapters are
 * notified. The dots are built only after the list is filled, and the auto-scroll timer starts
 * only after that. The next and previous buttons, the dots and gallery taps all act on the same
 * pager, and onDestroy stops the timer and any pending page change.
 */
package com.pelvitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitor.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.adapters.CustomGalleryAdapter;
import module.adapters.CustomViewPagerAdsAdapter;
import module.base.FragmentBase;
import module.models.AdDetail;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsImageFragment extends FragmentBase implements View.OnClickListener, CustomGalleryAdapter.onClickListener {
    View view;
    /**
     * Backing list for both adapters; it is filled in place rather than replaced, so
     * notifyDataSetChanged is enough to refresh them.
     */
    List<String> imagelist;
    CustomViewPagerAdsAdapter viewPagerAdapter;
    ImageView imageViewShare;
    ViewPager viewPager;
    ImageView img_previous, img_next;
    LinearLayout linearCountDots;
    /**
     * Set by setUiPageViewController after the reply is parsed; onPageSelected reads both, so it
     * depends on that call having run.
     */
    private int dotsCount;
    private ImageView[] dots;
    RatingBar ratingbar;
    private TextView textRating;
    private Runnable update;
    /**
     * Timer runs its tasks on a background thread, so each tick is posted through this handler to
     * run update on the thread that created the fragment.
     */
    Handler handler = new Handler();
    private TextView textViewPrice;
    /**
     * Index of the page shown; written by onPageSelected and by the auto-scroll runnable.
     */
    int currentPage = 0;
    /**
     * Cancelled in onDestroy; a cancelled Timer cannot schedule new tasks.
     */
    Timer timer = new Timer();
    TextView tvtitle;
    String ad_title;
    CustomGalleryAdapter customGalleryAdapter;
    RecyclerView recycler_view;

    LinearLayout linearMoreInfo;
    private TextView tvMoreName;
    String ad_id;
    /**
     * Null until a reply is parsed; the More info click does nothing until then.
     */
    AdDetail adDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ads_image, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {

        imagelist = new ArrayList<>();
        mainActivity.setToolbarIconTitle(getString(R.string.post), true, true, false, false, false, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        tvMoreName = view.findViewById(R.id.tvMoreName);
        linearMoreInfo = view.findViewById(R.id.linearMoreInfo);
        tvtitle = view.findViewById(R.id.tvtitle);

        // Callers must supply arguments carrying ad_id and ad_title; a null ad_title shows as the
        // bold text "null".
        Bundle bundle = getArguments();
        ad_id = bundle.getString("ad_id");
        ad_title = bundle.getString("ad_title");
        LogUtil.debug("==>>>" + ad_id);

        linearMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Once parsed, the whole AdDetail is handed to MoreInfoFragment as a Serializable
                // under the key "More".
                if (adDetail != null) {
                    bundle.putSerializable("More", adDetail);
                    mainActivity.pushFragments(new MoreInfoFragment(), true, false, true, MoreInfoFragment.class.getSimpleName(), bundle);
                }
            }
        });
        String title = "<b>" + ad_title + "</b>";
        tvtitle.setText(Html.fromHtml(title));
        linearCountDots = view.findViewById(R.id.linearCountDots);

        imageViewShare = view.findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(this);

        img_next = view.findViewById(R.id.img_next);
        img_previous = view.findViewById(R.id.img_previous);
        viewPager = view.findViewById(R.id.viewPagerHome);
        img_next.setOnClickListener(this);
        img_previous.setOnClickListener(this);

        ratingbar = view.findViewById(R.id.ratingbar);
        textRating = view.findViewById(R.id.textViewRating);
        textViewPrice = view.findViewById(R.id.textViewPrice);
        // Both adapters get the still-empty list here; getAdDetails fills it later.
        viewPagerAdapter = new CustomViewPagerAdsAdapter(mainActivity, imagelist);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
                }

                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
                if (position + 1 == dotsCount) {
                    img_previous.setVisibility(View.VISIBLE);
                    img_next.setVisibility(View.GONE);
                } else if (position == 0) {
                    img_next.setVisibility(View.VISIBLE);
                    img_previous.setVisibility(View.GONE);
                } else {
                    img_next.setVisibility(View.VISIBLE);
                    img_previous.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Horizontal thumbnail strip; taps come back through onCategoryClickListener.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler_view.setLayoutManager(layoutManager);
        customGalleryAdapter = new CustomGalleryAdapter(getActivity(), imagelist, this);
        recycler_view.setAdapter(customGalleryAdapter);
        recycler_view.setNestedScrollingEnabled(false);
        // Started last, after the adapters, views and listeners exist, because the reply writes
        // into all of them.
        getAdDetails();

    }


    @Override
    public void onDestroy() {
        // Drops any queued page change and stops further ticks, so nothing moves the pager after
        // the fragment is destroyed.
        handler.removeCallbacks(update);
        timer.cancel();
        super.onDestroy();
    }

    // Auto-advances the pager every 8 seconds, wrapping back to the first page.
    public void setViewPagerScroll() {
        update = new Runnable() {
            @Override
            public void run() {
                // currentPage is the page shown (onPageSelected keeps it in step with swipes and
                // button taps); each tick shows the next, wrapping to page 0 after the last.
                if (currentPage >= viewPagerAdapter.getCount() - 1) {
                    currentPage = -1;
                }
                viewPager.setCurrentItem(++currentPage, true);
            }
        };

        // First tick after 800 ms, then one every 8000 ms. Each call schedules another task on the
        // same timer.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(update);
            }
        }, 800, 8000);


    }

    private void getAdDetails() {
        // Without a connection only a toast is shown; no request is made and the pager stays
        // empty.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            // Sends the stored token and country id, empty strings if never saved, along with the
            // device's ANDROID_ID.
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getAdDetails(token, ad_id, c_id, android_id);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is dismissed on every path before the isAdded check, so it never
                    // stays on screen.
                    dismissProgressDialog();
                    // The fragment may have been detached while the request was in flight, and
                    // parsing touches its views and resources; non-success responses are dropped
                    // without a message.
                    if (response.isSuccessful() && isAdded()) {
                        String response1 = response.body();
                        LogUtil.debug("Ad details Response " + response1);
                        parseAdDetailResponse(response1);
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

    private void parseAdDetailResponse(String response) {
        Gson gson = new Gson();
        // adDetail is kept even when status is false, so More info still opens, but the images,
        // rating and price stay empty.
        adDetail = gson.fromJson(response, AdDetail.class);
        if (adDetail.isStatus()) {
            String mainImage = adDetail.getResult().getDetail().getMainPictureUrl();
            // The main picture goes first, so page 0 and gallery position 0 both show it.
            imagelist.add(mainImage);
            imagelist.addAll(adDetail.getResult().getDetail().getOtherPictureUrls());
            // A half star counts a half; for example 3 full and 1 half give a rating of 3.5 and
            // the text "3.5/5 Rating".
            ratingbar.setRating(adDetail.getResult().getDetail().getRatingInfo().getFullStars().getCnt() + adDetail.getResult().getDetail().getRatingInfo().getHalfStars().getCnt() * 0.5f);
            // The text only checks whether any half star exists. For example, 3 full and 2 half
            // stars give the bar 4.0 but the text "3.5/5 Rating".
            textRating.setText(adDetail.getResult().getDetail().getRatingInfo().getFullStars().getCnt() + (adDetail.getResult().getDetail().getRatingInfo().getHalfStars().getCnt() > 0 ? ".5" : "") + "/5 Rating");
            // An empty or missing price leaves the layout's own text in place.
            if (!TextUtils.isEmpty(adDetail.getResult().getDetail().getPrice())) {
                textViewPrice.setText("$ " + adDetail.getResult().getDetail().getPrice());
            }
            customGalleryAdapter.notifyDataSetChanged();
            viewPagerAdapter.notifyDataSetChanged();
            // Runs after the list is filled, so getCount gives one dot per image.
            setUiPageViewController();
            if (!imagelist.isEmpty()) {
                setViewPagerScroll();
            }
        }
    }

    private void setUiPageViewController() {
        dotsCount = viewPagerAdapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(mainActivity);

            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Margins are in pixels, not dp.
            params.setMargins(4, 0, 4, 0);

            linearCountDots.addView(dots[i], params);
        }

        // The pager starts on page 0. The main picture was added to the list before this runs, so
        // the list has at least one entry.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewShare:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares a fixed text, not any of the ad's data.
                String shareBody = "Share Ads text";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
                break;
            case R.id.img_next:
                // onPageSelected hides the buttons at either end, and ViewPager clamps any index
                // that falls outside its pages.
                viewPager.setCurrentItem(getItemofviewpager(+1), true);
                break;
            case R.id.img_previous:
                viewPager.setCurrentItem(getItemofviewpager(-1), true);
                break;
        }
    }

    /**
     * Adds the offset to the current index without a range check; callers rely on the pager's
     * clamping.
     */
    private int getItemofviewpager(int i) {
        return viewPager.getCurrentItem() + i;
    }

    @Override
    public void onCategoryClickListener(int position) {
        // Gallery positions match pager indexes because both adapters use the same list; the jump
        // is not animated, and onPageSelected then updates the dots and currentPage.
        viewPager.setCurrentItem(position);
    }


}
