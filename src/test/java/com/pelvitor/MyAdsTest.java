/*
 * Robolectric tests that drive the app's account screens against a stub server: login, the
 * dashboard counters, the user's active, featured and archived ad lists, banners, and adding a
 * banner. Each test seeds or edits the server's store first and inspects it afterwards. A test
 * starts the app, usually logs in, and moves by tapping tabs, menu entries and row buttons. It
 * then waits on a view or a toast, since replies are handled later on the main looper. The private
 * helpers read list rows through RecyclerView view holders, check the empty-list and login-prompt
 * states, and find stored ads by id, so each test can assert both what the screen shows and what
 * the server recorded.
 */
package com.pelvitor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitor.fragment.ActiveAdsFragment;
import com.pelvitor.fragment.AddBennerFragment;
import com.pelvitor.fragment.AdsImageFragment;
import com.pelvitor.fragment.CategoryFragment;
import com.pelvitor.fragment.ArchieveAdsFragment;
import com.pelvitor.fragment.BannerAdsFragment;
import com.pelvitor.fragment.DashBoardFragment;
import com.pelvitor.fragment.EditProfileFragment;
import com.pelvitor.fragment.FeaturedAdsFragment;
import com.pelvitor.fragment.SaveEditedAdFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import module.utils.PreferenceUtil;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs: login, dashboard, my ads, featured, archived ads and banners.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAdsTest extends AppTestBase {

    /**
     * Logging in from the menu must save the session in shared preferences and register the token
     * on the server, and the dashboard then shows the stored profile with no further wait.
     */
    @Test
    public void loginFromTheMenuStoresTheAccountThatTheDashboardShows() {
        startApp();
        menu("Login");
        // The menu entry starts the login screen; submitLogin checks that the started intent names
        // LoginActivity and builds the screen from that intent.
        LoginActivity login = submitLogin(nextStartedActivity(activity), "john@example.com", "secret123");
        // A successful login finishes the login screen, so waiting for that lets the reply be
        // handled before the toast and the preferences are read.
        waitUntil(login::isFinishing);
        assertTrue(ShadowToast.showedToast("Login successful"));
        SharedPreferences pref = PreferenceUtil.getPref(activity);
        assertTrue(pref.getBoolean("IS_LOGIN", false));
        // The saved TOKEN must be a key in the server's token table that maps to 1, the user id
        // that this account's ads and banners carry in these tests.
        assertEquals(Integer.valueOf(1), server.store().getTokens().get(pref.getString("TOKEN", "")));

        // The profile fields are read straight after the tap, so they come from what the login
        // already stored.
        activity.findViewById(R.id.tabDashboard).performClick();
        DashBoardFragment dashboard = screen(DashBoardFragment.class);
        assertEquals("John Smith", text(dashboard, R.id.txt_username));
        assertEquals("john@example.com", text(dashboard, R.id.txt_email));
        assertEquals("+251911000001", text(dashboard, R.id.txt_no));
        assertEquals("Addis Ababa", text(dashboard, R.id.text_city));
    }

    /**
     * An empty email or password is refused with a field error before any request, and a wrong
     * password shows the server's message while leaving no session behind.
     */
    @Test
    public void loginRefusesEmptyFieldsBeforeAnyCallAndAWrongPasswordWithTheServersMessage() {
        startApp();
        // Passing null builds the login screen directly, not from an intent the app started.
        LoginActivity login = submitLogin(null, "", "secret123");
        assertEquals(activity.getString(R.string.error_email), ((EditText) login.findViewById(R.id.editTextEmail)).getError());
        login = submitLogin(null, "john@example.com", "");
        assertEquals(activity.getString(R.string.error_password), ((EditText) login.findViewById(R.id.editTextPassword)).getError());
        login = submitLogin(null, "john@example.com", "wrong");
        waitForToast("Invalid email or password");
        // Three submissions but one login call: the two with an empty field never reached the
        // server.
        assertEquals(1, Collections.frequency(server.calls(), "login"));
        // A failed login leaves the login screen open.
        assertFalse(login.isFinishing());
        // None of these session keys may be present after the failure.
        for (String key : new String[]{"IS_LOGIN", "TOKEN", "USER_ID", "EMAIL"}) {
            assertFalse(key, PreferenceUtil.getPref(activity).contains(key));
        }
        // A refused login issues no token on the server.
        assertTrue(server.store().getTokens().isEmpty());
    }

    /**
     * Seeds the store so that each dashboard counter has a distinct value, then checks that each
     * lands in its own text field and that a reopened dashboard shows the saved counters at once.
     */
    @Test
    public void dashboardShowsTheProfileAndEachCounterInItsOwnField() {
        // John's ads made so that each counter differs: 5 active (4 featured), 3 inactive,
        // 2 disapproved, 1 sold, 0 expired.
        ad(21).expireAt = "2099-12-31";
        // These edits go straight to the stub store before the app starts, so the first dashboard
        // reply already reflects them.
        ad(10).featured = true;
        ad(13).featured = true;
        ad(15).status = "inactive";
        ad(17).status = "disapproved";
        // A new inactive ad owned by user 1 raises the inactive count without changing any seeded
        // ad.
        Store.Ad extra = new Store.Ad();
        extra.id = 90;
        extra.userId = 1;
        extra.title = "Waiting ad";
        extra.status = "inactive";
        server.store().getAds().add(extra);
        startApp();
        login("john@example.com", "secret123");
        activity.findViewById(R.id.tabDashboard).performClick();
        final DashBoardFragment dashboard = screen(DashBoardFragment.class);
        // The counters fill in once the server replies, so the test waits on the active count
        // before reading the rest.
        waitUntil(() -> text(dashboard, R.id.txt_myads).equals("5"));
        assertEquals("4", text(dashboard, R.id.txt_featured_ads));
        assertEquals("3", text(dashboard, R.id.txt_inactive_ads));
        assertEquals("2", text(dashboard, R.id.txt_disapproved_ads));
        assertEquals("1", text(dashboard, R.id.txt_ads_sold));
        assertEquals("0", text(dashboard, R.id.txt_expired_ads));
        assertEquals("John Smith", text(dashboard, R.id.txt_username));
        assertEquals("john@example.com", text(dashboard, R.id.txt_email));
        assertEquals("+251911000001", text(dashboard, R.id.txt_no));
        assertEquals("Addis Ababa", text(dashboard, R.id.text_city));
        assertEquals("Ethiopia", text(dashboard, R.id.txt_country));

        // Opened again, it shows the saved counters before the server's reply comes.
        activity.findViewById(R.id.tabHome).performClick();
        activity.findViewById(R.id.tabDashboard).performClick();
        DashBoardFragment saved = (DashBoardFragment) activity.getSupportFragmentManager().findFragmentByTag("DashBoardFragment");
        // Read with no wait, these must still match the earlier reply's counts of 3 and 2.
        assertEquals("3", text(saved, R.id.txt_inactive_ads));
        assertEquals("2", text(saved, R.id.txt_disapproved_ads));
    }

    /**
     * The active list shows the account's six ads, and each row's buttons open the ad, open the
     * edit form with the ad's id, delete it or mark it sold, with each change recorded in the
     * store.
     */
    @Test
    public void myAdsListOpenEditDeleteAndMarkSold() {
        startApp();
        login("john@example.com", "secret123");
        activity.findViewById(R.id.tabDashboard).performClick();
        screen(DashBoardFragment.class).getView().findViewById(R.id.linearMyAds).performClick();
        RecyclerView list = view(screen(ActiveAdsFragment.class), R.id.recycler_view);
        assertEquals(Arrays.asList("iPhone 8 64GB", "Dell Latitude E7450", "Suzuki Dzire 2016", "Tomoca Coffee Bole",
                "Addis to Dubai return", "Android developer wanted"), titles(list, 6));

        // The row's listener view opens the ad's detail screen; the first row is ad 1.
        row(list, 0).findViewById(R.id.listener).performClick();
        assertOpensAd("1", "iPhone 8 64GB");
        activity.onBackPressed();
        // Edit passes the ad id as the string argument "ad_id", here 8 for the second row.
        row(list, 1).findViewById(R.id.buttonEdit).performClick();
        assertEquals("8", screen(SaveEditedAdFragment.class).getArguments().getString("ad_id"));
        activity.onBackPressed();

        // Deleting the third row (ad 10) leaves five rows, and the former fourth title moves up to
        // index 2.
        row(list, 2).findViewById(R.id.buttonDelete).performClick();
        waitForToast("Ad removed successfully");
        assertEquals("Tomoca Coffee Bole", titles(list, 5).get(2));
        assertTrue(ad(10).deleted);

        // Mark sold on the first row flags ad 1 as sold in the store.
        row(list, 0).findViewById(R.id.buttonMarkSold).performClick();
        waitForToast("Marked as sold");
        assertTrue(ad(1).sold);
    }

    /**
     * My ads hides the bottom tab bar; back returns to the home category screen with the bar
     * shown, and a second back finishes the activity.
     */
    @Test
    public void backFromMyAdsLeadsHomeAndBackOnHomeClosesTheApp() {
        startApp();
        login("john@example.com", "secret123");
        activity.findViewById(R.id.tabDashboard).performClick();
        screen(DashBoardFragment.class).getView().findViewById(R.id.linearMyAds).performClick();
        screen(ActiveAdsFragment.class);
        // linearTab is the activity's tab bar, which must be hidden while the account list is
        // shown.
        assertEquals(View.GONE, activity.linearTab.getVisibility());
        activity.onBackPressed();
        screen(CategoryFragment.class);
        assertEquals(View.VISIBLE, activity.linearTab.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Featured ads opened from the dashboard list the two featured ads with the same row actions,
     * and reopening from the menu shows the remaining ad with its sold state.
     */
    @Test
    public void featuredAdsFromTheDashboardAndTheMenu() {
        startApp();
        login("john@example.com", "secret123");
        activity.findViewById(R.id.tabDashboard).performClick();
        screen(DashBoardFragment.class).getView().findViewById(R.id.linearFeaturedAd).performClick();
        RecyclerView list = view(screen(FeaturedAdsFragment.class), R.id.recycler_view);
        assertEquals(Arrays.asList("iPhone 8 64GB", "Dell Latitude E7450"), titles(list, 2));

        // The second row is ad 8 and the first is ad 1, the same order the active list uses.
        row(list, 1).findViewById(R.id.listener).performClick();
        assertOpensAd("8", "Dell Latitude E7450");
        activity.onBackPressed();
        row(list, 0).findViewById(R.id.buttonEdit).performClick();
        assertEquals("1", screen(SaveEditedAdFragment.class).getArguments().getString("ad_id"));
        activity.onBackPressed();

        // Sold first, then deleted: removing row 0 leaves only the sold ad, which the reopened
        // list must still show.
        row(list, 1).findViewById(R.id.buttonMarkSold).performClick();
        waitForToast("Marked as sold");
        assertTrue(ad(8).sold);
        row(list, 0).findViewById(R.id.buttonDelete).performClick();
        waitForToast("Ad removed successfully");
        assertEquals(Collections.singletonList("Dell Latitude E7450"), titles(list, 1));
        assertTrue(ad(1).deleted);

        // After going home and reopening from the menu, the sold ad's row must show the sold label
        // in place of the mark-sold button.
        activity.findViewById(R.id.tabHome).performClick();
        menu("Featured ads");
        list = view(screen(FeaturedAdsFragment.class), R.id.recycler_view);
        assertEquals(Collections.singletonList("Dell Latitude E7450"), titles(list, 1));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.textViewSold).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.buttonMarkSold).getVisibility());
    }

    /**
     * The archived list holds two ads; deleting the first (ad 4) leaves one row and flags ad 4
     * deleted in the store.
     */
    @Test
    public void archivedAdsListAndDelete() {
        startApp();
        login("john@example.com", "secret123");
        menu("Archived ads");
        RecyclerView list = view(screen(ArchieveAdsFragment.class), R.id.recycler_view);
        assertEquals(Arrays.asList("Tecno Camon X", "Used printer"), titles(list, 2));
        row(list, 0).findViewById(R.id.buttonDelete).performClick();
        waitForToast("Ad removed successfully");
        assertEquals(Collections.singletonList("Used printer"), titles(list, 1));
        assertTrue(ad(4).deleted);
    }

    /**
     * The banner list shows the place as "city, country", and its row buttons mark a banner sold,
     * open the shared edit form with the banner's id, and delete it; an edit broadcast then
     * reloads the list.
     */
    @Test
    public void bannersListMarkSoldEditAndDelete() {
        startApp();
        login("john@example.com", "secret123");
        menu("Banners");
        RecyclerView list = view(screen(BannerAdsFragment.class), R.id.recycler_view);
        assertEquals(Arrays.asList("Addis Fashion Week", "Coffee festival"), titles(list, 2));
        assertEquals("Addis Ababa, Ethiopia", ((TextView) row(list, 0).findViewById(R.id.textViewPlace)).getText().toString());

        row(list, 0).findViewById(R.id.buttonMarkSold).performClick();
        waitForToast("Marked as sold");
        assertTrue(server.store().findBanner("Addis Fashion Week").sold);

        // Banners open the same edit form as ads; the second banner's id is 104, and its title
        // field fills in once the details load.
        row(list, 1).findViewById(R.id.buttonEdit).performClick();
        final SaveEditedAdFragment edit = screen(SaveEditedAdFragment.class);
        assertEquals("104", edit.getArguments().getString("ad_id"));
        waitUntil(() -> text(edit, R.id.editTextTitle).equals("Coffee festival"));
        activity.onBackPressed();

        // Looked up again from the screen shown after back, and kept final for the waits below.
        final RecyclerView grid = view(screen(BannerAdsFragment.class), R.id.recycler_view);
        row(grid, 0).findViewById(R.id.buttonDelete).performClick();
        waitForToast("Banner removed successfully");
        assertEquals(Collections.singletonList("Coffee festival"), titles(grid, 1));
        assertTrue(server.store().findBanner("Addis Fashion Week").deleted);

        // The session ends on the server; the reload that an edit asks for answers status false.
        server.store().getTokens().clear();
        // Sent through LocalBroadcastManager, as an edit would send it, to start the reload.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("EDIT_BANNER"));
        screen(BannerAdsFragment.class);
        // A status-false reply empties the grid instead of keeping the old rows.
        waitUntil(() -> grid.getChildCount() == 0);
    }

    /**
     * Stopping the server makes every account request fail, and backing out of each screen before
     * its failure is handled must still leave the home screen up.
     */
    @Test
    public void leavingAnAccountScreenBeforeItsRequestFailsKeepsTheAppRunning() {
        startApp();
        login("john@example.com", "secret123");
        server.stop();
        // Each screen is left before its failed reply comes: the main looper does not run between.
        for (Runnable open : new Runnable[]{() -> activity.findViewById(R.id.tabDashboard).performClick(),
                () -> menu("Featured ads"), () -> menu("Archived ads"), () -> menu("Banners")}) {
            open.run();
            activity.onBackPressed();
            // The home category screen must be back after each back press.
            screen(CategoryFragment.class);
        }
    }

    /**
     * The add-banner form refuses a missing title with a field error and a missing picture with a
     * toast, then posts the picked file, and the banner list reloads with the new entry.
     */
    @Test
    public void addBannerChecksTheFormThenPostsAndTheListReloads() throws IOException {
        startApp();
        login("john@example.com", "secret123");
        menu("Banners");
        RecyclerView list = view(screen(BannerAdsFragment.class), R.id.recycler_view);
        // Waits for the two seeded banners, so the later count of three shows a real reload.
        titles(list, 2);
        view(screen(BannerAdsFragment.class), R.id.buttonAdd).performClick();
        AddBennerFragment add = screen(AddBennerFragment.class);

        view(add, R.id.buttonAddBanner).performClick();
        assertEquals("Please enter Title", ((EditText) view(add, R.id.editTextTitle)).getError());
        ((EditText) view(add, R.id.editTextTitle)).setText("Spring sale");
        ((EditText) view(add, R.id.editTextUrl)).setText("https://example.com/sale");
        view(add, R.id.buttonAddBanner).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.select_banner_picture)));

        // The picture button starts the system gallery picker for a result.
        view(add, R.id.buttonSelectPicture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // These bytes are written to a cache file, and the upload stored on the server must equal
        // them exactly.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};
        File file = new File(activity.getCacheDir(), "sale.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // The picker's result hands back the file's URI with RESULT_OK, and the form then shows
        // the file's path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getPath(), text(add, R.id.textViewPicture));

        view(add, R.id.buttonAddBanner).performClick();
        waitForToast("Banner added successfully");
        list = view(screen(BannerAdsFragment.class), R.id.recycler_view);
        // The new banner comes after the two seeded ones.
        assertEquals(Arrays.asList("Addis Fashion Week", "Coffee festival", "Spring sale"), titles(list, 3));
        Store.Banner banner = server.store().findBanner("Spring sale");
        assertEquals("https://example.com/sale", banner.url);
        assertEquals(1, banner.userId);
        // Only one add_banner call was made, so the two refused taps sent nothing.
        assertEquals(1, Collections.frequency(server.calls(), "add_banner"));
        // The stored picture value ends in the upload's name, so the text after its last slash is
        // the key into the uploads map.
        assertArrayEquals(png, server.store().getUploads().get(banner.picture.substring(banner.picture.lastIndexOf('/') + 1)).bytes);
    }

    /**
     * An account whose ads are all deleted sees the no-data text on each list and no login prompt.
     */
    @Test
    public void anAccountWithoutAdsOrBannersSeesEachListEmpty() {
        for (Store.Ad ad : server.store().getAds()) {
            // Only user 3's ads are flagged; the OR keeps any ad that was already deleted marked
            // deleted.
            ad.deleted |= ad.userId == 3;
        }
        startApp();
        login("mike@example.com", "mike4567");
        activity.findViewById(R.id.tabDashboard).performClick();
        screen(DashBoardFragment.class).getView().findViewById(R.id.linearMyAds).performClick();
        assertEmptyList(screen(ActiveAdsFragment.class));
        menu("Featured ads");
        assertEmptyList(screen(FeaturedAdsFragment.class));
        menu("Archived ads");
        assertEmptyList(screen(ArchieveAdsFragment.class));
        menu("Banners");
        assertEmptyList(screen(BannerAdsFragment.class));
    }

    /**
     * With no login, the dashboard tab starts the login screen, and the other account screens show
     * a login prompt whose button does the same, with no account request sent.
     */
    @Test
    public void loggedOutUsersSeeTheLoginPromptAndNoCallIsMade() {
        startApp();
        activity.findViewById(R.id.tabDashboard).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        menu("Featured ads");
        assertLoginPrompt(screen(FeaturedAdsFragment.class), R.id.recycler_view);
        menu("Archived ads");
        assertLoginPrompt(screen(ArchieveAdsFragment.class), R.id.recycler_view);
        menu("Banners");
        assertLoginPrompt(screen(BannerAdsFragment.class), R.id.linearBannerList);
        menu("Edit profile");
        // The profile screen has no list to hide, so 0 skips that check.
        assertLoginPrompt(screen(EditProfileFragment.class), 0);
        // A later call that reaches the server shows that earlier ones would have too.
        activity.findViewById(R.id.tabHome).performClick();
        waitUntil(() -> Collections.frequency(server.calls(), "home") >= 2);
        // None of the four account requests reached the server.
        for (String call : new String[]{"user_profile", "my_featured_ads", "my_archieve_ads", "my_banners"}) {
            assertFalse(call, server.calls().contains(call));
        }
    }

    /**
     * Waits for the no-data text, then expects both the list and the login prompt to be hidden.
     */
    private void assertEmptyList(final Fragment screen) {
        waitUntil(() -> view(screen, R.id.textViewNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(screen, R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.linearNoUser).getVisibility());
    }

    /**
     * A listId of 0 means the screen has no list view to check; the prompt's login button must
     * start LoginActivity.
     */
    private void assertLoginPrompt(Fragment screen, int listId) {
        assertEquals(View.VISIBLE, view(screen, R.id.linearNoUser).getVisibility());
        if (listId != 0) {
            assertEquals(View.GONE, view(screen, listId).getVisibility());
        }
        view(screen, R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    /**
     * The detail screen gets the ad id as the string argument "ad_id" and shows the ad's title.
     */
    private void assertOpensAd(String id, String title) {
        AdsImageFragment ad = screen(AdsImageFragment.class);
        assertEquals(id, ad.getArguments().getString("ad_id"));
        assertEquals(title, text(ad, R.id.tvtitle));
    }

    /** Opens the login screen (from the intent the app started, or directly) and submits it. */
    private LoginActivity submitLogin(Intent intent, String email, String password) {
        // A null intent means the app did not start the screen, so there is nothing to check.
        if (intent != null) {
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        }
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    /** Waits for the list to hold count rows, and returns their titles as shown. */
    private List<String> titles(final RecyclerView list, final int count) {
        // Both the item count and the visibility must match, so a list that is still hidden is not
        // read.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getVisibility() == View.VISIBLE);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each row goes through row(), which scrolls it into view, so positions off the screen
            // can also be read.
            titles.add(((TextView) row(list, i).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * A view holder exists only for a row that has been laid out, so the method scrolls first and
     * then waits for the holder.
     */
    private View row(final RecyclerView list, final int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The wait above means the holder is non-null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    /**
     * A linear search of the stub store's ads that returns null when no ad has the id.
     */
    private Store.Ad ad(int id) {
        for (Store.Ad ad : server.store().getAds()) {
            if (ad.id == id) {
                return ad;
            }
        }
        return null;
    }
}
