/*
 * Loads one existing ad from the server, fills an edit form with it, and sends the changed ad
 * back, either directly or after the user picks a package. getAdDetail fetches the ad, and
 * parseAdDetailResponse fills the fixed fields and calls generateFields, which builds one input
 * per category field; dynamicFieldList and allViewInstance then share indices, and getDynamicData
 * or getDynamicDatas read those inputs into optionsObj. Pictures arrive through
 * imageBroadcastReceiver and go to the main or the menu list according to isMenu. postAds uploads
 * the form; an "EDIT_FEATURE" local broadcast carrying package and payment ids also triggers it.
 */
package com.pelvitor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitor.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mediachooser.lib.MediaChooser;
import com.mediachooser.lib.activity.HomeScreenMediaChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.originqiu.library.EditTag;

import module.adapters.CustomSpinnerAdapter;
import module.adapters.ImageUploadWithoutDeleteAdapter;
import module.adapters.ImageVideoUploadAdapter;
import module.base.FragmentBase;
import module.models.AdDetail;
import module.models.Category;
import module.models.City;
import module.models.Country;
import module.models.SubCategory;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import module.validation.Validation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that acts as the click listener for the place label and the two submit buttons, and as
 * the connection listener for its own Google API client, which feeds Places predictions to the
 * address autocomplete.
 */
