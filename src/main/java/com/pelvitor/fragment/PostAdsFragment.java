/*
 * Builds the screen where a user composes a classified ad. The city, category and sub category
 * spinners are chained: each real choice triggers a server call that fills the next list, and a
 * chosen sub category fetches field definitions that are turned into input views at runtime. The
 * positions selectedCityPos, catPos and selectedSubPos are shared by the listeners, the validation
 * and the hand-off, and position 0 of each filled list is a placeholder meaning nothing chosen. A
 * post button validates the form in a fixed order, reads the generated views back into JSON and
 * passes everything in a Bundle to SelectPackageFragment. Side paths handle picking images,
 * searching places and requesting permissions.
 */
package com.pelvitor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.Filter;
import android.widget.Filterable;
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
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mediachooser.lib.MediaChooser;
import com.mediachooser.lib.activity.HomeScreenMediaChooser;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.originqiu.library.EditTag;

import module.adapters.CustomSpinnerAdapter;
import module.adapters.ImageVideoUploadAdapter;
import module.base.FragmentBase;
import module.models.Category;
import module.models.City;
import module.models.Country;
import module.models.DynamicFields;
import module.models.PaypalModel;
import module.models.SubCategory;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides being the screen, the fragment is the click target for the two post buttons and the
 * place field, and the connection callback target for the Places client; its two YouTube listener
 * methods have empty bodies.
 */
