/*
 * Shows the dashboard layout as the profile screen and keeps the activity toolbar set to the
 * profile title. The title is reapplied when the view is created, when the fragment is shown again
 * after being hidden, and when a LOAD_PROFILE broadcast arrives. That broadcast is caught by a
 * receiver registered in onCreateView and unregistered in onDestroy. The fragment also gives the
 * activity's edit icon a click listener that does nothing.
 */
package com.pelvitor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitor.R;

import module.base.FragmentBase;

public class UserProfileFragment extends FragmentBase {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_dashboard, container, false);
        mainActivity.setToolbarIconTitle(getString(R.string.profile), false, true, false,true, false,false);
        initUI(view);


        // Registered on the activity each time a view is created; the matching unregister happens
        // in onDestroy.
        IntentFilter loadStoreIntentFilter = new IntentFilter("LOAD_PROFILE");
        getActivity().registerReceiver(loadStoreBroadcastReceiver, loadStoreIntentFilter);
        return view;
    }


    private void initUI(View view) {
        mainActivity.imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show transactions do not recreate the view, so this is where the toolbar is
        // restored when the fragment returns.
        if (!hidden) {
            mainActivity.setToolbarIconTitle(getString(R.string.profile), false, true, false,true, false,false);
        }
    }

    BroadcastReceiver loadStoreBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; any non-null LOAD_PROFILE broadcast simply
            // reapplies the title.
            if (intent != null) {
                mainActivity.setToolbarIconTitle(getString(R.string.profile), false, true, false, true, false, false);
            }
        }
    };

    @Override
    public void onDestroy() {
        mainActivity.unregisterReceiver(loadStoreBroadcastReceiver);
        super.onDestroy();
    }
}
