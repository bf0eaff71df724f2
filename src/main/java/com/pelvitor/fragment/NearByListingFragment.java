/*
 * Shows ads near the device in a two-column grid and fetches them once a location is known. initUI
 * builds a GoogleApiClient with location services and a LocationRequest. checkPermission then
 * leads to getLocation's settings check and, when the settings allow it, to goAndDetectLocation's
 * request for updates. The first fix, either the last known location in onConnected or an update
 * in onLocationChanged, calls getNearByListing, which clears isLocation so that later fixes only
 * refresh latitude and longitude. Lifecycle callbacks connect and disconnect the client and remove
 * or re-request updates, and tapping an ad opens AdsImageFragment.
 */
package com.pelvitor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitor.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import module.adapters.NearByListingAdapter;
import module.base.FragmentBase;
import module.models.NearByList;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PermissionUtilLatest;
import module.utils.PreferenceUtil;
import module.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NearByListingFragment extends FragmentBase implements
        NearByListingAdapter.onClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PermissionUtilLatest.PermissionListener, LocationListener {
    private RecyclerView recycler_view;
    /**
     * Request code for the location-settings dialog started in getLocation and matched in
     * onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;
    List<NearByList.AdList> nearByList;
    private LocationRequest mLocationRequest;
    NearByListingAdapter nearByListingAdapter;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationManager mLocationManager;

    TextView textViewNoData;
    /**
     * Coordinates of the latest fix; both stay 0.0 until onConnected or onLocationChanged sets
     * them.
     */
    double latitude;
    double longitude;
    /**
     * Set true when the result of requestLocationUpdates arrives and false when the result of
     * removeLocationUpdates arrives; onResume reads it.
     */
    boolean mRequestingLocationUpdates = false;
    /**
     * Gates the listing request. It is true until getNearByListing first runs and is never set
     * back, so each instance fetches the listing at most once, from whichever callback supplies
     * the first fix.
     */
    boolean isLocation = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_nearby_listing, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        nearByList = new ArrayList<>();
        mainActivity.setToolbarIconTitle(getString(R.string.near_by_listing), false, true, false, false, false, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        // Two columns stacked vertically; items in the two columns may have different heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        textViewNoData = view.findViewById(R.id.textViewNoData);

        mRequestingLocationUpdates = false;
        mGoogleApiClient = new GoogleApiClient.Builder(mainActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous; onConnected or onConnectionFailed reports the outcome.
        mGoogleApiClient.connect();
        mLocationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        // Must run after the client is built, because createLocationRequest goes on through
        // checkPermission to getLocation, which passes mGoogleApiClient to the settings check.
        createLocationRequest();
        nearByListingAdapter = new NearByListingAdapter(getActivity(), nearByList, this);
        recycler_view.setAdapter(nearByListingAdapter);
        recycler_view.setNestedScrollingEnabled(false);
    }

    private void getNearByListing() {
        // Cleared before the connectivity check, so a missing connection also ends location-driven
        // fetching.
        isLocation = false;
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Integer.parseInt throws NumberFormatException when COUNTRY_ID is empty or not
            // numeric.
            Call<String> call = apiService.getNearByListing(token, Integer.parseInt(c_id), 0, 0, latitude, longitude, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    // isAdded is checked because parsing touches views and shows toasts, so a
                    // reply that arrives after the fragment was removed is dropped.
                    if (response.isSuccessful() && isAdded()) {
                        String responseString = response.body();
                        LogUtil.debug("Nearbylisting Response " + responseString);
                        parseNearByListingResponse(responseString);

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseNearByListingResponse(String response) {

        Gson gson = new Gson();
        // An empty body makes Gson return null, and listing.getStatus() would then throw.
        NearByList listing = gson.fromJson(response, NearByList.class);

        // A false status shows the server's message; a true status with an empty ad list shows the
        // no-data text instead of the grid.
        if (listing.getStatus()) {
            if (listing.getResult().getAdList().size() > 0) {
                textViewNoData.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // Appends to the list that was passed to the adapter and notifies the adapter, so
                // the grid redraws with the new ads.
                nearByList.addAll(listing.getResult().getAdList());
                nearByListingAdapter.notifyDataSetChanged();
            } else {
                textViewNoData.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(mainActivity, listing.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onCategoryClickListener(int position) {
        Bundle bundle = new Bundle();
        // position indexes nearByList, the same list object passed to the adapter's constructor;
        // both the id and the title are sent as strings.
        bundle.putString("ad_id", String.valueOf(nearByList.get(position).getId()));
        bundle.putString("ad_title", String.valueOf(nearByList.get(position).getTitle()));
        mainActivity.pushFragments(new AdsImageFragment(), true, false, true, AdsImageFragment.class.getSimpleName(), bundle);

    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // The intervals are in milliseconds: updates come about every 100 s, and never faster than
        // every 50 s even when fixes are available sooner.
        mLocationRequest.setInterval(100000);
        mLocationRequest.setFastestInterval(50000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Ends by starting the permission flow, so building the request also starts location
        // detection.
        checkPermission();
    }

    public void checkPermission() {
        // With the permission held, the settings check runs at once. Otherwise the permission is
        // requested, and in the last branch this fragment is first set as the listener that
        // receives the outcome.
        if (PermissionUtilLatest.hasPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            getLocation();

        } else if (PermissionUtilLatest.isPermanentlyDisabled(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtilLatest.requestPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION);

        } else {
            PermissionUtilLatest.setPermissionListener(this);
            PermissionUtilLatest.requestPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void getLocation() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Any other status code falls through the switch, and no updates are requested.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        LogUtil.debug("SUCCESS====>>>>");
                        goAndDetectLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            LogUtil.debug("RESOLUTION_REQUIRED====>>>>");
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(mainActivity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                        LogUtil.debug("SETTINGS_CHANGE_UNAVAILABLE====>>>>");
                        // The settings cannot be changed, so updates are asked with them as they are.
                        goAndDetectLocation();
                    }
                    break;
                }
            }
        });
    }


    public void goAndDetectLocation() {
        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // nothing is reported.
        if (ActivityCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates go to onLocationChanged, because this fragment is passed as the
            // LocationListener.
            PendingResult<Status> pendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            pendingResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    mRequestingLocationUpdates = true;
                }
            });
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored and leaves the previous coordinates in place.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            LogUtil.debug("onLocationChanged  latitude" + latitude);
            LogUtil.debug("onLocationChanged longitude" + longitude);
            if (isLocation)
                getNearByListing();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtil.debug("onConnected" + mGoogleApiClient.isConnected());
        if (ActivityCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation can return null when no recent fix exists; the listing then waits
            // for the first onLocationChanged.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
                LogUtil.debug("onConnected  latitude" + latitude);
                LogUtil.debug("onConnected longitude" + longitude);
                if (isLocation)
                    getNearByListing();
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged, and no retry is made here.
        LogUtil.debug("onConnected" + connectionResult.getErrorMessage());
    }

    @Override
    public void onPermissionGranted(@NonNull String permission) {
        // Only ACCESS_FINE_LOCATION continues the flow into the settings check; other permissions
        // are ignored.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                LogUtil.debug("call===>>>onPermissionGranted");
                getLocation();
                break;
        }
    }

    @Override
    public void onPermissionDenied(@NonNull String permission) {
        PermissionUtilLatest.openPermissionSettings(mainActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the raw result on to PermissionUtilLatest, the class that checkPermission
        // registered this fragment with as its listener.
        PermissionUtilLatest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the settings dialog. OK requests updates at once. Cancel runs the settings
            // check again, which can show the dialog once more, and shows a toast that location is
            // needed.
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("test user has turned the gps back on");
                        goAndDetectLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        getLocation();
                        System.out.println("test user has denied the gps to be turned on");
                        Toast.makeText(getActivity(), "Location is required to get store", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    protected void stopLocationUpdates() {
        // Removal is asynchronous, and the flag drops to false only when its result comes back.
        PendingResult<Status> pendingResult = LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        pendingResult.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mRequestingLocationUpdates = false;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed only while the client is connected, since removeLocationUpdates is
        // called on it.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects again after onStop's disconnect; onConnected then runs again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting here means onConnected runs again when connect() is next called in onStart.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are requested again only when the client is connected and the flag shows that a
        // request result arrived with no later removal result.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            goAndDetectLocation();
        }
    }
}
