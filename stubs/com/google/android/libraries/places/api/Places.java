// Stand-in for the Google Places SDK (com.google.android.libraries.places): the Places service is
// not available here; initialize() does nothing.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }
}
