/*
 * Starts the app under Robolectric and checks the home screen: the CategoryFragment is shown with
 * its tab strip, toolbar and flag visible, the grid holds one item per category in the store of
 * server, and the pager has at least one page. It also checks that start saved a non-empty
 * COUNTRY_ID and a CITY_LIST beginning with "[" in preferences.
 */
package com.pelvitor;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvitor.fragment.CategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import module.utils.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void startStoresTheCountryAndShowsTheHomeScreen() {
        startApp();
        CategoryFragment home = screen(CategoryFragment.class);
        assertEquals(View.VISIBLE, activity.linearTab.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewFlag).getVisibility());
        RecyclerView grid = view(home, R.id.recycler_view);
        // The grid must match the store's category count exactly, so an adapter that drops or adds
        // items fails here.
        assertEquals(server.store().getCategories().size(), grid.getAdapter().getItemCount());
        ViewPager pager = view(home, R.id.viewPagerHome);
        assertTrue(pager.getAdapter().getCount() > 0);
        assertFalse(PreferenceUtil.getPref(activity).getString("COUNTRY_ID", "").isEmpty());
        assertTrue(PreferenceUtil.getPref(activity).getString("CITY_LIST", "").startsWith("["));
    }
}
