// Stand-in for the Google Fit API (play-services-fitness; no version of it is served here, and its
// Play services host is not on the device). A small working replacement of the members the app calls
// that keeps the values it is given: files/google-fit/<account>/<data type>.properties holds one
// line per data point, <its time in milliseconds>#<n> = <its value>. Writing needs the data type's Fit
// scope granted to the signed-in account; disableFit takes the Fit scopes back.
package com.google.android.gms.fitness.data;

public final class Field {
    /** Body weight in kilograms. */
    public static final Field FIELD_WEIGHT = new Field("weight");
    /** Volume in liters. */
    public static final Field FIELD_VOLUME = new Field("volume");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
