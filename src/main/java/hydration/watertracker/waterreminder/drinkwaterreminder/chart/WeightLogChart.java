/*
 * Builds a weekly weight chart in the same way as WeightChart. The differences: a 7-day window
 * after endDate, weekday tick labels and 8 x labels. It also adds no placeholder series, so with
 * no data the dataset and renderer both stay empty. The y bounds come from the highest value and
 * the lowest value above 0.0005 in the non-empty series, padded by a tenth of the spread with a
 * minimum of 1. applyStyle sizes the left margin from the formatted maximum y value. Debug logging
 * records the bounds as they are computed.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ChartConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;

import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class WeightLogChart extends BaseChart {

    public WeightLogChart(Context context) {
        super(context);
    }

    /**
     * Only configs whose series has points contribute a series and a renderer, so the two stay
     * paired. The unit argument does not affect the result; the y title comes from the stored
     * weight unit.
     */
    public GraphicalView buildChart(List<ChartConfig> chartConfig, Calendar endDate, String unit) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

        // Render charts
        Double yMax = Double.MIN_VALUE;
        Double yMin = Double.MAX_VALUE;
        for (ChartConfig config : chartConfig) {
            if (config.getDataSeries().getItemCount() > 0) {
                if (yMax < config.getDataSeries().getMaxY()) yMax = config.getDataSeries().getMaxY();
                // Values at or below 0.0005 never become the minimum, so zero entries do not
                // stretch the axis down to 0.
                if (yMin > config.getDataSeries().getMinY() && config.getDataSeries().getMinY() > 0.0005)
                    yMin = config.getDataSeries().getMinY();
                // Logs the running bounds after each series is included, under the tag
                // "WeightChart".
                Log.d("WeightChart","Series YMax:"+yMax+" YMin:"+yMin+"point count:"+config.getDataSeries().getItemCount());        
                dataset.addSeries(config.getDataSeries());
                multiRenderer.addSeriesRenderer(config.getRenderer());
            }
        }

        // Without usable values, the bounds fall back to 0 and 100. Padding then makes them -10
        // and 110.
        if (yMax == Double.MIN_VALUE) yMax = 100.0;
        if (yMin == Double.MAX_VALUE) yMin = 0.0;

        Log.d("WeightChart","YMax:"+yMax+" YMin:"+yMin);
        // Examples: a range of 60 to 90 pads by 3, giving 57 to 93. A range of 70 to 80 pads by
        // the minimum 1, giving 69 to 81.
        double delta = (yMax - yMin) / 10.0;
        if (delta < 1) { // at least 1
            delta = 1;
        }

        yMax = yMax + delta;
        yMin = yMin - delta;
        long maxX = endDate.getTimeInMillis();
        long minX = maxX - 12 * 60 * 60 * 1000;

        // 604,800,000 ms fits in int, so this 7-day offset needs no long literal.
        maxX += 7 * 24 * 60 * 60 * 1000;
        
        AppPreferences settings = AppPreferences.getInstance(context);
        
        String xTitle = context.getString(R.string.date);
        String yTitle = context.getString(settings.getWeightUnit().equalsIgnoreCase("kg") ? R.string.kg : R.string.lbs);

        String title = context.getString(R.string.weight_chart);

        // 8 labels are requested on each axis, and the grid is shown.
        applyStyle(multiRenderer, title, xTitle, context.getString(R.string.unit)+" "+yTitle, minX, maxX, yMin, yMax, context.getResources().getColor(R.color.chart_grid), context.getResources().getColor(R.color.chart_axes), true, 8, 8);
        // The visible y range starts at 0, not at the padded minimum given to applyStyle.
        multiRenderer.setInitialRange(buildRange(endDate, yMax));

        // "EEE" labels the x ticks with abbreviated weekday names.
        return ChartFactory.getTimeChartView(context, dataset, multiRenderer, "EEE");
    }

    /**
     * startDate receives buildChart's endDate. The window is 12 hours before it to 7 days after,
     * with y from 0 to yMax.
     */
    private double[] buildRange(Calendar startDate, Double yMax) {
        long maxX = startDate.getTimeInMillis();
        long minX = maxX - 12 * 60 * 60 * 1000;

        maxX += 7 * 24 * 60 * 60 * 1000;

        return new double[]{minX, maxX, 0, yMax};
    }

    @Override
    protected void applyStyle(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double minX, double maxX, double minY, double maxY, int gridColor, int axesColor, boolean showGrid, int xLabelCount, int yLabelCount) {
        renderer.setApplyBackgroundColor(false);
        renderer.setLocale(this.context.getResources().getConfiguration().locale);
        renderer.setShowLabels(true);
        renderer.setXAxisMin(minX);
        renderer.setXAxisMax(maxX);
        renderer.setYAxisMin(minY);
        renderer.setYAxisMax(maxY);

        renderer.setShowGrid(showGrid);

        
        renderer.setShowLegend(false);
        renderer.setZoomButtonsVisible(false);
        renderer.setGridColor(gridColor);
        renderer.setAxesColor(gridColor);
        renderer.setXLabelsColor(axesColor);
        renderer.setYLabelsColor(0, axesColor);
        renderer.setLabelsColor(axesColor);

        // setup average value
        renderer.setAverageLineColor(context.getResources().getColor(R.color.average_line));

        renderer.setXLabels(xLabelCount);
        renderer.setYLabels(yLabelCount);

        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(true, false);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        renderer.setShowCustomTextGrid(false);
        renderer.setPointSize((float) DisplayUtils.dpToPx(context, 3.0f));
        renderer.setMarginsColor(Color.parseColor("white"));
        renderer.setXLabelsPadding((float) DisplayUtils.dpToPx(context, 6.0f));
        renderer.setYLabelsPadding((float) DisplayUtils.dpToPx(context, 6.0f));

        int xTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller); // default labels/title text size
        int yTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller); // default labels/title text size

        // default chart margins
        int[] margins = new int[]{DisplayUtils.dpToPx(context, 21.0f), DisplayUtils.dpToPx(context, 32.0f), 0, 0};

        renderer.setTextTypeface("sans-serif-medium", Typeface.NORMAL);

        // setup text sizes for y labels
        if (yTextSize > 0) {
            renderer.setAxisTitleTextSize((float) yTextSize);
            renderer.setChartTitleTextSize((float) yTextSize);
            renderer.setLabelsTextSize((float) yTextSize);
            renderer.setLegendTextSize((float) yTextSize);

            TextPaint maxYLabelTPaint = new TextPaint();
            maxYLabelTPaint.setAntiAlias(true);
            maxYLabelTPaint.setTextSize(yTextSize);
            // The maximum is formatted with NumberFormatter.formatWithScale(maxY, 2, false),
            // matching WeightChart, so both weight charts measure the same label text.
            String maxYString = NumberFormatter.formatWithScale(maxY, 2, false);

            Rect bounds = new Rect();
            maxYLabelTPaint.getTextBounds(maxYString, 0, maxYString.length(), bounds);
            // The left margin becomes the pixel width of that text at the label size.
            margins[1] = bounds.width();
        }

        // setup x label text sizes
        if (xTextSize > 0) {
            // This uses the same dimension as the y size, so these calls repeat the values already
            // set.
            renderer.setAxisTitleTextSize((float) xTextSize);
            renderer.setLegendTextSize((float) xTextSize);
            renderer.setChartTitleTextSize((float) xTextSize);
        }

        if (margins != null && margins.length == 4)
            renderer.setMargins(margins);
    }
}
