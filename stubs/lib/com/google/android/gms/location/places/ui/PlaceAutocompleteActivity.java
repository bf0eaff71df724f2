// Stand-in for Google Places' address picker screen (not served here): the user types an
// address, the platform Geocoder resolves it, and the first match returns as RESULT_OK. No match
// keeps the screen open with a message; a Geocoder failure returns PlaceAutocomplete.RESULT_ERROR.
// Back returns RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.places.GeoDataApi;
import com.google.android.gms.location.places.Place;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {

    private EditText editTextAddress;
    private TextView textViewMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        editTextAddress = new EditText(this);
        editTextAddress.setHint("Search an address");
        editTextAddress.setSingleLine(true);
        layout.addView(editTextAddress);
        Button buttonOk = new Button(this);
        buttonOk.setText(android.R.string.ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        layout.addView(buttonOk);
        textViewMessage = new TextView(this);
        layout.addView(textViewMessage);
        setContentView(layout);
    }

    private void search() {
        String query = editTextAddress.getText().toString().trim();
        if (query.isEmpty()) {
            textViewMessage.setText("Type an address");
            return;
        }
        List<Place> places;
        try {
            // The real picker suggests places as the user types. Here a lookup runs only when OK
            // is pressed, asks the Geocoder for a single address, and is limited by the country
            // extra that IntentBuilder copied from the filter.
            places = GeoDataApi.findPlaces(this, query, getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY), 1);
        } catch (IOException e) {
            setResult(PlaceAutocomplete.RESULT_ERROR, PlaceAutocomplete.statusResult(CommonStatusCodes.ERROR, e.getMessage()));
            finish();
            return;
        }
        if (places.isEmpty()) {
            textViewMessage.setText("No place found for \"" + query + "\"");
            return;
        }
        setResult(RESULT_OK, PlaceAutocomplete.placeResult(places.get(0)));
        finish();
    }
}
