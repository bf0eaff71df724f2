/*
 * Robolectric tests that drive the edit-profile, user-profile, settings and contact-us screens
 * through their views, then check the results in the stub server's store and in the app's
 * preferences. Each test starts the app through base-class helpers, and profile-edit tests also
 * log in as John. It then opens a screen from the menu and clicks its controls, and idles the main
 * looper or waits for a toast before reading the store. Permission and picker round trips are
 * simulated by taking the next started intent and feeding a result back with receiveResult.
 * Private helpers bundle the recurring steps: opening a screen, entering edit mode, choosing a
 * city and saving.
 */
package com.pelvitor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.GeoDataApi;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.pelvitor.fragment.CategoryFragment;
import com.pelvitor.fragment.ContactUsFragment;
import com.pelvitor.fragment.EditProfileFragment;
import com.pelvitor.fragment.SettingsFragment;
import com.pelvitor.fragment.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import module.utils.PreferenceUtil;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    /**
     * Toast text that saveAndWait passes to waitForToast, so the store checks that follow a save
     * run after this toast has been shown.
     */
    private static final String SAVED = "Profile updated successfully";
    /**
     * Extra keys of the system's permission request intent; the upload test reads the requested
     * name from the first and fills both when replying.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Opens a screen from the tab bar's menu by its label. */
    private <T extends Fragment> T openFromMenu(String label, Class<T> type) {
        menu(label);
        return screen(type);
    }

    /** Logs in as John and opens his profile in edit mode. */
    private EditProfileFragment editJohn() {
        startApp();
        login("john@example.com", "secret123");
        EditProfileFragment profile = openFromMenu("Edit profile", EditProfileFragment.class);
        // Clicking the edit icon enables the fields and shows the save icon, as the first test
        // checks; every test built on this helper starts in that editable state.
        activity.imageViewEdit.performClick();
        return profile;
    }

    /**
     * Idling the main looper after setSelection lets the spinner's selection handling run before
     * the next step. Position 0 is refused on save with a toast. The first test picks position 3
     * and expects the store's city at index 2, so spinner positions sit one ahead of the store's
     * city list.
     */
    private void selectCity(EditProfileFragment profile, int position) {
        Spinner city = view(profile, R.id.spinnerCity);
        city.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Callers must be in edit mode first, since the save icon stays gone until the edit icon is
     * clicked.
     */
    private void saveAndWait() {
        activity.imageViewSave.performClick();
        waitForToast(SAVED);
    }

    /**
     * The id must belong to a TextView or a subclass such as EditText, else the cast throws.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    @Test
    public void editProfileShowsStoredFieldsAndSavesTheEdits() {
        startApp();
        login("john@example.com", "secret123");
        EditProfileFragment profile = openFromMenu("Edit profile", EditProfileFragment.class);
        EditText firstName = view(profile, R.id.editTextFirstName);
        assertEquals("John", firstName.getText().toString());
        assertEquals("Smith", text(profile, R.id.editTextLastName));
        assertEquals("john@example.com", text(profile, R.id.editTextEmail));
        assertEquals("+251911000001", text(profile, R.id.editTextMobileNo));
        assertEquals("Bole Road 12", text(profile, R.id.editTextLine1));
        assertEquals("Addis Ababa", text(profile, R.id.editTextLine2));
        CheckBox newsletter = view(profile, R.id.checkboxNewsLetter);
        assertTrue(((CheckBox) view(profile, R.id.checkboxAllowCallMsg)).isChecked());
        assertFalse(newsletter.isChecked());
        // Before edit is clicked, the text fields and checkboxes are disabled and the save icon is
        // gone.
        assertFalse(firstName.isEnabled());
        assertFalse(newsletter.isEnabled());
        assertEquals(View.GONE, activity.imageViewSave.getVisibility());

        activity.imageViewEdit.performClick();
        assertTrue(firstName.isEnabled());
        assertEquals(View.VISIBLE, activity.imageViewSave.getVisibility());
        // Only first name, mobile, second address line, newsletter and city change; last name and
        // allowCallMsg are checked afterwards to show they keep their stored values.
        firstName.setText("Johnny");
        ((EditText) view(profile, R.id.editTextMobileNo)).setText("+251911999999");
        ((EditText) view(profile, R.id.editTextLine2)).setText("Flat 3");
        newsletter.setChecked(true);
        selectCity(profile, 3);
        saveAndWait();

        Store.User john = server.store().findUser("john@example.com");
        assertEquals("Johnny", john.firstName);
        assertEquals("Smith", john.lastName);
        assertEquals("+251911999999", john.contactNo);
        assertEquals("Flat 3", john.address2);
        assertEquals(server.store().getCities().get(2).id, john.cityId);
        assertTrue(john.newsletter);
        assertTrue(john.allowCallMsg);
        // Besides the server record, the saved values are mirrored into preferences under
        // NEWSLETTER, FIRST_NAME and CONTACT_NO, and the form goes back to read-only with the edit
        // icon showing.
        assertTrue(PreferenceUtil.getPref(activity).getBoolean("NEWSLETTER", false));
        assertEquals("Johnny", PreferenceUtil.getPref(activity).getString("FIRST_NAME", ""));
        assertEquals("+251911999999", PreferenceUtil.getPref(activity).getString("CONTACT_NO", ""));
        assertFalse(firstName.isEnabled());
        assertEquals(View.VISIBLE, activity.imageViewEdit.getVisibility());
    }

    @Test
    public void editProfileRefusesMissingFirstNameBadEmailOrNoCity() {
        EditProfileFragment profile = editJohn();
        EditText firstName = view(profile, R.id.editTextFirstName);
        EditText email = view(profile, R.id.editTextEmail);

        // A single space is expected to raise the first-name error, so whitespace-only input
        // counts as empty.
        firstName.setText(" ");
        activity.imageViewSave.performClick();
        assertEquals(activity.getString(R.string.error_fname), String.valueOf(firstName.getError()));

        firstName.setText("Jack");
        email.setText("jack@");
        activity.imageViewSave.performClick();
        // Once the first name passes, its error is cleared and the email error is the one shown.
        assertNull(firstName.getError());
        assertEquals(activity.getString(R.string.error_email_invalid), String.valueOf(email.getError()));

        email.setText("jack@example.com");
        // With every field valid, city position 0 is the last thing refused, and it is reported as
        // a toast rather than as a field error.
        selectCity(profile, 0);
        activity.imageViewSave.performClick();
        assertEquals("Please select city", ShadowToast.getTextOfLatestToast());

        // None of the three refused saves reached the store: John's record keeps its first name
        // and no user holds the attempted email.
        assertEquals("John", server.store().findUser("john@example.com").firstName);
        assertNull(server.store().findUser("jack@example.com"));
    }

    @Test
    public void editProfileUploadsAPictureChosenFromTheGallery() throws Exception {
        EditProfileFragment profile = editJohn();
        view(profile, R.id.fabEdit).performClick();
        // The system asks for the camera, then for storage; each answer comes back as the system's.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // Each request is read off as the next started activity. The permission is both
            // granted on the shadow application and reported in the result intent, so a later
            // check and the result handler see the same answer.
            Intent request = nextStartedActivity(activity);
            assertEquals(permission, request.getStringArrayExtra(PERMISSION_NAMES)[0]);
            shadowOf(activity.getApplication()).grantPermissions(permission);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PERMISSION_NAMES, new String[]{permission})
                    .putExtra(PERMISSION_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // Item 1 of the picture-source dialog is expected to start a chooser that wraps an
        // ACTION_GET_CONTENT intent.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // An 8 by 8 PNG written to the cache dir gives the result a real file Uri, whose bytes can
        // then be compared with what the server received.
        File picture = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        selectCity(profile, 1);
        saveAndWait();

        Store.User john = server.store().findUser("john@example.com");
        Store.Upload upload = null;
        // Uploads are keyed by a name that the stored picture path ends with; the loop picks the
        // entry matching John's new picture, and if several match, the last one wins.
        for (Map.Entry<String, Store.Upload> entry : server.store().getUploads().entrySet()) {
            if (john.picture.endsWith(entry.getKey())) {
                upload = entry.getValue();
            }
        }
        assertNotNull("picture not uploaded: " + john.picture, upload);
        // The uploaded bytes must equal the file exactly, and the same picture path must be saved
        // under PROPIC in preferences.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), upload.bytes);
        assertEquals(john.picture, PreferenceUtil.getPref(activity).getString("PROPIC", ""));
    }

    @Test
    public void editProfilePickersThatGiveNothingLeaveTheFormUsable() {
        EditProfileFragment profile = editJohn();
        String picture = server.store().findUser("john@example.com").picture;
        // Granting both permissions up front lets the picture button open the source dialog
        // directly, with no request round trips.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(profile, R.id.fabEdit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // A content Uri that no provider on the device answers: no file path for it.
        shadowOf(activity).receiveResult(nextStartedActivity(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.files/me.png")));

        // The address picker is canceled with no data; clicking again must still start the place
        // picker, which shows the cancel left the click working.
        view(profile, R.id.lladdress).performClick();
        shadowOf(activity).receiveResult(nextStartedActivity(activity), Activity.RESULT_CANCELED, null);
        view(profile, R.id.lladdress).performClick();
        assertEquals(PlaceAutocompleteActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());

        selectCity(profile, 1);
        saveAndWait();
        // Neither the unresolvable picture Uri nor the canceled picker changed anything, so the
        // save keeps John's stored picture.
        assertEquals(picture, server.store().findUser("john@example.com").picture);
    }

    @Test
    public void editProfileAddressTakesThePlacePickersAnswer() {
        EditProfileFragment profile = editJohn();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1600 Amphitheatre Pkwy, Mountain View, CA");
        address.setCountryCode("US");
        // The geocoder returned by GeoDataApi is primed with this one address, and the test
        // expects its first line to land in the first address field.
        shadowOf(GeoDataApi.getGeocoder(activity)).setFromLocation(Collections.singletonList(address));

        view(profile, R.id.lladdress).performClick();
        Intent started = nextStartedActivity(activity);
        assertEquals(PlaceAutocompleteActivity.class.getName(), started.getComponent().getClassName());
        // The picker is built from the exact intent the fragment started, so its result can be
        // returned through receiveResult against that same request.
        PlaceAutocompleteActivity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, started).setup().get();
        // The picker's form is reached by child position: child 0 is the query field and child 1
        // the button that finishes the picker.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("1600 Amphitheatre");
        form.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("1600 Amphitheatre Pkwy, Mountain View, CA", text(profile, R.id.editTextLine1));
        selectCity(profile, 1);
        saveAndWait();
        assertEquals("1600 Amphitheatre Pkwy, Mountain View, CA", server.store().findUser("john@example.com").address1);
    }

    @Test
    public void editProfileLoggedOutShowsTheLoginPrompt() {
        startApp();
        // Counting calls before opening the screen lets the test show that neither edit nor save
        // reached the server while logged out.
        int calls = server.calls().size();
        EditProfileFragment profile = openFromMenu("Edit profile", EditProfileFragment.class);
        assertEquals(View.VISIBLE, view(profile, R.id.linearNoUser).getVisibility());
        assertEquals(View.GONE, view(profile, R.id.scroll_view).getVisibility());
        activity.imageViewEdit.performClick();
        activity.imageViewSave.performClick();
        // Idling runs any work those clicks queued before the call count is compared, so a delayed
        // request would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.calls().toString(), calls, server.calls().size());

        view(profile, R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void userProfileAndSettingsOpenWithTheirTitlesAndViews() {
        startApp();
        UserProfileFragment user = openFromMenu("User profile", UserProfileFragment.class);
        assertEquals(activity.getString(R.string.profile), ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
        view(user, R.id.txt_username);
        view(user, R.id.linearMyAds);

        // Back returns to the category screen, which is confirmed before Settings is opened from
        // the menu.
        activity.onBackPressed();
        screen(CategoryFragment.class);
        SettingsFragment settings = openFromMenu("Settings", SettingsFragment.class);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
        for (int id : new int[]{R.id.checkboxSendEmail, R.id.checkboxAllowCallMsg, R.id.checkboxNonLoggedUser, R.id.checkboxNewsLetter}) {
            assertEquals(View.VISIBLE, view(settings, id).getVisibility());
        }
    }

    @Test
    public void contactUsShowsEachFieldsErrorOnItsField() {
        startApp();
        ContactUsFragment contact = openFromMenu("Contact us", ContactUsFragment.class);
        // Each row holds the layout carrying the error, the expected error string, the field to
        // fill and the text to enter next. A submit comes before each fill, so each fill is
        // checked by the following row. For example, row 2 enters "amy@" and row 3 then expects
        // the invalid-email error on the same layout.
        Object[][] steps = {
                {R.id.tlFullName, R.string.error_fullname, R.id.editTextFullName, "Amy Tesfaye"},
                {R.id.tlEmail, R.string.error_email, R.id.etEmail, "amy@"},
                {R.id.tlEmail, R.string.error_email_invalid, R.id.etEmail, "amy@example.com"},
                {R.id.tlNo, R.string.error_no, R.id.etNo, "12345"},
                {R.id.tlNo, R.string.error_phone, R.id.etNo, "+251911223344"},
                {R.id.tlSubject, R.string.enter_subject, R.id.etSubject, "Question"},
                {R.id.tlMsg, R.string.enter_msg, R.id.etMsg, "   "},
                {R.id.tlMsg, R.string.enter_msg, R.id.etMsg, null},
        };
        for (Object[] step : steps) {
            view(contact, R.id.linearSubmit).performClick();
            TextInputLayout layout = view(contact, (Integer) step[0]);
            assertEquals(activity.getString((Integer) step[1]), String.valueOf(layout.getError()));
            // The last row has no text: it only checks that a message of three spaces still fails,
            // so nothing is entered after it.
            if (step[3] != null) {
                ((EditText) view(contact, (Integer) step[2])).setText((String) step[3]);
            }
        }
        // A field's error is cleared once it passes, and no message reached the store because
        // every submit had at least one failing field.
        assertNull(((TextInputLayout) view(contact, R.id.tlFullName)).getError());
        assertTrue(server.store().getMessages().isEmpty());
    }

    /**
     * Values that pass every contact-form check in the previous test, so a submit with them is
     * expected to go through.
     */
    private static void fillContactForm(ContactUsFragment contact) {
        ((EditText) view(contact, R.id.editTextFullName)).setText("Amy Tesfaye");
        ((EditText) view(contact, R.id.etEmail)).setText("amy@example.com");
        ((EditText) view(contact, R.id.etNo)).setText("+251911223344");
        ((EditText) view(contact, R.id.etSubject)).setText("Question");
        ((EditText) view(contact, R.id.etMsg)).setText("How do I feature an ad?");
    }

    @Test
    public void contactUsSendsACompleteFormAndReturnsHome() {
        startApp();
        ContactUsFragment contact = openFromMenu("Contact us", ContactUsFragment.class);
        fillContactForm(contact);
        view(contact, R.id.linearSubmit).performClick();
        // After the thanks toast the app returns to the category screen with the tab bar visible,
        // and exactly one contact_us message holds the entered values.
        waitForToast("Thank you for contacting us, we will get back to you soon");
        screen(CategoryFragment.class);

        assertEquals(1, server.store().getMessages().size());
        Map<String, String> message = server.store().getMessages().get(0);
        assertEquals("contact_us", message.get("kind"));
        assertEquals("Amy Tesfaye", message.get("full_name"));
        assertEquals("amy@example.com", message.get("email"));
        assertEquals("+251911223344", message.get("contact_no"));
        assertEquals("How do I feature an ad?", message.get("message"));
        assertEquals(View.VISIBLE, activity.linearTab.getVisibility());
    }

    @Test
    public void leavingTheProfileOrContactUsBeforeItsSendFailsKeepsTheAppRunning() {
        EditProfileFragment profile = editJohn();
        selectCity(profile, 1);
        // With the server stopped, both the save and the contact send fail. No assertion follows,
        // so the test only requires that handling those failures after their screens are gone does
        // not throw.
        server.stop();
        // Each screen is left before the failed reply comes: the main looper does not run between.
        activity.imageViewSave.performClick();
        activity.onBackPressed();
        // Each back press must land on the category screen before the next step continues.
        screen(CategoryFragment.class);
        ContactUsFragment contact = openFromMenu("Contact us", ContactUsFragment.class);
        fillContactForm(contact);
        view(contact, R.id.linearSubmit).performClick();
        activity.onBackPressed();
        screen(CategoryFragment.class);
    }
}
