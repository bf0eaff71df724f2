/*
 * Shows the home screen: a three-column grid of categories and an auto-advancing banner pager,
 * both filled from one home-detail request started when the view is built. initUI wires the views
 * and adapters, and it starts a Timer whose ticks post a Runnable to the Handler; onPageSelected
 * keeps currentPage, the dots and the arrows in step with the pager. Tapping the quick-post row
 * checks the login flag, then asks for camera and write-storage permissions in that order, and
 * then opens the media chooser. The chooser's selection comes back as a broadcast that opens
 * PostAdsFragment; two other receivers refresh the toolbar title or rebuild the view on a language
 * change.
 */
package com.pelvitor.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvitor.R;
import com.google.gson.Gson;
import com.mediachooser.lib.MediaChooser;
import com.mediachooser.lib.activity.HomeScreenMediaChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.adapters.CategoryRecyclerAdapter;
import module.adapters.CustomViewPagerAdapter;
import module.base.FragmentBase;
import module.models.Category;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends FragmentBase implements View.OnClickListener, CategoryRecyclerAdapter.onClickListener, ViewPager.OnPageChangeListener {

    /**
     * These request codes are matched against requestCode in onRequestPermissionsResult to tell
     * which permission answer has arrived.
     */
    public static int REQUEST_CODE_CAMERA = 18888;
    public static int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 17777;
    public static int REQUEST_CODE_READ_EXTERNAL_STORAGE = 16666;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    RecyclerView recycler_view;
    /**
     * categoryList and bannerList are created in initUI and handed to the adapters;
     * parseHomeResponse appends to these same list objects and then notifies the adapters.
     */
    List<Category.CategoryList> categoryList;
    List<String> bannerList;
    LinearLayout linearPostQuick, linearCountDots;
    ViewPager viewPager;
    /**
     * TimerTask.run executes on the Timer's own thread, so each tick posts update through this
     * handler instead of touching the pager directly.
     */
    Handler handler = new Handler();
    private Runnable update;
    /**
     * Index of the banner on screen; onPageSelected sets it and update pre-increments it to pick
     * the next page.
     */
    int currentPage = 0;
    /**
     * A cancelled java.util.Timer throws IllegalStateException on schedule, so onDestroyView swaps
     * in a fresh one for the next initUI.
     */
    Timer timer = new Timer();
    /**
     * One indicator ImageView per banner, built by setUiPageViewController; dotsCount bounds the
     * loops in onPageSelected.
     */
    private ImageView[] dots;
    private int dotsCount;
    ImageView img_next, img_previous;
    CustomViewPagerAdapter viewPagerAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three receivers are registered on the activity here and unregistered on the activity
        // in onDestroy, so each is registered exactly once per instance, however often the view is
        // created again (for example after the detach/attach in languageBroadcastReceiver).
        IntentFilter imageIntentFilter = new IntentFilter("com.mediachooser.lib.imageSelectedAction");
        getActivity().registerReceiver(imageBroadcastReceiver, imageIntentFilter);

        IntentFilter loadStoreIntentFilter = new IntentFilter("LOAD_CATEGORY");
        getActivity().registerReceiver(loadStoreBroadcastReceiver, loadStoreIntentFilter);

        IntentFilter changelanguage = new IntentFilter("CHANGE_LANGUAGE");
        getActivity().registerReceiver(languageBroadcastReceiver, changelanguage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        initUI(view);
        return view;
    }


    private void initUI(View view) {
        mainActivity.setToolbarIconTitle("Post free", false, true, true, false, false, false);
        categoryList = new ArrayList<>();
        bannerList = new ArrayList<>();
        recycler_view = view.findViewById(R.id.recycler_view);
        linearPostQuick = view.findViewById(R.id.linearPostQuick);
        linearCountDots = view.findViewById(R.id.linearCountDots);
        img_next = view.findViewById(R.id.img_next);
        img_previous = view.findViewById(R.id.img_previous);
        viewPager = view.findViewById(R.id.viewPagerHome);

        img_next.setOnClickListener(this);
        img_previous.setOnClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recycler_view.setLayoutManager(layoutManager);
        // Passing this as the listener routes grid taps to onCategoryClickListener.
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getActivity(), categoryList, this);
        recycler_view.setAdapter(categoryRecyclerAdapter);
        recycler_view.setNestedScrollingEnabled(false);
        // The call is enqueued and its reply handled later on the main thread, so
        // viewPagerAdapter, created a few lines below, already exists when parseHomeResponse uses
        // it.
        addCategoryData();
        linearPostQuick.setOnClickListener(this);

        viewPagerAdapter = new CustomViewPagerAdapter(mainActivity, bannerList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        // Registers this fragment so onPageSelected runs for swipes, arrow taps and auto-advance
        // alike.
        viewPager.setOnPageChangeListener(this);

        // Auto-advances the banner pager, wrapping back to the first page
        update = new Runnable() {
            public void run() {
                // currentPage is the page shown (onPageSelected keeps it in step), so each tick
                // shows the next one; with 3 banners the pages go 0,1,2,0,1,2...
                if (currentPage >= viewPagerAdapter.getCount() - 1) {
                    // Set to -1 so the pre-increment below lands on page 0; with no banners yet
                    // getCount() - 1 is -1, so every tick asks for page 0.
                    currentPage = -1;
                }
                viewPager.setCurrentItem(++currentPage, true);
            }
        };
        // The first tick fires after 800 ms and later ones every 8000 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(update);
            }
        }, 800, 8000);
    }

    /**
     * Builds one dot per page the adapter reports, with 4 px side margins, and marks the first one
     * active to match page 0. It is called only from parseHomeResponse after at least one banner
     * was added, so dots[0] exists.
     */
    private void setUiPageViewController() {

        dotsCount = viewPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(mainActivity);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            linearCountDots.addView(dots[i], params);

        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
    }

    /**
     * Sends the stored token, country id, city id and the device's ANDROID_ID to getHomeDetail;
     * the reply goes to parseHomeResponse. Without a network it only shows a toast and sends
     * nothing.
     */
    private void addCategoryData() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            // Country and city default to "0", so an unset or empty preference is sent as 0.
            String c_id = "0";
            if (!TextUtils.isEmpty(PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", ""))) {
                c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            }
            String city_id = "0";
            if (!TextUtils.isEmpty(PreferenceUtil.getPref(mainActivity).getString("CITY_ID", ""))) {
                city_id = PreferenceUtil.getPref(mainActivity).getString("CITY_ID", "");
            }
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getHomeDetail(token, Integer.parseInt(c_id), Integer.parseInt(city_id), 0, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    // The progress dialog is closed first in every case; the reply is parsed only
                    // while the fragment is still added, because parsing calls getResources and
                    // getString, which need a host.
                    if (response.isSuccessful() && isAdded()) {
                        String response1 = response.body();
                        LogUtil.debug("Category Response " + response1);
                        parseHomeResponse(response1);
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
     * Gson maps the body onto Category. On a true status the categories and banners are appended
     * to the existing lists, not replacing them, and each adapter is notified only when its part
     * is non-empty; on a false status only the server message is shown.
     */
    private void parseHomeResponse(String response) {
        Gson gson = new Gson();
        Category category = gson.fromJson(response, Category.class);
        if (category.getStatus()) {
            if (category.getResult().getCategoryList().size() > 0) {
                categoryList.addAll(category.getResult().getCategoryList());
                categoryRecyclerAdapter.notifyDataSetChanged();
            }
            if (category.getResult().getBannerList().size() > 0) {
                bannerList.addAll(category.getResult().getBannerList());
                viewPagerAdapter.notifyDataSetChanged();
                // Runs after notifyDataSetChanged so getCount already includes the new banners
                // when the dots are built.
                setUiPageViewController();
            }
        } else {
            Toast.makeText(mainActivity, category.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_next:
                // Moves one page from the current one; ViewPager clamps an index below 0 or past
                // the last page, and onPageSelected hides the arrow at each end.
                viewPager.setCurrentItem(getItemofviewpager(+1), true);
                break;
            case R.id.img_previous:
                viewPager.setCurrentItem(getItemofviewpager(-1), true);
                break;
            case R.id.linearPostQuick:
                // Only a stored IS_LOGIN of true leads on to the permission checks and the
                // chooser.
                if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                    checkPermission();
                } else {
                    Toast.makeText(mainActivity, "Please login first to post your ad.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private int getItemofviewpager(int i) {
        return viewPager.getCurrentItem() + i;
    }


    /**
     * On API 23 and up each missing permission is requested on its own, camera first;
     * onRequestPermissionsResult carries the chain on. For example, with camera granted and write
     * missing, only write is asked, and granting it opens the chooser. Below API 23 permissions
     * are granted at install, so the chooser opens at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissionforCamera() && checkPermissionforWrite()) {
                selectImage();
            } else if (!checkPermissionforCamera()) {
                askPermissionForCamera();
            } else if (!checkPermissionforWrite()) {
                askPermissionForWriteExternalStorage();
            }
        } else {
            selectImage();
        }
    }

    /**
     * Sets MediaChooser's static options before the launch: a selection limit of 5, an empty
     * preselection and the image tab only. The chosen paths return through imageBroadcastReceiver.
     */
    private void selectImage() {
        MediaChooser.setSelectionLimit(5);
        ArrayList<String> selectedMedia = new ArrayList<String>();
        MediaChooser.setSelectedMedia(selectedMedia);
        MediaChooser.setImageSize(5);
        MediaChooser.showOnlyImageTab();
        HomeScreenMediaChooser.startMediaChooser(getActivity(), false);
    }

    private void askPermissionForCamera() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    private void askPermissionForWriteExternalStorage() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                askPermissionForWriteExternalStorage();

            } else {
                // Display Toast
                toastShort(getActivity(), R.string.alert_permission_camera_denied);
            }
        } else if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                // Display Toast
                toastShort(getActivity(), R.string.alert_permission_write_file_denied);

            }
        } else if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                // Display Toast
                toastShort(getActivity(), R.string.alert_permission_read_file_denied);
            }
        }
    }


    private boolean checkPermissionforCamera() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkPermissionforWrite() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static helper that shows a short toast from a string resource id.
     */
    public static void toastShort(Context c, int res) {
        Toast.makeText(c, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the chooser's selection under extra "list" and opens PostAdsFragment with it as
     * "imagelist", hiding the bottom tabs. The ad form's menu pictures come through the same
     * broadcast while this screen is hidden behind the form, so only the shown screen acts on it.
     */
    BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHidden()) {
                return;
            }
            mainActivity.linearTab.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist", intent.getStringArrayListExtra("list"));
            mainActivity.pushFragments(new PostAdsFragment(), true, false, true, PostAdsFragment.class.getSimpleName(), bundle);
        }
    };

    /**
     * Detaching and attaching the fragment destroys and rebuilds its view: onDestroyView stops the
     * banner timer, and initUI reloads the strings in the new language and fetches the data again.
     * onCreate does not run again, so the receivers stay registered once.
     */
    BroadcastReceiver languageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainActivity.setToolbarIconTitle(getString(R.string.post), false, true, true, false, false, false);
            FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
            ft.detach(CategoryFragment.this).attach(CategoryFragment.this).commit();
        }
    };

    /**
     * Only resets the toolbar title; the intent carries no data that is read.
     */
    BroadcastReceiver loadStoreBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                mainActivity.setToolbarIconTitle(getString(R.string.post), false, true, true, false, false, false);
            }
        }
    };


    @Override
    public void onCategoryClickListener(int position, Category.CategoryList category) {
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", category.getId());
        mainActivity.pushFragments(new SelectSubCategoryFragment(), true, false, true, SelectSubCategoryFragment.class.getSimpleName(), bundle);
    }

    /**
     * When the fragment is shown again the toolbar is set back to this screen's title. getString
     * needs an attached fragment, so any exception is printed and the title left unchanged.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try {
                mainActivity.setToolbarIconTitle(getString(R.string.post), false, true, true, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The banner timer stops with the view; initUI schedules it anew when the view is created
        // again.
        handler.removeCallbacks(update);
        timer.cancel();
        // The new Timer lets initUI schedule the banner task again after the view is recreated.
        timer = new Timer();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters on mainActivity, which must be the same activity the receivers were
        // registered on in onCreate.
        mainActivity.unregisterReceiver(loadStoreBroadcastReceiver);
        mainActivity.unregisterReceiver(languageBroadcastReceiver);
        mainActivity.unregisterReceiver(imageBroadcastReceiver);
        handler.removeCallbacks(update);
        timer.cancel();
        super.onDestroy();
    }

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
}
