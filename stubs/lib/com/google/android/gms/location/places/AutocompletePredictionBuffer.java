// Stand-in for Google Places' AutocompletePredictionBuffer (not served here): the suggestions of
// one GeoDataApi.getAutocompletePredictions call, with the call's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Iterable<AutocompletePrediction> {

    private final Status status;
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = new ArrayList<>(predictions);
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    public void release() {
        // This stub only empties the list, so predictions already taken stay valid, unlike Play
        // services, where entries of a released buffer become invalid.
        predictions.clear();
    }
}
