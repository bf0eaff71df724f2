/*
 * Groups small helpers. A lazily created shared instance checks connectivity, and static methods
 * test for blank text and open a store listing. Three dialog fragments show the system date or
 * time picker, set to the current moment, and write the chosen value into the view passed to their
 * constructor.
 */
package module.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class Utils {

    private static Utils instance;

    /**
     * The instance is created on the first call and reused afterwards; Utils keeps no other state.
     */
    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result means there is no active network, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(String value) {
        // Null, empty and whitespace-only text all count as empty. TextUtils.isEmpty runs first,
        // so trim is never called on null.
        return TextUtils.isEmpty(value) || value.trim().length() == 0;
    }

    public static void goToPlayStore(Activity activity, String packageName) {
        try {
            // The store app is tried first through the market scheme, and if no app handles that
            // scheme, the same listing opens as a web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Each picker receives its target view through the constructor, which the fragment lint check
     * flags, and the annotation silences that check.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateTextFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        TextView textView;

        public SelectDateTextFragment(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date, read from the device clock.
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // Same form as the field's "mm/dd/yyyy" placeholder
            textView.setText(String.format("%02d/%02d/%04d", mm + 1, dd, yy));
        }
    }

    /**
     * The same picker for an editable field, which takes the date as year-month-day.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends SelectDateTextFragment {

        public SelectDateFragment(EditText edit) {
            super(edit);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // Nothing is zero-padded here, so month index 2 and day 5 are written as the year
            // followed by -3-5.
            textView.setText(yy + "-" + (mm + 1) + "-" + dd);
        }
    }

    @SuppressLint("ValidFragment")
    public static class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        private EditText edit;

        public SelectTimeFragment(EditText edit) {
            this.edit = edit;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            // The true argument selects the 24-hour picker, which matches the HH:mm text written
            // when a time is chosen.
            return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Both parts are zero-padded, so hour 9 and minute 5 become 09:05.
            edit.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }
}
