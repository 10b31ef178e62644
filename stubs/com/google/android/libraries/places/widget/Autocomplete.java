// Stand-in for the Google Places SDK (com.google.android.libraries.places): the autocomplete screen
// is not available here. IntentBuilder gives an intent that no app screen handles; a place comes
// back only in a result intent carrying the EXTRA_* values below (e.g. one a test delivers).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    public static final String EXTRA_PLACE_ID = "places.place_id";
    public static final String EXTRA_PLACE_NAME = "places.place_name";
    public static final String EXTRA_PLACE_ADDRESS = "places.place_address";
    public static final String EXTRA_PLACE_LAT = "places.place_lat";
    public static final String EXTRA_PLACE_LNG = "places.place_lng";

    private Autocomplete() {
    }

    /**
     * Unlike the SDK, which reads the place its autocomplete screen returned, this builds one from
     * the plain EXTRA_* values; the location stays null unless both latitude and longitude are
     * present.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = null;
        if (intent.hasExtra(EXTRA_PLACE_LAT) && intent.hasExtra(EXTRA_PLACE_LNG)) {
            latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LAT, 0), intent.getDoubleExtra(EXTRA_PLACE_LNG, 0));
        }
        return new Place(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME),
                intent.getStringExtra(EXTRA_PLACE_ADDRESS), latLng);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(ACTION_AUTOCOMPLETE);
            intent.putExtra("mode", mode.name());
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) {
                names.add(f.name());
            }
            intent.putStringArrayListExtra("fields", names);
            if (typeFilter != null) {
                intent.putExtra("type_filter", typeFilter.name());
            }
            return intent;
        }
    }
}
