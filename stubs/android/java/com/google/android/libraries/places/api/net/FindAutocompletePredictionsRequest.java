// Stand-in for Google's Places SDK: a request for the places matching a query (see Places).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

/**
 * Unlike the SDK's request, this has no getters, so the query and tokens are stored but never
 * read.
 */
public final class FindAutocompletePredictionsRequest {

    private String query;
    private AutocompleteSessionToken sessionToken;
    private CancellationToken cancellationToken;

    private FindAutocompletePredictionsRequest() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        private Builder() {}

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            request.sessionToken = sessionToken;
            return this;
        }

        public Builder setCancellationToken(CancellationToken cancellationToken) {
            request.cancellationToken = cancellationToken;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }
}
