// Stand-in for the Google Fit API (play-services-fitness; no version of it is served here, and its
// Play services host is not on the device). A small working replacement of the members the app calls
// that keeps the values it is given: files/google-fit/<account>/<data type>.properties holds one
// line per data point, <its time in milliseconds>#<n> = <its value>. Writing needs the data type's Fit
// scope granted to the signed-in account; disableFit takes the Fit scopes back.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

public class DataUpdateRequest {
    private final DataSet dataSet;
    private final long startMillis;
    private final long endMillis;

    private DataUpdateRequest(Builder builder) {
        this.dataSet = builder.dataSet;
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private DataSet dataSet;
        private long startMillis;
        private long endMillis;

        public Builder setDataSet(DataSet dataSet) {
            this.dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            this.startMillis = unit.toMillis(startTime);
            this.endMillis = unit.toMillis(endTime);
            return this;
        }

        /** Every point must lie inside the interval, as the Fit API requires. */
        public DataUpdateRequest build() {
            if (dataSet == null || endMillis <= startMillis) {
                throw new IllegalStateException("Must set a data set and a time interval");
            }
            for (DataPoint point : dataSet.getDataPoints()) {
                long t = point.getTimestamp(TimeUnit.MILLISECONDS);
                if (t < startMillis || t >= endMillis) {
                    throw new IllegalStateException("Data point outside the time interval");
                }
            }
            return new DataUpdateRequest(this);
        }
    }
}
