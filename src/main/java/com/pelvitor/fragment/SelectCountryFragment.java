/*
 * Offers two country choices, and a tap on either hides the activity's tab bar and pushes
 * PostAdsFragment. initUI sets the toolbar and wires both layouts to this fragment's onClick,
 * which tells them apart by view id.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvitor.R;

import module.base.FragmentBase;

public class SelectCountryFragment extends FragmentBase implements View.OnClickListener{

    LinearLayout linearUSA;
    LinearLayout linearEthiopia;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_country, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        // Sets the shared activity toolbar each time the view is built, using the post title and a
        // fixed set of flags.
        mainActivity.setToolbarIconTitle(getString(R.string.post), true, true, false, false, false, false);
        linearUSA = (LinearLayout) view.findViewById(R.id.linearUSA);
        linearEthiopia = (LinearLayout) view.findViewById(R.id.linearEthiopia);
        linearUSA.setOnClickListener(this);
        linearEthiopia.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both cases do the same thing, and no country value is passed on because the bundle
        // argument is null.
        switch (v.getId()) {
            case R.id.linearUSA:
                // The tab bar is hidden before the push, so the ad form shows without it.
                mainActivity.linearTab.setVisibility(View.GONE);
                mainActivity.pushFragments(new PostAdsFragment(), true, false, true, PostAdsFragment.class.getSimpleName(), null);
                break;
            case R.id.linearEthiopia:
                mainActivity.linearTab.setVisibility(View.GONE);
                mainActivity.pushFragments(new PostAdsFragment(), true, false, true, PostAdsFragment.class.getSimpleName(), null);
                break;
        }
    }
}
