// Stand-in for Google Play services (not rebuilt): named only in a presence check.
package com.google.android.gms.location.places;

public class PlaceReport {
}
