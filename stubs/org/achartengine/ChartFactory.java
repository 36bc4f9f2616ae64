// Stand-in for achartengine's ChartFactory: achartengine is not served by any registry. Only the
// time-chart factory the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        // No check that the dataset and renderer are non-null and hold equally many series;
        // achartengine throws IllegalArgumentException for either.
        return new GraphicalView(context, dataset, renderer, format);
    }
}
