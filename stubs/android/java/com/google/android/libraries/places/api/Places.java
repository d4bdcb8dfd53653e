// Stand-in for Google's Places SDK (com.google.android.libraries.places): place search needs Google's servers, so every request fails with "place search is unavailable".
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static boolean initialized;

    private Places() {}

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The key is ignored.
     */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    /**
     * Unlike the SDK, which throws IllegalStateException before initialize, this always gives a
     * client whose requests fail at once.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                return Tasks.forException(unavailable());
            }

            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
                    FindAutocompletePredictionsRequest request) {
                return Tasks.forException(unavailable());
            }
        };
    }

    private static Exception unavailable() {
        return new UnsupportedOperationException("Place search is unavailable: it needs Google's servers");
    }
}
