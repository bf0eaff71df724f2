package com.pelvitor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitor.R;

import java.util.ArrayList;
import java.util.List;

import module.adapters.CityAdapter;
import module.base.FragmentBase;
import module.models.City;

/**
 * Shows a two-column grid of cities; the list starts empty and nothing here fills it, so the grid
 * is blank until the list is populated.
 */
public class SelectCityFragment extends FragmentBase implements CityAdapter.onClickListener{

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
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewCity.setLayoutManager(layoutManager);

        // The adapter gets this same list instance, so items added to cityList appear after
        // notifyDataSetChanged.
        cityAdapter = new CityAdapter(getActivity(), cityList, this);
        recyclerViewCity.setAdapter(cityAdapter);
    }

    /**
     * Click handling does nothing; tapping a city has no effect.
     */
    @Override
    public void onCityClickListener(int position) {

    }
}
