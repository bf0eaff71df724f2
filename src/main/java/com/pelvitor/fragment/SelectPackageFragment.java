/*
 * Lets the user pick an ad package and then either post the ad or pay for it first. Packages come
 * from the server and are filtered to free or paid ones using the fragment arguments, and the
 * first one is preselected. The total is worked out from the chosen package price plus the
 * paid-category price when that row is shown. On Post, a paid total goes through a PayPal
 * PaymentActivity, whose approved result fills the pay fields and then posts the ad or broadcasts
 * an edit. A free total posts at once. In parallel, a Play services location client keeps latitude
 * and longitude current so they can be sent with the ad.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import module.adapters.SelectPackageAdapter;
import module.base.FragmentBase;
import module.models.PaypalModel;
import module.models.SPackage;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.Constants;
import module.utils.LogUtil;
import module.utils.PermissionUtilLatest;
import module.utils.PreferenceUtil;
import module.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click, Play services connection, permission, fused-location and package-row
 * listener, so every callback below updates the shared fields of this one instance.
 */
public class SelectPackageFragment extends FragmentBase implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        PermissionUtilLatest.PermissionListener,
        LocationListener, SelectPackageAdapter.onClickListener {
    private Button buttonPostAds;
    private Button buttonCancel;
    private TextView textViewPrice;
    private TextView textViewTotal;
    SelectPackageAdapter packageAdapter;
    RecyclerView recyclerView;
    /**
     * Read from the arguments; a nonzero value shows the paid-category row and marks the ad as
     * paid in parsePackageResponse.
     */
    float packagePrice = 0;
    /**
     * Decides which half of the server's packages is kept: only free ones when true, only non-free
     * ones when false.
     */
    private boolean isFree = false;
    /**
     * Set to true in parsePackageResponse and setTotal, and nothing here sets it back to false;
     * onClick sends any ad with this flag to payment, even when the total is 0.0.
     */
    private boolean isPaidAds = false;
    private boolean is_Featured = false;
    /**
     * Empty or null means a new ad, which is posted after payment; otherwise the payment result is
     * broadcast as EDIT_FEATURE instead.
     */
    private String ad_id = "";
    /**
     * The three pay fields stay empty for free posts and are filled from an approved PayPal result
     * just before callPostAdAPI sends them.
     */
    private String pay_id = "";
    private String pay_type = "";
    private String pay_info_id = "";

    List<SPackage.PackageResult> packageList;
    private ArrayList<String> otherPictureList;
    private ArrayList<String> menuPictureList;
    String main_picture;
    /**
     * Becomes true once requestLocationUpdates reports a result and false once removal reports
     * one; onResume reads it to decide whether to restart updates.
     */
    boolean mRequestingLocationUpdates = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;
    private Location mLastLocation;
    boolean isLocation = true;
    /**
     * Both stay null until a fix arrives; callPostAdAPI then sends empty strings in their place.
     */
    Double latitude;
    Double longitude;
    private LocationManager mLocationManager;
    private LocationRequest mLocationRequest;
    /**
     * Request code passed to startActivityForResult for PaymentActivity and matched in
     * onActivityResult.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;
    LinearLayout linearPaidCategory;
    String uname, title, des, price, email, no, address, cityid,
            catid, subcatid, countryid, tags, hasprice, optionsObj;
    /**
     * Null until a package list has been parsed; onClick treats null as "no package chosen".
     */
    Double total;
    String currency;
    /**
     * Kept as a string and parsed in setTotal; the argument value replaces this default when
     * arguments are present.
     */
    String paid_category_price = "0.0";
    boolean isPaid;
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_SANDBOX_CLIENT_ID";
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_PAYMENT_PAYSTACK = 2;

    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;

    private static final String TAG = "paymentExample";
    /**
     * The same configuration is passed both to PayPalService in onClick and to PaymentActivity in
     * setUpPaypalAccount.
     */
    PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
            .clientId(Constants.paypal_client_id)
            .rememberUser(true).acceptCreditCards(false)
            .languageOrLocale("en_US");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_package, container, false);
        initUI(view);
        return view;
    }


    /**
     * Must run before anything else: it creates the lists that the adapter shares, starts the
     * location client and permission flow, copies the ad form from the arguments and triggers the
     * package request.
     */
    private void initUI(View view) {
        packageList = new ArrayList<>();
        otherPictureList = new ArrayList<>();
        menuPictureList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mainActivity.setToolbarIconTitle(getString(R.string.post), true, true, false, false, false, false);
        mRequestingLocationUpdates = false;
        // This fragment is registered for connection callbacks, so onConnected seeds the
        // coordinates once the client connects.
        mGoogleApiClient = new GoogleApiClient.Builder(mainActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        mLocationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        // Also starts checkPermission, so the permission or settings prompt can appear as soon as
        // the view is built.
        createLocationRequest();

        linearPaidCategory = (LinearLayout) view.findViewById(R.id.linearPaidCategory);
        textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
        textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);

        buttonPostAds = (Button) view.findViewById(R.id.buttonPostAds);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

        buttonPostAds.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds this same list object, so items added later in parsePackageResponse
        // show up after notifyDataSetChanged.
        packageAdapter = new SelectPackageAdapter(mainActivity, packageList, this);
        recyclerView.setAdapter(packageAdapter);
        // The arguments carry every ad form field; without them the fields keep their defaults and
        // the picture lists stay empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            paid_category_price = bundle.getString("paid_category_price");
            isPaid = bundle.getBoolean("isPaid");
            isFree = bundle.getBoolean("isFree", false);
            ad_id = bundle.getString("ad_id");
            is_Featured = bundle.getBoolean("is_Featured");
            uname = bundle.getString("uname");
            title = bundle.getString("title");
            des = bundle.getString("des");
            price = bundle.getString("price");
            email = bundle.getString("email");
            no = bundle.getString("no");
            address = bundle.getString("address");
            cityid = bundle.getString("cityid");
            catid = bundle.getString("catid");
            cityid = bundle.getString("cityid");
            subcatid = bundle.getString("subcatid");
            countryid = bundle.getString("countryid");
            tags = bundle.getString("tags");
            hasprice = bundle.getString("hasprice");
            optionsObj = bundle.getString("optionsObj");
            main_picture = bundle.getString("main_picture");
            currency = bundle.getString("currency");
            packagePrice = bundle.getFloat("packagePrice");
            // These replace the empty lists created above, and callPostAdAPI calls size() on them,
            // so they must be present when arguments are passed.
            otherPictureList = bundle.getStringArrayList("other_pictures");
            menuPictureList = bundle.getStringArrayList("restaurant_menu_pictures");

            // For example, packagePrice 0 hides the row, so setTotal leaves paid_category_price
            // out of the total.
            if (packagePrice != 0) {
                linearPaidCategory.setVisibility(View.VISIBLE);
            } else {
                linearPaidCategory.setVisibility(View.GONE);
            }

        }
        // The request is asynchronous, so total is still null after this returns, until the reply
        // has been parsed.
        getPackageData();
        // Shows the argument string as it is, with a dollar sign in front, without parsing it.
        textViewPrice.setText("$" + paid_category_price);
    }

    /*
    * get package for adding new ad from server
    * */
    private void getPackageData() {
        // Sends the device ANDROID_ID to the package endpoint. A successful reply is parsed, a
        // failure shows a retry toast, and a non-success HTTP reply only closes the dialog,
        // leaving the list empty and total null.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String deviceId = Settings.Secure.getString(
                    mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getPackage(deviceId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        LogUtil.debug("Package Response " + responseString);
                        parsePackageResponse(responseString);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * parse response of package API
     * and add packages in package list
     *
     * */
    private void parsePackageResponse(String responseString) {
        Gson gson = new Gson();
        SPackage sPackage = gson.fromJson(responseString, SPackage.class);
        dismissProgressDialog();
        // Nothing changes unless the status is true and at least one package came back.
        if (sPackage.isStatus() && sPackage.getResult().size() > 0) {
            // For example, results [free A, paid B, paid C] with isFree false leave the list as
            // [B, C].
            if (isFree) {
                for (int i = 0; i < sPackage.getResult().size(); i++) {
                    SPackage.PackageResult result = sPackage.getResult().get(i);
                    if (result.isIsFree()) {
                        packageList.add(result);
                    }
                }
            } else {
                for (int i = 0; i < sPackage.getResult().size(); i++) {
                    SPackage.PackageResult result = sPackage.getResult().get(i);
                    if (!result.isIsFree()) {
                        packageList.add(result);
                    }
                }
            }

            // Preselects the first kept package by setting its flag and the adapter's id and
            // price, which later feed postNewAd and setTotal.
            if (!packageList.isEmpty()) {
                packageList.get(0).setFlag(true);
                packageAdapter.setPackageID(packageList.get(0).getId());
                packageAdapter.setPrice(packageList.get(0).getPrice());

                // For example, a first price of "10" gives 15.0 here. setTotal(0) below recomputes
                // total and the label, so what lasts from this branch is isPaidAds becoming true.
                if (packagePrice != 0) {
                    isPaidAds = true;
                    total = Double.parseDouble(packageList.get(0).getPrice()) + 5;
                    textViewTotal.setText( "$" + total);
                } else {
                    total = Double.parseDouble(packageList.get(0).getPrice()) + 0.0;
                    textViewTotal.setText( "$" + total);
                }

            }

            // no package of the requested kind was returned
            if (packageList.isEmpty()) {
                // Leaves total null, so onClick asks the user to select a package.
                return;
            }

            // The adapter's item name becomes the PayPal payment description in
            // setUpPaypalAccount.
            packageAdapter.setItemName(packageList.get(0).getTitle());
            packageAdapter.setItemPrice(packageList.get(0).getPrice());
            packageAdapter.setCurrency(packageList.get(0).getCurrency());
            packageAdapter.setFree(packageList.get(0).isIsFree());
            packageAdapter.notifyDataSetChanged();
            // Recomputes the total from the adapter price set just above, adding the paid-category
            // price when its row is visible.
            setTotal(0);
        }
    }

    /**
     * Builds the amount from total's string form, so 15.0 becomes BigDecimal "15.0" in USD with a
     * sale intent. It launches PaymentActivity from the hosting activity with PAYPAL_REQUEST_CODE,
     * which onActivityResult handles. Total must not be null here, because "null" cannot be
     * parsed; onClick makes sure of that.
     */
    public void setUpPaypalAccount() {
        PayPalPayment payment = new PayPalPayment(new BigDecimal("" + total), "USD",
                packageAdapter.getItemName(), PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(getContext(), PaymentActivity.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        ((Activity) getContext()).startActivityForResult(intent, PAYPAL_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPostAds:
                if (total == null) {
                    // No package is chosen: the list did not load, or holds no package of this kind.
                    Toast.makeText(mainActivity, "Please select a package", Toast.LENGTH_SHORT).show();
                } else if (isPaidAds || total != 0.0) {
                    Intent intent = new Intent(getContext(), PayPalService.class);
                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                    getContext().startService(intent);
                    setUpPaypalAccount();
                } else {
                    callPostAdAPI();
                }

                break;

            case R.id.buttonCancel:
                mainActivity.onBackPressed();
                break;
        }
    }

    /**
     * Turns the stored file paths into multipart parts and sends them with the form fields, the
     * location, the chosen package and the pay fields. Each picture array stays null when its list
     * is empty. A success reply is handed to parsePostAdResponse; a non-success reply only closes
     * the dialog.
     */
    public void callPostAdAPI() {
        MultipartBody.Part[] otherPictureParts = null;
        if (otherPictureList.size() > 0) {

            otherPictureParts = new MultipartBody.Part[otherPictureList.size()];

            for (int index = 0; index < otherPictureList.size(); index++) {
                File file = new File(otherPictureList.get(index));
                RequestBody otherPictureBody = RequestBody.create(MediaType.parse("image/*"), file);
                // The same field name "other_pictures[]" repeats for each file, with the file's
                // own name as the upload name.
                otherPictureParts[index] = MultipartBody.Part.createFormData("other_pictures[]",
                        file.getName(), otherPictureBody);
            }
        }

        MultipartBody.Part[] menuImages = null;
        if (menuPictureList.size() > 0) {

            menuImages = new MultipartBody.Part[menuPictureList.size()];

            for (int index = 0; index < menuPictureList.size(); index++) {
                Log.d("paymentExample", "menu: image " + index + "  " + menuPictureList.get(index));
                File file = new File(menuPictureList.get(index));
                RequestBody menuPictureBody = RequestBody.create(MediaType.parse("image/*"), file);
                menuImages[index] = MultipartBody.Part.createFormData("restaurant_menu_pictures[]",
                        file.getName(), menuPictureBody);
            }
        }

        MultipartBody.Part body = null;
        // isEmpty covers both null and "", so an ad without a main picture sends a null part.
        if (!TextUtils.isEmpty(main_picture)) {
            File file = new File(main_picture);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            body = MultipartBody.Part.createFormData("main_picture", file.getName(), requestFile);
        }

        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String deviceId = Settings.Secure.getString(
                    mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // Falls back to "" when no token has been stored.
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");

            // The arguments are positional and must stay in the order that ApiInterface.postNewAd
            // declares.
            Call<String> call = apiService.postNewAd(token, countryid,
                    cityid, catid, subcatid, String.valueOf(hasprice),
                    price, currency, title, des, body, otherPictureParts, menuImages, uname, email,
                    no, address, latitude == null ? "" : String.valueOf(latitude),
                    longitude == null ? "" : String.valueOf(longitude),
                    packageAdapter.getPackageID(), optionsObj, deviceId, tags, pay_id, pay_type, pay_info_id);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String resposeString = response.body();
                        Log.d("Ad post Response ", "" + resposeString);
                        parsePostAdResponse(resposeString);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    Log.e("paymentExample",
                            t.toString());
                    Toast.makeText(mainActivity,
                            getString(R.string.please_try_again), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private PayPalPayment getThingToBuy(String paymentIntent) {
        return new PayPalPayment(new BigDecimal(total), "USD", "sample item",
                paymentIntent);
    }

    /**
     * Reads "status" and "message". True shows the message, opens CategoryFragment and shows the
     * tab bar; false only shows the message. A missing key or bad JSON is printed and shows
     * nothing to the user.
     */
    private void parsePostAdResponse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.getBoolean("status")) {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT)
                        .show();
                mainActivity.pushFragments(new CategoryFragment(), false, true, false,
                        CategoryFragment.class.getSimpleName(), null);
                mainActivity.linearTab.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"),
                        Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creating location request object
     */
    protected void createLocationRequest() {
        // The intervals are in milliseconds: updates every 100 s, but no faster than every 50 s,
        // at high accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(100000);
        mLocationRequest.setFastestInterval(50000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        checkPermission();
    }

    /**
     * Three outcomes: with fine location already granted it goes to getLocation; when the
     * permission is permanently denied it opens app settings; otherwise it registers this fragment
     * and asks, and the answer arrives through onPermissionGranted or onPermissionDenied.
     */
    public void checkPermission() {
        if (PermissionUtilLatest.hasPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            getLocation();
        } else if (PermissionUtilLatest.isPermanentlyDisabled(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtilLatest.openPermissionSettings(mainActivity);
        } else {
            PermissionUtilLatest.setPermissionListener(this);
            PermissionUtilLatest.requestPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Checks the device location settings against mLocationRequest. SUCCESS starts updates,
     * RESOLUTION_REQUIRED shows the system dialog whose answer returns under
     * REQUEST_CHECK_SETTINGS, and SETTINGS_CHANGE_UNAVAILABLE only shows a toast.
     */
    private void getLocation() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location requests here.
                        LogUtil.debug("SUCCESS====>>>>");
                        goAndDetectLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            LogUtil.debug("RESOLUTION_REQUIRED====>>>>");
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(mainActivity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        LogUtil.debug("SETTINGS_CHANGE_UNAVAILABLE====>>>>");
                        // The settings cannot be changed here: asking again would only loop.
                        Toast.makeText(mainActivity, "Location is required to get store", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Needs fine or coarse permission; without either it does nothing. Fixes are delivered to
     * onLocationChanged.
     */
    public void goAndDetectLocation() {
        if ((ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // Set for whatever status comes back, not only success.
                    mRequestingLocationUpdates = true;
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix overwrites the coordinates, so callPostAdAPI sends the latest one.
        if (location != null) {
            {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                LogUtil.debug("onLocationChanged  latitude" + latitude);
                LogUtil.debug("onLocationChanged longitude" + longitude);
                if (isLocation) {
                }
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        LogUtil.debug("onConnected" + mGoogleApiClient.isConnected());
        if ((ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
                LogUtil.debug("onConnected  latitude" + latitude);
                LogUtil.debug("onConnected longitude" + longitude);
                if (isLocation) {
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is only logged; the coordinates stay null and the ad is posted with
        // empty strings for them.
        LogUtil.debug("onConnected" + connectionResult.getErrorMessage());
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Only fine location leads anywhere; other permissions are ignored.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                LogUtil.debug("call===>>>onPermissionGranted");
                getLocation();
                break;
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        // Any denial opens the app's permission settings; nothing here asks again when the user
        // returns.
        PermissionUtilLatest.openPermissionSettings(mainActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards to the utility so that it can call the listener registered in checkPermission.
        PermissionUtilLatest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("test user has turned the gps back on");
                        goAndDetectLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Checks the settings again, which can bring the resolution dialog back
                        // after a cancel.
                        getLocation();
                        System.out.println("test user has denied the gps to be turned on");
                        Toast.makeText(getActivity(), "Location is required to get store", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case PAYPAL_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Expects data to be non-null whenever the result is RESULT_OK.
                    PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                    if (confirm != null) {
                        try {
                            JSONObject jsonObj = null;
                            String paymentDetails = null;
                            try {
                                jsonObj = confirm.toJSONObject();
                                paymentDetails = jsonObj.toString(4);
                                // The confirmation JSON is mapped to PaypalModel. Only a state
                                // equal to "approved", ignoring case, goes on; any other state is
                                // only logged.
                                PaypalModel mPaypalModel = new Gson().fromJson(paymentDetails, PaypalModel.class);
                                Log.e("", "Paypal paid State: " + mPaypalModel.getResponse().getState());
                                if (mPaypalModel.getResponse().getState().equalsIgnoreCase("approved")) {
                                    String StrPayment_trasaction_id = mPaypalModel.getResponse().getId();
                                    Log.e("", "Paypal StrPayment_trasaction_id: " + StrPayment_trasaction_id);
                                    Toast.makeText(getContext(), "Payment is succesfull", Toast.LENGTH_SHORT).show();
                                    pay_id = StrPayment_trasaction_id;
                                    // For example, a featured ad sends "featured_package" with the
                                    // category id, while a paid-category ad sends "paid_category"
                                    // with the chosen package id.
                                    pay_type = is_Featured ? "featured_package" : "paid_category";
                                    pay_info_id = is_Featured ? catid : packageAdapter.getPackageID();
                                    // A new ad is posted now with the pay fields just set. An
                                    // existing ad instead gets an EDIT_FEATURE broadcast carrying
                                    // the package id and pay fields, and the fragment closes.
                                    if (TextUtils.isEmpty(ad_id)) {
                                        callPostAdAPI();
                                    } else {
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("EDIT_FEATURE").putExtra("id", packageAdapter.getPackageID()).putExtra("pay_id", pay_id).putExtra("pay_type", pay_type).putExtra("pay_info_id", pay_info_id));
                                        mainActivity.onBackPressed();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e("", "PaymentResponse: " + paymentDetails);
                        } catch (Exception e) {
                            // Catches any other failure while reading the confirmation, such as a
                            // missing response, and shows a toast.
                            Toast.makeText(getContext(), "Something went wrong in paypal paypent.", Toast.LENGTH_SHORT).show();
                            Log.e("", "Paypal transcation failure occurred: " + e);
                        }
                    }
                }
                break;
        }
    }

    protected void stopLocationUpdates() {
        // Removal needs a connected client, which is why onPause checks isConnected first; the
        // flag is cleared once the removal result arrives.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mRequestingLocationUpdates = false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected())
            stopLocationUpdates();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects again after onStop's disconnect.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the connect in onStart, so the client is connected only while the fragment is
        // started.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        // Stops the PayPalService that onClick may have started.
        mainActivity.stopService(new Intent(mainActivity, PayPalService.class));
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts updates only when the client is connected and the flag still says updates were
        // requested.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates)
            goAndDetectLocation();
    }

    /**
     * Needs a non-empty packageList and a valid position; an unparsable price throws
     * NumberFormatException. The price at the position only picks the branch, while the amount
     * comes from the adapter's stored price. For example, an adapter price "10" with the row
     * visible and paid_category_price "5.0" gives 10.0 + 5.0 = 15.0, shown as "$15.0".
     */
    public void setTotal(int _position) {
        total = 0.0;
        if (Float.parseFloat(packageList.get(_position).getPrice()) != 0) {
            isPaidAds = true;
            total = Double.parseDouble(packageAdapter.getPrice());
            textViewTotal.setText( "$" + total);
        } else {
            total = Double.parseDouble(packageAdapter.getPrice()) + 0.0;
            textViewTotal.setText("$" + total);
        }
        if (linearPaidCategory.getVisibility() == View.VISIBLE) {
            total = total + Double.parseDouble(paid_category_price);
            textViewTotal.setText("$" + total);
        }
    }

    /**
     * Called by the adapter when a package row is tapped, so the total follows the selection.
     */
    @Override
    public void onCategoryClickListener(int _position) {
        setTotal(_position);
    }
}
