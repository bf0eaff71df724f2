package com.pelvitor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvitor.LoginActivity;
import com.pelvitor.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import module.adapters.CustomSpinnerAdapter;
import module.base.FragmentBase;
import module.models.City;
import module.models.Country;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.PreferenceUtil;
import module.utils.RealPathUtil;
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
 * mainActivity, showProgressDialog and dismissProgressDialog are inherited from FragmentBase.
 * Clicks on the login button arrive through this class's onClick.
 */
public class EditProfileFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the gallery chooser, matched in onActivityResult.
     */
    private static final int SELECT_FILE = 2;
    private CheckBox checkboxSendEmail, checkboxAllowCallMsg, checkboxNonLoggedUser, checkboxNewsLetter;
    EditText editTextEmail, editTextMobileNo, editTextLine1, editTextLine2, editTextFirstName, editTextLastName;
    ImageView profile_image;
    FloatingActionButton fabEdit;
    /**
     * A non-empty value means a picture is waiting to be uploaded. The camera path sets it to a
     * bare file name, and the gallery path sets it to a resolved file path.
     */
    String realPath;
    Spinner spinnerCountry, spinnerCity;
    /**
     * The file sent as the "picture" part. makeSaveProfile reads it whenever realPath is
     * non-empty, so both must be set together.
     */
    File destination;
    ArrayList<Country> countries;
    /**
     * Index 0 is always the "Select City" placeholder, so spinner positions and list indexes line
     * up one to one.
     */
    List<City> cityList;
    private String mediaPath = "";
    private int chooserType = 0;
    /**
     * Index in cityList of the stored CITY_ID. It stays 0, the placeholder, when no entry matches.
     */
    int spinnerSlectPos = 0;
    /**
     * Set while the place picker is open, so repeated touches on the address field do not launch
     * it again. It is cleared when the picker returns, whatever its result.
     */
    boolean isCalledPlacefunction = false;
    /**
     * Request code for the place picker, matched in onActivityResult.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 12;

    LinearLayout lladdress;
    /**
     * The city spinner position that was last reported. A value of 0 means the placeholder is
     * selected, and saveProfile refuses to save in that case.
     */
    int selectedPos = 0;
    LinearLayout linearNoUser;
    private Button btnLogin;
    NestedScrollView scroll_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar is set up the same way here, in onHiddenChanged and in the broadcast
        // receiver, so the profile toolbar comes back on each of these paths.
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        mainActivity.setToolbarIconTitle(getString(R.string.profile), false, true, false, true, false, false);
        initUI(view);
        // This registration is paired with unregisterReceiver in onDestroy.
        IntentFilter loadStoreIntentFilter = new IntentFilter("LOAD_PROFILE");
        getActivity().registerReceiver(loadStoreBroadcastReceiver, loadStoreIntentFilter);
        return view;
    }

    /**
     * On any "LOAD_PROFILE" broadcast it resets the toolbar, disables the text fields and
     * checkboxes, and hides the photo button. It leaves the spinners and the edit/save icons as
     * they are.
     */
    BroadcastReceiver loadStoreBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                mainActivity.setToolbarIconTitle(getString(R.string.profile), false, true, false, true, false, false);
                editTextLine2.setEnabled(false);
                editTextLine1.setEnabled(false);
                editTextMobileNo.setEnabled(false);
                editTextEmail.setEnabled(false);
                editTextLastName.setEnabled(false);
                editTextFirstName.setEnabled(false);
                fabEdit.setVisibility(View.GONE);
                checkboxSendEmail.setEnabled(false);
                checkboxAllowCallMsg.setEnabled(false);
                checkboxNonLoggedUser.setEnabled(false);
                checkboxNewsLetter.setEnabled(false);
            }
        }
    };

    /**
     * The lists are created before any listener or adapter is attached, because the city listener
     * and makeSaveProfile index into cityList.
     */
    private void initUI(View view) {
        countries = new ArrayList<>();
        cityList = new ArrayList<>();
        scroll_view = view.findViewById(R.id.scroll_view);
        linearNoUser = view.findViewById(R.id.linearNoUser);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        editTextFirstName = view.findViewById(R.id.editTextFirstName);
        editTextLastName = view.findViewById(R.id.editTextLastName);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextMobileNo = view.findViewById(R.id.editTextMobileNo);
        spinnerCountry = view.findViewById(R.id.spinnerCountry);
        spinnerCity = view.findViewById(R.id.spinnerCity);
        lladdress = view.findViewById(R.id.lladdress);
        editTextLine1 = view.findViewById(R.id.editTextLine1);
        editTextLine2 = view.findViewById(R.id.editTextLine2);
        profile_image = view.findViewById(R.id.profile_image);
        fabEdit = view.findViewById(R.id.fabEdit);
        checkboxSendEmail = view.findViewById(R.id.checkboxSendEmail);
        checkboxAllowCallMsg = view.findViewById(R.id.checkboxAllowCallMsg);
        checkboxNonLoggedUser = view.findViewById(R.id.checkboxNonLoggedUser);
        checkboxNewsLetter = view.findViewById(R.id.checkboxNewsLetter);


        // Every input starts disabled. Only the toolbar edit icon enables them, and only a
        // successful save disables them again.
        checkboxSendEmail.setEnabled(false);
        checkboxAllowCallMsg.setEnabled(false);
        checkboxNonLoggedUser.setEnabled(false);
        checkboxNewsLetter.setEnabled(false);
        editTextLine2.setEnabled(false);
        editTextLine1.setEnabled(false);
        editTextMobileNo.setEnabled(false);
        editTextEmail.setEnabled(false);
        editTextFirstName.setEnabled(false);
        editTextLastName.setEnabled(false);
        spinnerCity.setEnabled(false);
        spinnerCountry.setEnabled(false);
        // These toolbar icons belong to the activity, so each call to initUI replaces their
        // listeners with ones bound to this fragment.
        mainActivity.imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        mainActivity.imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        // Switches to edit mode by swapping the edit icon for the save icon and enabling every
        // input and the photo button.
        mainActivity.imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.imageViewEdit.setVisibility(View.GONE);
                mainActivity.imageViewSave.setVisibility(View.VISIBLE);
                editTextLine2.setEnabled(true);
                editTextLine1.setEnabled(true);
                editTextMobileNo.setEnabled(true);
                editTextEmail.setEnabled(true);
                editTextFirstName.setEnabled(true);
                editTextLastName.setEnabled(true);
                fabEdit.setVisibility(View.VISIBLE);
                checkboxSendEmail.setEnabled(true);
                checkboxAllowCallMsg.setEnabled(true);
                checkboxNonLoggedUser.setEnabled(true);
                checkboxNewsLetter.setEnabled(true);
                spinnerCity.setEnabled(true);
                spinnerCountry.setEnabled(true);
            }
        });
        // The photo button leads to the permission check. The chooser dialog opens only once the
        // needed permissions are held.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });

        // The form is filled only when IS_LOGIN is true; otherwise the login prompt is shown
        // instead.
        if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
            linearNoUser.setVisibility(View.GONE);
            scroll_view.setVisibility(View.VISIBLE);
            editTextFirstName.setText(PreferenceUtil.getPref(mainActivity).getString("FIRST_NAME", ""));
            editTextLastName.setText(PreferenceUtil.getPref(mainActivity).getString("LAST_NAME", ""));
            editTextEmail.setText(PreferenceUtil.getPref(mainActivity).getString("EMAIL", ""));
            editTextMobileNo.setText(PreferenceUtil.getPref(mainActivity).getString("CONTACT_NO", ""));
            editTextLine1.setText(PreferenceUtil.getPref(mainActivity).getString("ADDRESS1", ""));
            editTextLine2.setText(PreferenceUtil.getPref(mainActivity).getString("ADDRESS2", ""));
            checkboxAllowCallMsg.setChecked(PreferenceUtil.getPref(mainActivity).getBoolean("CALL_MSG", false));
            checkboxNewsLetter.setChecked(PreferenceUtil.getPref(mainActivity).getBoolean("NEWSLETTER", false));
            checkboxNonLoggedUser.setChecked(PreferenceUtil.getPref(mainActivity).getBoolean("NON_LOGIN_CALL", false));
            checkboxSendEmail.setChecked(PreferenceUtil.getPref(mainActivity).getBoolean("EMAIl_NOTIFICATION", false));
            // CITY_LIST holds a JSON array of cities. The default "[]" gives an empty list, which
            // leaves only the placeholder in the spinner.
            String jsonString = PreferenceUtil.getPref(mainActivity).getString("CITY_LIST", "[]");
            // The placeholder gets id "0" and goes in first, so real cities start at index 1.
            cityList.add(0, new City("0", "Select City", "Select City", ""));
            Gson gson = new Gson();
            List<City> cList = gson.fromJson(jsonString, new TypeToken<List<City>>() {
            }.getType());
            cityList.addAll(cList);
            ArrayAdapter<City> cityAdapter = new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_item, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCity.setAdapter(cityAdapter);
            // Finds the stored city by id, ignoring case, and keeps the last match. For example,
            // with [placeholder, id "5", id "7"] and CITY_ID "7", spinnerSlectPos becomes 2.
            if (!TextUtils.isEmpty(PreferenceUtil.getPref(mainActivity).getString("CITY_ID", ""))) {
                String id = PreferenceUtil.getPref(mainActivity).getString("CITY_ID", "");
                Log.e("", "spinnerSlectPos" + id);
                if (cityList.size() > 0) {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).id.equalsIgnoreCase(id)) {
                            spinnerSlectPos = i;
                        }
                    }
                }


                // This only moves the spinner. selectedPos itself is set only by the city listener
                // attached below.
                spinnerCity.setSelection(spinnerSlectPos);
            }


            // The country spinner holds a single entry built from the stored country values, so
            // choosing a country here has no effect on what is saved.
            countries.add(new Country(PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", ""),
                    PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", ""),
                    PreferenceUtil.getPref(mainActivity).getString("COUNTRY_URL", ""),
                    PreferenceUtil.getPref(mainActivity).getString("COUNTRY_NAME", "")));
            spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(mainActivity, countries);
            spinnerCountry.setAdapter(customAdapter);

            // Each reported selection updates selectedPos and writes that city's id to CITY_ID
            // straight away, before any save. Selecting the placeholder stores "0".
            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedPos = position;
                    // getContext() is used here rather than mainActivity; both resolve to the host
                    // activity while the fragment is attached.
                    PreferenceUtil.getPref(getContext()).edit().putString("CITY_ID", cityList.get(position).getId()).apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The stored picture URL is loaded without the disk cache, so each load fetches it
            // again. Both listener methods return false, which leaves Glide's default error and
            // display handling in place.
            if (!TextUtils.isEmpty(PreferenceUtil.getPref(mainActivity).getString("PROPIC", ""))) {
                Glide.with(mainActivity)
                        .load(PreferenceUtil.getPref(mainActivity).getString("PROPIC", ""))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(final GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(profile_image);
            }

        } else {
            // Without a login, the form is hidden and only the prompt with the login button is
            // shown.
            linearNoUser.setVisibility(View.VISIBLE);
            scroll_view.setVisibility(View.GONE);
        }
        // A View only calls its OnTouchListener while it is enabled, so this fires only in edit
        // mode. Returning false lets the EditText handle the touch as usual. A single tap delivers
        // several events, and the flag stops each one from launching the picker.
        editTextLine1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isCalledPlacefunction)
                    callPlaceAutocompleteActivityIntent();
                return false;
            }
        });
        lladdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCalledPlacefunction)
                    callPlaceAutocompleteActivityIntent();
            }
        });
    }

    /**
     * Only first name and email are validated here. The && stops at the first failure, so an
     * invalid first name leaves the email unchecked. The city check comes after both pass.
     */
    private void saveProfile() {
        if (isValidFname() && isValidEmail()) {
            if (selectedPos == 0) {
                Toast.makeText(mainActivity, "Please select city", Toast.LENGTH_SHORT).show();
            } else {
                makeSaveProfile();
            }
        }
    }

    /**
     * Opens the full-screen Places autocomplete. The flag stays true until onActivityResult
     * handles PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    private void callPlaceAutocompleteActivityIntent() {
        // Set before building the intent; the catches below clear it when Play Services throws.
        isCalledPlacefunction = true;

        try {
            // Results are restricted to regions in the US.
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setCountry("US")
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS)
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(typeFilter)
                            .build((Activity) getContext());
            // The picker is started on the activity rather than the fragment, so the request code
            // goes out unchanged as 12.
            getActivity().startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            isCalledPlacefunction = false;
        } catch (GooglePlayServicesNotAvailableException e) {
            isCalledPlacefunction = false;
        }
    }

    /**
     * Sends the edited profile. The request is multipart with a "picture" part only when realPath
     * is set. The country name is always "USA".
     */
    private void makeSaveProfile() {
        // Without connectivity a toast is shown and no request or progress dialog is created.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            // The device's ANDROID_ID is sent with every save as the last form field.
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String fname = editTextFirstName.getText().toString().trim();
            String lname = editTextLastName.getText().toString().trim();
            String email = editTextEmail.getText().toString().trim();
            String no = editTextMobileNo.getText().toString().trim();
            String address1 = editTextLine1.getText().toString().trim();
            String address2 = editTextLine2.getText().toString().trim();
            // selectedPos is non-zero here, because saveProfile rejects 0, so this is never the
            // placeholder's id.
            String cityid = cityList.get(selectedPos).id;
            // The country id comes from preferences, not from the spinner.
            String countryid = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
            Call<String> call;
            // The four checkbox states are sent as the strings "true" or "false" through
            // String.valueOf.
            boolean newsletter = checkboxNewsLetter.isChecked();
            boolean emailNotification = checkboxSendEmail.isChecked();
            boolean nonloggedUser = checkboxNonLoggedUser.isChecked();
            boolean allowCallMsg = checkboxAllowCallMsg.isChecked();
            // The stored auth token goes as the first argument of both save calls.
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");

            if (!TextUtils.isEmpty(realPath)) {
                RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), destination);
                MultipartBody.Part body = MultipartBody.Part.createFormData("picture", destination.getName(), reqFile);
                call = service.saveProfileWithProfilePic(token, fname, lname, email, address1, address2, no, countryid, "USA",
                        cityid, String.valueOf(emailNotification), String.valueOf(allowCallMsg), String.valueOf(nonloggedUser),
                        String.valueOf(newsletter), android_id, body);
            } else {
                call = service.saveProfile(token, fname, lname, email, address1, address2, no, countryid, "USA",
                        cityid, String.valueOf(emailNotification), String.valueOf(allowCallMsg), String.valueOf(nonloggedUser),
                        String.valueOf(newsletter), android_id);
            }
            // The request runs in the background, and Retrofit on Android delivers these callbacks
            // on the main thread, so the UI can be updated directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    // On a non-2xx response the dialog is dismissed and nothing else happens; the
                    // form stays in edit mode.
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        Log.d("Edit Profile Response ", "" + response1);
                        parseEditProfileResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Log error here since request failed
                    dismissProgressDialog();
                    Log.e("ContentValues", t.toString());
                    // Checks isAdded before calling getString, which needs the fragment to be
                    // attached.
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects an object with "status" and "message". On success it also expects "result" holding
     * "auth_token" and "user_info", which contains "country_info", "ad_counter_info" and
     * "user_notifications". Every value is read before the editor is opened, so a missing key
     * throws JSONException and leaves preferences untouched, though the success toast has already
     * been shown.
     */
    private void parseEditProfileResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            String msg = jsonObject.getString("message");
            if (status) {
                Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
                JSONObject result = jsonObject.getJSONObject("result");
                JSONObject user = result.getJSONObject("user_info");
                String id = user.getString("id");
                String name = user.getString("full_name");
                String first_name = user.getString("first_name");
                String email_address = user.getString("email_address");
                String last_name = user.getString("last_name");
                String contact_no = user.getString("contact_no");
                String address = user.getString("address");
                String address1 = user.getString("address1");
                String address2 = user.getString("address2");
                String picture = user.getString("picture");
                String token = result.getString("auth_token");
                JSONObject country = user.getJSONObject("country_info");
                String c_id = country.getString("id");
                String c_name = country.getString("name");
                String c_url = country.getString("url");

                JSONObject counters = user.getJSONObject("ad_counter_info");
                int my_ad = counters.getInt("my_ad");
                int featured_ad = counters.getInt("featured_ad");
                int in_active_ad = counters.getInt("in_active_ad");
                int expired_ad = counters.getInt("expired_ad");
                int sold_ad = counters.getInt("sold_ad");
                int disapproved_ad = counters.getInt("disapproved_ad");
                int featured_banner = counters.getInt("featured_banner");

                JSONObject notifications = user.getJSONObject("user_notifications");
                boolean process_email_notification = notifications.getBoolean("process_email_notification");
                boolean allow_call_and_message_on_my_number = notifications.getBoolean("allow_call_and_message_on_my_number");
                boolean allow_call_on_non_login_section = notifications.getBoolean("allow_call_on_non_login_section");
                boolean receive_monthly_newsletter = notifications.getBoolean("receive_monthly_newsletter");

                // These keys are the same ones initUI reads to fill the form, so the next time the
                // view is built it shows the saved values. The new auth_token replaces TOKEN.
                PreferenceUtil.getPref(mainActivity).edit().putString("USER_ID", id).
                        putString("FIRST_NAME", first_name).
                        putString("LAST_NAME", last_name).
                        putString("EMAIL", email_address).
                        putString("ADDRESS1", address1).
                        putString("ADDRESS2", address2).
                        putString("COUNTRY_ID", c_id).
                        putString("COUNTRY_NAME", c_name).
                        putString("COUNTRY_URL", c_url).
                        putString("TOKEN", token).
                        putString("CONTACT_NO", contact_no).
                        putString("PROPIC", picture).
                        putInt("MY_AD", my_ad).
                        putInt("FEATURED_AD", featured_ad).
                        putInt("INACTIVE_AD", in_active_ad).
                        putInt("EXPIRED_AD", expired_ad).
                        putInt("SOLD_AD", sold_ad).
                        putInt("DISAPPROVED_AD", disapproved_ad).
                        putBoolean("NEWSLETTER", receive_monthly_newsletter).
                        putBoolean("CALL_MSG", allow_call_and_message_on_my_number).
                        putBoolean("NON_LOGIN_CALL", allow_call_on_non_login_section).
                        putBoolean("EMAIl_NOTIFICATION", process_email_notification).
                        putInt("FEATURED_BANNER", featured_banner).
                        apply();
                // Returns to read-only mode, the reverse of the edit icon's handler.
                mainActivity.imageViewEdit.setVisibility(View.VISIBLE);
                mainActivity.imageViewSave.setVisibility(View.GONE);
                editTextLine2.setEnabled(false);
                editTextLine1.setEnabled(false);
                editTextMobileNo.setEnabled(false);
                editTextEmail.setEnabled(false);
                editTextFirstName.setEnabled(false);
                editTextLastName.setEnabled(false);
                fabEdit.setVisibility(View.GONE);
                checkboxSendEmail.setEnabled(false);
                checkboxAllowCallMsg.setEnabled(false);
                checkboxNonLoggedUser.setEnabled(false);
                checkboxNewsLetter.setEnabled(false);
                spinnerCity.setEnabled(false);
                spinnerCountry.setEnabled(false);
            } else {
                // When status is false, the server's message is shown and the form stays editable.
                Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isValidFname() {
        return Validation.hasText(editTextFirstName, getString(R.string.error_fname));
    }

    private boolean isValidLname() {
        return Validation.hasText(editTextLastName, getString(R.string.error_lname));
    }

    /**
     * Checks that the field is non-empty before checking its format. The && means a blank field
     * reports only the first error.
     */
    private boolean isValidEmail() {
        return Validation.hasText(editTextEmail, getString(R.string.error_email)) &&
                Validation.isEmailAddress(editTextEmail, true, getString(R.string.error_email_invalid));
    }

    private boolean isValidCity() {
        return true;
    }

    /**
     * From API 23 on, both the camera and write-storage permissions are needed. The camera
     * permission is requested first, and its grant in onRequestPermissionsResult goes on to
     * request write storage, whose grant opens the chooser. Below API 23 these permissions are
     * granted at install, so the chooser opens directly.
     */
    private void checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkPermissionforCamera() && checkPermissionforWrite()) {
                openCameraGallery();
            } else {
                if (!checkPermissionforCamera()) {
                    askPermissionForCamera();
                } else if (!checkPermissionforWrite()) {
                    askPermissionForWriteExternalStorage();
                }
            }
        } else {
            openCameraGallery();
        }
    }

    /**
     * Offers camera, gallery or cancel. The tapped entry is matched by comparing its label text
     * with the same string resources.
     */
    private void openCameraGallery() {
        final CharSequence[] options = {
                getString(R.string.take_picture),
                getString(R.string.choose_from_gallery),
                getString(R.string.cancel),

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.take_picture))) {
                    takePicture();
                } else if (options[item].equals(getString(R.string.choose_from_gallery))) {
                    chooseImage();
                } else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap under the "data"
     * extra, which onCaptureImageResult reads.
     */
    private void takePicture() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void chooseImage() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_FILE);
    }

    private boolean checkPermissionforCamera() {
        int result = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionforWrite() {
        int result = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The fragment's own requestPermissions is used, so the answer comes back to this fragment's
     * onRequestPermissionsResult with code 11111.
     */
    private void askPermissionForCamera() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 11111);
    }

    private void askPermissionForWriteExternalStorage() {
        // Its answer comes back with code 22222, and a grant there opens the chooser.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22222);
    }

    /**
     * When the fragment is shown again after being hidden, it sets the toolbar back to the profile
     * layout.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            mainActivity.setToolbarIconTitle(getString(R.string.profile), false, true, false, true, false, false);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView.
        mainActivity.unregisterReceiver(loadStoreBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Camera and gallery results are used only when the result is RESULT_OK. The place case clears
     * its flag first, whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    onCaptureImageResult(data);
                }
                break;
            case SELECT_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    onSelectFromGalleryResult(data);
                }
                break;
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                // Cleared on any result, so a touch on the address field opens the picker again.
                isCalledPlacefunction = false;
                if (resultCode == Activity.RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(getContext(), data);
                    editTextLine1.setText(place.getAddress().toString());
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    PlaceAutocomplete.getStatus(getContext(), data);
                }
        }
    }

    /**
     * Writes the camera thumbnail as PNG at quality 100 to a fixed file name in the external
     * storage root, so each capture overwrites the one before. The preview is set from the bitmap
     * even when the write fails.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = null;
        if (data != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            thumbnail = (Bitmap) data.getExtras().get("data");
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bos);
            destination = new File(Environment.getExternalStorageDirectory(),
                    "A" + ".png");
            // Only the file name is stored, which is enough to mark that a picture is pending
            // upload; a failed write clears it again.
            realPath = destination.getName();

            FileOutputStream fo;
            try {
                destination.createNewFile();
                fo = new FileOutputStream(destination);
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fo);
                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
                realPath = null;
            }
            profile_image.setImageBitmap(thumbnail);
        }
    }

    /**
     * Resolves the picked content URI to a file path by API level (below 11, 11 to 18, 19 and up)
     * so the file can be uploaded. realPath ends up null for URIs the helper cannot resolve; then
     * no picture is taken and the image stays as it was.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                data.getData();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(mainActivity, data.getData());

                    // SDK >= 11 && SDK < 19
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    realPath = RealPathUtil.getRealPathFromURI_API11to18(mainActivity, data.getData());

                    // SDK >= 19 (Android 4.4)
                else
                    realPath = RealPathUtil.getRealPathFromURI_API19(mainActivity, data.getData());
                if (realPath == null) {
                    return;
                }
                // The picked file itself is uploaded. The bitmap is loaded from the content URI
                // only for the preview.
                destination = new File(realPath);
                bm = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs even when data was null or loading failed (but not when no path was found); in that
        // case the image is set to null.
        profile_image.setImageBitmap(bm);
    }

    /**
     * Runs the permission chain. A grant for 11111, the camera, asks for write storage. A grant
     * for 22222, write storage, opens the chooser. A denial shows a toast and ends the chain.
     * grantResults can be empty when the request is interrupted, so its length is checked before
     * reading index 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                askPermissionForWriteExternalStorage();
            } else {
                Toast.makeText(mainActivity, getResources().getString(R.string.alert_permission_camera_denied),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 22222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraGallery();
            } else {
                Toast.makeText(mainActivity, getResources().getString(R.string.alert_permission_write_file_denied),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 33333) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // nothing to do when granted
            } else {
                Toast.makeText(mainActivity, getResources().getString(R.string.alert_permission_read_file_denied),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the login button is registered with this listener. It opens LoginActivity with a slide
     * transition and leaves this fragment in place.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                break;
        }
    }
}
