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

import org.achartengine.a_2;
import org.achartengine.b_2;

/**
 * Builds the monthly weight chart with padded y bounds and a placeholder series when no data
 * exists.
 */
public class WeightChart extends BaseChart {


    public WeightChart(Context context) {
        super(context);
    }

    public b_2 buildChart(List<ChartConfig> chartConfig, Calendar endDate, String unit) {

        org.achartengine.b.d dataset = new org.achartengine.b.d();
        org.achartengine.c.d multiRenderer = new org.achartengine.c.d();

        // Render charts
        Double yMax = Double.MIN_VALUE;
        Double yMin = Double.MAX_VALUE;
        for (ChartConfig config : chartConfig) {
            if (config.getDataSeries().g() > 0) {
                if (yMax < config.getDataSeries().k()) yMax = config.getDataSeries().k();
                // Minimums at or below 0.0005 are ignored, so zero entries do not pull the y axis
                // down to 0.
                if (yMin > config.getDataSeries().i() && config.getDataSeries().i() > 0.0005)
                    yMin = config.getDataSeries().i();
                dataset.a(config.getDataSeries());
                multiRenderer.a(config.getRenderer());
            }
        }


        // add an invisible placeholder series when there is no data
        if (dataset.b().length == 0) {
            addInitialSeries(dataset, multiRenderer);
        }

        // With no data the y range defaults to 0..100 before padding, which gives -10..110.
        if (yMax == Double.MIN_VALUE) yMax = 100.0;
        if (yMin == Double.MAX_VALUE) yMin = 0.0;

        // The padding is a tenth of the span, at least 1: weights 60..80 give delta 2 and bounds
        // 58..82.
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
        String yTitle = context.getString(settings.getWeightUnit().equalsIgnoreCase("kg") ? R.string.kg : R.string.lbs);

        // The returned value is discarded, so this call has no effect on the range.
        endDate.getActualMaximum(Calendar.DATE);
        // The long literal keeps 31 days in milliseconds from overflowing int arithmetic.
        maxX += 31L * 24 * 60 * 60 * 1000;

        String title = context.getString(R.string.weight_chart);

        applyStyle(multiRenderer, title, xTitle, context.getString(R.string.unit) + " " + yTitle, minX, maxX, yMin, yMax, context.getResources().getColor(R.color.chart_grid), context.getResources().getColor(R.color.chart_axes), true, 16, 8);

       // The range uses 0 as its y minimum, unlike the padded yMin passed to applyStyle.
       multiRenderer.a(buildRange(endDate, yMax));

        return a_2.a(context, dataset, multiRenderer, "dd");
    }

    private void addInitialSeries(org.achartengine.b.d dataset, org.achartengine.c.d multiRenderer) {
        Calendar today = Calendar.getInstance();
        // The placeholder point sits at epoch time zero, far left of the visible window, so
        // nothing shows.
        today.setTimeInMillis(0);

        org.achartengine.b.c series = new org.achartengine.b.c(context.getString(R.string.weight));
        series.a(today.getTime(), 0.0);
        dataset.a(series);

        org.achartengine.c.e seriesRenderer = new org.achartengine.c.e();
        seriesRenderer.a(context.getResources().getColor(R.color.transparent));
        seriesRenderer.a(org.achartengine.a.d.CIRCLE);
        seriesRenderer.a((float) DisplayUtils.dpToPx(context, 0.0f));

        multiRenderer.a(seriesRenderer);
    }

    /**
     * This must repeat the x arithmetic in buildChart so the initial range matches the styled
     * axes.
     */
    private double[] buildRange(Calendar endDate, Double yMax) {
        long maxX = endDate.getTimeInMillis();
        long minX = maxX - 12 * 60 * 60 * 1000;

        maxX += 31L * 24 * 60 * 60 * 1000;

        return new double[]{minX, maxX, 0, yMax};
    }

    @Override
    protected void applyStyle(org.achartengine.c.d renderer, String title, String xTitle, String yTitle, double minX, double maxX, double minY, double maxY, int gridColor, int axesColor, boolean showGrid, int xLabelCount, int yLabelCount) {

        renderer.a(false);
        renderer.a(this.context.getResources().getConfiguration().locale);
        renderer.h(true);
        renderer.a(minX);
        renderer.b(maxX);
        renderer.c(minY);
        renderer.d(maxY);

        renderer.d(showGrid);

        renderer.b(false);
        renderer.c(false);

        renderer.c(gridColor);
        renderer.b(gridColor);

        renderer.y(axesColor);
        renderer.b(0, axesColor);
        renderer.d(axesColor);

        // setup average value
        renderer.u(context.getResources().getColor(R.color.average_line));

        renderer.p(xLabelCount);
        renderer.r(yLabelCount);

        renderer.b(false, false);
        renderer.a(true, false);

        renderer.b(Paint.Align.RIGHT);

        renderer.g(false);
        renderer.f((float) DisplayUtils.dpToPx(context, 3.0f));
        renderer.s(Color.parseColor("white"));
        renderer.h((float) DisplayUtils.dpToPx(context, 6.0f));
        renderer.g((float) DisplayUtils.dpToPx(context, 6.0f));


        // setup text size of labels
        int xTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller); // default labels/title text size
        int yTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller); // default labels/title text size

        renderer.a("sans-serif-medium", Typeface.NORMAL);

        // default chart margins
        int[] margins = new int[]{DisplayUtils.dpToPx(context, 21.0f), DisplayUtils.dpToPx(context, 32.0f), 0, 0};

        // setup text sizes for y labels
        if (yTextSize > 0) {
            renderer.a((float) yTextSize);
            renderer.e((float) yTextSize);
            renderer.b((float) yTextSize);
            renderer.c((float) yTextSize);

            TextPaint maxYLabelTPaint = new TextPaint();
            maxYLabelTPaint.setAntiAlias(true);
            maxYLabelTPaint.setTextSize(yTextSize);
            // The margin is measured on the label formatted to two decimals, so it matches the
            // visible width closely.
            String maxYString = NumberFormatter.formatWithScale(maxY, 2, false);

            Rect bounds = new Rect();
            maxYLabelTPaint.getTextBounds(maxYString, 0, maxYString.length(), bounds);
            margins[1] = bounds.width();
        }

        // setup x label text sizes
        if (xTextSize > 0) {
            renderer.a((float) xTextSize);
            renderer.c((float) xTextSize);
            renderer.e((float) xTextSize);
        }

        if (margins != null && margins.length == 4)
            renderer.a(margins);
    }
}
