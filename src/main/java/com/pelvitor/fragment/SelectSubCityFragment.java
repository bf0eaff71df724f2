/*
 * Shows a two-column grid of City items through SubCityAdapter, and a tap on any item hides the
 * activity tab bar and opens PostAdsFragment. initUI attaches the adapter to a new empty list, and
 * this class adds no items to it.
 */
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

import module.adapters.SubCityAdapter;
import module.base.FragmentBase;
import module.models.City;

public class SelectSubCityFragment extends FragmentBase implements SubCityAdapter.onClickListener{

    List<City> cityList;
    SubCityAdapter cityAdapter;
    RecyclerView recyclerViewCity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_subcity, container, false);
        initUI(view);

        return view;
    }

    private void initUI(View view) {
        // Shared with the adapter, so changes to this list show once the adapter is notified.
        cityList = new ArrayList<>();
        recyclerViewCity = (RecyclerView) view.findViewById(R.id.recyclerViewCity);
        // Uses two columns, the same layout as the city selection grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewCity.setLayoutManager(layoutManager);

        cityAdapter = new SubCityAdapter(getActivity(), cityList, this);
        recyclerViewCity.setAdapter(cityAdapter);
    }

    @Override
    public void onSubCityClickListener(int position) {
        // Opens the ad form, as the country choice does; a tap leads there whatever the position.
        mainActivity.linearTab.setVisibility(View.GONE);
        mainActivity.pushFragments(new PostAdsFragment(), true, false, true, PostAdsFragment.class.getSimpleName(), null);
    }
}
