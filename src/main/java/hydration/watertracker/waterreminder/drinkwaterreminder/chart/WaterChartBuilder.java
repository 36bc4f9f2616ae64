/*
 * Turns a list of chart configs into an achartengine time chart. The x-axis runs from the 5th of
 * the month one year before the given date to the 15th of the given month. createWaterChart
 * collects each non-empty config's series and renderer in matching order and derives padded y
 * bounds from their values. It then passes the axis limits and colors to applyStyle and sets the
 * initial visible range. When no config has data, one transparent point is added so the chart
 * still has a series, and applyStyle sets one margin from the width of the formatted y maximum.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ChartConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds water consumption chart.
 */
public class WaterChartBuilder extends BaseChart {

    public WaterChartBuilder(Context context) {
        super(context);
    }

    /**
     * Builds overview chart for water reminder.
     *
     * @param chartConfigs Config list to display in chart.
     * @param calendar     Current time of chart to display.
     * @return the built chart.
     */
    public GraphicalView createWaterChart(List<ChartConfig> chartConfigs, Calendar calendar,
                                String midMonth) {
        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // maxY starts at Double.MIN_VALUE, the smallest positive double, and minY starts at
        // Double.MAX_VALUE; the sentinel checks below detect when no series changed them.
        Double maxY = Double.MIN_VALUE;
        Double minY = Double.MAX_VALUE;
        for (ChartConfig config : chartConfigs) {
            // Configs with an empty series are skipped entirely, so neither their series nor their
            // renderer is added; adding in pairs keeps the dataset's i-th series matched with the
            // renderer's i-th series renderer.
            if (config.getDataSeries().getItemCount() > 0) {
                if (maxY < config.getDataSeries().getMaxY()) {
                    maxY = config.getDataSeries().getMaxY();
                }
                // Minimums at or below 0.0005 are ignored, so zero readings don't pull the lower
                // bound down; if every minimum is that small, minY keeps its sentinel and falls
                // back to 0 below.
                if (minY > config.getDataSeries().getMinY() && config.getDataSeries().getMinY() > 0.0005) {
                    minY = config.getDataSeries().getMinY();
                }

                dataSet.addSeries(config.getDataSeries());
                renderer.addSeriesRenderer(config.getRenderer());
            }
        }

        // With no data series at all, a placeholder pair is added so the dataset and renderer are
        // never empty.
        if (dataSet.getSeries().length == 0) {
            addDefaultSeries(dataSet, renderer);
        }

        // No series raised maxY above its starting value, for example with an empty list, so the y
        // range falls back to 0..100.
        if (maxY == Double.MIN_VALUE) {
            maxY = 100.0;
        }
        if (minY == Double.MAX_VALUE) {
            minY = 0.0;
        }

        // Pads both ends by a tenth of the span, at least 1. Values 500..2000 give m = 150 and
        // bounds 350..2150; values 3..5 give m = 0.2, raised to 1, so 2..6; the fallback 0..100
        // becomes -10..110.
        double m = (maxY - minY) / 10d;
        if (m < 1) {
            m = 1;
        }

        maxY = maxY + m;
        minY = minY - m;

        // xMax actually holds the start of the window (one year back, day 5) and is passed as
        // applyStyle's minX; xMon, the 15th of the given month, becomes maxX.
        long xMax = getStartCalendar(calendar).getTimeInMillis();
        long xMon = getMidMonthCalendar(calendar).getTimeInMillis();

        AppPreferences prefs = AppPreferences.getInstance(context);
        // The kg string is used only when the weight unit preference equals kg ignoring case; any
        // other value shows lbs in the y-axis title.
        String unit = context.getString(prefs.getWeightUnit().equalsIgnoreCase("kg") ?
                R.string.kg : R.string.lbs);
        applyStyle(renderer, context.getString(R.string.water_chart),
                context.getString(R.string.date),
                context.getString(R.string.unit) + " " + unit,
                xMax, xMon, minY, maxY,
                context.getResources().getColor(R.color.chart_grid),
                context.getResources().getColor(R.color.chart_axes),
                true, 10, 8);

        // These bounds use 0 as the y minimum, not the padded minY that was passed to
        // applyStyle above.
        renderer.setInitialRange(getChartBounds(calendar, maxY));
        // The MMM date pattern formats x labels as abbreviated month names.
        return ChartFactory.getTimeChartView(context, dataSet, renderer, "MMM");
    }

