// Stand-in for Google's Places SDK: a request for the details of one place (see Places).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

/**
 * Unlike the SDK's request, this has no getters, so what the builder sets is kept but never read.
 */
public final class FetchPlaceRequest {

    private final String placeId;
    private final List<Place.Field> placeFields;
    private AutocompleteSessionToken sessionToken;
    private CancellationToken cancellationToken;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields) {
        this.placeId = placeId;
        this.placeFields = placeFields;
    }

    public static Builder builder(String placeId, List<Place.Field> placeFields) {
        return new Builder(new FetchPlaceRequest(placeId, placeFields));
    }

    public static final class Builder {
        private final FetchPlaceRequest request;

        private Builder(FetchPlaceRequest request) {
            this.request = request;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            request.sessionToken = sessionToken;
            return this;
        }

        public Builder setCancellationToken(CancellationToken cancellationToken) {
            request.cancellationToken = cancellationToken;
            return this;
        }

        public FetchPlaceRequest build() {
            return request;
        }
    }
}
