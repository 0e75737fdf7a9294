// Stand-in for Places' Place (com.google.android.gms:play-services-places, not served by any registry): a place
// chosen in the place picker.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
