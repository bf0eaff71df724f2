/*
 * Robolectric tests for posting an ad: the quick post from the home screen with pictures picked in
 * the media chooser, the ad form whose spinners and extra fields come from the server, its
 * validation messages, the camera and storage permission prompts, and the package screen with its
 * free and PayPal paths. Helpers run each activity that the app starts for a result (the media
 * chooser, the place picker, PayPal and the permission request) by building it with Robolectric
 * from the started intent and handing its result back through receiveResult. The spinner helper
 * waits for the server call that each choice starts, so no late reply refills a list after the
 * next choice. The pictures field is set by quickPost and read by choosePictures and
 * assertUploaded, so those need a quickPost earlier in the same test.
 */
package com.pelvitor;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.GeoDataApi;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.mediachooser.lib.activity.HomeScreenMediaChooser;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.pelvitor.fragment.CategoryFragment;
import com.pelvitor.fragment.PostAdsFragment;
import com.pelvitor.fragment.SelectCityFragment;
import com.pelvitor.fragment.SelectCountryFragment;
import com.pelvitor.fragment.SelectPackageFragment;
import com.pelvitor.fragment.SelectSubCityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import me.originqiu.library.EditTag;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests log in only where they need an account, and they wait on views, toasts or the server's
 * call log because replies are handled later on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAdTest extends AppTestBase {

    /**
     * The public Pictures directory that quickPost fills with two images; the upload checks
     * compare stored bytes against these files.
     */
    private File pictures;

    /**
     * A free package needs no payment: the form fields, dynamic options, tags and both pictures
     * all reach the stored ad once the package screen posts.
     */
    @Test
    public void quickPostWithAFreePackagePostsTheAdWithItsPicturesOptionsAndTags() throws Exception {
        // Logs in before startApp; the form is then reached through the home screen's quick post.
        login("john@example.com", "secret123");
        startApp();
        PostAdsFragment form = quickPost();
        assertEquals(View.GONE, activity.linearTab.getVisibility());
        // This sub-category brings three dynamic fields in form order: a spinner, a number input
        // and a date input.
        fillForm(form, "Adama", "Mobile Phones", 3, "Samsung S9 for sale");
        List<EditText> inputs = all(view(form, R.id.linearDynamic), EditText.class);
        choose(all(view(form, R.id.linearDynamic), Spinner.class).get(0), "Samsung");
        assertEquals(InputType.TYPE_CLASS_NUMBER, inputs.get(0).getInputType());
        inputs.get(0).setText("128");
        // Tapping the date input opens a DatePickerDialog, which appears later and is waited for.
        inputs.get(1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof DatePickerDialog;
            }
        });
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from zero, so index 2 is shown as 3, and the field writes the
        // parts with no zero padding.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final EditText date = inputs.get(1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return date.getText().toString().equals("2024-3-5");
            }
        });
        // Ticking the price checkbox makes the price field count; the validation test shows that a
        // price is then required.
        view(form, R.id.checkBoxPrice).performClick();
        ((EditText) view(form, R.id.editTextPrice)).setText("250");
        // The chosen label is stored as a lowercase, underscored key, as the currency check below
        // shows.
        choose((Spinner) view(form, R.id.spinnerCurrency), "Ethopian Birr");
        ((EditText) view(form, R.id.editTextDes)).setText("Like new.");
        // Each tag is committed on its own, and the stored ad joins them with ", ".
        addTag(form, "phone");
        addTag(form, "samsung");

        view(form, R.id.buttonPostAd).performClick();
        SelectPackageFragment packages = screen(SelectPackageFragment.class);
        assertEquals(Arrays.asList("Basic", "Basic Plus"), packageTitles(packages));
        // For a free category the paid-category row is hidden and the total stays "$0.0", so
        // posting needs no PayPal step.
        assertEquals(View.GONE, view(packages, R.id.linearPaidCategory).getVisibility());
        assertEquals("$0.0", ((TextView) view(packages, R.id.textViewTotal)).getText().toString());
        // Posts straight away; the app then returns to the home screen with the tab bar shown
        // again.
        view(packages, R.id.buttonPostAds).performClick();
        waitForToast("Ad posted successfully");
        screen(CategoryFragment.class);
        assertEquals(View.VISIBLE, activity.linearTab.getVisibility());

        Store.Ad ad = server.store().findAd("Samsung S9 for sale");
        assertEquals(server.store().findUser("john@example.com").id, ad.userId);
        // The store keeps ids: sub-category 1 and city "2" for the choices made, with the dynamic
        // options keyed by field id, "1" to "3" in form order.
        assertEquals(1, ad.subCategoryId);
        assertEquals("2", ad.cityId);
        assertEquals("Like new.", ad.description);
        assertEquals("John Smith", ad.name);
        // The address is the line that the stubbed geocoder returned in pickAddress.
        assertEquals("Bole Road 5, Addis Ababa", ad.address);
        assertEquals("phone, samsung", ad.tags);
        assertTrue(ad.hasPrice);
        assertEquals("250", ad.price);
        assertEquals("ethopian_birr", ad.currency);
        // No package row was tapped, and the ad got package "1" and is not featured.
        assertEquals("1", ad.packageId);
        assertFalse(ad.featured);
        assertEquals("Samsung", ad.options.get("1"));
        assertEquals("128", ad.options.get("2"));
        assertEquals("2024-3-5", ad.options.get("3"));
        // The PNG became the main picture and the JPEG the only other one, each matched byte for
        // byte.
        assertUploaded(ad.mainPicture, new File(pictures, "phone.png"));
        assertEquals(1, ad.otherPictures.size());
        assertUploaded(ad.otherPictures.get(0), new File(pictures, "phone_back.jpg"));
    }

    /**
     * A category fee sends even a free package through PayPal: a payment that is not approved
     * posts nothing, and an approved one posts the ad with its payment id.
     */
    @Test
    public void aPaidPostOpensPayPalAndPostsOnlyOnceThePaymentIsApproved() throws Exception {
        login("john@example.com", "secret123");
        startApp();
        PostAdsFragment form = quickPost();
        fillForm(form, "Addis Ababa", "Cars", 4, "Honda Civic 2015");
        List<EditText> inputs = all(view(form, R.id.linearDynamic), EditText.class);
        inputs.get(0).setText("Honda");
        inputs.get(1).setText("2015");
        // The ad count before posting, used to show that the unapproved payment added nothing.
        int adCount = server.store().getAds().size();

        // Cars costs 10 to post in, on top of the package: even a free package goes through PayPal.
        view(form, R.id.buttonPostAd).performClick();
        SelectPackageFragment packages = screen(SelectPackageFragment.class);
        assertEquals(Arrays.asList("Basic", "Basic Plus"), packageTitles(packages));
        assertEquals(View.VISIBLE, view(packages, R.id.linearPaidCategory).getVisibility());
        // $10.0 is the category fee alone, since the default package costs nothing.
        assertEquals("$10.0", ((TextView) view(packages, R.id.textViewTotal)).getText().toString());
        view(packages, R.id.buttonPostAds).performClick();
        // No approval was set up, so the payment result posts nothing and the package screen stays
        // up.
        pay();
        assertEquals(adCount, server.store().getAds().size());
        assertTrue(packages.isVisible());
        // Cancel goes back to the same form, which keeps its values.
        view(packages, R.id.buttonCancel).performClick();

        screen(PostAdsFragment.class);
        // Featured posting lists only featured packages: $20.0 is 10 for the first one plus the 10
        // fee, and choosing the second gives 30 plus 10, shown as $40.0.
        view(form, R.id.buttonPostFeaturedAd).performClick();
        packages = screen(SelectPackageFragment.class);
        assertEquals(Arrays.asList("Featured Week", "Featured Month"), packageTitles(packages));
        TextView total = view(packages, R.id.textViewTotal);
        assertEquals("$20.0", total.getText().toString());
        packageRow(packages, 1).findViewById(R.id.listener).performClick();
        assertEquals("$40.0", total.getText().toString());
        // Sets the id that the next PaymentActivity returns as approved; the store keeps it as
        // payId.
        PaymentActivity.approveNextPaymentForTest("PAY-7781");
        view(packages, R.id.buttonPostAds).performClick();
        pay();
        waitForToast("Ad posted successfully");
        screen(CategoryFragment.class);
        Store.Ad ad = server.store().findAd("Honda Civic 2015");
        assertEquals(adCount + 1, server.store().getAds().size());
        assertEquals("PAY-7781", ad.payId);
        assertEquals("featured_package", ad.payType);
        // Package "4" is the second featured package chosen above, and payType records that a
        // featured package was paid for.
        assertEquals("4", ad.packageId);
        assertTrue(ad.featured);
        assertEquals("Honda", ad.options.get("6"));
        assertEquals("2015", ad.options.get("7"));
        // The test never set the third option, so its stored value is the one the form sent by
        // default.
        assertEquals("Petrol", ad.options.get("8"));
    }

    /**
     * For Restaurant the form shows a menu-picture section whose browse button reopens the media
     * chooser, and the two picked pictures are posted as menu pictures beside the quick post's
     * main picture.
     */
    @Test
    public void aRestaurantsMenuPicturesJoinTheFormAndArePosted() throws Exception {
        login("john@example.com", "secret123");
        startApp();
        PostAdsFragment form = quickPost();
        choose(form, R.id.spinnerCity, "Adama");
        choose(form, R.id.spinnerCategory, "Restaurant");
        choose(form, R.id.spinnerSubCategory, "Cafes");
        ((EditText) view(form, R.id.editTextTitle)).setText("Adama Coffee House");
        pickAddress(form);
        assertEquals(View.VISIBLE, view(form, R.id.linearMenuPic).getVisibility());
        view(form, R.id.buttonBrowse).performClick();
        // The chooser's result returns to this form.
        choosePictures();
        waitUntil(() -> ((RecyclerView) view(form, R.id.rvImages)).getAdapter().getItemCount() == 2);
        // The back stack still holds one entry and the same form is visible, so the chooser's
        // result added no new screen.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(form.isVisible());

        view(form, R.id.buttonPostAd).performClick();
        SelectPackageFragment packages = screen(SelectPackageFragment.class);
        // Waits for the packages to load without tapping one, so the default package is posted.
        packageRow(packages, 0);
        view(packages, R.id.buttonPostAds).performClick();
        waitForToast("Ad posted successfully");
        Store.Ad ad = server.store().findAd("Adama Coffee House");
        assertEquals(2, ad.menuPictures.size());
        assertUploaded(ad.mainPicture, new File(pictures, "phone.png"));
    }

    /**
     * The checks run in a fixed order: the three spinner toasts, then field errors for price (once
     * its checkbox is ticked), title, name, email and mobile, and last the address toast; no
     * package screen opens while any check fails.
     */
    @Test
    public void eachMissingChoiceOrFieldIsRefusedWithItsMessage() throws Exception {
        login("john@example.com", "secret123");
        startApp();
        PostAdsFragment form = quickPost();
        View post = view(form, R.id.buttonPostAd);
        post.performClick();
        waitForToast("Please select a city");
        choose(form, R.id.spinnerCity, "Hawassa");
        post.performClick();
        waitForToast("Please select a category");
        choose(form, R.id.spinnerCategory, "For sale");
        post.performClick();
        waitForToast("Please select a sub-category");
        choose(form, R.id.spinnerSubCategory, "Books");
        view(form, R.id.checkBoxPrice).performClick();
        assertRefused(form, R.id.editTextPrice, "Please enter price", "12");
        assertRefused(form, R.id.editTextTitle, "Please enter Title", "Old books");
        ((EditText) view(form, R.id.editTextUserName)).setText(" ");
        // A name made of one space is refused just like an empty one.
        assertRefused(form, R.id.editTextUserName, "Please enter your name", "John");
        ((EditText) view(form, R.id.editTextEmail)).setText("john@");
        // An email with nothing after the @ is refused.
        assertRefused(form, R.id.editTextEmail, "Please enter a valid email address", "john@example.com");
        ((EditText) view(form, R.id.editTextMobileNo)).setText("12ab");
        // Letters make the mobile number invalid.
        assertRefused(form, R.id.editTextMobileNo, "Please enter a valid mobile number", "+251911000009");
        post.performClick();
        waitForToast("Please select address");
        // The package screen's tag is its simple class name, so null means it was never added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SelectPackageFragment.class.getSimpleName()));
    }

    /**
     * Quick post asks for the camera first and storage second, one permission per request; denying
     * either shows its own toast and starts nothing, and once both are granted the media chooser
     * opens.
     */
    @Test
    public void quickPostAsksForTheCameraThenStorageAndADenialIsRefused() throws Exception {
        login("john@example.com", "secret123");
        startApp();
        View quickPost = view(screen(CategoryFragment.class), R.id.linearPostQuick);
        quickPost.performClick();
        answerPermission(Manifest.permission.CAMERA, false);
        waitForToast("Camera permission denied: pictures cannot be taken");
        quickPost.performClick();
        answerPermission(Manifest.permission.CAMERA, true);
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        waitForToast("Storage write permission denied: pictures cannot be saved");
        // Nothing was started after the storage denial.
        assertNull(nextStartedActivity(activity));
        quickPost.performClick();
        // The camera was granted on the previous try, so only storage is asked for now.
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertEquals(HomeScreenMediaChooser.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    /**
     * Both permissions are granted first, so the refusal comes only from being logged out.
     */
    @Test
    public void aGuestsQuickPostIsRefusedWithTheLoginMessage() {
        startApp();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(screen(CategoryFragment.class), R.id.linearPostQuick).performClick();
        waitForToast("Please login first to post your ad.");
        assertNull(nextStartedActivity(activity));
    }

    /**
     * The USA and Ethiopia entries both open the ad form, and the Ethiopia form posts without
     * pictures because no quick post picked any.
     */
    @Test
    public void bothCountryChoicesOpenTheAdFormWhichPostsWithoutPictures() throws Exception {
        login("sara@example.com", "sara2024");
        startApp();
        activity.findViewById(R.id.tabPost).performClick();
        view(screen(SelectCountryFragment.class), R.id.linearUSA).performClick();
        PostAdsFragment form = screen(PostAdsFragment.class);
        assertEquals(View.GONE, activity.linearTab.getVisibility());
        // The city spinner holds one entry more than the stored cities.
        assertEquals(server.store().getCities().size() + 1, ((Spinner) view(form, R.id.spinnerCity)).getCount());
        activity.onBackPressed();
        view(screen(SelectCountryFragment.class), R.id.linearEthiopia).performClick();
        form = screen(PostAdsFragment.class);
        choose(form, R.id.spinnerCity, "Adama");
        choose(form, R.id.spinnerCategory, "Restaurant");
        choose(form, R.id.spinnerSubCategory, "Cafes");
        ((EditText) view(form, R.id.editTextTitle)).setText("Sara's Kitchen");
        pickAddress(form);
        view(form, R.id.buttonPostAd).performClick();
        SelectPackageFragment packages = screen(SelectPackageFragment.class);
        packageRow(packages, 0);
        view(packages, R.id.buttonPostAds).performClick();
        waitForToast("Ad posted successfully");
        Store.Ad ad = server.store().findAd("Sara's Kitchen");
        assertEquals(server.store().findUser("sara@example.com").id, ad.userId);
        // With no pictures picked, the ad has no main picture and no other pictures.
        assertNull(ad.mainPicture);
        assertTrue(ad.otherPictures.isEmpty());
    }

    /**
     * The cities grid shows one cell per stored city in store order, and the first sub-city cell
     * opens the ad form with the tab bar hidden.
     */
    @Test
    public void cityAndSubCityGridsOpenFromTheMenuAndASubCityTapOpensTheAdForm() {
        startApp();
        menu("Cities");
        final RecyclerView cities = view(screen(SelectCityFragment.class), R.id.recyclerViewCity);
        assertEquals(server.store().getCities().size(), cities.getAdapter().getItemCount());
        // A cell exists only after layout, so the test waits for the first holder.
        waitUntil(() -> cities.findViewHolderForAdapterPosition(0) != null);
        assertEquals(server.store().getCities().get(0).name,
                ((TextView) cities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewCategoryName)).getText().toString());
        activity.onBackPressed();
        menu("Sub cities");
        final RecyclerView grid = view(screen(SelectSubCityFragment.class), R.id.recyclerViewCity);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.findViewHolderForAdapterPosition(0) != null;
            }
        });
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listener).performClick();
        screen(PostAdsFragment.class);
        assertEquals(View.GONE, activity.linearTab.getVisibility());
    }

    /**
     * When the packages cannot load, the package screen shows "Please try again", and posting
     * without a package is refused there.
     */
    @Test
    public void postingWhenThePackagesCouldNotLoadAsksForAPackage() throws Exception {
        PostAdsFragment form = formFromPostTab("Books");
        ((EditText) view(form, R.id.editTextTitle)).setText("Old books");
        pickAddress(form);
        // The server stops only after the form is filled, so the form's own requests have already
        // succeeded.
        server.stop();
        view(form, R.id.buttonPostAd).performClick();
        SelectPackageFragment packages = screen(SelectPackageFragment.class);
        waitForToast("Please try again");
        view(packages, R.id.buttonPostAds).performClick();
        waitForToast("Please select a package");
        assertTrue(packages.isVisible());
    }

    /**
     * The date input is the second of the three fields for this sub-category;
     * confirmRestoredDatePicker takes over from the tap.
     */
    @Test
    public void theDatePickerSurvivesTheFormBeingRecreated() {
        PostAdsFragment form = formFromPostTab("Mobile Phones");
        final ViewGroup fields = view(form, R.id.linearDynamic);
        waitUntil(() -> fields.getChildCount() == 3);
        all(fields, EditText.class).get(1).performClick();
        confirmRestoredDatePicker();
    }

    /** Logged in as Sara: the post tab's Ethiopia form, with Adama, "For sale" and the sub-category. */
    private PostAdsFragment formFromPostTab(String subCategory) {
        login("sara@example.com", "sara2024");
        startApp();
        activity.findViewById(R.id.tabPost).performClick();
        view(screen(SelectCountryFragment.class), R.id.linearEthiopia).performClick();
        PostAdsFragment form = screen(PostAdsFragment.class);
        choose(form, R.id.spinnerCity, "Adama");
        choose(form, R.id.spinnerCategory, "For sale");
        choose(form, R.id.spinnerSubCategory, subCategory);
        return form;
    }

    /** Logged in, with the camera and storage granted: quick post, both pictures chosen, Done. */
    private PostAdsFragment quickPost() throws Exception {
        // With both permissions granted up front, the quick post starts the media chooser without
        // a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two 4x4 images, a PNG and a JPEG, written to the directory whose path the chooser's
        // labels start with.
        writeImage(new File(pictures, "phone.png"), Bitmap.CompressFormat.PNG);
        writeImage(new File(pictures, "phone_back.jpg"), Bitmap.CompressFormat.JPEG);
        view(screen(CategoryFragment.class), R.id.linearPostQuick).performClick();
        choosePictures();
        return screen(PostAdsFragment.class);
    }

    /** Runs the picture chooser that was just started, picks the test's pictures and taps Done. */
    private void choosePictures() {
        // The chooser is the activity the app just started, and building it from that intent lets
        // it run as it would on a device.
        Intent intent = nextStartedActivity(activity);
        assertEquals(HomeScreenMediaChooser.class.getName(), intent.getComponent().getClassName());
        View chooser = Robolectric.buildActivity(HomeScreenMediaChooser.class, intent).setup().get()
                .findViewById(android.R.id.content);
        for (CheckBox box : all(chooser, CheckBox.class)) {
            // Only boxes labelled with a path under the test's Pictures directory are ticked, so
            // any other media the chooser lists is left out.
            if (box.getText().toString().startsWith(pictures.getPath())) {
                box.performClick();
            }
        }
        click(chooser, "Done");
    }

    /** City, category "For sale", the sub-category (waiting for its fields), title and address. */
    private void fillForm(PostAdsFragment form, String city, String subCategory, final int fieldCount, String title) throws Exception {
        choose(form, R.id.spinnerCity, city);
        choose(form, R.id.spinnerCategory, "For sale");
        // Choosing "For sale" changes the title label before the sub-category is chosen.
        assertEquals("For sale Title", ((TextView) view(form, R.id.textViewTitle)).getText().toString());
        choose(form, R.id.spinnerSubCategory, subCategory);
        final ViewGroup fields = view(form, R.id.linearDynamic);
        // The sub-category's dynamic fields come from the server, so the child count shows that
        // they have arrived.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fields.getChildCount() == fieldCount;
            }
        });
        ((EditText) view(form, R.id.editTextTitle)).setText(title);
        pickAddress(form);
    }

    /** Runs the place picker that the address field starts and hands its result back. */
    private void pickAddress(PostAdsFragment form) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Bole Road 5, Addis Ababa");
        address.setLatitude(9.01);
        address.setLongitude(38.76);
        // The geocoder is stubbed to return one address, so the chosen place resolves to this line
        // and these coordinates.
        shadowOf(GeoDataApi.getGeocoder(activity)).setFromLocation(Collections.singletonList(address));
        view(form, R.id.tvPlace).performClick();
        // The address field starts the place autocomplete for a result; it is built from that
        // intent, given a query and confirmed with OK.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, intent).setup().get();
        View content = picker.findViewById(android.R.id.content);
        all(content, EditText.class).get(0).setText("Bole Road 5");
        click(content, picker.getString(android.R.string.ok));
        ShadowActivity shadowPicker = shadowOf(picker);
        // The picker's own result code and intent go back to the main activity, which fills the
        // address field.
        shadowOf(activity).receiveResult(intent, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        assertEquals("Bole Road 5, Addis Ababa", ((TextView) view(form, R.id.tvPlace)).getText().toString());
    }

    /** Runs the PayPal screen that the package screen starts and hands its answer back. */
    private void pay() {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        // The payment result is read straight after setup; in these tests it is approved only
        // after approveNextPaymentForTest.
        ShadowActivity payment = shadowOf(Robolectric.buildActivity(PaymentActivity.class, intent).setup().get());
        shadowOf(activity).receiveResult(intent, payment.getResultCode(), payment.getResultIntent());
    }

    private void addTag(PostAdsFragment form, String tag) {
        EditText input = all(view(form, R.id.edit_tag_view), EditText.class).get(0);
        input.setText(tag);
        // The Done editor action commits the typed text as a tag.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(((EditTag) view(form, R.id.edit_tag_view)).getTagList().contains(tag));
    }

    /** Posting shows the field's message and nothing else; the field is then given a good value. */
    private void assertRefused(PostAdsFragment form, int fieldId, String message, String goodValue) {
        EditText field = view(form, fieldId);
        view(form, R.id.buttonPostAd).performClick();
        // String.valueOf turns the error CharSequence into a String, so the message is compared by
        // its text, and a missing error compares as "null".
        assertEquals(message, String.valueOf(field.getError()));
        // A good value clears this field, so the next tap reaches the check on a later field.
        field.setText(goodValue);
    }

    /** Answers the system's permission screen, which the app's request started. */
    private void answerPermission(String permission, boolean granted) {
        // The extra that carries the requested permission names in the platform's permission
        // request intent.
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same request is also taken off the plain started-activity queue, so a later
        // nextStartedActivity sees only what comes after it.
        nextStartedActivity(activity);
        // Exactly one permission must be asked for in each request.
        assertArrayEquals(new String[]{permission}, request.getStringArrayExtra(names));
        if (granted) {
            // Granted in the shadow application before the result arrives, so the app's next check
            // finds the permission granted.
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(names, new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** The package row at this position, scrolled to as a user would. */
    private static View packageRow(SelectPackageFragment packages, final int position) {
        final RecyclerView rows = view(packages, R.id.recycler_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scroll repeats inside the wait until the adapter has the row, since the list
                // may still be loading on the first try.
                rows.scrollToPosition(position);
                return rows.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> packageTitles(SelectPackageFragment packages) {
        // Waiting for the first row means the packages have loaded before the count is read.
        packageRow(packages, 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) view(packages, R.id.recycler_view)).getAdapter().getItemCount(); i++) {
            titles.add(((TextView) packageRow(packages, i).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * The stored value ends in the upload's name, and that upload must equal the file byte for
     * byte.
     */
    private void assertUploaded(String url, File file) throws Exception {
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.store().getUploads().get(name).bytes);
    }

    /**
     * A transparent 4x4 bitmap compressed at quality 90 in the given format.
     */
    private static void writeImage(File file, Bitmap.CompressFormat format) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    /**
     * Picks the entry with this text in the form's spinner, once the server's list is in, and waits
     * for the call that the choice starts (categories, sub-categories, fields), so that no earlier
     * reply refills a list after the next choice.
     */
    private void choose(PostAdsFragment form, int spinnerId, String text) {
        // Each choice first waits until the category spinner has more than one entry, the sign
        // that the server's lists have arrived.
        final Spinner categories = view(form, R.id.spinnerCategory);
        waitUntil(() -> categories.getCount() > 1);
        // Each spinner maps to the call its choice starts: a city leads to "home", a category to
        // "sub_category", and a sub-category to "dynamic_fields".
        final String call = spinnerId == R.id.spinnerCity ? "home"
                : spinnerId == R.id.spinnerCategory ? "sub_category" : "dynamic_fields";
        // Counting that call before the choice lets the wait below see a new one, even when
        // earlier choices made the same call.
        final int before = Collections.frequency(server.calls(), call);
        choose((Spinner) view(form, spinnerId), text);
        waitUntil(() -> Collections.frequency(server.calls(), call) > before);
    }

    private static void choose(final Spinner spinner, final String text) {
        // Entries come from server replies, so the method waits until the adapter holds the text.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(spinner.getAdapter(), text) >= 0;
            }
        });
        // Without animation, so only the layout reports the choice, as on a device (Robolectric's
        // setSelection(int) reports it a second time at once).
        spinner.setSelection(position(spinner.getAdapter(), text), false);
        // Waits until the spinner reports the chosen entry as its selection.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner.getSelectedItem().toString().equals(text);
            }
        });
    }

    /**
     * Every button with this text is clicked, not only the first.
     */
    private static void click(View root, String text) {
        for (Button button : all(root, Button.class)) {
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
    }

    /**
     * Depth-first with the root before its children, so index 0 is the first match in layout
     * order.
     */
    private static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * A null adapter or text that is not found gives -1, which the callers' waits treat as not
     * ready yet.
     */
    private static int position(Adapter adapter, String text) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }
}
