/*
 * Mutable pairing of an AChartEngine time series with an XYSeriesRenderer for it; both start null
 * and are only set and read through the accessors, with no checks.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartConfig {

    private TimeSeries dataSeries;

    private XYSeriesRenderer renderer;

    public TimeSeries getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(TimeSeries dataSeries) {
        this.dataSeries = dataSeries;
    }

    public XYSeriesRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(XYSeriesRenderer renderer) {
        this.renderer = renderer;
    }

}
