// Stand-in for Google's Places SDK: the details of a place (see Places; the stand-in never produces one).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public abstract class FetchPlaceResponse {

    public abstract Place getPlace();
}
