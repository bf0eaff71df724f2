/*
 * Drives an ad's More info screen in Robolectric against the stub server's store. Ads are opened
 * either by browsing the category lists or by pushing the ad image fragment with an ad id, and
 * More info is then tapped once the ad has loaded. The tests check the details, dynamic fields and
 * comments, and posting comments and ratings with and without a login. They also cover call,
 * message and mail actions governed by the owner's settings and the call permission, the email,
 * table and ticket dialogs with the order in which they refuse fields, embedded video and the
 * share buttons. Helpers wait for asynchronous loads, answer date, time and place pickers, and
 * pass system results back to the activity.
 */
package com.pelvitor;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.GeoDataApi;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.pelvitor.fragment.AdsImageFragment;
import com.pelvitor.fragment.AdsListingFragment;
import com.pelvitor.fragment.CategoryFragment;
import com.pelvitor.fragment.MoreInfoFragment;
import com.pelvitor.fragment.SalerAdsFragment;
import com.pelvitor.fragment.SelectSubCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest extends AppTestBase {

    @Test
    public void showsTheAdsDetailsFieldsAndComments() {
        startApp();
        // The ad is reached through the category, sub-category and ad lists, the way a user
        // browses.
        tapRow(screen(CategoryFragment.class), "For sale");
        tapRow(screen(SelectSubCategoryFragment.class), "Mobile Phones");
        tapRow(screen(AdsListingFragment.class), "iPhone 8 64GB");
        MoreInfoFragment info = moreInfo(screen(AdsImageFragment.class));
        assertEquals("iPhone 8 64GB", text(info, R.id.textViewTitle));
        assertEquals("$ 450", text(info, R.id.textViewPrice));
        // The status text carries a leading space and is compared exactly as shown.
        assertEquals(" Available", text(info, R.id.textViewStatus));
        LinearLayout fields = view(info, R.id.linearDynamic);
        // The ad has three dynamic fields; each row joins its label and value, which rowText reads
        // back as one string.
        assertEquals(3, fields.getChildCount());
        assertEquals("Brand : Apple", rowText(fields.getChildAt(0)));
        // This ad has no embed code, so the video frame stays hidden.
        assertEquals(View.GONE, view(info, R.id.flYoutube).getVisibility());
        RecyclerView comments = comments(info, 2);
        assertEquals("Is the battery still good?", text(comments.getChildAt(0), R.id.textViewComment));
        assertEquals("Sara Bekele", text(comments.getChildAt(0), R.id.textViewName));

        // Ad 4 is marked sold, and its status reads so.
        info = openAd(4);
        assertEquals(" Sold Out", text(info, R.id.textViewStatus));
    }

    @Test
    public void loggedInUserCommentsAndRatesGuestIsToldToLogIn() {
        startApp();
        MoreInfoFragment info = openAd(1);
        // Waiting for the two existing comments makes sure the list has loaded before anything is
        // posted.
        comments(info, 2);
        EditText comment = view(info, R.id.editTextComments);
        comment.setText("Still available?");
        // As a guest, neither the comment nor the rating reaches the server; each tap gives a
        // toast asking to log in.
        view(info, R.id.buttonPostComment).performClick();
        assertEquals("Please login first to post comment.", ShadowToast.getTextOfLatestToast());
        view(info, R.id.buttonRatingSubmit).performClick();
        assertEquals("Please login first to submit rating.", ShadowToast.getTextOfLatestToast());

        // Logging in keeps the same screen open, so the same buttons now act for the logged-in
        // user.
        login("john@example.com", "secret123");
        comment.setText("");
        view(info, R.id.buttonPostComment).performClick();
        // An empty comment is refused with an error on the field itself.
        assertEquals("Enter comment", String.valueOf(comment.getError()));
        comment.setText("Can you ship it to Adama?");
        view(info, R.id.buttonPostComment).performClick();
        // The new comment is added as the third row after the two loaded ones, and the input is
        // cleared.
        RecyclerView list = comments(info, 3);
        assertEquals("Can you ship it to Adama?", text(list.getChildAt(2), R.id.textViewComment));
        assertEquals("John Smith", text(list.getChildAt(2), R.id.textViewName));
        assertEquals("", comment.getText().toString());
        List<Store.Comment> all = server.store().getComments();
        // The last stored comment is the one just posted, linked to ad 1 and to the logged-in
        // user's id.
        Store.Comment stored = all.get(all.size() - 1);
        assertEquals("Can you ship it to Adama?", stored.comment);
        assertEquals(1, stored.adId);
        assertEquals(server.store().findUser("john@example.com").id, stored.userId);

        // Before rating, ad 1 averages 4.5; adding a rating of 1 gives 10/3, which fits two
        // earlier ratings summing to 9: (9 + 1) / 3.
        assertEquals(4.5f, average(1), 0.01f);
        ((RatingBar) view(info, R.id.ratingbarUser)).setRating(1);
        view(info, R.id.buttonRatingSubmit).performClick();
        waitForToast("Thank you for your rating");
        assertEquals(10f / 3, average(1), 0.01f);
    }

    @Test
    public void callMessageAndMailFollowTheOwnersSettings() {
        startApp();
        // Sara takes no calls nor messages from guests
        MoreInfoFragment info = openAd(2);
        view(info, R.id.linearCall).performClick();
        assertEquals("User has not allow anyone to call.", ShadowToast.getTextOfLatestToast());
        view(info, R.id.linearMsg).performClick();
        assertEquals("User has not allow anyone to message.", ShadowToast.getTextOfLatestToast());
        view(info, R.id.linearMail).performClick();
        assertEquals("User has not allow anyone to email.", ShadowToast.getTextOfLatestToast());
        // None of the three refused taps may have started an intent.
        assertNull(nextStartedActivity(activity));

        // John allows guests; the call asks for the permission first
        info = openAd(1);
        // The first call tap asks for the call permission, because it has not been granted yet.
        view(info, R.id.linearCall).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity(activity).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The grant is recorded before the result callback, so the app's permission check passes
        // and the dial intent with the owner's number follows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertStarted(Intent.ACTION_DIAL, "tel:+251911000001");
        // With the permission held, a second tap dials at once.
        view(info, R.id.linearCall).performClick();
        assertStarted(Intent.ACTION_DIAL, "tel:+251911000001");
        view(info, R.id.linearMsg).performClick();
        assertStarted(Intent.ACTION_VIEW, "sms:+251911000001");
        // taken back in the settings: the settings screen opens again
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        view(info, R.id.linearCall).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity(activity).getAction());

        // logged in: Sara allows calls, Mike does not
        login("john@example.com", "secret123");
        // When logged in, the owner of ad 2 accepts messages, so the sms intent starts.
        info = openAd(2);
        view(info, R.id.linearMsg).performClick();
        assertStarted(Intent.ACTION_VIEW, "sms:+251911000002");
        // The owner of ad 3 refuses messages and mail even from a logged-in user.
        info = openAd(3);
        view(info, R.id.linearMsg).performClick();
        assertEquals("User has not allow anyone to message.", ShadowToast.getTextOfLatestToast());
        view(info, R.id.linearMail).performClick();
        assertEquals("User has not allow anyone to email.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void emailFormChecksItsFieldsAndSends() {
        startApp();
        MoreInfoFragment info = openAd(1);
        // The mail action opens a dialog form; each submit below fixes the field that was refused
        // before it.
        view(info, R.id.linearMail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnsubmit).performClick();
        // Fields are checked in the order name, email, contact number, and each refusal is shown
        // as a toast.
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.etName, "Abebe");
        type(dialog, R.id.etEmail, "abebe@");
        dialog.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.etEmail, "abebe@example.com");
        // Five digits are refused; the contact number needs ten.
        type(dialog, R.id.etContactNo, "09112");
        dialog.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please enter 10 digit contact no", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.etContactNo, "0911223344");
        type(dialog, R.id.etComment, "Is the price negotiable?");
        dialog.findViewById(R.id.btnsubmit).performClick();
        // A successful send closes the dialog and stores the message with kind email and ad id 1.
        waitForToast("Your message has been sent to the seller");
        assertFalse(dialog.isShowing());
        Map<String, String> message = server.store().getMessages().get(0);
        assertEquals("email", message.get("kind"));
        assertEquals("1", message.get("ad_id"));
        assertEquals("abebe@example.com", message.get("email"));
        assertEquals("Is the price negotiable?", message.get("comment"));
    }

    @Test
    public void tableBookingChecksItsFieldsAndBooks() {
        startApp();
        MoreInfoFragment info = openAd(14);
        // Ad 14 hides the mail action and its owner does not allow bookings, so tapping book only
        // shows a toast.
        assertEquals(View.GONE, view(info, R.id.linearMail).getVisibility());
        view(info, R.id.linearBookTable).performClick();
        assertEquals("User has not allow anyone to book table.", ShadowToast.getTextOfLatestToast());

        info = openAd(13);
        // Ad 13 is set up for table bookings, as its booking title shows.
        assertEquals("Book a table", text(info, R.id.tvBookTtile));
        view(info, R.id.linearBookTable).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonBookTable).performClick();
        // The name and email refusals appear as errors on their fields; the later ones come as
        // toasts.
        assertEquals("Enter Name", String.valueOf(((EditText) dialog.findViewById(R.id.editTextResName)).getError()));
        type(dialog, R.id.editTextResName, "Abebe");
        type(dialog, R.id.editTextMobileNo, "0911223344");
        // This address is refused, while the one with a domain suffix below is accepted.
        type(dialog, R.id.editTextEmail, "abebe@example");
        dialog.findViewById(R.id.buttonBookTable).performClick();
        assertEquals("Please enter a valid email address", String.valueOf(((EditText) dialog.findViewById(R.id.editTextEmail)).getError()));
        type(dialog, R.id.editTextEmail, "abebe@example.com");
        dialog.findViewById(R.id.buttonBookTable).performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.textViewDate).performClick();
        // The picker's month is zero-based: index 5 appears in the stored booking as month 6.
        pickDate(2030, 5, 20);
        dialog.findViewById(R.id.buttonBookTable).performClick();
        assertEquals("Please select time", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.editTextTime).performClick();
        // The time dialog is shown through the main looper, which must run before the dialog can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 30);
        // After the positive button, the looper runs again so that the chosen time reaches the
        // form.
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.buttonBookTable).performClick();
        assertEquals("Please select people", ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(R.id.spinnerPeople)).setSelection(4);
        // Position 4 of the people spinner is saved as 4 people.
        dialog.findViewById(R.id.buttonBookTable).performClick();
        waitForToast("Your table has been booked");
        assertFalse(dialog.isShowing());
        Map<String, String> booking = server.store().getBookings().get(0);
        assertEquals("table", booking.get("kind"));
        assertEquals("13", booking.get("ad_id"));
        // The date is stored as year, month and day without zero padding.
        assertEquals("2030-6-20", booking.get("date"));
        assertEquals("19:30", booking.get("time"));
        assertEquals("4", booking.get("people"));
    }

    @Test
    public void ticketBookingChecksItsFieldsPicksPlacesAndBooks() {
        startApp();
        // Ad 15 takes ticket bookings through the same book button and a ticket dialog.
        MoreInfoFragment info = openAd(15);
        assertEquals("Book your ticket", text(info, R.id.tvBookTtile));
        view(info, R.id.linearBookTable).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each book call expects the refusal for the first field still missing; the order is name,
        // phone, email, from, to, departing, returning, passengers.
        book(dialog, "Please enter name");
        type(dialog, R.id.etName, "Abebe");
        type(dialog, R.id.editTextMobileNo, "09112");
        book(dialog, "Please enter 10 digit phone number");
        type(dialog, R.id.editTextMobileNo, "0911223344");
        type(dialog, R.id.editTextEmail, "abebe.example.com");
        book(dialog, "Please enter valid email address");
        type(dialog, R.id.editTextEmail, "abebe@example.com");
        book(dialog, "Please select Travelling from");
        // The place picker's answer fills the from field with the address line seeded in the
        // geocoder.
        pickPlace(dialog, R.id.llFlyingFrom, "Bole airport", "Bole International Airport, Addis Ababa");
        assertEquals("Bole International Airport, Addis Ababa", ((TextView) dialog.findViewById(R.id.tvFrom)).getText().toString());
        book(dialog, "Please select Travelling to");
        pickPlace(dialog, R.id.llFlyingTo, "Dubai", "Dubai International Airport, Dubai");
        book(dialog, "Please select departing date");
        dialog.findViewById(R.id.etDeparting).performClick();
        // Month index 0 is formatted as 01, with month first, then day and year, as the stored
        // booking shows.
        pickDate(2030, 0, 5);
        book(dialog, "Please select returning date");
        dialog.findViewById(R.id.etReturning).performClick();
        pickDate(2030, 0, 12);
        book(dialog, "Please enter adults and child number");
        // Tapping persons shows the passenger entry; only adults are typed, and Done fills in 0
        // children.
        dialog.findViewById(R.id.llPersons).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llPassengerEntry).getVisibility());
        type(dialog, R.id.etAdults, "2");
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("0", ((TextView) dialog.findViewById(R.id.tvChild)).getText().toString());
        dialog.findViewById(R.id.buttonBookTable).performClick();
        waitForToast("Your ticket has been booked");
        assertFalse(dialog.isShowing());
        Map<String, String> booking = server.store().getBookings().get(0);
        assertEquals("ticket", booking.get("kind"));
        assertEquals("15", booking.get("ad_id"));
        assertEquals("Bole International Airport, Addis Ababa", booking.get("from"));
        assertEquals("Dubai International Airport, Dubai", booking.get("to"));
        assertEquals("01/05/2030", booking.get("departing"));
        assertEquals("01/12/2030", booking.get("returning"));
        assertEquals("2", booking.get("adults"));
    }

    @Test
    public void embedCodeIsCuedInThePlayer() {
        startApp();
        // Each pair is an ad id and the embed code that its player must cue.
        String[][] ads = {{"9", "M7lc1UVf-VE"}, {"14", "aqz-KE-bpKQ"}, {"18", "M7lc1UVf-VE"}};
        for (final String[] ad : ads) {
            MoreInfoFragment info = openAd(Integer.parseInt(ad[0]));
            assertEquals(View.VISIBLE, view(info, R.id.flYoutube).getVisibility());
            // The player is a child fragment of the More info fragment; its first view shows the
            // cued code once it has loaded.
            final Fragment player = info.getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
            waitUntil(() -> ("YouTube video: " + ad[1]).equals(text(((ViewGroup) player.getView()).getChildAt(0))));
        }
        // the embed code's own row is left out: Bedrooms, Available from
        assertEquals(2, ((LinearLayout) view(screen(MoreInfoFragment.class), R.id.linearDynamic)).getChildCount());
    }

    @Test
    public void shareButtonsStartTheirIntentsAndMoreAdsOpensTheSellersAds() {
        startApp();
        MoreInfoFragment info = openAd(1);
        // The first share button opens a chooser around a send intent whose text is the ad's main
        // picture and whose subject is its title.
        view(info, R.id.imageViewFb).performClick();
        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.store().findAd("iPhone 8 64GB").mainPicture, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("iPhone 8 64GB", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Without the target apps installed, these two buttons open their store pages, and the
        // next one opens a web share link with the title URL-encoded, spaces as %20.
        view(info, R.id.imageViewGplus).performClick();
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.google.android.apps.plus");
        view(info, R.id.imageViewLinkedIn).performClick();
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.linkedin.android");
        view(info, R.id.imageViewTwitter).performClick();
        assertStarted(Intent.ACTION_VIEW, "https://twitter.com/intent/tweet?source=webclient&text=iPhone%208%2064GB");

        // with the apps installed
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.google.android.apps.plus"));
        // A resolve entry for a plain-text send intent makes this share activity the target for
        // the second app.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("com.linkedin.android", "com.linkedin.android.publishing.ShareActivity"));
        // Now the buttons address the installed package or the resolved activity directly, with
        // the ad title as the text.
        view(info, R.id.imageViewGplus).performClick();
        send = nextStartedActivity(activity);
        assertEquals("com.google.android.apps.plus", send.getPackage());
        assertEquals("iPhone 8 64GB", send.getStringExtra(Intent.EXTRA_TEXT));
        view(info, R.id.imageViewLinkedIn).performClick();
        send = nextStartedActivity(activity);
        assertEquals("com.linkedin.android.publishing.ShareActivity", send.getComponent().getClassName());
        assertEquals("iPhone 8 64GB", send.getStringExtra(Intent.EXTRA_TEXT));

        // More ads opens the list of the seller's ads.
        view(info, R.id.tvMoreads).performClick();
        screen(SalerAdsFragment.class);
    }

    // ---- helpers ----

    private void tapRow(Fragment fragment, final String name) {
        // Rows are scanned again on each poll because the list fills asynchronously; if several
        // rows match, the last one is taken.
        final RecyclerView list = view(fragment, R.id.recycler_view);
        final View[] row = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(text(list.getChildAt(i), R.id.textViewCategoryName))) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        // The click goes to the row's child with id listener, not to the row itself.
        row[0].findViewById(R.id.listener).performClick();
    }

    /** Opens the ad as the lists do, then its More info. */
    private MoreInfoFragment openAd(int id) {
        Bundle args = new Bundle();
        // The ad is chosen by the id argument; the title argument is just built from that id.
        args.putString("ad_id", String.valueOf(id));
        args.putString("ad_title", "Ad " + id);
        activity.pushFragments(new AdsImageFragment(), true, false, true, AdsImageFragment.class.getSimpleName(), args);
        return moreInfo(screen(AdsImageFragment.class));
    }

    /** Taps More info once the ad's detail has arrived. */
    private MoreInfoFragment moreInfo(final AdsImageFragment ad) {
        // The fragment already registered under More info's tag is kept, so that a screen left
        // from an earlier ad cannot end the wait.
        final Fragment before = activity.getSupportFragmentManager().findFragmentByTag(MoreInfoFragment.class.getSimpleName());
        waitUntil(() -> {
            // The tap is repeated on every poll, so a tap that opens nothing yet does not end the
            // wait.
            view(ad, R.id.linearMoreInfo).performClick();
            return activity.getSupportFragmentManager().findFragmentByTag(MoreInfoFragment.class.getSimpleName()) != before;
        });
        return screen(MoreInfoFragment.class);
    }

    private RecyclerView comments(MoreInfoFragment info, final int count) {
        final RecyclerView list = view(info, R.id.recyclerViewComment);
        // Both the adapter count and the laid-out children are awaited, so callers can read rows
        // with getChildAt.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private float average(int adId) {
        float sum = 0;
        int count = 0;
        for (Store.Rating rating : server.store().getRatings()) {
            if (rating.adId == adId) {
                sum += rating.rating;
                count++;
            }
        }
        // With no rating for the ad, 0 / 0 in float arithmetic gives NaN.
        return sum / count;
    }

    private void assertStarted(String action, String data) {
        Intent intent = nextStartedActivity(activity);
        assertEquals(action, intent.getAction());
        // getDataString gives the intent's data URI as text, such as a tel: or sms: address.
        assertEquals(data, intent.getDataString());
    }

    private static void book(Dialog dialog, String message) {
        dialog.findViewById(R.id.buttonBookTable).performClick();
        // Only the latest toast is read, so a click that shows no toast would leave the previous
        // message in place.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void pickDate(int year, int month, int day) {
        // Idling runs the posted work, so the date dialog opened by the preceding click is shown
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in the platform's date picker.
        picker.updateDate(year, month, day);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The second idle lets the chosen date reach the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, types in the place picker, and hands its answer back as the system does. */
    private void pickPlace(Dialog dialog, int field, String typed, String found) {
        dialog.findViewById(field).performClick();
        // The field's tap starts the autocomplete activity; its intent is used both to build that
        // activity and to route its result back.
        Intent request = nextStartedActivity(activity);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, found);
        // The geocoder is seeded before the picker is built, so the typed search resolves to a
        // single address whose first line is found.
        shadowOf(GeoDataApi.getGeocoder(activity)).setFromLocation(Collections.singletonList(address));
        Activity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, request).setup().get();
        // The picker's form is reached by position: child 0 is the search input and child 1 the
        // button that confirms it.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(typed);
        form.getChildAt(1).performClick();
        // The picker must finish after the confirm, which shows that its result has been set.
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static PackageInfo packageInfo(String name) {
        // Only the package name is filled in, on both the package and its application info.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private static ResolveInfo resolveInfo(String pack, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = name;
        info.activityInfo.packageName = pack;
        // The activity's application info carries the same package name, so the resolve entry
        // points into that package.
        info.activityInfo.applicationInfo = packageInfo(pack).applicationInfo;
        return info;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Fragment fragment, int id) {
        return text(view(fragment, id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String rowText(View row) {
        // The two texts are joined with no separator, so the row's own texts must supply the
        // colon, as in the first field row of the ad.
        return text(((ViewGroup) row).getChildAt(0)) + text(((ViewGroup) row).getChildAt(1));
    }
}