public class PostAdsFragment extends FragmentBase implements View.OnClickListener,
        YouTubePlayer.OnInitializedListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Each code ties a permission request to its answer, which onRequestPermissionsResult tells
     * apart by comparing against these values.
     */
    public static int
            REQUEST_CODE_CAMERA = 18888,
            REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 17777,
            REQUEST_CODE_READ_EXTERNAL_STORAGE = 16666;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /**
     * Built in initUI and reconnected in onStart. It is handed to PlaceArrayAdapter only from
     * onConnected, and the suggestion click listener uses it to request place details.
     */
    private GoogleApiClient mGoogleApiClient;
    private RecyclerView rvAttachment;

    /**
     * Tells the full-screen place picker's result apart from the PayPal result in
     * onActivityResult.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 12;

    Spinner spinnerCategory, spinnerSubCategory, spinnerCountry, spinnerCurrency,
            spinnerCity;
    Button buttonPostFeaturedAd, buttonPostAd, buttonSaveCountry, buttonBrowse;
    EditText editTextEmail, editTextMobileNo, editTextDes, editTextPrice, editTextTitle,
            editTextUserName, editTextLine1;
    TextView tvPlace, textViewTitle, textViewPrice;
    CheckBox checkBoxPrice;
    LatLng latlong;
    LinearLayout linearMenuPic, linearDynamic, linearDes;
    /**
     * Picture paths received in the fragment arguments under "imagelist". Index 0 is sent as
     * main_picture and the rest as other_pictures.
     */
    List<String> imagelist = new ArrayList<>();
    public static final int PAYPAL_REQUEST_CODE = 123;
    /**
     * Each position refers to its spinner's backing list. 0 is the placeholder row, which
     * checkValidationAndSend rejects and the sub category listener ignores.
     */
    int catPos = 0, selectedCityPos = 0, selectedSubPos = 0, spinnerSlectPos = 0;
    RelativeLayout relativeCurrency;
    /**
     * Labels shown in spinnerCurrency. The value sent to the next screen is derived from the
     * selected position, not from these strings.
     */
    String[] currencies = {"USD", "Ethopian Birr"};
    ArrayAdapter<SubCategory.SubCategoryList> subCategoryAdapter;
    ArrayAdapter<Category.CategoryList> categoryAdapter;
    ArrayList<Country> countries;
    List<Category.CategoryList> categoryList;
    List<City> cityList;
    List<SubCategory.SubCategoryList> subCategoryList;
    List<DynamicFields.DynamicField> dynamicFieldList;
    /**
     * One input view per recognised dynamic field, added in the order of dynamicFieldList.
     * getDynamicData reads view i for field i, so the two lists are always cleared together before
     * new fields are built.
     */
    List<View> allViewInstance = new ArrayList<>();
    JSONObject jsonObject = new JSONObject();
    /**
     * Answers to the dynamic fields, keyed by field id. It is rebuilt on every post attempt and
     * forwarded as a string under "optionsObj".
     */
    private JSONObject optionsObj;
    /**
     * Mirrors checkBoxPrice. When true, the price must be filled in before posting and hasprice is
     * sent as 1 instead of 0.
     */
    boolean isCheckedPrice = false;
    private EditTag editTagView;
    /**
     * Restaurant menu image paths from the media chooser. The upload adapter is built on this same
     * list object, and the list is forwarded as restaurant_menu_pictures.
     */
    private ArrayList<String> imgStrings = new ArrayList<>();
    /**
     * Filled either from a typed suggestion's description or from the full-screen picker. It is
     * forwarded as "address" and is null until one of those happens.
     */
    String address;
    /**
     * Package price from the dynamic fields response, forwarded as is to the package screen.
     */
    float packagePrice = 0.0f;
    /**
     * Set by the button that was pressed. After any post click exactly one of isClickFree and
     * is_Featured is true.
     */
    private boolean isClickFree = false;
    private boolean is_Featured = false;
    ImageVideoUploadAdapter imageVideoUploadAdapter;
    /**
     * Copied from the selected sub category together with isPaid and forwarded unchanged. It stays
     * "0.0" until a real sub category is chosen.
     */
    String paid_category_price = "0.0";
    boolean isPaid = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_post_ads, container, false);
        // initUI has to run before the view is returned because it creates every adapter and
        // listener the spinners and buttons depend on.
        initUI(view);
        return view;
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
        // Only a connected client is detached from activity auto-management and disconnected.
        // onStart calls connect on the same client again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }
    }

    private void initUI(View view) {
        // enableAutoManage accepts one client per id in an activity, so each new view draws a
        // fresh id between 0 and 255 from a time-seeded generator.
        Random rnd = new Random(System.currentTimeMillis());
        int clientId = rnd.nextInt(256);
        //Places autocomplete into edittesxt
        mGoogleApiClient = new GoogleApiClient.Builder(mainActivity)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(mainActivity, clientId, this)
                .addConnectionCallbacks(this)
                .build();
        mAutocompleteTextView = (AutoCompleteTextView)
                view.findViewById(R.id.autoCompleteTextView);
        // A suggestion query runs only from the third typed character, so "Ne" triggers nothing
        // and "New" does.
        mAutocompleteTextView.setThreshold(3);
        countries = new ArrayList<Country>();
        cityList = new ArrayList<City>();
        dynamicFieldList = new ArrayList<DynamicFields.DynamicField>();
        categoryList = new ArrayList<Category.CategoryList>();
        subCategoryList = new ArrayList<SubCategory.SubCategoryList>();
        mainActivity.setToolbarIconTitle(getString(R.string.post_your_ad), false, true, false, false, false, false);
        buttonPostAd = (Button) view.findViewById(R.id.buttonPostAd);
        buttonPostAd.setOnClickListener(this);
        buttonPostFeaturedAd = (Button) view.findViewById(R.id.buttonPostFeaturedAd);
        tvPlace = (TextView) view.findViewById(R.id.tvPlace);
        linearDynamic = (LinearLayout) view.findViewById(R.id.linearDynamic);
        relativeCurrency = (RelativeLayout) view.findViewById(R.id.relativeCurrency);
        buttonPostFeaturedAd.setOnClickListener(this);
        spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);
        spinnerSubCategory = (Spinner) view.findViewById(R.id.spinnerSubCategory);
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
        buttonBrowse = (Button) view.findViewById(R.id.buttonBrowse);
        buttonBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
        tvPlace.setOnClickListener(this);

        // Without arguments imagelist stays as the empty list created at declaration. With
        // arguments it is replaced by whatever is stored under "imagelist".
        Bundle bundle = getArguments();
        if (bundle != null) {
            imagelist = bundle.getStringArrayList("imagelist");
        }
        String jsonString;
        // Cities are stored in preferences as a JSON array. The default "[]" means no saved
        // cities, which leaves a spinner holding only the placeholder.
        jsonString = PreferenceUtil.getPref(mainActivity).getString("CITY_LIST", "[]");
        cityList.clear();
        // Inserted before the saved cities so that index 0 is always the "Select City" row. A list
        // of five saved cities therefore gives six spinner rows, and city k sits at position k.
        cityList.add(0, new City("0", "Select City", "Select City", ""));
        Gson gson = new Gson();
        cityList.addAll(gson.<List<City>>fromJson(jsonString, new TypeToken<List<City>>() {
        }.getType()));
        ArrayAdapter<City> cityAdapter = new ArrayAdapter<City>(mainActivity, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerCity.setAdapter(cityAdapter);

        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, currencies);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(currencyAdapter);

        // Only the country saved in preferences is offered, so the country spinner has a single
        // entry. The saved country name fills both the second and the fourth constructor
        // arguments.
        countries.add(new Country(PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", ""),
                PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", ""),
                PreferenceUtil.getPref(mainActivity).getString("COUNTRY_URL", ""),
                PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", "")));


        // Contact fields are prefilled from the saved profile. With no names saved, the user name
        // field holds a single space.
        editTextUserName.setText(PreferenceUtil
                .getPref(mainActivity).getString("FIRST_NAME", "")
                + " " + PreferenceUtil
                .getPref(mainActivity).getString("LAST_NAME", ""));
        editTextEmail.setText(PreferenceUtil
                .getPref(mainActivity).getString("EMAIL", ""));
        editTextMobileNo.setText(PreferenceUtil
                .getPref(mainActivity).getString("CONTACT_NO", ""));
        editTextLine1.setText(PreferenceUtil
                .getPref(mainActivity).getString("ADDRESS", ""));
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedCityPos = pos;
                // Position 0 is the "Select City" placeholder. A real city clears the dependent
                // category, sub category and dynamic field state and reloads categories.
                // subCategoryAdapter and categoryAdapter are assigned later in initUI, so the
                // spinner's first selection callback must come after initUI finishes.
                if (selectedCityPos != 0) {
                    dynamicFieldList.clear();
                    allViewInstance.clear();
                    subCategoryAdapter.clear();
                    subCategoryAdapter.notifyDataSetChanged();
                    categoryAdapter.clear();
                    categoryAdapter.notifyDataSetChanged();
                    addCategoryData();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Loads categories once at start for the saved country. The city listener repeats this
        // request each time a real city is chosen.
        addCategoryData();
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // The row is read and logged before the placeholder check, so choosing the
                // placeholder also logs its name.
                Category.CategoryList categoryL = categoryList.get(pos);
                LogUtil.debug("==>>spinner-->>" + categoryL.getName());
                catPos = pos;
                // Choosing the placeholder changes nothing. A real category removes the old
                // dynamic fields and sub categories, relabels the title, and then requests the new
                // sub categories.
                if (catPos != 0) {
                    dynamicFieldList.clear();
                    allViewInstance.clear();
                    linearDynamic.removeAllViews();
                    subCategoryAdapter.clear();
                    subCategoryAdapter.notifyDataSetChanged();
                    textViewTitle.setText(categoryList.get(pos).getName() + " Title");
                    // Names are compared ignoring case. Both "restaurant" and "movie" hide the
                    // description block, and only "restaurant" shows the menu picture section.
                    if (categoryList.get(pos).getName().equalsIgnoreCase("restaurant")
                            || categoryList.get(pos).getName().equalsIgnoreCase("movie")) {
                        linearDes.setVisibility(View.GONE);
                    } else {
                        linearDes.setVisibility(View.VISIBLE);
                    }
                    if (categoryList.get(pos).getName().equalsIgnoreCase("restaurant")){
                        linearMenuPic.setVisibility(View.VISIBLE);
                    }else {
                        linearMenuPic.setVisibility(View.GONE);
                    }
                    // The request is asynchronous: subCategoryList stays empty until
                    // parseSubCategoryResponse fills it, and the spinner then shows the
                    // placeholder first.
                    getSubCategory(categoryL.getId());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedSubPos = pos;
                // Fields load only when all three spinners hold real entries, because
                // getAdPreRequisitData reads categoryList, cityList and subCategoryList at these
                // three positions.
                if (selectedCityPos != 0 && catPos != 0 && selectedSubPos != 0) {
                    dynamicFieldList.clear();
                    allViewInstance.clear();
                    linearDynamic.removeAllViews();
                    // Price and paid flag come from the chosen sub category, so switching sub
                    // categories overwrites both.
                    paid_category_price = subCategoryList.get(pos).getPrice();
                    isPaid = subCategoryList.get(pos).is_paid();
                    getAdPreRequisitData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Checking the box shows the currency, price label and price field together; unchecking
        // hides all three. The flag also decides whether the price is validated.
        checkBoxPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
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

        // Every tag is accepted by returning true. The list string "[x, y]" loses its brackets to
        // become "x, y", but that result is only logged.
        editTagView.setTagAddCallBack(new EditTag.TagAddCallback() {
            @Override
            public boolean onTagAdd(String tagNew) {
                String taglist = editTagView.getTagList().toString();
                LogUtil.debug("====>>taglist==>>" + taglist);
                String regex = "\\[|\\]";
                String tagcomma = taglist.replaceAll(regex, "");
                LogUtil.debug("====>>taglistremove==>>" + tagcomma);
                return true;
            }
        });


        // The media chooser reports picked images by a broadcast with this action. The
        // registration is undone in onDestroyView, so each created view holds exactly one
        // registration.
        final IntentFilter imageIntentFilter = new IntentFilter("com.mediachooser.lib.imageSelectedAction");
        getContext().registerReceiver(imageBroadcastReceiver, imageIntentFilter);

        rvAttachment = (RecyclerView) view.findViewById(R.id.rvImages);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvAttachment.setLayoutManager(horizontalLayoutManagaer);
        // The adapter shares imgStrings, so changes made to that list by setAdapter are visible to
        // it once it is notified.
        imageVideoUploadAdapter = new ImageVideoUploadAdapter(mainActivity, imgStrings,
                false, true);
        rvAttachment.setAdapter(imageVideoUploadAdapter);
        rvAttachment.setNestedScrollingEnabled(false);
        // Both spinner adapters wrap the fragment's own lists. Clearing an adapter therefore also
        // empties subCategoryList or categoryList.
        subCategoryAdapter = new ArrayAdapter<SubCategory.SubCategoryList>(getActivity(), android.R.layout.simple_spinner_item, subCategoryList);
        subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSubCategory.setAdapter(subCategoryAdapter);
        categoryAdapter = new ArrayAdapter<Category.CategoryList>(getActivity(), android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCategory.setAdapter(categoryAdapter);


        //autocomplete
        // Register a listener that receives callbacks when a suggestion has been selected
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API.
        AutocompleteFilter filter = new AutocompleteFilter.Builder()
                .setCountry("US")
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS).build();
        // No location bounds are given, and suggestions are limited to regions in the US. The
        // adapter gets its client only later, in onConnected, so typing before the connection
        // yields no suggestions.
        mPlaceArrayAdapter = new PlaceArrayAdapter(mainActivity, android.R.layout.simple_list_item_1,
                null, filter);
        mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
    }

    /**
     * Hides the host's tab bar and replaces the menu image list with the paths sent in the
     * broadcast's "list" extra.
     */
    BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainActivity.linearTab.setVisibility(View.GONE);
            setAdapter(intent.getStringArrayListExtra("list"));
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistered here, paired with the registration in initUI, so that a destroyed view no
        // longer receives image broadcasts.
        getContext().unregisterReceiver(imageBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the Places client when the fragment itself goes away, in addition to the
        // disconnect done in onStop.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();

    }

    /**
     * Copies the new paths into imgStrings, which replaces any earlier selection, and then updates
     * the list.
     */
    private void setAdapter(ArrayList<String> filePathList) {
        imgStrings.clear();
        imgStrings.addAll(filePathList);

        // initUI always assigns the adapter, so after it has run the else branch is the one taken.
        // That branch passes the new paths to the adapter as well and redraws the list.
        if (imageVideoUploadAdapter == null) {
            imageVideoUploadAdapter = new ImageVideoUploadAdapter(mainActivity, filePathList,
                    false, true);
            rvAttachment.setAdapter(imageVideoUploadAdapter);
            Log.e("img", imgStrings.toString());
        } else {
            Log.e("img", imgStrings.toString());
            imageVideoUploadAdapter.addAll(filePathList);
            imageVideoUploadAdapter.notifyDataSetChanged();
        }
    }


    /**
     * On API 23 and above, the camera permission is asked for first and write storage second.
     * onRequestPermissionsResult continues the chain, turning a camera grant into the storage
     * request and a storage grant into selectImage. Below API 23 permissions are granted at
     * install, so the chooser opens at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissionforCamera() && checkPermissionforWrite()) {
                selectImage();
            } else if (!checkPermissionforCamera()) {
                askPermissionForCamera();
            } else if (!checkPermissionforWrite()) {
                askPermissionForWriteExternalStorage();
            }
        } else {
            selectImage();
        }
    }

    /**
     * Opens the image-only chooser with a limit of 20 and no preselected items. The picks do not
     * come back through onActivityResult but through the broadcast handled by
     * imageBroadcastReceiver.
     */
    private void selectImage() {
        com.mediachooser.lib.MediaChooser.setSelectionLimit(20);
        ArrayList<String> selectedMedia = new ArrayList<>();
        com.mediachooser.lib.MediaChooser.setSelectedMedia(selectedMedia);
        com.mediachooser.lib.MediaChooser.setImageSize(20);
        com.mediachooser.lib.MediaChooser.showOnlyImageTab();
        HomeScreenMediaChooser.startMediaChooser(getActivity(), false);


    }

    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissionForCamera() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissionForWriteExternalStorage() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Each request asks for a single permission, so only grantResults[0] is examined. An empty
     * result array, which happens when the request is cancelled, is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                askPermissionForWriteExternalStorage();
            } else {
                toastShort(getActivity(), R.string.alert_permission_camera_denied);
            }
        } else if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                toastShort(getActivity(), R.string.alert_permission_write_file_denied);
            }
        } else if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toastShort(getActivity(), R.string.alert_permission_read_file_denied);
            }
        }
    }

    /**
     * Reports whether the camera permission is currently granted. checkPermission uses it together
     * with checkPermissionforWrite to decide which permission to request first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissionforCamera() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissionforWrite() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Shows the string resource res in a short toast. The permission denial branches of
     * onRequestPermissionsResult use it.
     */
    public static void toastShort(Context c, int res) {
        Toast.makeText(c, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the saved country id, the ids at catPos, selectedCityPos and selectedSubPos, and the
     * device's ANDROID_ID. A successful reply is turned into fields. Any other HTTP reply just
     * closes the progress dialog, and a network failure shows a retry toast.
     */
    private void getAdPreRequisitData() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            final String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getAdDynamicFields(c_id,
                    String.valueOf(categoryList.get(catPos).getId()),
                    cityList.get(selectedCityPos).getId(),
                    String.valueOf(subCategoryList.get(selectedSubPos).getId()),
                    android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Dynamic Fields Response " + response1);
                        parseDynamicResponse(response1);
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
     * If status is false, the previous fields and views stay as they are. If it is true, both
     * lists are cleared and the package price is stored, and views are rebuilt only when the
     * server sent at least one field.
     */
    private void parseDynamicResponse(String response) {
        Gson gson = new Gson();
        DynamicFields dynamicFields = gson.fromJson(response, DynamicFields.class);
        if (dynamicFields.getStatus()) {
            dynamicFieldList.clear();
            allViewInstance.clear();
            packagePrice = dynamicFields.getResult().getPrice();
            if (dynamicFields.getResult().getDynamicFields().size() > 0) {
                dynamicFieldList.addAll(dynamicFields.getResult().getDynamicFields());
                generateFields();
            }
        }
    }


    /**
     * For each field with a recognised type, this builds a vertical block holding a title label
     * and one input, adds the input to allViewInstance and adds the block to linearDynamic.
     * textbox, youtube_url and web_url get a single-line text box, dropdown a spinner, embed_code
     * a box of up to three lines, number a numeric box and dt a box that opens a date picker. Any
     * other type produces no view at all.
     */
    private void generateFields() {
        linearDynamic.removeAllViews();

        // The container is emptied first, so calling this again replaces the fields instead of
        // appending to them.
        for (int i = 0; i < dynamicFieldList.size(); i++) {
            if (dynamicFieldList.get(i).getType().equalsIgnoreCase("textbox")
                    || dynamicFieldList.get(i).getType().equalsIgnoreCase("youtube_url")
                    || dynamicFieldList.get(i).getType().equalsIgnoreCase("web_url")) {

                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                // The margins are set after the params were attached, which still works because
                // the view keeps the same params object. The values are in pixels, not dp.
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());
                ll.addView(textView);

                EditText textViewValue = new EditText(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);
                paramVal.setMargins(10, 5, 10, 10);
                textViewValue.setText(dynamicFieldList.get(i).getValue());
                // IME_ACTION_NEXT moves focus to the next field.
                textViewValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                textViewValue.setSingleLine();
                ll.setLayoutParams(params);
                ll.addView(textViewValue);
                allViewInstance.add(textViewValue);
                linearDynamic.addView(ll);

            } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dropdown")) {

                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());
                ll.addView(textView);

                Spinner textViewValue = new Spinner(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);
                paramVal.setMargins(10, 5, 10, 10);
                ll.setLayoutParams(params);
                ll.addView(textViewValue);
                String val = dynamicFieldList.get(i).getValue();
                String[] array = null;
                // A value of "a,b,c" gives three choices and "a" one. An empty value leaves array
                // null, so the dropdown gets no adapter and getDynamicData skips the field.
                if (!TextUtils.isEmpty(val)) {
                    array = val.split(",");
                }
                // A value such as "S,M,L" gives three options and a value without commas gives
                // one. Nothing is trimmed, so "S, M" shows " M" with its leading space.
                if (array != null && array.length > 0) {
                    ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, array);
                    dropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    textViewValue.setAdapter(dropdownAdapter);

                }
                allViewInstance.add(textViewValue);
                linearDynamic.addView(ll);
            } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("embed_code")) {

                LinearLayout ll = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());
                ll.addView(textView);

                EditText textViewValue = new EditText(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);
                // Unlike the other text types, embed code may wrap to three lines, and its text is
                // aligned to the start.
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
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());
                ll.addView(textView);
                EditText textViewValue = new EditText(mainActivity);
                LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(paramVal);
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
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mainActivity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                param.setMargins(10, 5, 10, 5);
                textView.setText(dynamicFieldList.get(i).getTitle());
                ll.addView(textView);
                // Declared final because the click listener below captures it, so the picker can
                // write the chosen date into this box.
                final EditText textViewValue = new EditText(mainActivity);
                textViewValue.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewValue.setHint("Tap to select date");
                // Not focusable, so tapping it opens no keyboard and goes straight to the click
                // listener. It also gets no prefilled value, only the hint.
                textViewValue.setFocusable(false);
                textViewValue.setClickable(true);
                textViewValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DialogFragment newFragment = new SelectDateFragment(textViewValue);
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
     * Dialog that writes a picked date into the EditText it was given, as year-month-day text.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private EditText edit;

        /**
         * For the system, which recreates the picker after a rotation: such an instance has no
         * target field, so a date picked in it is not set.
         */
        public SelectDateFragment() {
        }

        /**
         * The target field is passed through the constructor rather than arguments, which is why
         * lint is suppressed above.
         */
        public SelectDateFragment(EditText edit) {
            this.edit = edit;
        }

        /**
         * The dialog starts at the current date and reports the choice back to onDateSet, because
         * this fragment is passed as its listener.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            if (edit != null) {
                // DatePicker months run from 0 to 11, hence mm + 1. Picking the third month
                // delivers mm 2, which is written as 3.
                populateSetDate(edit, yy, mm + 1, dd);
            }
        }

        private void populateSetDate(EditText edit, int yy, int mm, int dd) {
            // Nothing is zero-padded: year y, the third month and day 5 become y-3-5, not y-03-05.
            edit.setText(yy + "-" + mm + "-" + dd);
        }
    }

    /**
     * COUNTRY_ID has to be saved as a numeric string, because Integer.parseInt throws on an empty
     * or non-numeric value before any request is made.
     */
    private void getSubCategory(Integer categoryId) {

        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            final String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getSubCategory(token, 0, categoryId, Integer.parseInt(c_id), 0, 0, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Sub Category Response " + response1);
                        // The old sub categories are dropped before parsing, so a failed status
                        // leaves the list empty rather than stale.
                        subCategoryList.clear();
                        parseSubCategoryResponse(response1);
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
     * With a true status and at least one sub category, the list is rebuilt as the placeholder
     * with id 0 followed by the server's items. An empty result clears the adapter, and a false
     * status shows the server message.
     */
    private void parseSubCategoryResponse(String response) {
        Gson gson = new Gson();
        SubCategory category = gson.fromJson(response, SubCategory.class);
        if (category.getStatus()) {
            if (category.getResult().getSubCategoryList().size() > 0) {
                // The inner class needs an outer instance to be constructed, which is why an empty
                // SubCategory is created only to build the placeholder.
                SubCategory subCategory = new SubCategory();
                SubCategory.SubCategoryList placeholder = subCategory.new SubCategoryList(0, "select sub category",
                        0, "", "");
                subCategoryList.add(0, placeholder);
                subCategoryList.addAll(category.getResult().getSubCategoryList());
                subCategoryAdapter.notifyDataSetChanged();
            } else {
                subCategoryAdapter.clear();
                subCategoryAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(mainActivity, category.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as getSubCategory but for categories. It reads the country from preferences, so
     * the chosen city does not change the request.
     */
    private void addCategoryData() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            final String c_id = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call = apiService.getHomeDetail(token, Integer.parseInt(c_id), 0, 0, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Category Response " + response1);
                        parseHomeResponse(response1);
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
     * Clearing first means a false status or an empty result leaves no categories, not the
     * previous set. When categories arrive, the placeholder goes in at index 0.
     */
    private void parseHomeResponse(String response) {
        categoryList.clear();
        Gson gson = new Gson();
        Category category = gson.fromJson(response, Category.class);
        if (category.getStatus()) {
            if (category.getResult().getCategoryList().size() > 0) {
                Category category1 = new Category();
                Category.CategoryList placeholder = category1.new CategoryList(0,
                        "Select category", 0, "", "");
                categoryList.add(0, placeholder);
                categoryList.addAll(category.getResult().getCategoryList());
                categoryAdapter.notifyDataSetChanged();
            } else {
                categoryAdapter.clear();
                categoryAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(mainActivity, category.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The two post buttons differ only in the flags they set. Both run the same validation and
     * hand-off, and the flags travel to the package screen as "is_Featured" and "isFree".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPlace:
                callPlaceAutocompleteActivityIntent();
                break;
            case R.id.buttonPostFeaturedAd:
                isClickFree = false;
                is_Featured = true;
                checkValidationAndSend();
                break;
            case R.id.buttonPostAd:
                is_Featured = false;
                isClickFree = true;
                checkValidationAndSend();
                break;

        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, so at most one problem is reported
     * per tap. The empty branches stop the chain without a toast of their own. The price is
     * checked only when the price box is ticked, and the address test reads tvPlace's text, which
     * only the full-screen picker sets.
     */
    private void checkValidationAndSend() {

        if (selectedCityPos == 0) {
            Toast.makeText(mainActivity, getString(R.string.select_city), Toast.LENGTH_SHORT).show();
        } else if (catPos == 0) {
            Toast.makeText(mainActivity, getString(R.string.select_category), Toast.LENGTH_SHORT).show();
        } else if (selectedSubPos == 0) {
            Toast.makeText(mainActivity, getString(R.string.please_select_sub_category), Toast.LENGTH_SHORT).show();
        } else if (isCheckedPrice && !isValidPrice()) {

        } else if (!isValidTitle()) {

        } else if (!isValidUname()) {

        } else if (!isValidEmail()) {

        } else if (!isValidNo()) {

        } else if (TextUtils.isEmpty(tvPlace.getText().toString().trim())) {
            Toast.makeText(mainActivity, "Please select address", Toast.LENGTH_SHORT).show();
        } else if (imgStrings.size() < 0) {
            Toast.makeText(mainActivity, "Please select restaurant menu image", Toast.LENGTH_SHORT).show();
        } else {
            // Reached only when every check above has passed. It collects the dynamic answers and
            // then moves on to the package screen.
            getDynamicData();
        }

    }

    /**
     * Fails when the price field has no text, with "Please enter price" as the message given to
     * the Validation helper.
     */
    private boolean isValidPrice() {
        if (!Validation.hasText(editTextPrice, "Please enter price"))
            return false;
        return true;
    }

    private boolean isValidTitle() {
        if (!Validation.hasText(editTextTitle, "Please enter Title"))
            return false;
        return true;
    }

    private boolean isValidAddress() {
        if (!Validation.hasText(editTextLine1, "Please enter Address"))
            return false;
        return true;
    }

    /**
     * Two steps: the number must be present, and then it must pass the helper's phone number
     * check.
     */
    private boolean isValidNo() {
        if (!Validation.hasText(editTextMobileNo, getString(R.string.error_no)))
            return false;
        if (!Validation.isValidPhoneNo(editTextMobileNo, getString(R.string.error_phone)))
            return false;
        return true;
    }

    private boolean isValidUname() {
        if (!Validation.hasText(editTextUserName, getString(R.string.error_lname)))
            return false;
        return true;
    }

    private boolean isValidEmail() {
        if (!Validation.hasText(editTextEmail, getString(R.string.error_email)))
            return false;
        if (!Validation.isEmailAddress(editTextEmail, true, getString(R.string.error_email_invalid)))
            return false;
        return true;
    }


    /**
     * Walks dynamicFieldList and reads view i of allViewInstance for field i. The text types add a
     * value only when its trimmed text is non-empty, while dt and number add even an empty string.
     * A JSONException stops the loop, but the hand-off still runs with whatever was collected.
     */
    private void getDynamicData() {

        try {
            optionsObj = new JSONObject();
            for (int i = 0; i < dynamicFieldList.size(); i++) {
                if (dynamicFieldList.get(i).getType().equalsIgnoreCase("textbox")
                        || dynamicFieldList.get(i).getType().equalsIgnoreCase("embed_code")
                        || dynamicFieldList.get(i).getType().equalsIgnoreCase("youtube_url")
                        || dynamicFieldList.get(i).getType().equalsIgnoreCase("web_url")) {
                    TextView textView;
                    textView = (TextView) allViewInstance.get(i);
                    // Empty text boxes are left out of the JSON entirely instead of being sent as
                    // "".
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                        optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                    }
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dropdown")) {
                    Spinner spinner;
                    spinner = (Spinner) allViewInstance.get(i);
                    // A dropdown without options has no selected item
                    Object selectedItem = spinner.getSelectedItem();
                    if (selectedItem != null) {
                        optionsObj.put(dynamicFieldList.get(i).getId(), selectedItem.toString());
                    }
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("dt")) {
                    TextView textView;
                    textView = (TextView) allViewInstance.get(i);
                    // A date that was never picked is sent as an empty string under the field id.
                    optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                } else if (dynamicFieldList.get(i).getType().equalsIgnoreCase("number")) {
                    TextView textView;
                    textView = (TextView) allViewInstance.get(i);
                    optionsObj.put(dynamicFieldList.get(i).getId(), textView.getText().toString().trim());
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendDataSelectPackage();
        LogUtil.debug("json-->>" + optionsObj.toString());
    }

    /**
     * Gathers the trimmed form values, the selected ids, tags, currency, pictures and prices into
     * a Bundle and opens SelectPackageFragment with it. Nothing is sent to the server here,
     * although the connection check still runs first.
     */
    private void sendDataSelectPackage() {

        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            // The ids come from the shared position fields, which checkValidationAndSend has
            // already confirmed are not placeholders.
            String uname = editTextUserName.getText().toString().trim(),
                    title = editTextTitle.getText().toString().trim(),
                    des = editTextDes.getText().toString().trim(),
                    price = editTextPrice.getText().toString().trim(),
                    email = editTextEmail.getText().toString().trim(),
                    no = editTextMobileNo.getText().toString().trim(),
                    cityid = cityList.get(selectedCityPos).getId(),
                    catid = String.valueOf(categoryList.get(catPos).getId()),
                    subcatid = "",
                    countryid = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", ""),
                    tags, currency;
            String taglist = editTagView.getTagList().toString();
            String regex = "\\[|\\]", tagcomma = taglist.replaceAll(regex, "");
            LogUtil.debug("====>>taglist==>>" + tagcomma);
            // The cleaned list is sent, as the edit screen sends it. For tags a and b, the value
            // "a, b" is sent.
            tags = tagcomma;
            int hasprice = 0;
            if (isCheckedPrice) {
                hasprice = 1;
            }
            // subcatid stays "" when the list is empty. Otherwise it is the id at selectedSubPos.
            if (!subCategoryList.isEmpty()) {
                subcatid = String.valueOf(subCategoryList.get(selectedSubPos).getId());
            }
            // This depends on the order of currencies: index 0 is "USD" and index 1 is the birr.
            if (spinnerCurrency.getSelectedItemPosition() == 0) {
                currency = "usd";
            } else {
                currency = "ethopian_birr";
            }
            ArrayList<String> otherPictures = new ArrayList<String>();
            // Index 0 is forwarded separately as main_picture, so the other pictures start at 1. A
            // list of three paths gives one main picture and two others.
            for (int i = 1; i < imagelist.size(); i++) {
                otherPictures.add(imagelist.get(i));
            }
            Bundle bundle = new Bundle();
            bundle.putString("ad_id", "");
            bundle.putBoolean("is_Featured", is_Featured);
            bundle.putBoolean("isFree", isClickFree);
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
            // The dynamic answers travel as a JSON string, for example {"7":"Red"} for field id 7
            // with the choice Red.
            bundle.putString("optionsObj", optionsObj.toString());
            // A form opened without pictures (from the country choice or a sub-city) sends "".
            bundle.putString("main_picture", imagelist.isEmpty() ? "" : imagelist.get(0));
            bundle.putString("currency", currency);
            bundle.putFloat("packagePrice", packagePrice);
            bundle.putString("paid_category_price", paid_category_price);
            bundle.putBoolean("isPaid", isPaid);
            bundle.putStringArrayList("other_pictures", otherPictures);
            bundle.putStringArrayList("restaurant_menu_pictures", imgStrings);
            // From here the package screen takes over, and it receives every value only through
            // this Bundle.
            mainActivity.pushFragments(new SelectPackageFragment(), true, false, true, SelectPackageFragment.class.getSimpleName(), bundle);
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts the PayPal service with the configuration and opens PaymentActivity for a single
     * sale. The result returns to onActivityResult under PAYPAL_REQUEST_CODE.
     */
    public void setUpPaypalAccount() {
        PayPalConfiguration config = new PayPalConfiguration()
                .environment("live")
                .clientId("YOUR_PAYPAL_CLIENT_ID")
                .rememberUser(true)
                .acceptCreditCards(false)
                .languageOrLocale("en_US");
        Intent intent = new Intent(getActivity(), PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        getActivity().startService(intent);

        // Amount, currency and item label are fixed here: 100.0 USD for a sale.
        PayPalPayment payment = new PayPalPayment(new BigDecimal("100.0"), "USD", "My item", PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intentPayment = new Intent(getContext(), PaymentActivity.class);
        intentPayment.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intentPayment.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intentPayment, PAYPAL_REQUEST_CODE);
    }


    /**
     * Expects a JSON object with a boolean "status" and a string "message". On success it shows
     * the message, goes back and restores the tab bar. On failure it shows the message only. A
     * missing key or malformed text throws JSONException, which is only printed.
     */
    private void parsePostAdResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                mainActivity.onBackPressed();
                mainActivity.linearTab.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    //autocomplete textview
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private AutoCompleteTextView mAutocompleteTextView;

    /**
     * Suggestion queries run only while the adapter holds a connected client, and this is the
     * point where it gets one.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.i("==>>", "Google Places API connected.");

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The error code is both logged and shown to the user in a long toast.
        Log.e("==>>", "Google Places API connection failed with error code: " +
                connectionResult.getErrorCode());

        Toast.makeText(mainActivity,
                "Google Places API connection failed with error code:" +
                        connectionResult.getErrorCode(),
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Clearing the client makes getPredictions log the disconnect and return null, so the
        // suggestion list empties until the next onConnected.
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e("==>>", "Google Places API connection suspended.");
    }


    //place autocompletetextview
    private AdapterView.OnItemClickListener mAutocompleteClickListener =
            new AdapterView.OnItemClickListener() {
                // Reads the tapped suggestion from the adapter's current results and takes its
                // description as the address. It then asks the Places API for details by place id;
                // those details arrive later in mUpdatePlaceDetailsCallback.
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
                    String placeId = String.valueOf(item.placeId);
                    Log.i("==>>", "Selected: " + item.description);
                    // address is taken from the suggestion text itself, not from the details
                    // result, and tvPlace is not updated on this path.
                    address = String.valueOf(item.description);
                    // Issue a request to the Places Geo Data API to retrieve a Place object
                    // with additional details about the place.
                    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                            .getPlaceById(mGoogleApiClient, placeId);
                    placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
                    Log.i("==>>", "Fetching details for ID: " + item.placeId);
                }
            };

    /**
     * The PlaceBuffer is released on both the error path and the success path once it has been
     * read.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Google Places API 呼叫沒有成功完成
                // 顯示呼叫錯誤
                Log.e("==>>", "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // 從 PlaceBuffer中選取 Place 結果
            final Place place = places.get(0);
            // The attributions are read before the release, since the buffer's contents are not
            // available afterwards.
            CharSequence attributions = places.getAttributions();
            places.release();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two request codes are handled separately, and other codes fall through doing nothing
        // beyond the superclass call.
        switch (requestCode) {
            case PAYPAL_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    PaymentConfirmation confirm = data
                            .getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                    if (confirm != null) {
                        try {
                            String paymentDetails = null;
                            try {
                                // The confirmation is converted to JSON indented by four spaces
                                // and then mapped onto PaypalModel. Only an "approved" state,
                                // compared ignoring case, leads to logging the transaction id.
                                paymentDetails = confirm.toJSONObject().toString(4);
                                PaypalModel mPaypalModel = new Gson().fromJson(paymentDetails, PaypalModel.class);
                                Log.e("", "Paypal paid State: " + mPaypalModel.getResponse().getState());
                                if (mPaypalModel.getResponse().getState().equalsIgnoreCase("approved")) {
                                    String StrPayment_trasaction_id = mPaypalModel.getResponse().getId();
                                    Log.e("", "Paypal StrPayment_trasaction_id: " + StrPayment_trasaction_id);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e("", "PaymentResponse: " + paymentDetails);
                        } catch (Exception e) {
                            Log.e("", "paymentExample an extremely unlikely failure occurred: " + e);
                        }
                    }
                }
                break;
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked place fills latlong, the visible tvPlace text that
                    // checkValidationAndSend checks, and the address to be forwarded.
                    Place place = PlaceAutocomplete.getPlace(getContext(), data);

                    latlong = place.getLatLng();
                    tvPlace.setText(place.getAddress().toString());
                    address = place.getAddress().toString();
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    Status status = PlaceAutocomplete.getStatus(getContext(), data);
                }
                break;
        }
    }

    /**
     * Opens the full-screen place picker, limited like the typed suggestions to US regions. The
     * pick arrives in onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE. If Play services are
     * missing or need repair, a toast is shown instead.
     */
    private void callPlaceAutocompleteActivityIntent() {

        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setCountry("US")
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS).build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(typeFilter).build((Activity) getContext());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            // 獲得 Play Sevices 異常
            Toast.makeText(mainActivity, "Google Play services are not available to pick a place", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * ArrayAdapter whose rows come from mResultList instead of the superclass storage. The list is
     * filled by a Filter that queries Places predictions for the typed text, and getCount and
     * getItem read it directly.
     */
    public class PlaceArrayAdapter
            extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

        // 用來建立記錄檔的標籤
        private static final String TAG = "PlaceArrayAdapter";
        private ArrayList<PlaceAutocomplete> mResultList;

        // GoogleApiClient 連接到 Google Play Services。
        private GoogleApiClient mGoogleApiClient;
        private LatLngBounds mBounds;
        private AutocompleteFilter mPlaceFilter;

        public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds,
                                 AutocompleteFilter filter) {
            super(context, resource);
            mBounds = bounds;
            mPlaceFilter = filter;
        }

        /**
         * Keeps the client only while it is connected. Otherwise it stores null, which makes
         * getPredictions skip the query.
         */
        public void setGoogleApiClient(GoogleApiClient googleApiClient) {
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                mGoogleApiClient = null;
            } else {
                mGoogleApiClient = googleApiClient;
            }
        }

        /**
         * mResultList is only set when filter results are published. Until the first query runs,
         * or after one fails, it is null and counts as empty.
         */
        @Override
        public int getCount() {
            return mResultList == null ? 0 : mResultList.size();
        }

        @Override
        public PlaceAutocomplete getItem(int position) {
            // Valid only for positions below getCount, since it indexes the last published results
            // directly.
            return mResultList.get(position);
        }

        //從 Google API 客戶端建立自動完成列表的預測要求
        private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
            // Blocks the calling thread, which is the Filter's worker thread, for up to 60 seconds
            // while waiting for predictions. Both a failed status and a missing client return
            // null.
            if (mGoogleApiClient != null) {
                Log.i(TAG, "Executing autocomplete query for: " + constraint);
                PendingResult<AutocompletePredictionBuffer> results =
                        Places.GeoDataApi
                                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                        mBounds, mPlaceFilter);
                // 一旦呼叫執行，需要在 60 秒內回應請求結果。
                AutocompletePredictionBuffer autocompletePredictions = results
                        .await(60, TimeUnit.SECONDS);

                // Confirm回應是否有成功
                final Status status = autocompletePredictions.getStatus();
                if (!status.isSuccess()) {
                    Toast.makeText(getContext(), "Error: " + status.toString(),
                            Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Error getting place predictions: " + status
                            .toString());
                    autocompletePredictions.release();
                    // A null result publishes an empty list.
                    return null;
                }

                Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                        + " predictions.");
                //取得缓冲区(Buffer)並轉成 ArrayList
                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                // Sized to the prediction count. The buffer is copied into plain objects because
                // it is released before the list is used.
                ArrayList resultList = new ArrayList<>(autocompletePredictions.getCount());
                while (iterator.hasNext()) {
                    // Passing null as the style to getFullText returns the full description
                    // without any highlighted spans.
                    AutocompletePrediction prediction = iterator.next();
                    // 取得place ID 和描述
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                            prediction.getFullText(null)));
                }

                // 釋出 buffer.
                autocompletePredictions.release();

                return resultList;
            }
            Log.e(TAG, "Google API client is not connected.");
            return null;
        }

        @Override
        public Filter getFilter() {
            // performFiltering runs off the main thread and publishResults runs on it. This split
            // is what lets getPredictions block on the network.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // A null constraint, like a failed query, leaves the results with count 0 and
                    // null values.
                    if (constraint != null) {
                        // 取得自動完成列表
                        ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                        if (resultList != null) {
                            // 透過 filter 呼叫發佈結果
                            results.values = resultList;
                            results.count = resultList.size();
                        }
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list that the screen reads is swapped here, on the main thread.
                    mResultList = results == null ? null : (ArrayList<PlaceAutocomplete>) results.values;
                    // With matches the dropdown redraws. With none the data is marked invalid,
                    // which clears the dropdown.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        //使用 place ID 和描述取得 AutocompletePredictions 欄位.
        class PlaceAutocomplete {
            /**
             * The Places id used for the details lookup, and the full text that is shown and
             * stored as the address.
             */
            public CharSequence placeId;
            public CharSequence description;

            PlaceAutocomplete(CharSequence placeId, CharSequence description) {
                this.placeId = placeId;
                this.description = description;
            }

            @Override
            public String toString() {
                // ArrayAdapter and AutoCompleteTextView use this text both for each dropdown row
                // and for the text placed in the field after a pick.
                return description.toString();
            }
        }
    }

}
