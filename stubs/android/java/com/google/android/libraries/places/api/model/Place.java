// Stand-in for Google's Places SDK: a place (see Places; the stand-in never produces one).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

    public enum Field {
        LAT_LNG
    }

    public abstract LatLng getLatLng();
}