    /**
     * Adds one point at epoch time 0 with value 0, drawn in the transparent color with a
     * zero-width point stroke, so the chart has a series and renderer pair but no visible data;
     * its title reuses the weight string.
     */
    private void addDefaultSeries(XYMultipleSeriesDataset dataSet,
                                  XYMultipleSeriesRenderer renderer) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);

        TimeSeries blankSeries;
        // Add default min values
        blankSeries = new TimeSeries(context.getString(R.string.weight));
        blankSeries.add(calendar.getTime(), 0.0);
        dataSet.addSeries(blankSeries);
        XYSeriesRenderer blankRenderer = new XYSeriesRenderer();
        blankRenderer.setColor(context.getResources().getColor(R.color.transparent));
        blankRenderer.setPointStyle(PointStyle.CIRCLE);
        blankRenderer.setPointStrokeWidth((float) DisplayUtils.dpToPx(context, 0));
        renderer.addSeriesRenderer(blankRenderer);
    }

    /**
     * Works on a copy, so the caller's Calendar is unchanged; sets day 15 and zeroes HOUR and
     * MINUTE, and serves as both the x maximum and the end of the initial range.
     */
    private Calendar getMidMonthCalendar(Calendar calendar) {
        Calendar xMax = Calendar.getInstance();
        xMax.setTime(calendar.getTime());
        xMax.set(Calendar.DAY_OF_MONTH, 15);
        xMax.set(Calendar.HOUR, 0);
        xMax.set(Calendar.MINUTE, 0);
        return xMax;
    }

    /**
     * Same copying as getMidMonthCalendar, one year earlier on day 5; add runs before set, so 20
     * March of one year becomes 5 March of the year before.
     */
    private Calendar getStartCalendar(Calendar calendar) {
        Calendar xMin = Calendar.getInstance();
        xMin.setTime(calendar.getTime());
        xMin.add(Calendar.YEAR, -1);
        xMin.set(Calendar.DAY_OF_MONTH, 5);
        xMin.set(Calendar.HOUR, 0);
        xMin.set(Calendar.MINUTE, 0);
        return xMin;
    }


    /**
     * Returns minX, maxX, minY, maxY for setInitialRange, recomputing both x ends from the same
     * calendar so they match the axis limits given to applyStyle.
     */
    private double[] getChartBounds(Calendar calendar, double maxY) {
        return new double[]{getStartCalendar(calendar).getTimeInMillis()
                , getMidMonthCalendar(calendar).getTimeInMillis()
                , 0, maxY};
    }

    /**
     * Fixed styling: horizontal panning only, no zoom or legend, white margins, and dp-based point
     * size and label padding; gridColor is used for both grid and axes, while axesColor colors the
     * labels.
     */
    @Override
    protected void applyStyle(XYMultipleSeriesRenderer renderer,
                                 String chartTitle, String xTitle, String yTitle,
                                 double minX, double maxX, double minY, double maxY,
                                 int gridColor, int axesColor, boolean showGrid,
                                 int xLabelCount, int yLabelCount) {
        renderer.setApplyBackgroundColor(false);
        // Labels are formatted with the locale from the current resource configuration.
        Locale locale = context.getResources().getConfiguration().locale;
        renderer.setLocale(locale);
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

        renderer.setAverageLineColor(context.getResources().getColor(R.color.average_line));

        renderer.setXLabels(xLabelCount);
        renderer.setYLabels(yLabelCount);

        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(true, false);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setXLabelsAlign(Paint.Align.LEFT);

        renderer.setShowCustomTextGrid(false);
        renderer.setPointSize((float) DisplayUtils.dpToPx(context, 3));
        renderer.setMarginsColor(Color.parseColor("white"));
        renderer.setXLabelsPadding((float) DisplayUtils.dpToPx(context, 6));
        renderer.setYLabelsPadding((float) DisplayUtils.dpToPx(context, 6));

        int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller);
        int yAxesTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller);
        // Margins in pixels from dp values; the entry at index 1 is overwritten below whenever
        // textSize is positive.
        int[] margin = {DisplayUtils.dpToPx(context, 21), DisplayUtils.dpToPx(context, 32),
                0, DisplayUtils.dpToPx(context, 0)};

        renderer.setTextTypeface("sans-serif-medium", 0);

        // getDimensionPixelSize gives 0 or more; a 0 size skips text sizing and keeps the 32dp
        // value at index 1.
        if (textSize > 0) {
            renderer.setAxisTitleTextSize((float) textSize);
            renderer.setChartTitleTextSize((float) textSize);
            renderer.setLabelsTextSize((float) textSize);
            renderer.setLegendTextSize((float) textSize);

            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);

            // Measures maxY as NumberFormatter renders it at scale 2, so margin index 1 becomes
            // that text's pixel width at the label text size.
            String maxValueText = NumberFormatter.formatWithScale(maxY, 2, false);
            Rect textBound = new Rect();
            paint.getTextBounds(maxValueText, 0, maxValueText.length(), textBound);
            margin[1] = textBound.width();
        }

        if (yAxesTextSize > 0) {
            renderer.setAxisTitleTextSize((float) yAxesTextSize);
            renderer.setLegendTextSize((float) yAxesTextSize);
            renderer.setChartTitleTextSize((float) yAxesTextSize);
        }

        if (margin != null && margin.length == 4) {
            renderer.setMargins(margin);
        }
    }
}
