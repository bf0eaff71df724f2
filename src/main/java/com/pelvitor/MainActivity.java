/*
 * Hosts all screens in one container: onCreate binds the toolbar and the tab bar, fetches the
 * country and its cities, and then opens the category screen whatever the outcome of that fetch.
 * Screens then change through pushFragments, which either wipes every fragment and the back stack
 * for a top-level tab, or hides the current one under a new back-stack entry. onBackPressed
 * unwinds those entries and falls back to home, while activity results and permission results are
 * handed on to the visible fragments. The public toolbar views and setToolbarIconTitle let each
 * fragment set the toolbar for itself.
 */
package com.pelvitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitor.fragment.ArchieveAdsFragment;
import com.pelvitor.fragment.BannerAdsFragment;
import com.pelvitor.fragment.CategoryFragment;
import com.pelvitor.fragment.ContactUsFragment;
import com.pelvitor.fragment.DashBoardFragment;
import com.pelvitor.fragment.EditProfileFragment;
import com.pelvitor.fragment.FeaturedAdsFragment;
import com.pelvitor.fragment.FlagFragment;
import com.pelvitor.fragment.NearByListingFragment;
import com.pelvitor.fragment.SelectCityFragment;
import com.pelvitor.fragment.SelectCountryFragment;
import com.pelvitor.fragment.SelectSubCityFragment;
import com.pelvitor.fragment.SettingsFragment;
import com.pelvitor.fragment.UserProfileFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts every screen: the toolbar, the fragment stack and the tab bar with the menu.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView imageViewBack, imageViewFlag, imageViewEdit, imageViewSave, imageViewClose;
    public LinearLayout linearTab;
    TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();
        // The country request starts before any fragment exists; home is added only once it
        // completes, fails or is skipped.
        getCountryDetail();
    }

    private void initUI() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewFlag = (ImageView) findViewById(R.id.imageViewFlag);
        imageViewEdit = (ImageView) findViewById(R.id.imageViewEdit);
        imageViewSave = (ImageView) findViewById(R.id.imageViewSave);
        imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        linearTab = (LinearLayout) findViewById(R.id.linearTab);
        imageViewBack.setOnClickListener(this);
        imageViewFlag.setOnClickListener(this);
        findViewById(R.id.tabHome).setOnClickListener(this);
        findViewById(R.id.tabNearBy).setOnClickListener(this);
        findViewById(R.id.tabPost).setOnClickListener(this);
        findViewById(R.id.tabDashboard).setOnClickListener(this);
        findViewById(R.id.tabMenu).setOnClickListener(this);
    }

    /**
     * Stores the country and its cities, which every screen reads, then opens the home screen.
     */
    private void getCountryDetail() {
        if (Utils.getInstance().isInternetAvailable(this)) {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getCountryDetail(android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        LogUtil.debug("Country Response " + response.body());
                        parseCountryResponse(response.body());
                    }
                    // openHome runs after parsing on every reply, successful or not, so the home
                    // screen can already read the stored country.
                    openHome();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(MainActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    openHome();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
            // Even offline the home screen opens, with whatever country values the preferences
            // already hold, if any.
            openHome();
        }
    }

    private void parseCountryResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                JSONObject country = jsonObject.getJSONObject("result");
                // The chained getString calls run before apply, so a missing id, name, url or
                // city_list throws and leaves every stored country value unchanged. The city list
                // is kept as JSON array text, so readers must parse it again.
                PreferenceUtil.getPref(this).edit()
                        .putString("COUNTRY_ID", country.getString("id"))
                        .putString("COUNTRY_NAME", country.getString("name"))
                        .putString("COUNTRY_URL", country.getString("url"))
                        .putString("CITY_LIST", country.getJSONArray("city_list").toString())
                        .apply();
            } else {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openHome() {
        // A reply can arrive after the activity has started finishing; adding a fragment then is
        // skipped.
        if (!isFinishing()) {
            linearTab.setVisibility(View.VISIBLE);
            // Home clears the whole stack and is not itself added to it, so it becomes the only
            // fragment in the container.
            pushFragments(new CategoryFragment(), false, true, false, CategoryFragment.class.getSimpleName(), null);
        }
    }

    public void setToolbarIconTitle(String title, boolean showBack, boolean showTitle, boolean showFlag,
                                    boolean showEdit, boolean showSave, boolean showClose) {
        textViewTitle.setText(title);
        imageViewBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        // The title uses INVISIBLE rather than GONE, so it keeps its space in the toolbar even
        // when hidden; the icons collapse.
        textViewTitle.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        imageViewFlag.setVisibility(showFlag ? View.VISIBLE : View.GONE);
        imageViewEdit.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        imageViewSave.setVisibility(showSave ? View.VISIBLE : View.GONE);
        imageViewClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    public void setBackInvisible() {
        // INVISIBLE keeps the back button's room, unlike the GONE used by setToolbarIconTitle.
        imageViewBack.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a screen over the current one, which is hidden and shown again on back.
     */
    public void pushFragments(Fragment fragment, boolean animate, boolean clearBackStack,
                              boolean addToBackStack, String tag, Bundle bundle) {
        // Arguments are attached before the transaction, since a fragment must have them before it
        // is added.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        if (clearBackStack) {
            // Popping happens first and at once, so the loop below removes the fragments left
            // after the pop, including ones never put on the back stack.
            clearBackStack();
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (animate) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (clearBackStack) {
            for (Fragment old : fragments()) {
                if (old != null) {
                    ft.remove(old);
                }
            }
        } else {
            // The fragment found here is the top of the container; it is hidden rather than
            // removed, so popping the new entry shows it again with its state.
            Fragment current = manager.findFragmentById(R.id.frameContainer);
            if (current != null) {
                ft.hide(current);
            }
        }
        ft.add(R.id.frameContainer, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        // Allowing state loss lets this run from network callbacks after the state is saved, at
        // the cost that such a change may not survive a restore; executePendingTransactions then
        // applies it at once, so the new fragment is attached when this returns.
        ft.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    private List<Fragment> fragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Older support libraries can return null here, and the list may hold null slots, which is
        // why callers check each entry.
        return fragments == null ? new ArrayList<Fragment>() : fragments;
    }

    public void clearBackStack() {
        // A null name with INCLUSIVE pops every entry, leaving the stack empty.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // After the flag screen is pushed with addToBackStack, for example, one pop removes it and
        // shows the hidden screen; once the count reaches zero the tab bar is made visible again.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            if (manager.getBackStackEntryCount() == 0) {
                linearTab.setVisibility(View.VISIBLE);
            }
        } else if (!(manager.findFragmentById(R.id.frameContainer) instanceof CategoryFragment)) {
            // A tab's own screen, or a list opened with the stack cleared: back leads home.
            openHome();
        } else {
            // Only on the home screen with an empty stack does back leave the activity.
            super.onBackPressed();
        }
    }

    /**
     * Results of activities started through the activity (pickers, payment) go to the screens
     * that wait for them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes with upper bits set were started by a fragment, and the base class has already
        // delivered them to it.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        // A code such as 3 has no upper bits, so it reaches each visible fragment; fragments
        // hidden under a pushed screen get nothing.
        for (Fragment fragment : fragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same split as in onActivityResult: fragment-started codes stop here, and the others go
        // to the visible fragments.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        for (Fragment fragment : fragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                onBackPressed();
                break;
            case R.id.imageViewFlag:
                // The flag screen is stacked over the current one with a fade, so back returns to
                // the current one.
                pushFragments(new FlagFragment(), true, false, true, FlagFragment.class.getSimpleName(), null);
                break;
            case R.id.tabHome:
                openHome();
                break;
            case R.id.tabNearBy:
                // Tabs clear the stack and are not added to it, so back from them goes through the
                // home branch of onBackPressed.
                pushFragments(new NearByListingFragment(), false, true, false, NearByListingFragment.class.getSimpleName(), null);
                break;
            case R.id.tabPost:
                pushFragments(new SelectCountryFragment(), false, true, false, SelectCountryFragment.class.getSimpleName(), null);
                break;
            case R.id.tabDashboard:
                // The dashboard is the account's: a guest is sent to the login screen instead.
                if (PreferenceUtil.getPref(this).getBoolean("IS_LOGIN", false)) {
                    pushFragments(new DashBoardFragment(), false, true, false, DashBoardFragment.class.getSimpleName(), null);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tabMenu:
                showMenu();
                break;
        }
    }

    private void showMenu() {
        // The position tapped indexes both this string array and the screen array in openMenuItem,
        // so the two must stay in the same order.
        final String[] items = getResources().getStringArray(R.array.menu_items);
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMenuItem(which);
            }
        }).show();
    }

    private void openMenuItem(int which) {
        Fragment[] screens = {new SelectCityFragment(), new SelectSubCityFragment(), new FeaturedAdsFragment(),
                new ArchieveAdsFragment(), new BannerAdsFragment(), new EditProfileFragment(),
                new UserProfileFragment(), new ContactUsFragment(), new SettingsFragment()};
        // Positions 0 to 8 open the nine screens on the back stack; any later item, such as
        // position 9, opens the login screen.
        if (which < screens.length) {
            pushFragments(screens[which], true, false, true, screens[which].getClass().getSimpleName(), null);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
