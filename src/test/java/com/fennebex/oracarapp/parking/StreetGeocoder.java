/*
 * A Robolectric shadow for Geocoder, applied per test with @Config. Its reverse lookup always
 * returns one address whose thoroughfare is street, whatever the coordinates or maxResults.
 */
package com.fennebex.oracarapp.parking;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder: every place is in the street last set (Robolectric's finds none). */
@Implements(Geocoder.class)
public class StreetGeocoder {
    /**
     * Static and shared between tests. Each test sets it before the map reads its centre. A null
     * value gives an address with no thoroughfare.
     */
    static String street;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare(street);
        return Collections.singletonList(address);
    }
}
