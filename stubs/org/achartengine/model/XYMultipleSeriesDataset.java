// Stand-in for achartengine's XYMultipleSeriesDataset: achartengine is not served by any registry.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds TimeSeries only, where achartengine's dataset holds XYSeries.
 */
public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<>();

    public synchronized void addSeries(TimeSeries s) {
        series.add(s);
    }

    public synchronized TimeSeries[] getSeries() {
        return series.toArray(new TimeSeries[0]);
    }
}
