/*
 * Lets the user pick a city for the one stored country, saves that choice and then opens the
 * category screen. initUI fills both spinners from SharedPreferences. The city list comes from the
 * cached CITY_LIST JSON with an "All City" entry in front, and the country spinner comes from the
 * stored COUNTRY_* values. The saved CITY_ID is preselected, and the city spinner's listener keeps
 * selectedPos current for the save button. A LOAD_COUNTRY receiver, registered in initUI and
 * unregistered in onDestroy, reapplies the toolbar, as does showing the fragment again.
 */
package com.pelvitor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelvitor.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import module.adapters.CustomSpinnerAdapter;
import module.base.FragmentBase;
import module.models.City;
import module.models.Country;
import module.utils.PreferenceUtil;

public class FlagFragment extends FragmentBase {
    Spinner spinnerCountry, spinnerCity, spinnerArea;
    Button buttonSaveCountry;
    ArrayList<Country> countries;
    List<City> cityList;
    /**
     * Index into cityList of the city spinner's current selection, set by its listener and read by
     * the save button; it starts at 0, the "All City" entry.
     */
    int selectedPos = 0;
    /**
     * Position to preselect for the saved CITY_ID; it stays 0, the "All City" entry, when no city
     * id matches.
     */
    int spinnerSlectPos = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flag, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view){
        countries  =new ArrayList<>();
        cityList =new ArrayList<>();
        mainActivity.setToolbarIconTitle(getString(R.string.post),false,true,true,false,false,false);
        spinnerCountry=view.findViewById(R.id.spinnerCountry);
        spinnerCity=view.findViewById(R.id.spinnerCity);
        buttonSaveCountry=view.findViewById(R.id.buttonSaveCountry);
        // Until the country reply has cached the cities the list is empty ("[]"), leaving "All City".
        String jsonString= PreferenceUtil.getPref(mainActivity).getString("CITY_LIST","[]");
        // Inserted ahead of the cached cities, so cached city k sits at spinner position k+1 and
        // position 0 always carries id "0".
        cityList.add(0,new City("0","All City","All City",""));
        Gson gson=new Gson();
        // The TypeToken carries the generic List<City> type, so Gson builds City objects rather
        // than maps.
        cityList.addAll(gson.fromJson(jsonString, new TypeToken<List<City>>() {
        }.getType()));

        ArrayAdapter<City> adapter = new ArrayAdapter<City>(mainActivity, android.R.layout.simple_spinner_item, cityList);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerCity.setAdapter(adapter);

        if(!TextUtils.isEmpty(PreferenceUtil.getPref(mainActivity).getString("CITY_ID",""))){
            String id=PreferenceUtil.getPref(mainActivity).getString("CITY_ID","");
            if(cityList.size()>0){
                // The loop does not stop at the first match, so if two ids match (ignoring case)
                // the later one wins. Example: a saved id equal to the third cached city's id
                // gives position 3, because "All City" holds 0.
                for (int i=0;i<cityList.size();i++){
                    if(cityList.get(i).id.equalsIgnoreCase(id)){
                        spinnerSlectPos=i;
                    }
                }
            }
            spinnerCity.setSelection(spinnerSlectPos);
        }

        // The country spinner gets a single entry rebuilt from the stored COUNTRY_ID, COUNTRY_NAME
        // and COUNTRY_URL prefs, with COUNTRY_NAME passed twice; a missing pref becomes an empty
        // string.
        countries.add(new Country(PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID",""),PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME",""), PreferenceUtil.getPref(mainActivity).getString("COUNTRY_URL",""), PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME","")));
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(mainActivity, countries);
        spinnerCountry.setAdapter(customAdapter);

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPos=i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        buttonSaveCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mainActivity,"Information saved successfully",Toast.LENGTH_SHORT).show();
                // Stores the id of the city at selectedPos, so saving with "All City" selected
                // stores "0".
                PreferenceUtil.getPref(mainActivity).edit().putString("CITY_ID", cityList.get(selectedPos).id).apply();
                mainActivity.linearTab.setVisibility(View.VISIBLE);
                // The back stack is cleared and the tab bar shown again before CategoryFragment is
                // pushed.
                mainActivity.clearBackStack();
                mainActivity.pushFragments(new CategoryFragment(),false,true,false,CategoryFragment.class.getSimpleName(),null);
            }
        });
        IntentFilter loadStoreIntentFilter = new IntentFilter("LOAD_COUNTRY");
        // Registered on the activity each time the view is built; onDestroy unregisters it.
        getActivity().registerReceiver(loadStoreBroadcastReceiver, loadStoreIntentFilter);
    }
    /**
     * Any non-null LOAD_COUNTRY intent resets the toolbar to this screen's title and icons; the
     * intent's extras are not read.
     */
    BroadcastReceiver loadStoreBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                mainActivity.setToolbarIconTitle(getString(R.string.post),false,true,true,false,false,false);
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity.unregisterReceiver(loadStoreBroadcastReceiver);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar belongs to mainActivity and other fragments set their own title and icons on
        // it, so this fragment resets it each time it is shown again.
        if (hidden == false) {
            mainActivity.setToolbarIconTitle(getString(R.string.post),false,true,true,false,false,false);
        }
    }
}
