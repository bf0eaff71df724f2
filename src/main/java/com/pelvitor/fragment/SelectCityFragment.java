/*
 * Fills a two-column RecyclerView grid from a JSON array kept in shared preferences under
 * CITY_LIST. initUI first binds the adapter to an empty list, then uses Gson to parse the stored
 * JSON into City objects, appends them and notifies the adapter. Taps come back through
 * onCityClickListener.
 */
package com.pelvitor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvitor.R;

import java.util.ArrayList;
import java.util.List;

import module.adapters.CityAdapter;
import module.base.FragmentBase;
import module.models.City;
import module.utils.PreferenceUtil;

/**
 * Shows a two-column grid of the country's cities, read from the CITY_LIST that MainActivity stores.
 */
public class SelectCityFragment extends FragmentBase implements CityAdapter.onClickListener{

    /**
     * The adapter holds this same list instance, so items added here show in the grid once the
     * adapter is notified.
     */
    List<City> cityList;
    CityAdapter cityAdapter;
    RecyclerView recyclerViewCity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_city, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        cityList = new ArrayList<>();
        recyclerViewCity = (RecyclerView) view.findViewById(R.id.recyclerViewCity);
        // Span count 2 puts two cities in each row, so five cities take three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewCity.setLayoutManager(layoutManager);

        cityAdapter = new CityAdapter(getActivity(), cityList, this);
        recyclerViewCity.setAdapter(cityAdapter);
        // When nothing has been stored, the "[]" default parses to an empty list and the grid
        // shows no cities.
        String jsonString = PreferenceUtil.getPref(getActivity()).getString("CITY_LIST", "[]");
        // The anonymous TypeToken subclass carries the generic List<City> type, so Gson builds
        // City elements rather than untyped maps.
        cityList.addAll(new Gson().fromJson(jsonString, new TypeToken<List<City>>() {
        }.getType()));
        // This call is needed because the adapter was attached before the items were added.
        cityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCityClickListener(int position) {

    }
}
