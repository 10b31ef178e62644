// Stand-in for the Google Places SDK (com.google.android.libraries.places): kinds of places an
// autocomplete search is limited to.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    CITIES
}
