/*
 * Holds a context for chart subclasses and declares applyStyle, which subclasses implement to set
 * up an achartengine renderer. ChartFragment calls the WaterChart version for its month and year
 * charts.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.chart;

import android.content.Context;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Base of the chart builders: keeps the context and declares the hook that styles a chart's
 * renderer (titles, axis range, colours, label counts).
 */
public abstract class BaseChart {

    /**
     * Kept for subclasses, which build their charts from it.
     */
    protected Context context;

    public BaseChart(Context context) {
        this.context = context;
    }

    /**
     * The four doubles give the axis ranges in the order minX, maxX, minY, maxY. For time charts
     * the x values are epoch milliseconds.
     */
    protected abstract void applyStyle(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double minX, double maxX, double minY, double maxY, int gridColor, int axesColor, boolean showGrid, int xLabelCount, int yLabelCount);
}
