// Stand-in for the Google Fit API (play-services-fitness; no version of it is served here, and its
// Play services host is not on the device). A small working replacement of the members the app calls
// that keeps the values it is given: files/google-fit/<account>/<data type>.properties holds one
// line per data point, <its time in milliseconds>#<n> = <its value>. Writing needs the data type's Fit
// scope granted to the signed-in account; disableFit takes the Fit scopes back.
package com.google.android.gms.fitness.data;

import com.google.android.gms.common.Scopes;

public final class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT, Scopes.FITNESS_BODY_READ_WRITE);
    public static final DataType TYPE_HYDRATION = new DataType("com.google.hydration", Field.FIELD_VOLUME, Scopes.FITNESS_NUTRITION_READ_WRITE);

    private final String name;
    private final Field field;
    private final String scope;

    private DataType(String name, Field field, String scope) {
        this.name = name;
        this.field = field;
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    /** The one field a point of this type holds. */
    public Field getField() {
        // Fit's DataType has no such member; it offers getFields, which returns a list of fields.
        return field;
    }

    /** The OAuth scope writing this type needs. */
    public String getScope() {
        return scope;
    }
}
