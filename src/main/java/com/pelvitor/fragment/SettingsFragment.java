/*
 * Shows the settings layout with four checkboxes and sets the toolbar title to Settings. initUI
 * only looks the checkboxes up, attaching no listeners and reading or saving nothing, so their
 * state lives only in the views.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvitor.R;

import module.base.FragmentBase;

public class SettingsFragment extends FragmentBase {

    private CheckBox checkboxSendEmail;
    private CheckBox checkboxAllowCallMsg;
    private CheckBox checkboxNonLoggedUser;
    private CheckBox checkboxNewsLetter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Sets the shared toolbar each time the view is created, before the checkboxes are bound.
        mainActivity.setToolbarIconTitle("Settings", false, true, false,false, false,false);
        initUI(view);
        return view;
    }

    /**
     * The fields are assigned for later use, but none gets a listener or an initial checked value
     * here.
     */
    private void initUI(View view) {
        checkboxSendEmail = (CheckBox) view.findViewById(R.id.checkboxSendEmail);
        checkboxAllowCallMsg = (CheckBox) view.findViewById(R.id.checkboxAllowCallMsg);
        checkboxNonLoggedUser = (CheckBox) view.findViewById(R.id.checkboxNonLoggedUser);
        checkboxNewsLetter = (CheckBox) view.findViewById(R.id.checkboxNewsLetter);
    }
}
