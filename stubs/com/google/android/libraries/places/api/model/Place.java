// Stand-in for the Google Places SDK (com.google.android.libraries.places): a picked place, as read
// back from an autocomplete result intent (see Autocomplete).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Takes its values through a public constructor, unlike the Places SDK, which builds a Place with
 * Place.builder().
 */
public class Place {
    public enum Field {
        ID, NAME, LAT_LNG, LOCATION, SHORT_FORMATTED_ADDRESS, ADR_FORMAT_ADDRESS, FORMATTED_ADDRESS
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getFormattedAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public LatLng getLocation() {
        return latLng;
    }
}
