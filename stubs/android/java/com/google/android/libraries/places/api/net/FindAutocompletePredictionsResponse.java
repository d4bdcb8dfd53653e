// Stand-in for Google's Places SDK: the places matching a query (see Places; the stand-in never produces one).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public abstract class FindAutocompletePredictionsResponse {

    public abstract List<AutocompletePrediction> getAutocompletePredictions();
}
