// Stand-in for the Google Fit API (play-services-fitness; no version of it is served here, and its
// Play services host is not on the device). A small working replacement of the members the app calls
// that keeps the values it is given: files/google-fit/<account>/<data type>.properties holds one
// line per data point, <its time in milliseconds>#<n> = <its value>. Writing needs the data type's Fit
// scope granted to the signed-in account; disableFit takes the Fit scopes back.
package com.google.android.gms.fitness.data;

import android.content.Context;

public class DataSource {
    public static final int TYPE_RAW = 0;

    private final String appPackageName;
    private final DataType dataType;
    private final int type;

    private DataSource(Builder builder) {
        this.appPackageName = builder.appPackageName;
        this.dataType = builder.dataType;
        this.type = builder.type;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        /**
         * An unset type stays 0, which is TYPE_RAW, so build accepts it, while the Fit builder
         * rejects a source whose type was never set.
         */
        private int type;

        public Builder setAppPackageName(Context context) {
            this.appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }
}