@SuppressLint("ValidFragment")
public class SaveEditedAdFragment extends FragmentBase implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to tell the camera, write and read answers apart.
     */
    public static int REQUEST_CODE_CAMERA = 18888;
    public static int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 17777;
    public static int REQUEST_CODE_READ_EXTERNAL_STORAGE = 16666;
    View view;
    Button buttonBrowsePic, buttonSaveAd;
    /**
     * Address text sent with the ad: set from the loaded ad, from a tapped autocomplete suggestion
     * or from the full-screen place picker, and overwritten from tvPlace right before each send,
     * so the visible label is what goes out.
     */
    String address;
    ImageUploadWithoutDeleteAdapter withoutDeleteAdapter;
    LinearLayout linearPic, linearDynamic;
    RelativeLayout relativeCurrency;
    Spinner spinnerCity, spinnerCountry, spinnerCurrency;
    CheckBox checkBoxPrice;
    EditText editTextDes, editTextPrice, editTextTitle, editTextLine1, editTextMobileNo, editTextEmail, editTextUserName;
    /**
     * selectedCityPos indexes cityList, whose element 0 is the "Select City" placeholder, so 0
     * means no city chosen and blocks the save button; selectedCurrencyPos indexes currencies.
     */
    int selectedCityPos = 0, selectedCurrencyPos = 0;
    /**
     * Spinner labels only; the send code maps position 0 to "usd" and any other position to
     * "ethopian_birr", and parseAdDetailResponse maps a stored value back to a position.
     */
    String[] currencies = {"USD", "Ethopian Birr"};
    /**
     * Input views created by generateFields, appended in the order of dynamicFieldList, so
     * getDynamicData casts allViewInstance.get(i) by the type of dynamicFieldList.get(i).
     */
    List<View> allViewInstance = new ArrayList<>();
    JSONObject jsonObject = new JSONObject();
    /**
     * Map from dynamic field id to entered value, rebuilt from scratch by getDynamicData or
     * getDynamicDatas; postAds and editFeaturedAds serialize it, so one of those builders must run
     * before either of them.
     */
    private JSONObject optionsObj;
    /**
     * Mirrors checkBoxPrice through its listener; decides whether the price is validated and
     * whether hasprice is sent as 1 or 0.
     */
    boolean isCheckedPrice = false;
    AdDetail adDetail;
    String ad_id;
    ImageVideoUploadAdapter imageVideoUploadAdapter;
    List<AdDetail.DynamicField> dynamicFieldList;
    List<Category.CategoryList> categoryList;
    List<SubCategory.SubCategoryList> subCategoryList;
    List<City> cityList;
    ArrayList<Country> countries;
    List<String> imagelist;
    TextView textViewSubCategory, textViewCategory, textViewTitle, textViewPrice, tvPlace;
    Button buttonBrowse, buttonPostFeaturedAd;
    LinearLayout linearMenuPic, linearDes;
    private RecyclerView rvImagesMain, rvAttachment;
    /**
     * imgStrings holds the menu pictures shown in rvAttachment (server URLs after loading, local
     * paths after picking) and is what editFeaturedAds passes on; imgStringMain holds the
     * main-plus-other pictures shown in rvImagesMain.
     */
    private ArrayList<String> imgStrings = new ArrayList<>(), imgStringMain = new ArrayList<>();
    /**
     * Local file paths picked for the main pictures; element 0 is uploaded as main_picture and
     * every later element as other_pictures[]. Empty until the user picks, so an unchanged ad
     * uploads no main picture files.
     */
    private ArrayList<String> mainPicList = new ArrayList<>();
    /**
     * Local file paths picked for restaurant menu pictures, each uploaded as a
     * restaurant_menu_pictures[] part.
     */
    private ArrayList<String> menuPicList = new ArrayList<>();
    /**
     * Set by the button that opened the media chooser: true for the menu button, false for the
     * main picture button; imageBroadcastReceiver and setAdapter read it to decide which list and
     * view receive the picked pictures.
     */
    private boolean isMenu = false;
    /**
     * Package and payment ids sent by postAds; they keep these defaults for a plain save and are
     * replaced by the "EDIT_FEATURE" broadcast extras before the featured save.
     */
    String package_id = "0", pay_id = "", pay_type = "", pay_info_id = "";
    boolean is_Featured = false;
    /**
     * Price and paid flag of the ad's sub-category, copied from the loaded ad and handed to
     * SelectPackageFragment.
     */
    String paid_category_price = "0.0";
    boolean isPaid = false;
    /**
     * Coordinates of the place picked in the full-screen autocomplete screen.
     */
    LatLng latlong;
    private EditTag editTagView;
    private GoogleApiClient mGoogleApiClient;
    private AutoCompleteTextView mAutocompleteTextView;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * Handles a tap on an autocomplete suggestion: keeps the suggestion's text as address and asks
     * the Places Geo Data API for the full place by id, whose answer arrives later in
     * mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         /*
         Retrieve the place ID of the selected item from the Adapter.
         The adapter stores each Place suggestion in a PlaceAutocomplete object from which we
         read the place ID.
          */
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            // placeId is a CharSequence in PlaceAutocomplete, while getPlaceById takes a String.
            final String placeId = String.valueOf(item.placeId);
            Log.i("==>>", "Selected: " + item.description);
            address = String.valueOf(item.description);
            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // The request is asynchronous; the callback runs when the place lookup finishes.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i("==>>", "Fetching details for ID: " + item.placeId);
        }
    };
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 12;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /**
     * Receives the place looked up after a suggestion tap; on success it reads the first place and
     * its attributions without using them further, and on failure it only logs the status.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e("==>>", "Place query did not complete. Error: " +
                        places.getStatus().toString());
            } else {
                // Selecting the first object buffer.
                final Place place = places.get(0);
                CharSequence attributions = places.getAttributions();

            }
            // A PlaceBuffer holds native data and must be released once read; this runs for both
            // the success and the error branch.
            places.release();

        }
    };
    /**
     * Receives the paths picked in the media chooser as the "list" string-list extra of the action
     * registered in initUI. It replaces the menu or main list according to isMenu and shows it,
     * then setAdapter copies the same paths into imgStrings or imgStringMain and installs another
     * adapter over the one just set.
     */
    BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMenu) {

                menuPicList.clear();
                // The "list" extra must be present; ArrayList.addAll throws NullPointerException
                // when given null.
                menuPicList.addAll(intent.getStringArrayListExtra("list"));
                imageVideoUploadAdapter = new ImageVideoUploadAdapter(mainActivity, menuPicList, false, false);
                rvAttachment.setAdapter(imageVideoUploadAdapter);

                Log.e("img", menuPicList.toString());
            } else {
                mainPicList.clear();
                mainPicList.addAll(intent.getStringArrayListExtra("list"));
                withoutDeleteAdapter = new ImageUploadWithoutDeleteAdapter(mainActivity, mainPicList, false);
                rvImagesMain.setAdapter(withoutDeleteAdapter);

                Log.e("img", mainPicList.toString());
            }
            setAdapter(intent.getStringArrayListExtra("list"), false);

        }
    };
    /**
     * Local broadcast receiver for "EDIT_FEATURE": stores the package id and payment details from
     * the extras and then uploads the edit through postAds, which sends these four values.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than "EDIT_FEATURE" is ignored; initUI registers this receiver only
            // for that one action.
            switch (intent.getAction()) {
                case "EDIT_FEATURE":
                    package_id = intent.getExtras().getString("id");
                    pay_id = intent.getExtras().getString("pay_id");
                    pay_type = intent.getExtras().getString("pay_type");
                    pay_info_id = intent.getExtras().getString("pay_info_id");
                    postAds();
                    break;


                default:
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_save_ads, container, false);


        initUI(view);

        return view;

    }

    /**
     * Sets up the whole screen once per view: the Places client, all view lookups, the arguments,
     * the city, currency and country spinners, the price and tag listeners, both broadcast
     * receivers and the autocomplete adapter. getAdDetail is started midway, but its Retrofit
     * callback runs on the main thread only after this method returns, so every listener and view
     * set below is ready when the form is filled.
     */
    private void initUI(View view) {
        Random rnd = new Random(System.currentTimeMillis());
        // enableAutoManage needs a client id that is not already registered on the activity; a
        // random value from 0 to 255 (nextInt(256)) is drawn each time the view is built.
        int clientId = rnd.nextInt(256);
        mGoogleApiClient = new GoogleApiClient.Builder(mainActivity)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(mainActivity, clientId, this)
                .addConnectionCallbacks(this)
                .build();

        mAutocompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        // Suggestions are requested only after at least three characters have been typed.
        mAutocompleteTextView.setThreshold(3);
        countries = new ArrayList<>();
        cityList = new ArrayList<>();
        tvPlace = (TextView) view.findViewById(R.id.tvPlace);
        dynamicFieldList = new ArrayList<>();
        categoryList = new ArrayList<>();
        subCategoryList = new ArrayList<>();
        mainActivity.setToolbarIconTitle(getString(R.string.save_ad), true, true, false, false, false, false);
        buttonSaveAd = (Button) view.findViewById(R.id.buttonSaveAd);
        buttonSaveAd.setOnClickListener(this);
        linearDynamic = (LinearLayout) view.findViewById(R.id.linearDynamic);
        relativeCurrency = (RelativeLayout) view.findViewById(R.id.relativeCurrency);
        textViewSubCategory = (TextView) view.findViewById(R.id.textViewSubCategory);
        textViewCategory = (TextView) view.findViewById(R.id.textViewCategory);
        spinnerCountry = (Spinner) view.findViewById(R.id.spinnerCountry);
        spinnerCity = (Spinner) view.findViewById(R.id.spinnerCity);
        spinnerCurrency = (Spinner) view.findViewById(R.id.spinnerCurrency);
        checkBoxPrice = (CheckBox) view.findViewById(R.id.checkBoxPrice);
        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
        editTextDes = (EditText) view.findViewById(R.id.editTextDes);
        editTextPrice = (EditText) view.findViewById(R.id.editTextPrice);
        editTextTitle = (EditText) view.findViewById(R.id.editTextTitle);
        editTextLine1 = (EditText) view.findViewById(R.id.editTextLine1);
        editTextMobileNo = (EditText) view.findViewById(R.id.editTextMobileNo);
        editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        editTextUserName = (EditText) view.findViewById(R.id.editTextUserName);
        linearDes = (LinearLayout) view.findViewById(R.id.linearDes);
        editTagView = (EditTag) view.findViewById(R.id.edit_tag_view);
        linearMenuPic = (LinearLayout) view.findViewById(R.id.linearMenuPic);
        linearPic = (LinearLayout) view.findViewById(R.id.linearPic);
        buttonBrowse = (Button) view.findViewById(R.id.buttonBrowse);
        buttonPostFeaturedAd = (Button) view.findViewById(R.id.buttonPostFeaturedAd);
        rvImagesMain = (RecyclerView) view.findViewById(R.id.rvImagesMain);
        buttonBrowsePic = (Button) view.findViewById(R.id.buttonBrowsePic);
        buttonBrowsePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMenu = false;
                checkPermission();
            }
        });
        tvPlace.setOnClickListener(this);
        buttonBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMenu = true;
                checkPermission();
            }
        });


        Bundle bundle = getArguments();
        // Without arguments ad_id stays null and is_Featured stays false, so the featured button
        // is shown.
        if (bundle != null) {
            ad_id = bundle.getString("ad_id");
            is_Featured = bundle.getBoolean("is_Featured");
        }


        // The stored city list is a JSON array; the default "[]" yields an empty list, leaving
        // only the placeholder.
        String jsonString = PreferenceUtil.getPref(mainActivity).getString(
                "CITY_LIST", "[]");
        cityList.clear();
        // The placeholder at index 0 keeps spinner positions equal to cityList indices; for
        // example, the first real city from preferences sits at position 1, and position 0 means
        // no city.
        cityList.add(0, new City("0", "Select City", "Select City", ""));
        Gson gson = new Gson();
        cityList.addAll(gson.fromJson(jsonString,
                new TypeToken<List<City>>() {
                }.getType()));

        // Creating adapter for spinner
        ArrayAdapter<City> cityAdapter = new ArrayAdapter<City>(mainActivity, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCity.setAdapter(cityAdapter);
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, currencies);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(currencyAdapter);
        // The country spinner gets a single entry built from the stored country preferences, the
        // name being used for both the second and the fourth constructor argument.
        countries.add(new Country(PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", ""), PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", ""), PreferenceUtil.getPref(mainActivity).getString("COUNTRY_URL", ""), PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", "")));


        CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(mainActivity, countries);
        spinnerCountry.setAdapter(customAdapter);
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires after setSelection calls made while filling the form, so
                // selectedCityPos follows both user and code changes.
                selectedCityPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getAdDetail();
        checkBoxPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // parseAdDetailResponse calls setChecked later, which fires this listener and so
                // also sets isCheckedPrice for a loaded ad.
                isCheckedPrice = isChecked;

                if (isChecked) {
                    relativeCurrency.setVisibility(View.VISIBLE);
                    editTextPrice.setVisibility(View.VISIBLE);
                    textViewPrice.setVisibility(View.VISIBLE);
                } else {
                    relativeCurrency.setVisibility(View.GONE);
                    editTextPrice.setVisibility(View.GONE);
                    textViewPrice.setVisibility(View.GONE);
                }

            }
        });

        // Only logs the current tags with the brackets stripped; returning true is given for every
        // tag, so each added tag is kept.
        editTagView.setTagAddCallBack(new EditTag.TagAddCallback() {
            @Override
            public boolean onTagAdd(String tag) {

                String tags = editTagView.getTagList().toString();
                LogUtil.debug("====>>taglist==>>" + tags);
                String regex = "\\[|\\]";
                // Removes every '[' and ']'; for example the list text "[pizza, cafe]" becomes
                // "pizza, cafe".
                String tagcomma = tags.replaceAll(regex, "");
                LogUtil.debug("====>>taglistremove==>>" + tagcomma);

                return true;
            }
        });
        // Registered on the activity, not through LocalBroadcastManager, and unregistered in
        // onDestroyView; the picked paths reach this fragment only through this receiver.
        IntentFilter imageIntentFilter = new IntentFilter("com.mediachooser.lib.imageSelectedAction");
        getActivity().registerReceiver(imageBroadcastReceiver, imageIntentFilter);
        rvAttachment = (RecyclerView) view.findViewById(R.id.rvImages);
        // Two separate managers are needed because a LayoutManager can be attached to only one
        // RecyclerView.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager horizontalLayoutManagaer1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvAttachment.setLayoutManager(horizontalLayoutManagaer);
        rvImagesMain.setLayoutManager(horizontalLayoutManagaer1);

        rvAttachment.setNestedScrollingEnabled(false);
        rvImagesMain.setNestedScrollingEnabled(false);
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        // Restricts suggestions to regions in the country code "US"; with null bounds passed
        // below, the search is not biased to any area.
        AutocompleteFilter filter = new AutocompleteFilter.Builder()
                .setCountry("US")
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS)
                .build();
        mPlaceArrayAdapter = new PlaceArrayAdapter(mainActivity, android.R.layout.simple_list_item_1,
                null, filter);


        mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
        buttonPostFeaturedAd.setOnClickListener(this);
        // An ad that is already featured cannot be featured again from this screen, so the button
        // is hidden.
        buttonPostFeaturedAd.setVisibility(is_Featured ? View.GONE : View.VISIBLE);
        IntentFilter f = new IntentFilter();
        f.addAction("EDIT_FEATURE");
        // Local broadcasts stay inside the app; this receiver is unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, f);

    }



    /**
     * onStop also calls stopAutoManage, so after a restart the client is no longer managed by the
     * activity and connects only through this call.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Connects again after onStop's disconnect.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Auto-management is stopped only when the client is connected; otherwise it stays managed
        // by the activity.
        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Undoes initUI's registrations: each receiver is registered exactly once there and removed
     * here, and the client is stopped and disconnected again in case onStop left it connected.
     */
    @Override
    public void onDestroyView() {
        mainActivity.setBackInvisible();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        getActivity().unregisterReceiver(imageBroadcastReceiver);
        super.onDestroyView();
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    /**
     * Fetches the ad named by ad_id with the stored token, the country id and the device's
     * ANDROID_ID. Only a successful HTTP response is parsed; any other response just closes the
     * progress dialog and leaves the form empty, and a network failure shows a retry toast.
     * Nothing is sent when the device is offline.
     */
    private void getAdDetail() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getAdDetails(token, ad_id, c_id, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Ad details Response " + response1);
                        parseAdDetailResponse(response1);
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

    /**
     * Deserializes the response into AdDetail and, only when its status is true, copies every
     * value into the form. The nested getters for detail, user info, category and city info are
     * called without null checks, so the server must supply them. It ends by building the dynamic
     * fields and the main picture strip.
     */
    private void parseAdDetailResponse(String response) {
        Gson gson = new Gson();
        adDetail = gson.fromJson(response, AdDetail.class);

        if (adDetail.isStatus()) {
            String mainPicturePath = adDetail.getResult().getDetail().getMainPictureUrl();
            editTextTitle.setText(adDetail.getResult().getDetail().getTitle());
            editTextUserName.setText(adDetail.getResult().getDetail().getUserInfo().getName());
            editTextEmail.setText(adDetail.getResult().getDetail().getUserInfo().getEmail());
            editTextMobileNo.setText(adDetail.getResult().getDetail().getUserInfo().getMobile());
            tvPlace.setText(adDetail.getResult().getDetail().getUserInfo().getAddress());
            address = adDetail.getResult().getDetail().getUserInfo().getAddress();


            // The checkbox and price views are set together so the form matches the stored
            // hasPrice flag.
            if (adDetail.getResult().getDetail().isHasPrice()) {
                checkBoxPrice.setChecked(true);
                relativeCurrency.setVisibility(View.VISIBLE);
                editTextPrice.setVisibility(View.VISIBLE);
                textViewPrice.setVisibility(View.VISIBLE);
                editTextPrice.setText(adDetail.getResult().getDetail().getPrice());
                String name = adDetail.getResult().getDetail().getCurrency();
                if (!TextUtils.isEmpty(name)) {
                    // Worked example: a stored "ethopian_birr" becomes "ethopian birr", which
                    // equals "Ethopian Birr" ignoring case, giving position 1; "usd" matches "USD"
                    // at 0. With no match the position keeps its previous value, 0 on first load.
                    for (int i = 0; i < currencies.length; i++) {
                        // The ad may hold the label or the code that saving sends ("ethopian_birr").
                        if (currencies[i].equalsIgnoreCase(name.replace('_', ' '))) {
                            selectedCurrencyPos = i;
                        }
                    }
                }

                spinnerCurrency.setSelection(selectedCurrencyPos);


            } else {
                checkBoxPrice.setChecked(false);
                relativeCurrency.setVisibility(View.GONE);
                editTextPrice.setVisibility(View.GONE);
                textViewPrice.setVisibility(View.GONE);
            }

            // isMenu is still false here, so setAdapter fills imgStringMain and rvImagesMain with
            // the menu URLs; the next lines then set imgStrings and rvAttachment directly, and the
            // main-picture block below replaces imgStringMain when the ad has a main picture.
            if (adDetail.getResult().getDetail().getMenuPictureUrls() != null && adDetail.getResult().getDetail().getMenuPictureUrls().size() > 0) {
                setAdapter(adDetail.getResult().getDetail().getMenuPictureUrls(), true);
                imgStrings.clear();
                imgStrings.addAll(adDetail.getResult().getDetail().getMenuPictureUrls());
                imageVideoUploadAdapter = new ImageVideoUploadAdapter(mainActivity, adDetail.getResult().getDetail().getMenuPictureUrls(), true, false);
                rvAttachment.setAdapter(imageVideoUploadAdapter);

            }

            if (adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("movie") && adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("restaurant")) {
                editTextDes.setVisibility(View.GONE);
            } else {
                editTextDes.setVisibility(View.VISIBLE);
                editTextDes.setText(adDetail.getResult().getDetail().getDescription());
            }
            // Only the restaurant category shows the menu picture section.
            if (adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("restaurant")) {
                linearMenuPic.setVisibility(View.VISIBLE);
            } else {
                linearMenuPic.setVisibility(View.GONE);
            }
            if (adDetail.getResult().getDetail().getTags().size() > 0) {
                editTagView.setTagList(adDetail.getResult().getDetail().getTags());
            }
            // Kept for SelectPackageFragment, which receives them in editFeaturedAds' bundle.
            paid_category_price = adDetail.getResult().getDetail().getSubCategoryInfo().getPrice();
            isPaid = adDetail.getResult().getDetail().getSubCategoryInfo().is_paid();
            if (!TextUtils.isEmpty(adDetail.getResult().getDetail().getCityInfo().getName())) {
                String name = adDetail.getResult().getDetail().getCityInfo().getName();
                if (cityList.size() > 0) {

                    // City names are compared ignoring case, and the last match wins; with no
                    // match selectedCityPos keeps its value, which is 0 on first load, so the user
                    // must pick a city before saving.
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getName().equalsIgnoreCase(name)) {
                            selectedCityPos = i;
                        }
                    }
                }
            }
            spinnerCity.setSelection(selectedCityPos);
            textViewTitle.setText(adDetail.getResult().getDetail().getCategoryInfo().getName() + " Title");
            // Restaurant and movie ads hide the whole description section.
            if (adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("restaurant") || adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("movie")) {
                linearDes.setVisibility(View.GONE);
            } else {
                linearDes.setVisibility(View.VISIBLE);
            }
            textViewCategory.setText("Category Name : " + adDetail.getResult().getDetail().getCategoryInfo().getName());
            textViewSubCategory.setText("Sub category Name : " + adDetail.getResult().getDetail().getSubCategoryInfo().getName());
            // Must run after adDetail is set, since generateFields reads the dynamic fields from
            // it.
            generateFields();


            ArrayList<String> imges = new ArrayList<>();
            // Worked example: main "a.jpg" with others ["b.jpg", "c.jpg"] gives imgStringMain
            // ["a.jpg", "b.jpg", "c.jpg"]. With no main picture the section is hidden, even when
            // other pictures exist.
            if (!TextUtils.isEmpty(adDetail.getResult().getDetail().getMainPictureUrl())) {
                linearPic.setVisibility(View.VISIBLE);
                imges.add(adDetail.getResult().getDetail().getMainPictureUrl());

                if (adDetail.getResult().getDetail().getOtherPictureUrls().size() > 0) {
                    imges.addAll(adDetail.getResult().getDetail().getOtherPictureUrls());
                }
                imgStringMain.clear();
                imgStringMain.addAll(imges);
                // true marks the entries as URLs from the server rather than local files.
                withoutDeleteAdapter = new ImageUploadWithoutDeleteAdapter(mainActivity, imgStringMain, true);
                rvImagesMain.setAdapter(withoutDeleteAdapter);

                Log.e("img", imgStringMain.toString());

            } else {
                linearPic.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Copies the given paths into imgStrings or imgStringMain, chosen by isMenu, and installs a
     * new adapter on the matching view; the adapter gets filePathList itself, not the copy. isUrl
     * is true for server URLs and false for picked files.
     */
    private void setAdapter(ArrayList<String> filePathList, boolean isUrl) {
        if (isMenu) {
            imgStrings.clear();
            imgStrings.addAll(filePathList);
            imageVideoUploadAdapter = new ImageVideoUploadAdapter(mainActivity, filePathList, isUrl, false);
            rvAttachment.setAdapter(imageVideoUploadAdapter);

            Log.e("img", imgStrings.toString());
        } else {
            imgStringMain.clear();
            imgStringMain.addAll(filePathList);
            withoutDeleteAdapter = new ImageUploadWithoutDeleteAdapter(mainActivity, filePathList, isUrl);
            rvImagesMain.setAdapter(withoutDeleteAdapter);

            Log.e("img", imgStringMain.toString());
        }

    }

    /**
     * From Android M on, camera and write-storage permissions must be granted at runtime. With
     * both granted the chooser opens at once; otherwise only the first missing one is requested,
     * and onRequestPermissionsResult continues the chain: camera granted leads to the write
     * request, and write granted opens the chooser. Older versions open the chooser directly.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissionforCamera() && checkPermissionforWrite()) {
                selectImage();
            } else {

                if (!checkPermissionforCamera()) {
                    askPermissionForCamera();
                } else if (!checkPermissionforWrite()) {
                    askPermissionForWriteExternalStorage();
                }

            }
        } else {
            selectImage();
        }
    }


    /**
     * Configures the MediaChooser statics before each launch: up to 20 picks, an empty list as the
     * selected media, image size 20 and the image tab only. No activity result is handled for the
     * chooser.
     */
    private void selectImage() {

        MediaChooser.setSelectionLimit(20);
        final ArrayList<String> selectedMedia = new ArrayList<>();
        MediaChooser.setSelectedMedia(selectedMedia);
        MediaChooser.setImageSize(20);
        MediaChooser.showOnlyImageTab();
        HomeScreenMediaChooser.startMediaChooser(getActivity(), false);


    }

    private void askPermissionForCamera() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    private void askPermissionForWriteExternalStorage() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * An empty grantResults array, as when the dialog is dismissed, counts as a denial and shows
     * the matching toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera granted: ask for write storage next, since selectImage is reached only
                // once write storage is granted too.
                askPermissionForWriteExternalStorage();
            } else {
                toastShort(getActivity(),
                        R.string.alert_permission_camera_denied);
            }
        } else if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                selectImage();
            } else {
                toastShort(getActivity(),
                        R.string.alert_permission_write_file_denied);

            }
        } else if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            if (!(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                toastShort(getActivity(),
                        R.string.alert_permission_read_file_denied);

            }
        }
    }

    private boolean checkPermissionforCamera() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionforWrite() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static helper, so it needs a Context argument; it is called with getActivity().
     */
    public static void toastShort(Context c, int res) {
        Toast.makeText(c, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears linearDynamic and builds one titled vertical block per dynamic field of the loaded
     * ad, choosing the input by type: a single-line EditText for "textbox", "youtube_url" and
     * "web_url"; a Spinner for "dropdown"; a wrapping EditText of up to three lines for
     * "embed_code"; a digits-only EditText for "number"; and a tap-to-pick date field for "dt".
     * Only these six type names produce a view, and each view created is appended to
     * allViewInstance in field order.
     */
    private void generateFields() {
        linearDynamic.removeAllViews();
        // dynamicFieldList and allViewInstance are not cleared here, so the indices stay aligned
        // only when this runs once per view.
        dynamicFieldList.addAll(adDetail.getResult().getDetail().getDynamicFields());

        for (int i = 0; i < adDetail.getResult().getDetail().getDynamicFields().size(); i++) {

            if (dynamicFieldList.get(i).getType().equalsIgnoreCase("textbox") || dynamicFieldList.get(i).getType().equalsIgnoreCase("youtube_url") || dynamicFieldList.get(i).getType().equalsIgnoreCase("web_url")) {

                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                // The margins are set after setLayoutParams, yet they still apply because the view
                // keeps this same params object and reads it at layout time.
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());

                ll.addView(textView);
                final EditText textViewValue = new EditText(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);

                paramVal.setMargins(10, 5, 10, 10);
                textViewValue.setText(dynamicFieldList.get(i).getValue());
                textViewValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                textViewValue.setSingleLine();
                ll.setLayoutParams(params);


                ll.addView(textViewValue);
                allViewInstance.add(textViewValue);
                linearDynamic.addView(ll);


            } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dropdown")) {
                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);

                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());


                ll.addView(textView);
                Spinner textViewValue = new Spinner(mainActivity);

                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);

                paramVal.setMargins(10, 5, 10, 10);
                ll.setLayoutParams(params);
                ll.addView(textViewValue);
                // Options come as one comma-separated string, split without trimming; for example
                // "Red,Green, Blue" gives "Red", "Green" and " Blue" with its leading space. An
                // empty or null string leaves the Spinner without an adapter.
                String val = dynamicFieldList.get(i).getFieldOptions();
                String[] array = null;
                if (!TextUtils.isEmpty(val)) {
                    array = val.split(",");
                }
                if (array != null && array.length > 0) {
                    ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, array);
                    dropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    textViewValue.setAdapter(dropdownAdapter);
                    // Searches the ad's dropdown fields for one with the same title and selects
                    // its value. getPosition returns -1 for a value that is not among the options,
                    // which Math.max turns into 0. Example: options ["Red", "Green"] with value
                    // "Green" give 1, and with value "Blue" give 0. When two dropdowns share a
                    // title, the last match decides for both.
                    int selectdrop = 0;
                    if (adDetail.getResult().getDetail().getDynamicFields().size() > 0) {

                        for (int j = 0; j < adDetail.getResult().getDetail().getDynamicFields().size(); j++) {
                            if (adDetail.getResult().getDetail().getDynamicFields().get(j).getType().equalsIgnoreCase("dropdown")) {
                                if (adDetail.getResult().getDetail().getDynamicFields().get(j).getTitle().equalsIgnoreCase(dynamicFieldList.get(i).getTitle())) {
                                    selectdrop = Math.max(0, dropdownAdapter.getPosition(adDetail.getResult().getDetail().getDynamicFields().get(j).getValue()));
                                }
                            }
                        }
                    }
                    textViewValue.setSelection(selectdrop);
                }
                allViewInstance.add(textViewValue);
                linearDynamic.addView(ll);


            } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("embed_code")) {
                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());

                ll.addView(textView);
                final EditText textViewValue = new EditText(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);
                // No setSingleLine here, so embed code can wrap over up to three visible lines.
                textViewValue.setMaxLines(3);
                textViewValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                textViewValue.setGravity(Gravity.START);
                paramVal.setMargins(10, 5, 10, 5);
                textViewValue.setText(dynamicFieldList.get(i).getValue());
                ll.setLayoutParams(params);
                ll.addView(textViewValue);
                allViewInstance.add(textViewValue);
                linearDynamic.addView(ll);
            } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("number")) {
                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());

                ll.addView(textView);
                final EditText textViewValue = new EditText(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);
                // TYPE_CLASS_NUMBER brings up a digits keyboard; the value is still read and sent
                // as text.
                textViewValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                textViewValue.setGravity(Gravity.START);
                textViewValue.setSingleLine();
                textViewValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                paramVal.setMargins(10, 5, 10, 5);
                textViewValue.setText(dynamicFieldList.get(i).getValue());
                ll.setLayoutParams(params);

                ll.addView(textViewValue);
                allViewInstance.add(textViewValue);

                linearDynamic.addView(ll);
            } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dt")) {
                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());

                ll.addView(textView);
                final EditText textViewValue = new EditText(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);
                textViewValue.setHint("Tap to select date");
                textViewValue.setText(dynamicFieldList.get(i).getValue());
                // Not focusable, so a tap opens the date picker through the click listener instead
                // of the keyboard; the text changes only through the picker or the loaded value.
                textViewValue.setFocusable(false);
                textViewValue.setClickable(true);
                textViewValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The picker keeps a reference to this EditText and writes the chosen date
                        // into it.
                        DialogFragment newFragment = new SaveEditedAdFragment.SelectDateFragment(textViewValue);
                        newFragment.show(mainActivity.getSupportFragmentManager(), "DatePicker");

                    }
                });
                ll.addView(textViewValue);
                allViewInstance.add(textViewValue);
                linearDynamic.addView(ll);


            }

        }
    }


    /**
     * tvPlace opens the full-screen place picker. The featured button, for an ad not yet featured,
     * collects the dynamic values and moves to package selection without validating the form. The
     * save button checks the city, then, from left to right with &&, the price (only when the
     * checkbox is on), title, user name, email and phone, stopping at the first check that fails,
     * and finally requires an address before getDynamicData uploads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPlace:


                callPlaceAutocompleteActivityIntent();

                break;

            case R.id.buttonPostFeaturedAd:
                if (!is_Featured) {
                    getDynamicDatas();
                    editFeaturedAds();
                }
                break;
            case R.id.buttonSaveAd:
                if (selectedCityPos == 0) {
                    Toast.makeText(mainActivity, getString(R.string.select_city), Toast.LENGTH_SHORT).show();
                } else if (!(isCheckedPrice && !isValidPrice()) && isValidTitle() && isValidUname() && isValidEmail() && isValidNo()) {
                    if (TextUtils.isEmpty(tvPlace.getText().toString().trim())) {
                        Toast.makeText(mainActivity, "Please select address", Toast.LENGTH_SHORT).show();

                    } else if (imgStrings.size() < 0) {
                        Toast.makeText(mainActivity, "Please select restaurant menu image", Toast.LENGTH_SHORT).show();

                    } else {

                        getDynamicData();
                    }

                }
                break;

        }
    }

    private boolean isValidPrice() {
        return Validation.hasText(editTextPrice, "Please enter price");
    }

    private boolean isValidTitle() {
        return Validation.hasText(editTextTitle, "Please enter Title");
    }

    private boolean isValidAddress() {
        return Validation.hasText(editTextLine1, "Please enter Address");
    }

    /**
     * Requires text first and then a valid phone number, each check having its own message.
     */
    private boolean isValidNo() {
        return Validation.hasText(editTextMobileNo, getString(R.string.error_no)) && Validation.isValidPhoneNo(editTextMobileNo, getString(R.string.error_phone));
    }

    private boolean isValidUname() {
        return Validation.hasText(editTextUserName, getString(R.string.error_lname));
    }

    /**
     * The email must be non-empty and also valid for Validation.isEmailAddress.
     */
    private boolean isValidEmail() {
        return Validation.hasText(editTextEmail, getString(R.string.error_email)) && Validation.isEmailAddress(editTextEmail, true, getString(R.string.error_email_invalid));
    }

    /**
     * Rebuilds optionsObj from the dynamic inputs and then uploads with postAds. Text-like fields
     * are stored only when their trimmed text is non-empty; dropdown, date and number fields are
     * always stored, so an empty date or number is sent as "". A JSONException skips the remaining
     * fields, but postAds still runs with what was collected.
     */
    private void getDynamicData() {
        try {
            optionsObj = new JSONObject();
            for (int i = 0; i < dynamicFieldList.size(); i++) {
                if (dynamicFieldList.get(i).getType().equalsIgnoreCase("textbox") || dynamicFieldList.get(i).getType().equalsIgnoreCase("embed_code") || dynamicFieldList.get(i).getType().equalsIgnoreCase("youtube_url") || dynamicFieldList.get(i).getType().equalsIgnoreCase("web_url")) {

                    TextView textView = (TextView) allViewInstance.get(i);
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                        optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                    }
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dropdown")) {

                    Spinner spinner = (Spinner) allViewInstance.get(i);

                    // Calls toString on the selected item, so every dropdown needs an adapter with
                    // at least one option before saving.
                    optionsObj.put(dynamicFieldList.get(i).getId(), spinner.getSelectedItem().toString());
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dt")) {

                    TextView textView = (TextView) allViewInstance.get(i);

                    optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("number")) {

                    TextView textView = (TextView) allViewInstance.get(i);
                    optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postAds only enqueues the request, so the log line below runs before any response
        // arrives.
        postAds();
        LogUtil.debug("json-->>" + optionsObj.toString());
    }

    /**
     * Fills optionsObj exactly like getDynamicData but does not upload; the featured path needs
     * optionsObj ready both for the package bundle and for the postAds call that the later
     * "EDIT_FEATURE" broadcast triggers.
     */
    private void getDynamicDatas() {
        try {
            optionsObj = new JSONObject();
            for (int i = 0; i < dynamicFieldList.size(); i++) {
                if (dynamicFieldList.get(i).getType().equalsIgnoreCase("textbox") || dynamicFieldList.get(i).getType().equalsIgnoreCase("embed_code") || dynamicFieldList.get(i).getType().equalsIgnoreCase("youtube_url") || dynamicFieldList.get(i).getType().equalsIgnoreCase("web_url")) {

                    TextView textView = (TextView) allViewInstance.get(i);
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                        optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                    }
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dropdown")) {

                    Spinner spinner = (Spinner) allViewInstance.get(i);

                    optionsObj.put(dynamicFieldList.get(i).getId(), spinner.getSelectedItem().toString());
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dt")) {

                    TextView textView = (TextView) allViewInstance.get(i);

                    optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("number")) {

                    TextView textView = (TextView) allViewInstance.get(i);
                    optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.debug("json-->>" + optionsObj.toString());
    }

    /**
     * Collects the current form into a Bundle and opens SelectPackageFragment instead of
     * uploading; the upload comes later through the "EDIT_FEATURE" broadcast. Pictures are passed
     * as paths: other_pictures from mainPicList and restaurant_menu_pictures from imgStrings,
     * while main_picture is sent as "" and packagePrice as 0. The tags key gets the list text with
     * brackets, such as "[a, b]".
     */
    public void editFeaturedAds() {
        String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uname = editTextUserName.getText().toString().trim();
        String title = editTextTitle.getText().toString().trim();
        String des = editTextDes.getText().toString().trim();
        String price = editTextPrice.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        String no = editTextMobileNo.getText().toString().trim();
        address = tvPlace.getText().toString();
        // This path does not check the city, so with position 0 the placeholder's id "0" is passed
        // on.
        String cityid = cityList.get(selectedCityPos).id;
        String catid = adDetail.getResult().getDetail().getCategoryInfo().getId();
        String subcatid = adDetail.getResult().getDetail().getSubCategoryInfo().getId();
        String countryid = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
        String tags = editTagView.getTagList().toString();
        String regex = "\\[|\\]";
        String tagcomma = tags.replaceAll(regex, "");
        LogUtil.debug("====>>taglist==>>" + tagcomma);

        int hasprice = 0;
        if (isCheckedPrice) {
            hasprice = 1;
        }
        String currency = "";
        // Position 0 is "USD" in currencies and maps to "usd"; every other position maps to
        // "ethopian_birr".
        if (spinnerCurrency.getSelectedItemPosition() == 0) {
            currency = "usd";
        } else {
            currency = "ethopian_birr";
        }
        String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
        MultipartBody.Part[] otherPictureParts = null;
        List<String> otherPictures = new ArrayList<>();
        if (mainPicList != null && mainPicList.size() > 0) {
            // Starts at index 1 because element 0 is the main picture; for example [m, o1, o2]
            // gives others [o1, o2].
            for (int i = 1; i < mainPicList.size(); i++) {
                otherPictures.add(mainPicList.get(i));
            }
        }

        if (otherPictures.size() > 0) {
            otherPictureParts = new MultipartBody.Part[otherPictures.size()];

            for (int index = 0; index < otherPictures.size(); index++) {
                File file = new File(otherPictures.get(index));
                RequestBody otherPictureBody = RequestBody.create(MediaType.parse("image/*"), file);
                otherPictureParts[index] = MultipartBody.Part.createFormData("other_pictures[]", file.getName(), otherPictureBody);
            }
        }
        if (menuPicList.size() > 0) {
            MultipartBody.Part[] menuImages = new MultipartBody.Part[menuPicList.size()];

            for (int index = 0; index < menuPicList.size(); index++) {
                Log.d("ContentValues", "menu: image " + index + "  " + menuPicList.get(index));
                File file = new File(menuPicList.get(index));
                RequestBody menuPictureBody = RequestBody.create(MediaType.parse("image/*"), file);
                menuImages[index] = MultipartBody.Part.createFormData("restaurant_menu_pictures[]", file.getName(), menuPictureBody);
            }
        }

        MultipartBody.Part body = null;
        if (mainPicList.size() >= 1) {
            File file = new File(mainPicList.get(0));
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
            body = MultipartBody.Part.createFormData("main_picture", file.getName(), reqFile);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_Featured", is_Featured);
        bundle.putBoolean("isFree", false);
        bundle.putString("ad_id", ad_id);
        bundle.putString("uname", uname);
        bundle.putString("title", title);
        bundle.putString("des", des);
        bundle.putString("price", price);
        bundle.putString("email", email);
        bundle.putString("no", no);
        bundle.putString("address", address);
        bundle.putString("cityid", cityid);
        bundle.putString("catid", catid);
        bundle.putString("cityid", cityid);
        bundle.putString("subcatid", subcatid);
        bundle.putString("countryid", countryid);
        bundle.putString("tags", tags);
        bundle.putString("hasprice", String.valueOf(hasprice));
        bundle.putString("optionsObj", optionsObj.toString());
        bundle.putString("main_picture", "");
        bundle.putString("currency", currency);
        bundle.putFloat("packagePrice", 0f);
        bundle.putStringArrayList("other_pictures", (ArrayList<String>) otherPictures);
        bundle.putStringArrayList("restaurant_menu_pictures", imgStrings);
        bundle.putString("paid_category_price", paid_category_price);
        bundle.putBoolean("isPaid", isPaid);
        mainActivity.pushFragments(new SelectPackageFragment(), true, false, true, SelectPackageFragment.class.getSimpleName(), bundle);

    }

    /**
     * Builds and enqueues the edit request when online. Files are taken only from the picker
     * lists: mainPicList[0] as main_picture, the rest as other_pictures[], and menuPicList as
     * restaurant_menu_pictures[]; each part stays null when its list is empty, so pictures loaded
     * from the server are not re-sent. Tags are sent without brackets, and package and payment ids
     * keep their defaults unless "EDIT_FEATURE" replaced them.
     */
    private void postAds() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String uname = editTextUserName.getText().toString().trim();
            String title = editTextTitle.getText().toString().trim();
            String des = editTextDes.getText().toString().trim();
            String price = editTextPrice.getText().toString().trim();
            String email = editTextEmail.getText().toString().trim();
            String no = editTextMobileNo.getText().toString().trim();
            editTextLine1.getText().toString().trim();
            // No city check here either; the save button blocks position 0, but the "EDIT_FEATURE"
            // path does not check it.
            String cityid = cityList.get(selectedCityPos).id;
            String catid = adDetail.getResult().getDetail().getCategoryInfo().getId();
            String subcatid = adDetail.getResult().getDetail().getSubCategoryInfo().getId();
            String countryid = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            String tags = editTagView.getTagList().toString();
            // Re-read from the label so that the text on screen is what gets sent, whichever path
            // set it.
            address = tvPlace.getText().toString();
            String regex = "\\[|\\]";
            String tagcomma = tags.replaceAll(regex, "");
            LogUtil.debug("====>>taglist==>>" + tagcomma);

            int hasprice = 0;
            if (isCheckedPrice) {
                hasprice = 1;
            }
            String currency = "";
            if (spinnerCurrency.getSelectedItemPosition() == 0) {
                currency = "usd";
            } else {
                currency = "ethopian_birr";
            }
            ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            MultipartBody.Part[] otherPictureParts = null;
            List<String> otherPictures = new ArrayList<>();
            if (mainPicList != null && mainPicList.size() > 0) {
                for (int i = 1; i < mainPicList.size(); i++) {
                    otherPictures.add(mainPicList.get(i));
                }
            }

            if (otherPictures.size() > 0) {
                otherPictureParts = new MultipartBody.Part[otherPictures.size()];

                for (int index = 0; index < otherPictures.size(); index++) {
                    File file = new File(otherPictures.get(index));
                    RequestBody otherPictureBody = RequestBody.create(MediaType.parse("image/*"), file);
                    otherPictureParts[index] = MultipartBody.Part.createFormData("other_pictures[]", file.getName(), otherPictureBody);
                }
            }
            MultipartBody.Part[] menuImages = null;
            if (menuPicList.size() > 0) {
                menuImages = new MultipartBody.Part[menuPicList.size()];

                for (int index = 0; index < menuPicList.size(); index++) {
                    Log.d("ContentValues", "menu: image " + index + "  " + menuPicList.get(index));
                    File file = new File(menuPicList.get(index));
                    RequestBody menuPictureBody = RequestBody.create(MediaType.parse("image/*"), file);
                    menuImages[index] = MultipartBody.Part.createFormData("restaurant_menu_pictures[]", file.getName(), menuPictureBody);
                }
            }

            MultipartBody.Part body = null;
            if (mainPicList.size() >= 1) {
                File file = new File(mainPicList.get(0));
                RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
                body = MultipartBody.Part.createFormData("main_picture", file.getName(), reqFile);
            }


            // The arguments are positional and must keep the order of ApiInterface.editAd;
            // optionsObj must already be built, or toString throws NullPointerException.
            Call<String> call = service.editAd(token, ad_id, countryid, cityid, catid, subcatid, String.valueOf(hasprice), price, currency, title, des, body, otherPictureParts, menuImages, uname, email, no, address, "", "", package_id, optionsObj.toString(), android_id, tagcomma, pay_id, pay_type, pay_info_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();

                    // A non-2xx response only closes the dialog; the user gets no message and the
                    // screen stays open.
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        Log.d("Ad post Response ", "" + response1);
                        parsePostAdResponse(response1);
                    }


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    Log.e("ContentValues", t.toString());
                    Toast.makeText(mainActivity, t.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Handles only the full-screen place picker: on RESULT_OK the place's coordinates, label text
     * and address are taken; on RESULT_ERROR the status is read from the intent; on cancel nothing
     * changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(getContext(), data);
                    latlong = place.getLatLng();

                    tvPlace.setText(place.getAddress().toString());
                    address = place.getAddress().toString();

                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    PlaceAutocomplete.getStatus(getContext(), data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expects a JSON object with a boolean "status" and a "message". On success it shows the
     * message, sends the "EDIT_ADS_RECEIVER" and "EDIT_BANNER" local broadcasts and leaves the
     * screen; on failure it shows the message and stays. Malformed JSON or a missing key only
     * prints the stack trace.
     */
    private void parsePostAdResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("EDIT_ADS_RECEIVER"));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("EDIT_BANNER"));
                mainActivity.onBackPressed();
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only now may the adapter query predictions; before this, getPredictions finds no client and
     * returns null.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.i("==>>", "Google Places API connected.");

    }

    /**
     * Called by auto-management when the connection fails; the error code is logged and also shown
     * in a long toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.e("==>>", "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());

        Toast.makeText(mainActivity,
                "Google Places API connection failed with error code:" +
                        connectionResult.getErrorCode(),
                Toast.LENGTH_LONG).show();

    }

    /**
     * Clearing the adapter's client makes getPredictions return null until onConnected hands it a
     * client again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e("==>>", "Google Places API connection suspended.");
    }

    /**
     * Opens the full-screen Places autocomplete limited to "US" regions. It is started from the
     * fragment, so the result comes back to this fragment's onActivityResult under
     * PLACE_AUTOCOMPLETE_REQUEST_CODE. The context is cast to Activity, which requires the
     * fragment to be attached. Play services errors are shown as toasts instead of opening the
     * screen.
     */
    private void callPlaceAutocompleteActivityIntent() {
        try {

            AutocompleteFilter filter = new AutocompleteFilter.Builder()
                    .setCountry("US")
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS)
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)

                            .setFilter(filter)
                            .build((Activity) getContext());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            Toast.makeText(mainActivity, "Google Play services need an update to pick a place", Toast.LENGTH_SHORT).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            Toast.makeText(mainActivity, "Google Play services are not available to pick a place", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner, non-static ArrayAdapter that keeps its own prediction list in mResultList; getCount
     * and getItem read that list rather than ArrayAdapter's storage. Its filter queries the Places
     * API on the filter's worker thread and swaps the list on the main thread.
     */
    public class PlaceArrayAdapter
            extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements android.widget.Filterable {
        private static final String TAG = "PlaceArrayAdapter";
        private GoogleApiClient mGoogleApiClient;
        private ArrayList<PlaceAutocomplete> mResultList;
        private LatLngBounds mBounds;
        private AutocompleteFilter mPlaceFilter;

        public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds,
                                 AutocompleteFilter filter) {
            super(context, resource);
            this.mBounds = bounds;
            this.mPlaceFilter = filter;
        }

        /**
         * Keeps the client only while it is connected; passing null or a disconnected client
         * clears it, which makes getPredictions return null.
         */
        public void setGoogleApiClient(GoogleApiClient googleApiClient) {
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                mGoogleApiClient = null;
            } else {
                mGoogleApiClient = googleApiClient;
            }
        }

        @Override
        public int getCount() {
            // Reports 0 before the first query and after a failed one, when the list is null.
            return mResultList == null ? 0 : mResultList.size();
        }

        @Override
        public PlaceAutocomplete getItem(int position) {
            // position is an index into the latest prediction list delivered by publishResults.
            return mResultList.get(position);
        }

        /**
         * Returns the filter for the current set of autocomplete filters.
         */
        @Override
        public android.widget.Filter getFilter() {
            android.widget.Filter filter = new android.widget.Filter() {
                @Override
                protected android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {
                    // Stays empty with count 0 when there is no text or when getPredictions
                    // returns null.
                    android.widget.Filter.FilterResults results = new android.widget.Filter.FilterResults();
                    // Skip the autocomplete query if no constraints are given.
                    if (constraint != null) {
                        // Query the autocomplete API for the (constraint) search string.
                        ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                        if (resultList != null) {
                            // The API successfully returned results.
                            results.values = resultList;
                            results.count = resultList.size();
                        }
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results) {
                    // The list that the screen reads is swapped here, on the main thread.
                    mResultList = results == null ? null : (ArrayList<PlaceAutocomplete>) results.values;
                    if (results != null && results.count > 0) {
                        // The API returned at least one result, update the data.
                        notifyDataSetChanged();

                    } else {
                        // The API did not return any results, invalidate the data set.
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        /**
         * Runs the blocking autocomplete query on the filter's worker thread, waiting up to 60
         * seconds, and turns each prediction into a PlaceAutocomplete with its id and full text.
         * The buffer is released on both the error and the success path. Returns null without a
         * connected client or on a failed status.
         */
        private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
            ArrayList<PlaceAutocomplete> resultList;
            if (mGoogleApiClient != null) {
                Log.i(TAG, "Executing autocomplete query for: " + constraint);
                PendingResult<AutocompletePredictionBuffer> results =
                        Places.GeoDataApi
                                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                        mBounds, mPlaceFilter);
                // Wait for predictions, set the timeout.
                AutocompletePredictionBuffer autocompletePredictions = results
                        .await(60, TimeUnit.SECONDS);
                final Status status = autocompletePredictions.getStatus();
                if (!status.isSuccess()) {
                    Toast.makeText(getContext(), "Error: " + status.toString(),
                            Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Error getting place predictions: " + status
                            .toString());
                    autocompletePredictions.release();
                    return null;
                }

                Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                        + " predictions.");
                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                // Sized up front from the prediction count, so the list does not grow while
                // copying.
                resultList = new ArrayList<>(autocompletePredictions.getCount());
                while (iterator.hasNext()) {
                    AutocompletePrediction prediction = iterator.next();
                    // getFullText with a null style returns plain text without match highlighting.
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                            prediction.getFullText(null)));
                }
                // Buffer release
                autocompletePredictions.release();
                return resultList;
            }
            Log.e(TAG, "Google API client is not connected.");
            return null;
        }

        /**
         * Same picker launch as the fragment's own method; startActivityForResult and mainActivity
         * here resolve to the enclosing fragment, since ArrayAdapter has neither, so the result
         * also arrives in the fragment's onActivityResult.
         */
        private void callPlaceAutocompleteActivityIntent() {
            try {
                AutocompleteFilter filter = new AutocompleteFilter.Builder()
                        .setCountry("US")
                        .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS)
                        .build();
                Intent intent =
                        new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_FULLSCREEN)

                                .setFilter(filter)
                                .build((Activity) getContext());
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            } catch (GooglePlayServicesRepairableException e) {
                Toast.makeText(mainActivity, "Google Play services need an update to pick a place", Toast.LENGTH_SHORT).show();
            } catch (GooglePlayServicesNotAvailableException e) {
                Toast.makeText(mainActivity, "Google Play services are not available to pick a place", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * One suggestion: the place id used for the detail lookup and the text shown in the list.
         * toString returns the description, which is what the list rows show and what the text
         * field receives on selection.
         */
        class PlaceAutocomplete {
            public CharSequence placeId;
            public CharSequence description;

            PlaceAutocomplete(CharSequence placeId, CharSequence description) {
                this.placeId = placeId;
                this.description = description;
            }

            @Override
            public String toString() {
                return description.toString();
            }
        }
    }

    /**
     * Static nested dialog that shows a date picker opened on today's date and writes the chosen
     * date into the EditText it was given.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Null when the system rebuilt the dialog through the no-argument constructor; onDateSet
         * then writes nothing.
         */
        private EditText edit;

        // For the system, which recreates the picker after a rotation without its field.
        public SelectDateFragment() {
        }

        public SelectDateFragment(EditText edit) {
            this.edit = edit;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Starts from the current date, not from the date already in the field.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            if (edit != null) {
                // DatePickerDialog months run 0 to 11, so one is added to store the usual calendar
                // month.
                populateSetDate(edit, yy, mm + 1, dd);
            }
        }


        private void populateSetDate(EditText edit, int year, int month, int day) {

            // Written as year-month-day with no zero padding; for example month 3 and day 7 appear
            // as "3" and "7", not "03" and "07".
            edit.setText(year + "-" + month + "-" + day);
        }
    }
}
