/*
 * Drives the browsing screens of MainActivity under Robolectric as a user would, and checks what
 * the views show against data the server from AppTestBase returns. Tests reach screens by clicking
 * rows, tabs and arrows. They then wait on the main looper through screen, waitUntil and row until
 * replies have filled an adapter or shown a no-data text. The helpers at the bottom build on each
 * other: openSubCategory goes through openCategory, and both use row. The state tests share is the
 * base class's activity and server fields and the app's preferences, which one test writes before
 * launch and another reads after saving.
 */
package com.pelvitor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvitor.fragment.AdsImageFragment;
import com.pelvitor.fragment.AdsListingFragment;
import com.pelvitor.fragment.CategoryFragment;
import com.pelvitor.fragment.FlagFragment;
import com.pelvitor.fragment.MoreInfoFragment;
import com.pelvitor.fragment.NearByListingFragment;
import com.pelvitor.fragment.SalerAdsFragment;
import com.pelvitor.fragment.SelectSubCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import module.models.AdDetail;
import module.utils.PermissionUtilLatest;
import module.utils.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing: home, city filter, sub-categories, ads of a sub-category, an ad, the seller's ads and
 * nearby ads, driven from the start as a user would, against the API stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestBase {

    /**
     * Expects six categories with counts in brackets, then moves the four-page banner pager with
     * the arrows and its timer, checking which dot is active and when each arrow hides.
     */
    @Test
    public void homeShowsCategoriesAndBannersThatTheArrowsAndTimerMove() {
        startApp();
        CategoryFragment home = screen(CategoryFragment.class);
        RecyclerView grid = view(home, R.id.recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("For sale", text(row(grid, 0), R.id.textViewCategoryName));
        // The last category, at position 5, shows "(0)".
        assertEquals("(12)", text(row(grid, 0), R.id.textViewCount));
        assertEquals("(0)", text(row(grid, 5), R.id.textViewCount));
        ViewPager pager = view(home, R.id.viewPagerHome);
        LinearLayout dots = view(home, R.id.linearCountDots);
        View next = view(home, R.id.img_next), previous = view(home, R.id.img_previous);
        // No city chosen: all four banners, one dot each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // assertActiveDot requires exactly one dot, at the given index, to show the active
        // drawable.
        assertActiveDot(dots, 0);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertActiveDot(dots, 1);
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, previous.getVisibility());
        // Three clicks from page 0 reach page 3, the last of four, where the next arrow is hidden.
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        // From the last banner the auto-advance wraps to the first.
        waitUntil(() -> pager.getCurrentItem() == 0);
        assertActiveDot(dots, 0);

        // The sub-category grid fills only after its reply arrives, which is why the test waits
        // for items before reading row 0.
        row(grid, 0).performClick();
        SelectSubCategoryFragment subs = screen(SelectSubCategoryFragment.class);
        RecyclerView subGrid = view(subs, R.id.recycler_view);
        waitUntil(() -> subGrid.getAdapter().getItemCount() > 0);
        assertEquals("Mobile Phones", text(row(subGrid, 0), R.id.textViewCategoryName));
    }

    /**
     * Saves a city on the flag screen, checks the stored CITY_ID and the filtered home and list,
     * then reopens the flag screen to find the choice restored and resets it to all cities.
     */
    @Test
    public void theChosenCityFiltersTheHomeScreenAndIsRestored() {
        startApp();
        activity.findViewById(R.id.imageViewFlag).performClick();
        FlagFragment flag = screen(FlagFragment.class);
        Spinner cities = view(flag, R.id.spinnerCity);
        // The spinner holds one entry per city in the server's store plus a leading "All City" at
        // position 0.
        assertEquals(server.store().getCities().size() + 1, cities.getAdapter().getCount());
        assertEquals("All City", cities.getAdapter().getItem(0).toString());
        assertEquals("Bahir Dar", cities.getAdapter().getItem(3).toString());
        cities.setSelection(3);
        // Runs queued main-looper tasks so the spinner's selection is handled before Save is
        // clicked.
        idle();
        view(flag, R.id.buttonSaveCountry).performClick();
        assertTrue(ShadowToast.showedToast("Information saved successfully"));
        // Here the stored value "3" equals the chosen spinner position 3.
        assertEquals("3", PreferenceUtil.getPref(activity).getString("CITY_ID", ""));
        CategoryFragment home = screen(CategoryFragment.class);
        RecyclerView grid = view(home, R.id.recycler_view);
        waitUntil(() -> grid.getAdapter().getItemCount() == 6);
        // Bahir Dar has two ads for sale (iPhone 7 Plus, oak table), one tour, banners for all
        // cities and its own.
        assertEquals("(2)", text(row(grid, 0), R.id.textViewCount));
        assertEquals("(1)", text(row(grid, 2), R.id.textViewCount));
        assertEquals("(0)", text(row(grid, 1), R.id.textViewCount));
        assertEquals(3, ((ViewPager) view(home, R.id.viewPagerHome)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) view(home, R.id.linearCountDots)).getChildCount());
        // So do the ads of a sub-category, with distances from that city.
        RecyclerView ads = view(openSubCategory(0, 0), R.id.recycler_view);
        assertEquals(1, ads.getAdapter().getItemCount());
        assertEquals("iPhone 7 Plus", text(row(ads, 0), R.id.textViewCategoryName));
        // Distance is measured from the chosen city, so this ad shows 0.1 miles.
        assertEquals("0.1 miles", text(row(ads, 0), R.id.textViewMiles));

        // Going home first and then back to the flag screen shows that the spinner starts at the
        // saved position, not at 0.
        activity.findViewById(R.id.tabHome).performClick();
        activity.findViewById(R.id.imageViewFlag).performClick();
        flag = screen(FlagFragment.class);
        cities = view(flag, R.id.spinnerCity);
        assertEquals(3, cities.getSelectedItemPosition());
        cities.setSelection(0);
        idle();
        view(flag, R.id.buttonSaveCountry).performClick();
        // Choosing "All City" stores "0", and the first category's count returns to the unfiltered
        // "(12)".
        assertEquals("0", PreferenceUtil.getPref(activity).getString("CITY_ID", ""));
        RecyclerView all = view(screen(CategoryFragment.class), R.id.recycler_view);
        waitUntil(() -> all.getAdapter().getItemCount() == 6);
        assertEquals("(12)", text(row(all, 0), R.id.textViewCount));
    }

    /**
     * Stores CITY_ID "2" before startApp so the app reads it at launch. With two banners, the
     * timer must move each pager from page 0 to page 1.
     */
    @Test
    public void bannerTimersShowEachBannerInTurn() {
        // A city chosen before, where home and the Restaurant category have the two banners for
        // everywhere.
        PreferenceUtil.getPref(RuntimeEnvironment.getApplication()).edit().putString("CITY_ID", "2").apply();
        startApp();
        ViewPager home = view(screen(CategoryFragment.class), R.id.viewPagerHome);
        // Waiting on both conditions together means this passes only after the timer has moved the
        // pager at least once.
        waitUntil(() -> home.getAdapter().getCount() == 2 && home.getCurrentItem() == 1);
        ViewPager subs = view(openCategory(1), R.id.viewPagerHome);
        waitUntil(() -> subs.getAdapter().getCount() == 2 && subs.getCurrentItem() == 1);
    }

    /**
     * Stops the server before launch, so the app shows "Please try again" and the city spinner
     * holds only "All City". It builds the activity itself because startApp waits for categories
     * that would never arrive.
     */
    @Test
    public void theCityFilterOffersAllCitiesBeforeTheCitiesArrive() {
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("Please try again");
        activity.findViewById(R.id.imageViewFlag).performClick();
        Spinner cities = view(screen(FlagFragment.class), R.id.spinnerCity);
        assertEquals(1, cities.getAdapter().getCount());
        assertEquals("All City", cities.getAdapter().getItem(0).toString());
    }

    /**
     * Pages the first category's sub-categories: six on the first page, a seventh fetched by
     * scrolling to the bottom, and nothing more once the last page says there is no more. It then
     * opens the first sub-category's ads.
     */
    @Test
    public void subCategoriesPageOnLoadMoreAndOpenTheirAds() {
        startApp();
        SelectSubCategoryFragment subs = openCategory(0);
        RecyclerView grid = view(subs, R.id.recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
        // The category's banners: the site's own for everywhere and the fashion week.
        assertEquals(2, ((ViewPager) view(subs, R.id.viewPagerHome)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) view(subs, R.id.linearCountDots)).getChildCount());
        // Scrolling to the bottom loads the next page.
        ScrollView scroll = view(subs, R.id.scrollView);
        // Lays the ScrollView out at 480 by 400 so it has a real height. Without this layout,
        // scrollTo would be clamped and could not reach the bottom.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 400);
        scroll.scrollTo(0, 10000);
        // The progress bar is already visible right after the scroll, before any looper run.
        assertEquals(View.VISIBLE, view(subs, R.id.pbBAR).getVisibility());
        waitUntil(() -> grid.getAdapter().getItemCount() == 7);
        assertEquals("Electronics", text(row(grid, 6), R.id.textViewCategoryName));
        assertEquals(View.GONE, view(subs, R.id.pbBAR).getVisibility());
        // The last page said there is no more: neither load more nor scrolling asks again.
        scroll.scrollTo(0, 0);
        view(subs, R.id.tvLoadMore).performClick();
        // After the last page, Load more opens no dialog that stays showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, view(subs, R.id.pbBAR).getVisibility());

        row(grid, 0).performClick();
        AdsListingFragment ads = screen(AdsListingFragment.class);
        // The ads screen gets the sub-category's id and name as arguments, and the name also
        // becomes the title.
        assertEquals(1, ads.getArguments().getInt("sub_category_id"));
        assertEquals("Mobile Phones", ads.getArguments().getString("sub_category_name"));
        assertEquals("Mobile Phones", title());
    }

    /**
     * The category at position 5 shows its no-data text in place of the grid.
     */
    @Test
    public void aCategoryWithoutSubCategoriesSaysSo() {
        startApp();
        SelectSubCategoryFragment subs = openCategory(5);
        TextView noData = view(subs, R.id.textViewNoData);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(subs, R.id.recycler_view).getVisibility());
    }

    /**
     * Lists the Mobile Phones ads: six on the first page with the featured ad first and badged,
     * then a seventh, sold ad from Load more, after which Load more hides. It then opens an ad and
     * comes back.
     */
    @Test
    public void adsOfASubCategoryShowBadgesDistanceRatingAndPage() {
        startApp();
        AdsListingFragment ads = openSubCategory(0, 0);
        RecyclerView list = view(ads, R.id.recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());
        // Featured first, then newest; distances from the first city, as no city is chosen.
        View first = row(list, 0);
        assertEquals("iPhone 8 64GB", text(first, R.id.textViewCategoryName));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageViewFeatured).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.imageViewSoldOut).getVisibility());
        assertEquals("0.3 miles", text(first, R.id.textViewMiles));
        // 4.5 is exact as a float, so a zero tolerance is enough.
        assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Nokia 6", text(row(list, 1), R.id.textViewCategoryName));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.imageViewFeatured).getVisibility());
        TextView loadMore = view(ads, R.id.tvLoadMore);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("Tecno Camon X", text(row(list, 6), R.id.textViewCategoryName));
        assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.imageViewSoldOut).getVisibility());
        assertEquals(View.GONE, loadMore.getVisibility());

        // The ad screen gets the ad's id as a string and its title. Back returns to the same list
        // fragment and restores its title.
        row(list, 1).performClick();
        AdsImageFragment ad = screen(AdsImageFragment.class);
        assertEquals(String.valueOf(server.store().findAd("Nokia 6").id), ad.getArguments().getString("ad_id"));
        assertEquals("Nokia 6", ad.getArguments().getString("ad_title"));
        activity.findViewById(R.id.imageViewBack).performClick();
        assertTrue(ads.isVisible());
        assertEquals("Mobile Phones", title());
    }

    @Test
    public void aSubCategoryWithoutListedAdsSaysSo() {
        startApp();
        // Clothing holds only an ad awaiting approval.
        AdsListingFragment ads = openSubCategory(0, 4);
        TextView noData = view(ads, R.id.textViewNoData);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // Load more stays hidden when no ad is listed.
        assertEquals(View.GONE, view(ads, R.id.tvLoadMore).getVisibility());
    }

    /**
     * Opens the featured ad and checks its three pictures in the pager, gallery and dots, its
     * title, rating and price, that a thumbnail tap moves the pager, that share starts a chooser,
     * and that More info gets the ad detail.
     */
    @Test
    public void anAdShowsItsPicturesRatingAndPriceSharesAndOpensMoreInfo() {
        startApp();
        AdsListingFragment ads = openSubCategory(0, 0);
        row(view(ads, R.id.recycler_view), 0).performClick();
        AdsImageFragment ad = screen(AdsImageFragment.class);
        ViewPager pager = view(ad, R.id.viewPagerHome);
        // The pictures come from a later reply, so the test waits for three pages before reading
        // the other views.
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        RecyclerView gallery = view(ad, R.id.recycler_view);
        assertEquals(3, gallery.getAdapter().getItemCount());
        assertEquals(3, ((LinearLayout) view(ad, R.id.linearCountDots)).getChildCount());
        assertEquals("iPhone 8 64GB", ((TextView) view(ad, R.id.tvtitle)).getText().toString());
        assertEquals("4.5/5 Rating", ((TextView) view(ad, R.id.textViewRating)).getText().toString());
        assertEquals("$ 450", ((TextView) view(ad, R.id.textViewPrice)).getText().toString());
        // Tapping the third thumbnail, at index 2, moves the pager to page 2.
        row(gallery, 2).findViewById(R.id.imageViewGallery).performClick();
        assertEquals(2, pager.getCurrentItem());

        view(ad, R.id.imageViewShare).performClick();
        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the plain-text send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.hasExtra(Intent.EXTRA_TEXT));

        view(ad, R.id.linearMoreInfo).performClick();
        MoreInfoFragment more = screen(MoreInfoFragment.class);
        AdDetail detail = (AdDetail) more.getArguments().getSerializable("More");
        // MoreInfoFragment gets the whole AdDetail as a Serializable under "More", and its id is a
        // string.
        assertEquals("1", detail.getResult().getDetail().getId());
    }

    /**
     * Leaves each screen before its reply is handled, and later leaves a category whose request
     * fails. The test passes if screen finds the earlier fragment each time without a crash.
     */
    @Test
    public void leavingAnAdOrACategoryBeforeItsReplyKeepsTheAppRunning() {
        startApp();
        AdsListingFragment ads = openSubCategory(0, 0);
        // Each screen is left before its reply comes: the main looper does not run between.
        row(view(ads, R.id.recycler_view), 0).performClick();
        activity.onBackPressed();
        screen(AdsListingFragment.class);
        // These two backs go from the ads list to the sub-categories, then to home.
        activity.onBackPressed();
        activity.onBackPressed();
        RecyclerView grid = view(screen(CategoryFragment.class), R.id.recycler_view);
        // With the server stopped, the category request opened next fails after its screen has
        // been left.
        server.stop();
        row(grid, 0).performClick();
        activity.onBackPressed();
        screen(CategoryFragment.class);
    }

    /**
     * The sixth sub-category's ad has no location, price, ratings or pictures. The list shows 0
     * miles and 0 stars, and the ad shows "0/5 Rating", an empty price and a single pager page.
     */
    @Test
    public void anAdWithoutPriceLocationOrRatingsShowsNone() {
        startApp();
        RecyclerView list = view(openSubCategory(0, 5), R.id.recycler_view);
        View novels = row(list, 0);
        assertEquals("Amharic novels bundle", text(novels, R.id.textViewCategoryName));
        assertEquals("0 miles", text(novels, R.id.textViewMiles));
        assertEquals(0f, ((RatingBar) novels.findViewById(R.id.ratingBar)).getRating(), 0f);
        novels.performClick();
        AdsImageFragment ad = screen(AdsImageFragment.class);
        TextView rating = view(ad, R.id.textViewRating);
        // The detail comes from a later reply, so the test waits for rating text before reading
        // the other fields.
        waitUntil(() -> rating.getText().length() > 0);
        assertEquals("0/5 Rating", rating.getText().toString());
        assertEquals("", ((TextView) view(ad, R.id.textViewPrice)).getText().toString());
        assertEquals(1, ((ViewPager) view(ad, R.id.viewPagerHome)).getAdapter().getCount());
    }

    /**
     * Goes from an ad's More info to the seller's other ads, checks their titles and order, opens
     * one, and checks that back returns to the screen titled more_ads.
     */
    @Test
    public void theSellersOtherAdsOpenFromMoreInfo() {
        startApp();
        AdsListingFragment ads = openSubCategory(0, 0);
        row(view(ads, R.id.recycler_view), 0).performClick();
        AdsImageFragment ad = screen(AdsImageFragment.class);
        waitUntil(() -> ((ViewPager) view(ad, R.id.viewPagerHome)).getAdapter().getCount() > 0);
        view(ad, R.id.linearMoreInfo).performClick();
        MoreInfoFragment more = screen(MoreInfoFragment.class);
        view(more, R.id.tvMoreads).performClick();
        SalerAdsFragment saler = screen(SalerAdsFragment.class);
        RecyclerView list = view(saler, R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // John's other listed, unsold ads: not the sold phone, nor those inactive, expired or
        // disapproved.
        List<String> titles = new ArrayList<>();
        // Reads every row through row, which lays the list out at full height so each holder
        // exists.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.tvAdtitle));
        }
        assertEquals("[Dell Latitude E7450, Suzuki Dzire 2016, Tomoca Coffee Bole, Addis to Dubai return, "
                + "Android developer wanted]", titles.toString());
        // Index 2 is the third title in the asserted order, and its image opens that ad.
        row(list, 2).findViewById(R.id.ivAds).performClick();
        AdsImageFragment opened = screen(AdsImageFragment.class);
        assertEquals("Tomoca Coffee Bole", opened.getArguments().getString("ad_title"));
        // Waits for the opened ad's pictures so its reply is handled before going back.
        waitUntil(() -> ((ViewPager) view(opened, R.id.viewPagerHome)).getAdapter().getCount() > 0);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.more_ads), title());
    }

    /**
     * Grants fine location, turns GPS on with a last known fix and opens the nearby tab. The list
     * must start with iPhone 7 Plus, show non-decreasing distances, and open that ad on a click.
     */
    @Test
    public void nearbyListsTheAdsNearestFirstFromTheKnownLocation() {
        startApp();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(11.5936, 37.3908));
        activity.findViewById(R.id.tabNearBy).performClick();
        NearByListingFragment nearby = screen(NearByListingFragment.class);
        RecyclerView list = view(nearby, R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("iPhone 7 Plus", text(row(list, 0), R.id.textViewTitle));
        // Starting at -1 lets any first distance of zero or more pass. Removing " miles" leaves a
        // number for parseDouble.
        double last = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String miles = text(row(list, i), R.id.textViewMiles);
            double distance = Double.parseDouble(miles.replace(" miles", ""));
            assertTrue(miles, distance >= last);
            last = distance;
        }
        row(list, 0).performClick();
        AdsImageFragment ad = screen(AdsImageFragment.class);
        assertEquals("iPhone 7 Plus", ad.getArguments().getString("ad_title"));
    }

    /**
     * With both providers off and no permission granted, nearby asks only for fine location. A
     * refusal opens the app's settings. A grant with location off opens the location settings, and
     * after returning with the network provider on, the first fix fills the list.
     */
    @Test
    public void nearbyAsksForThePermissionAndTheLocationSettings() {
        startApp();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.tabNearBy).performClick();
        NearByListingFragment nearby = screen(NearByListingFragment.class);
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertTrue(Arrays.equals(fine, shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Refused: the app's settings open, so the user can allow it there.
        activity.onRequestPermissionsResult(PermissionUtilLatest.REQUEST_CODE_PERMISSION, fine,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity(activity).getAction());

        // Allowed with location off: the location settings open; back with it on, the first fix
        // loads the list.
        shadowOf(activity.getApplication()).grantPermissions(fine);
        activity.onRequestPermissionsResult(PermissionUtilLatest.REQUEST_CODE_PERMISSION, fine,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the queued main-looper tasks so the location-settings intent has been started
        // before it is read.
        idle();
        Intent settings = nextStartedActivity(activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        RecyclerView list = view(nearby, R.id.recycler_view);
        // No fix has arrived yet, so the list stays empty until simulateLocation sends one.
        assertEquals(0, list.getAdapter().getItemCount());
        locations.simulateLocation(location(9.0108, 38.7613));
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Tomoca Coffee Bole", text(row(list, 0), R.id.textViewTitle));
    }

    // ---- helpers ----

    private SelectSubCategoryFragment openCategory(int position) {
        // Waits until the sub-category grid has rows or shows its no-data text, so callers get a
        // settled screen whether the category has sub-categories or not.
        row(view(screen(CategoryFragment.class), R.id.recycler_view), position).performClick();
        SelectSubCategoryFragment subs = screen(SelectSubCategoryFragment.class);
        RecyclerView grid = view(subs, R.id.recycler_view);
        TextView noData = view(subs, R.id.textViewNoData);
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 || noData.getVisibility() == View.VISIBLE);
        return subs;
    }

    /**
     * Opens the category first, then clicks the sub-category at the given grid position. It waits
     * the same way, for ads or the no-data text.
     */
    private AdsListingFragment openSubCategory(int category, int sub) {
        row(view(openCategory(category), R.id.recycler_view), sub).performClick();
        AdsListingFragment ads = screen(AdsListingFragment.class);
        RecyclerView list = view(ads, R.id.recycler_view);
        TextView noData = view(ads, R.id.textViewNoData);
        waitUntil(() -> list.getAdapter().getItemCount() > 0 || noData.getVisibility() == View.VISIBLE);
        return ads;
    }

    /** The row at this position, laid out. */
    private static View row(final RecyclerView list, final int position) {
        // Measures the list 480 wide with unbounded height so every row is laid out, not only
        // those that fit one screen. Measuring again on each poll picks up rows added by later
        // replies.
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertActiveDot(LinearLayout dots, int active) {
        // Drawables loaded from one resource share a ConstantState, so an equal state means the
        // dot shows active_dots.
        Object activeState = activity.getResources().getDrawable(R.drawable.active_dots).getConstantState();
        for (int i = 0; i < dots.getChildCount(); i++) {
            Object state = ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState();
            assertEquals("dot " + i, i == active, state.equals(activeState));
        }
    }

    private String title() {
        // The title bar of MainActivity, which the screens set as they open.
        return ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Runs only the tasks already queued on the main looper, with no waiting for replies, unlike
     * waitUntil.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
