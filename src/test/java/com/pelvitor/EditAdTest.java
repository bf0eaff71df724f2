/*
 * Drives the ad-editing screen end to end in Robolectric against the stub server's store. Each
 * test logs in and reaches an ad's edit form, usually through the dashboard's own-ads list. It
 * then changes fields, taps Save and checks both the toast and what the store now holds. The
 * helpers wait on asynchronous loads with waitUntil, walk the dynamic field rows and the media
 * chooser by child position, and hand permission and payment results back to the activity the way
 * the system would. Some tests change ads or sub-category fields in the store before opening the
 * form, so the form is built from that changed data.
 */
package com.pelvitor;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mediachooser.lib.activity.HomeScreenMediaChooser;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.pelvitor.fragment.ActiveAdsFragment;
import com.pelvitor.fragment.BannerAdsFragment;
import com.pelvitor.fragment.DashBoardFragment;
import com.pelvitor.fragment.SaveEditedAdFragment;
import com.pelvitor.fragment.SelectPackageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAdTest extends AppTestBase {

    @Test
    public void editLoadsTheAdAndSavesTheChangesThenMyAdsReload() {
        // Position 0 of the own-ads list is this phone ad; the asserts below check that the form
        // was filled from the store before anything is changed.
        SaveEditedAdFragment edit = openEdit(0, "iPhone 8 64GB");
        assertEquals("450", AppTestBase.<EditText>view(edit, R.id.editTextPrice).getText().toString());
        assertTrue(AppTestBase.<CheckBox>view(edit, R.id.checkBoxPrice).isChecked());
        assertEquals("Addis Ababa", AppTestBase.<Spinner>view(edit, R.id.spinnerCity).getSelectedItem().toString());
        assertEquals("Category Name : For sale", AppTestBase.<TextView>view(edit, R.id.textViewCategory).getText().toString());
        assertEquals("[iphone, apple]", tags(edit).getTagList().toString());
        assertEquals(3, AppTestBase.<RecyclerView>view(edit, R.id.rvImagesMain).getAdapter().getItemCount());
        // Dynamic fields are read by row index; rows 0 to 2 here are a dropdown, a text input and
        // a date input, which the store keeps under option keys 1, 2 and 3.
        assertEquals("Apple", ((Spinner) field(edit, 0)).getSelectedItem().toString());
        assertEquals("64", ((EditText) field(edit, 1)).getText().toString());
        assertEquals("2023-1-15", ((EditText) field(edit, 2)).getText().toString());
        assertEquals(View.GONE, view(edit, R.id.buttonPostFeaturedAd).getVisibility());

        AppTestBase.<EditText>view(edit, R.id.editTextTitle).setText("iPhone 8 like new");
        AppTestBase.<EditText>view(edit, R.id.editTextPrice).setText("420");
        ((EditText) field(edit, 1)).setText("128");
        // Child 1 of the tag view is its text input; the Done action turns the typed word into a
        // tag, so the saved tags gain it after the two loaded ones.
        EditText tagInput = (EditText) tags(edit).getChildAt(1);
        tagInput.setText("unlocked");
        tagInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        view(edit, R.id.buttonSaveAd).performClick();
        waitForToast("Ad updated successfully");

        // The ad is looked up by its new title, so finding it also proves that the title change
        // reached the store.
        Store.Ad ad = server.store().findAd("iPhone 8 like new");
        assertEquals("420", ad.price);
        assertEquals("iphone, apple, unlocked", ad.tags);
        assertEquals("Apple", ad.options.get("1"));
        assertEquals("128", ad.options.get("2"));
        // The date field was not touched and keeps its loaded value in the saved options.
        assertEquals("2023-1-15", ad.options.get("3"));
        // After saving, the app shows the own-ads list again, and its first row must show the new
        // title once the list has reloaded.
        final RecyclerView list = view(screen(ActiveAdsFragment.class), R.id.recycler_view);
        waitUntil(() -> "iPhone 8 like new".equals(rowTitle(list, 0)));
    }

    @Test
    public void saveRefusesMissingOrWrongFieldsWithTheirMessages() {
        // Each refusal below sets one field wrong, expects its message and then restores the
        // field, so the ad in the store must stay as loaded.
        SaveEditedAdFragment edit = openEdit(4, "Addis to Dubai return");
        EditText title = view(edit, R.id.editTextTitle), price = view(edit, R.id.editTextPrice);
        EditText name = view(edit, R.id.editTextUserName), email = view(edit, R.id.editTextEmail);
        EditText mobile = view(edit, R.id.editTextMobileNo);
        TextView place = view(edit, R.id.tvPlace);
        // The address text is kept so it can be put back after the empty-address case.
        String address = place.getText().toString();

        assertRefused(edit, title, "", title, "Please enter Title");
        assertRefused(edit, price, "", price, "Please enter price");
        assertRefused(edit, name, "", name, activity.getString(R.string.error_lname));
        assertRefused(edit, email, "", email, activity.getString(R.string.error_email));
        assertRefused(edit, email, "john@", email, activity.getString(R.string.error_email_invalid));
        assertRefused(edit, mobile, "", mobile, activity.getString(R.string.error_no));
        assertRefused(edit, mobile, "12ab", mobile, activity.getString(R.string.error_phone));
        // The address is a plain TextView with no error slot, so its refusal is expected as a
        // toast.
        assertRefused(edit, place, "", null, "Please select address");
        place.setText(address);
        Spinner city = view(edit, R.id.spinnerCity);
        // Position 0 of the city spinner counts as no city chosen; the wait is needed because the
        // selection may settle only after the call.
        city.setSelection(0);
        waitUntil(() -> city.getSelectedItemPosition() == 0);
        // Every field is valid except the city, so nothing is typed and the message is expected as
        // a toast.
        assertRefused(edit, null, null, null, activity.getString(R.string.select_city));
        // None of the refused saves reached the store: the title and the price flag are still as
        // loaded.
        assertEquals("Addis to Dubai return", server.store().findAd("Addis to Dubai return").title);
        assertTrue(server.store().findAd("Addis to Dubai return").hasPrice);

        // without a price the price field is not required
        city.setSelection(1);
        // With the box unchecked the save goes through, and the store then records the ad as
        // having no price.
        AppTestBase.<CheckBox>view(edit, R.id.checkBoxPrice).setChecked(false);
        view(edit, R.id.buttonSaveAd).performClick();
        waitForToast("Ad updated successfully");
        assertFalse(server.store().findAd("Addis to Dubai return").hasPrice);
    }

    @Test
    public void featuredNeedsAnApprovedPaymentThenTheAdIsSavedAsFeatured() {
        // This car ad shows the featured button; its fuel field, row 2, is a dropdown stored under
        // option key 8.
        SaveEditedAdFragment edit = openEdit(2, "Suzuki Dzire 2016");
        assertEquals("Petrol", ((Spinner) field(edit, 2)).getSelectedItem().toString());
        view(edit, R.id.buttonPostFeaturedAd).performClick();
        SelectPackageFragment packages = screen(SelectPackageFragment.class);
        final RecyclerView list = view(packages, R.id.recycler_view);
        // The package list loads asynchronously; both packages must be shown before the total is
        // read.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("$10.0", AppTestBase.<TextView>view(packages, R.id.textViewTotal).getText().toString());

        // This first payment is not approved, so the ad stays unfeatured, gets no payment id and
        // the package screen stays open.
        pay(packages);
        waitForToast("PayPal is not available: the payment of 10.0 USD for Featured Week was not made.");
        Store.Ad ad = server.store().findAd("Suzuki Dzire 2016");
        assertFalse(ad.featured);
        assertNull(ad.payId);
        assertTrue(packages.isVisible());

        // Only the next payment is approved, with this id, which the save then stores together
        // with the chosen package.
        PaymentActivity.approveNextPaymentForTest("PAY-EDIT-1");
        pay(packages);
        waitForToast("Ad updated successfully");
        assertTrue(ad.featured);
        assertEquals("PAY-EDIT-1", ad.payId);
        assertEquals("3", ad.packageId);
        // The dynamic options are sent again with the featured save, so the fuel value is kept.
        assertEquals("Petrol", ad.options.get("8"));
        screen(ActiveAdsFragment.class);
    }

    @Test
    public void picturesPickedAfterThePermissionsReplaceTheAdsPictures() throws Exception {
        // Two small images are written to the public pictures folder before the form opens so that
        // the media chooser has these to list; their byte counts are checked after the upload.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, "front.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "side.png").toPath(), new byte[]{4, 5});
        SaveEditedAdFragment edit = openEdit(1, "Dell Latitude E7450");
        // The ad starts with two pictures, the same count the picked set will have, which is why
        // the wait below also compares adapters.
        assertEquals(2, AppTestBase.<RecyclerView>view(edit, R.id.rvImagesMain).getAdapter().getItemCount());
        view(edit, R.id.buttonBrowsePic).performClick();
        // Tapping browse asks for the camera permission first and then for storage; each request
        // is answered in that order before the chooser is started.
        grantRequested(Manifest.permission.CAMERA);
        grantRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent picker = nextStartedActivity(activity);
        assertEquals(HomeScreenMediaChooser.class.getName(), picker.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(HomeScreenMediaChooser.class, picker).setup().get();
        // The chooser's layout is reached by position: child 1 holds a container with the
        // checkboxes, and child 2 is the button that confirms the choice.
        ViewGroup layout = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup boxes = (ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((CheckBox) boxes.getChildAt(i)).setChecked(true);
        }
        final RecyclerView pictures = view(edit, R.id.rvImagesMain);
        final RecyclerView.Adapter<?> loaded = pictures.getAdapter();
        layout.getChildAt(2).performClick();
        // Both sets hold two pictures, so the count alone would already pass on the old list; the
        // adapter must also be a new one.
        waitUntil(() -> pictures.getAdapter() != loaded && pictures.getAdapter().getItemCount() == 2);
        view(edit, R.id.buttonSaveAd).performClick();
        waitForToast("Ad updated successfully");
        Store.Ad ad = server.store().findAd("Dell Latitude E7450");
        // The stored names end with the picked file names; the first picked file becomes the main
        // picture and the other one the only extra picture.
        assertTrue(ad.mainPicture, ad.mainPicture.endsWith("_front.png"));
        assertEquals(1, ad.otherPictures.size());
        assertTrue(ad.otherPictures.get(0).endsWith("_side.png"));
        // The upload key is the part after the last slash; its 2 bytes match the second file
        // written above.
        assertEquals(2, server.store().getUploads().get(ad.otherPictures.get(0).replaceAll(".*/", "")).bytes.length);
    }

    @Test
    public void editingABannerSavesItsTitleAndTheBannersReload() {
        // Banners are reached through the menu instead of openEdit, and the same edit fragment
        // serves them.
        startApp();
        login("john@example.com", "secret123");
        menu("Banners");
        final RecyclerView list = view(screen(BannerAdsFragment.class), R.id.recycler_view);
        waitUntil(() -> "Addis Fashion Week".equals(rowTitle(list, 0)));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonEdit).performClick();
        final SaveEditedAdFragment edit = screen(SaveEditedAdFragment.class);
        final EditText title = view(edit, R.id.editTextTitle);
        // The title is filled asynchronously, so the test waits for it before reading the other
        // fields.
        waitUntil(() -> title.getText().toString().equals("Addis Fashion Week"));
        assertEquals("Addis Ababa", AppTestBase.<Spinner>view(edit, R.id.spinnerCity).getSelectedItem().toString());
        assertEquals(View.GONE, view(edit, R.id.buttonPostFeaturedAd).getVisibility());

        title.setText("Addis Fashion Week 2024");
        view(edit, R.id.buttonSaveAd).performClick();
        waitForToast("Banner updated successfully");
        // The banner keeps id 102 under its new title, so the save updated it and did not add a
        // new one.
        assertEquals(102, server.store().findBanner("Addis Fashion Week 2024").id);
        screen(BannerAdsFragment.class);
        waitUntil(() -> "Addis Fashion Week 2024".equals(rowTitle(list, 0)));
    }

    @Test
    public void aOneChoiceDropdownAndAnEmbedCodeAreSaved() {
        // The store's third sub-category is changed before the form opens: its Fuel field is left
        // with one option, so the dropdown offers a single choice.
        Store.SubCategory cars = server.store().getSubCategories().get(2);
        assertEquals("Fuel", cars.fields.get(2).title);
        cars.fields.get(2).options = "Petrol";
        SaveEditedAdFragment edit = openEdit(2, "Suzuki Dzire 2016");
        assertEquals("Petrol", ((Spinner) field(edit, 2)).getSelectedItem().toString());
        ((EditText) field(edit, 3)).setText("M7lc1UVf-VE");
        // Row 3, set just above, is the embed-code field, which is stored under option key 9.
        view(edit, R.id.buttonSaveAd).performClick();
        waitForToast("Ad updated successfully");
        Store.Ad ad = server.store().findAd("Suzuki Dzire 2016");
        assertEquals("Petrol", ad.options.get("8"));
        assertEquals("M7lc1UVf-VE", ad.options.get("9"));
    }

    @Test
    public void closingTheEditScreenStopsItsPictureReceiver() {
        // The intent carries the media chooser's picture-selected action and is used only to count
        // the matching registered receivers.
        Intent picked = new Intent("com.mediachooser.lib.imageSelectedAction");
        openEdit(0, "iPhone 8 64GB");
        // The count is taken while the edit form is open; going back must remove exactly one
        // receiver.
        int open = shadowOf(activity.getApplication()).getReceiversForIntent(picked).size();
        activity.onBackPressed();
        screen(ActiveAdsFragment.class);
        assertEquals(open - 1, shadowOf(activity.getApplication()).getReceiversForIntent(picked).size());
    }

    @Test
    public void theDatePickerSurvivesTheScreenBeingRecreated() {
        SaveEditedAdFragment edit = openEdit(0, "iPhone 8 64GB");
        // Row 2 is the date field; tapping it opens the picker whose survival of a recreated
        // screen is checked next.
        field(edit, 2).performClick();
        confirmRestoredDatePicker();
    }

    /** Logs in as John, opens my ads from the dashboard and taps Edit on the row at position. */
    private SaveEditedAdFragment openEdit(final int position, final String title) {
        startApp();
        login("john@example.com", "secret123");
        activity.findViewById(R.id.tabDashboard).performClick();
        view(screen(DashBoardFragment.class), R.id.linearMyAds).performClick();
        final RecyclerView list = view(screen(ActiveAdsFragment.class), R.id.recycler_view);
        // Wait until the list holds the row, then scroll so that its view holder gets bound;
        // rowTitle returns null until it is.
        waitUntil(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitUntil(() -> rowTitle(list, position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.buttonEdit).performClick();
        final SaveEditedAdFragment edit = screen(SaveEditedAdFragment.class);
        // The tap opens the form before the ad's details arrive; the expected title is the sign
        // that they have been loaded into the form.
        waitUntil(() -> AppTestBase.<EditText>view(edit, R.id.editTextTitle).getText().toString().equals(title));
        return edit;
    }

    private static String rowTitle(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Null means the row at that position has no bound view holder, for example because it is
        // scrolled out of view.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.textViewTitle)).getText().toString();
    }

    private static me.originqiu.library.EditTag tags(SaveEditedAdFragment edit) {
        return view(edit, R.id.edit_tag_view);
    }

    /** The input of the dynamic field at index, under its title. */
    private static View field(SaveEditedAdFragment edit, int index) {
        ViewGroup fields = view(edit, R.id.linearDynamic);
        // The input is taken as child 1 of the row; an index past the last row gives no row and
        // the call fails.
        return ((ViewGroup) fields.getChildAt(index)).getChildAt(1);
    }

    /** Types text into input, taps Save and checks the message (as the field's error or a toast) and that the screen stays. */
    private void assertRefused(SaveEditedAdFragment edit, TextView input, String text, EditText errorOn, String message) {
        // A null input means the case types nothing and only taps Save, as in the city check.
        String before = input == null ? null : input.getText().toString();
        if (input != null) {
            input.setText(text);
        }
        // Clearing the recorded toasts before the click keeps an earlier toast from being taken
        // for this message.
        org.robolectric.shadows.ShadowToast.reset();
        view(edit, R.id.buttonSaveAd).performClick();
        if (errorOn != null) {
            assertEquals(message, String.valueOf(errorOn.getError()));
        } else {
            waitForToast(message);
        }
        // A refused save must leave the form on screen.
        assertTrue(edit.isVisible());
        if (input != null) {
            // The previous text is put back so that the next case starts from a valid form with
            // only its own field wrong.
            input.setText(before);
        }
    }

    /** Answers the screen's pending request for this permission with a grant, as the system does. */
    private void grantRequested(String permission) {
        // The request arrives as a started activity carrying the permission names; the first name
        // must be the expected one.
        Intent request = nextStartedActivity(activity);
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(permission, names[0]);
        // The grant is recorded before the result is delivered, so a permission check made while
        // the result is handled sees it granted.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** Taps Pay on the package screen, runs the PayPal stand-in it starts and hands its answer back. */
    private void pay(SelectPackageFragment packages) {
        view(packages, R.id.buttonPostAds).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        do {
            // Other activities may have been started first; they are skipped until the payment
            // activity's request turns up.
            started = shadow.getNextStartedActivityForResult();
        } while (!PaymentActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        // The payment activity is run with the app's own request, and its result code and intent
        // are handed back to the app's activity.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        Intent result = shadowOf(payment).getResultIntent();
        shadow.receiveResult(started.intent, shadowOf(payment).getResultCode(), result);
    }
}
