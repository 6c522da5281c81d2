/*
 * A single callback that hands implementations a Location object through OnLocationChanged.
 */
package com.dorretra.interfaces;

import android.location.Location;

public interface MyLocationListenier {
    void OnLocationChanged(Location location);
}
