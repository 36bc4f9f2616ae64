/*
 * Builds the weight time chart over a month-long window. buildChart keeps only the non-empty
 * series and tracks their highest value and their lowest value above 0.0005. It pads both bounds
 * by a tenth of the spread, at least 1, and sets x from 12 hours before endDate to 31 days after.
 * When no series has data, addInitialSeries inserts one transparent point, so the dataset and
 * renderer still each hold a series. applyStyle then sets bounds, colors and labels, and sizes the
 * left margin to the width of the formatted maximum y value.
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
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;

import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class WeightChart extends BaseChart {


    public WeightChart(Context context) {
        super(context);
    }

    public GraphicalView buildChart(List<ChartConfig> chartConfig, Calendar endDate, String unit) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

        // Render charts
        Double yMax = Double.MIN_VALUE;
        Double yMin = Double.MAX_VALUE;
        for (ChartConfig config : chartConfig) {
            if (config.getDataSeries().getItemCount() > 0) {
                if (yMax < config.getDataSeries().getMaxY()) yMax = config.getDataSeries().getMaxY();
                // Minima at or below 0.0005 are ignored, so zero-weight points do not drag the
                // lower bound down to 0.
                if (yMin > config.getDataSeries().getMinY() && config.getDataSeries().getMinY() > 0.0005)
                    yMin = config.getDataSeries().getMinY();
                // Series and renderer are added together, keeping their counts and order equal.
                // Empty configs add neither.
                dataset.addSeries(config.getDataSeries());
                multiRenderer.addSeriesRenderer(config.getRenderer());
            }
        }


        // add an invisible placeholder series when there is no data
        if (dataset.getSeries().length == 0) {
            addInitialSeries(dataset, multiRenderer);
        }

        // With no data, the bounds become 0 to 100, and the padding below turns them into -10 to
        // 110.
        if (yMax == Double.MIN_VALUE) yMax = 100.0;
        if (yMin == Double.MAX_VALUE) yMin = 0.0;

        // Examples: values from 60 to 90 give a delta of 3, so the axis runs 57 to 93. Values from
        // 70 to 80 give 1, so 69 to 81.
        double delta = (yMax - yMin) / 10.0;
        if (delta < 1) { // at least 1
            delta = 1;
        }

        yMax = yMax + delta;
        yMin = yMin - delta;

        AppPreferences settings = AppPreferences.getInstance(context);
        long maxX = endDate.getTimeInMillis();
        long minX = maxX - 12 * 60 * 60 * 1000;

        String xTitle = context.getString(R.string.date);
        // The unit comes from the stored weight preference: "kg", ignoring case, selects the kg
        // label and anything else selects lbs. The unit parameter is not consulted here.
        String yTitle = context.getString(settings.getWeightUnit().equalsIgnoreCase("kg") ? R.string.kg : R.string.lbs);

        endDate.getActualMaximum(Calendar.DATE);
        // The 31L literal forces long arithmetic, because 31*24*60*60*1000 is 2,678,400,000 and
        // would overflow int.
        maxX += 31L * 24 * 60 * 60 * 1000;

        String title = context.getString(R.string.weight_chart);

        // 16 x labels are requested because the window spans a month rather than a week.
        applyStyle(multiRenderer, title, xTitle, context.getString(R.string.unit) + " " + yTitle, minX, maxX, yMin, yMax, context.getResources().getColor(R.color.chart_grid), context.getResources().getColor(R.color.chart_axes), true, 16, 8);

       // The initial visible range starts y at 0, while the axis minimum is the padded yMin.
       multiRenderer.setInitialRange(buildRange(endDate, yMax));

        // "dd" labels the x ticks with the day of the month.
        return ChartFactory.getTimeChartView(context, dataset, multiRenderer, "dd");
    }

    /**
     * The single point is at the epoch with value 0, drawn in the transparent color with a zero
     * stroke, so it adds no visible mark.
     */
    private void addInitialSeries(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer multiRenderer) {
        Calendar today = Calendar.getInstance();
        // Despite the variable name, this holds time zero, not the current date.
        today.setTimeInMillis(0);

        TimeSeries series = new TimeSeries(context.getString(R.string.weight));
        series.add(today.getTime(), 0.0);
        dataset.addSeries(series);

        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(context.getResources().getColor(R.color.transparent));
        seriesRenderer.setPointStyle(PointStyle.CIRCLE);
        seriesRenderer.setPointStrokeWidth((float) DisplayUtils.dpToPx(context, 0.0f));

        multiRenderer.addSeriesRenderer(seriesRenderer);
    }

    /**
     * Matches buildChart's x window, including the 31-day extension. The y range is 0 to yMax.
     */
    private double[] buildRange(Calendar endDate, Double yMax) {
        long maxX = endDate.getTimeInMillis();
        long minX = maxX - 12 * 60 * 60 * 1000;

        maxX += 31L * 24 * 60 * 60 * 1000;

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
        // The axes use gridColor. axesColor only colors the label text.
        renderer.setAxesColor(gridColor);

        renderer.setXLabelsColor(axesColor);
        renderer.setYLabelsColor(0, axesColor);
        renderer.setLabelsColor(axesColor);

        // setup average value
        renderer.setAverageLineColor(context.getResources().getColor(R.color.average_line));

        renderer.setXLabels(xLabelCount);
        renderer.setYLabels(yLabelCount);

        renderer.setZoomEnabled(false, false);
        // Zoom is disabled and panning is horizontal only, so the y bounds computed above stay in
        // place.
        renderer.setPanEnabled(true, false);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        renderer.setShowCustomTextGrid(false);
        renderer.setPointSize((float) DisplayUtils.dpToPx(context, 3.0f));
        renderer.setMarginsColor(Color.parseColor("white"));
        renderer.setXLabelsPadding((float) DisplayUtils.dpToPx(context, 6.0f));
        renderer.setYLabelsPadding((float) DisplayUtils.dpToPx(context, 6.0f));


        // setup text size of labels
        int xTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller); // default labels/title text size
        // x and y read the same dimension, so the x block below re-applies identical sizes.
        int yTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller); // default labels/title text size

        renderer.setTextTypeface("sans-serif-medium", Typeface.NORMAL);

        // default chart margins
        int[] margins = new int[]{DisplayUtils.dpToPx(context, 21.0f), DisplayUtils.dpToPx(context, 32.0f), 0, 0};

        // setup text sizes for y labels
        if (yTextSize > 0) {
            renderer.setAxisTitleTextSize((float) yTextSize);
            renderer.setChartTitleTextSize((float) yTextSize);
            renderer.setLabelsTextSize((float) yTextSize);
            renderer.setLegendTextSize((float) yTextSize);

            TextPaint maxYLabelTPaint = new TextPaint();
            maxYLabelTPaint.setAntiAlias(true);
            maxYLabelTPaint.setTextSize(yTextSize);
            String maxYString = NumberFormatter.formatWithScale(maxY, 2, false);

            Rect bounds = new Rect();
            maxYLabelTPaint.getTextBounds(maxYString, 0, maxYString.length(), bounds);
            // The left margin becomes the measured pixel width of the formatted maximum, taken at
            // the label text size.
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
