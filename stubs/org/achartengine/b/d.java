// Stand-in for achartengine's XYMultipleSeriesDataset (obfuscated as org.achartengine.b.d):
// achartengine is not served by any registry.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final List<c> series = new ArrayList<>();

    /** addSeries(series) */
    public synchronized void a(c s) {
        series.add(s);
    }

    /** getSeries() */
    public synchronized c[] b() {
        return series.toArray(new c[0]);
    }
}
