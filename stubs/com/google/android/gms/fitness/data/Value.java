// Stand-in for the Google Fit API (play-services-fitness; no version of it is served here, and its
// Play services host is not on the device). A small working replacement of the members the app calls
// that keeps the values it is given: files/google-fit/<account>/<data type>.properties holds one
// line per data point, <its time in milliseconds>#<n> = <its value>. Writing needs the data type's Fit
// scope granted to the signed-in account; disableFit takes the Fit scopes back.
package com.google.android.gms.fitness.data;

public final class Value {
    private float value;

    Value() {
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }
}
