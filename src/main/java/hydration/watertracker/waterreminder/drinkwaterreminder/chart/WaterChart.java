/*
 * Builds the water-intake time chart as an achartengine view. buildChart adds every ChartConfig's
 * series and renderer to one dataset, then picks a y ceiling with one of two rounding schemes
 * chosen by the "ChartMode" preference. It sets an x window from 12 hours before endDate to 7 days
 * after it. applyStyle then sets bounds, colors, labels and interaction on the renderer, and sizes
 * the left margin to the pixel width of the maximum y value's text. buildRange repeats the same x
 * window for the initial visible range.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ChartConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;

import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class WaterChart extends BaseChart {

    public WaterChart(Context context) {
        super(context);
    }

    /**
     * Each config adds its series and its renderer in the same order, so the nth renderer draws
     * the nth series. Unlike the weight charts, every config is added even when its series is
     * empty. drinkUnit is put into the y-axis title and, in scaled mode, also chooses the rounding
     * step.
     */
    public GraphicalView buildChart(List<ChartConfig> chartConfig, Calendar endDate, String drinkUnit) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

        // Render charts
        for (ChartConfig config : chartConfig) {
            dataset.addSeries(config.getDataSeries());
            multiRenderer.addSeriesRenderer(config.getRenderer());
        }

        Double yMax = 0.0;

        AppPreferences settings = AppPreferences.getInstance(context);
        // The preference defaults to false, so the unit-independent default scale is used unless
        // "ChartMode" is stored as true.
        if (settings.getBoolean("ChartMode", false)) {
            yMax = computeScaledMax(chartConfig, drinkUnit);
        } else {
            yMax = computeDefaultMax(chartConfig);
        }

        long maxX =  endDate.getTimeInMillis();
        // X bounds are epoch milliseconds. 12*60*60*1000 is 43,200,000 and 7*24*60*60*1000 is
        // 604,800,000; both fit in int before being widened to long. For example, an endDate at
        // midnight gives a window from noon of the day before to midnight seven days later.
        long minX = maxX - 12 * 60 * 60 * 1000;

        maxX += 7 * 24 * 60 * 60 * 1000;

        String xAxisTitle = context.getString(R.string.date);
        String yAxisTitle = String.format(context.getString(R.string.finish), drinkUnit);
        // The y axis starts at -yMax/20, for example -30 when yMax is 600, so zero values sit
        // slightly above the bottom edge. Both axes get 8 labels and the grid is shown.
        applyStyle(multiRenderer, context.getString(R.string.water_chart), xAxisTitle, yAxisTitle, minX, maxX, -yMax / 20, yMax, context.getResources().getColor(R.color.chart_grid), context.getResources().getColor(R.color.chart_axes), true, 8, 8);
        // The initial range repeats the x window but starts y at 0, not at the negative minimum
        // passed to applyStyle.
        multiRenderer.setInitialRange(buildRange(endDate, yMax));

        // The "EEE" date pattern labels the x ticks with abbreviated weekday names.
        return ChartFactory.getTimeChartView(context, dataset, multiRenderer, "EEE");
    }

    /**
     * Returns {minX, maxX, minY, maxY}. The startDate parameter receives buildChart's endDate, so
     * this window matches the axis bounds set there.
     */
    private double[] buildRange(Calendar startDate, Double yMax) {
        long maxX = startDate.getTimeInMillis();
        long minX = maxX - 12 * 60 * 60 * 1000;

        maxX += 7 * 24 * 60 * 60 * 1000;

        return new double[]{minX, maxX, 0, yMax};
    }

    /**
     * Takes the highest y value over the non-empty series, or 0 if there are none. It then rounds
     * that value up. "ml" is matched ignoring case; any other unit uses the 50-step branch.
     */
    private  Double computeScaledMax(List<ChartConfig> chartConfig, String drinkUnit) {
        double yMax;
        Double maxValue = 0.0;

        // Compute yMax of data series
        for (ChartConfig config : chartConfig) {
            if (config.getDataSeries().getItemCount() > 0) {
                if (maxValue < config.getDataSeries().getMaxY())
                    maxValue = config.getDataSeries().getMaxY();
            }
        }

        if ("ml".equalsIgnoreCase(drinkUnit)) { // round up in steps of 500, keeping some headroom above the max
            yMax = maxValue;

            // ml examples: a maximum of 300 gives 500 (200 of headroom is enough). A maximum of
            // 450 gives 500, and because the headroom is under 100 it becomes 600. A maximum of
            // exactly 500 also becomes 600.
            if (yMax <= 500) {
                yMax = 500.0;
                if (yMax - maxValue < 100) yMax += 100;
            } else {
                // Examples: 1200 rounds to 1500 (300 of headroom is kept). 1400 rounds to 1500,
                // then to 1750 because the headroom is under 250. An exact multiple such as 1000
                // just gets 100 added, giving 1100.
                if (yMax%500 != 0) {
                    yMax  = (Math.floor(yMax / 500) + 1) * 500;
                    if (yMax - maxValue < 250) yMax += 250;
                } else {
                    yMax += 100;
                }
            }

        } else { // round up in steps of 50, keeping some headroom above the max
            yMax = maxValue;

            // Examples: an empty maximum of 0 gives 50. A maximum of 45 gives 50, then 60. A
            // maximum of 120 gives 150. A maximum of 140 gives 150, then 175. An exact 100 gives
            // 110.
            if (yMax <50) {
                yMax = 50.0;
                if (yMax - maxValue < 10) yMax += 10;
            } else {
                if (yMax%50 != 0) {
                    yMax  = (Math.floor(yMax / 50) + 1) * 50;
                    if (yMax - maxValue < 25) yMax += 25;
                } else {
                    yMax += 10;
                }
                // This replaces the 50-step result entirely. For example, 620 gives (1+1)*500 =
                // 1000, and exactly 1000 gives 1500.
                if (maxValue > 500) { // above 500, round up to the next multiple of 500
                    yMax = (Math.floor(maxValue / 500) + 1) * 500;
                }
            }
        }

        return  yMax;
    }

    /**
     * Uses the same maximum search as computeScaledMax but ignores the unit. Any maximum below
     * 110, including the 0 produced by no data, yields a ceiling of 110.
     */
    private  Double computeDefaultMax(List<ChartConfig> chartConfig) {
        double yMax;
        Double maxValue = 0.0;

        // Compute yMax of data series
        for (ChartConfig config : chartConfig) {
            if (config.getDataSeries().getItemCount() > 0) {
                if (maxValue < config.getDataSeries().getMaxY())
                    maxValue = config.getDataSeries().getMaxY();
            }
        }

        if (maxValue < 110) {
            yMax = 110;
        } else {
            yMax = maxValue;
            // Examples: 130 rounds up to 150. 150 is an exact multiple, so it becomes 160.
            if (yMax%50 != 0) {
                yMax  = (Math.floor(yMax / 50) + 1) * 50;
            } else {
                yMax += 10;
            }
            // The check uses the already rounded value. For example, 180 gives 200 and stays at
            // 200, while 210 gives 250 and then (1+1)*200 = 400. An exact 200 becomes 210 and then
            // 400.
            if (yMax > 200) { // above 200, round up to the next multiple of 200
                yMax = (Math.floor(yMax / 200) + 1) * 200;
            }
        }

        return  yMax;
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
        // The axes are drawn in gridColor. axesColor is used only for the label text.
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

        // Both sizes come from the same dimension, so the x block below writes the same values
        // again over what the y block set.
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

            // String concatenation uses Double.toString, so a ceiling of 600 is measured as
            // "600.0".
            String maxYString = "" + maxY;

            // compute the width of specfied max y labels
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setTextSize(yTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(maxYString, 0, maxYString.length(), bounds);
            // The left margin becomes the exact pixel width of that label text, measured with the
            // same size used to draw the labels.
            margins[1] = bounds.width();
        }

        // setup x label text sizes
        if (xTextSize > 0) {
            renderer.setAxisTitleTextSize((float) xTextSize);
            renderer.setLegendTextSize((float) xTextSize);
            renderer.setChartTitleTextSize((float) xTextSize);
        }

        if (margins != null && margins.length == 4)
            renderer.setMargins(margins);
    }
}
