// Stand-in for Google's Places SDK: ties the requests of one search together (see Places).
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {}

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
