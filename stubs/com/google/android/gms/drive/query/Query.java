// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
