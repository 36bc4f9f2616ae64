// Stand-in for achartengine's GraphicalView showing a time chart: achartengine is not served by
// any registry. It draws the series it is given on a Canvas: the plot
// area inside the margins, grid lines, axes, x labels at whole days (or months, for a month-only
// date format) in the given date format, y labels at round steps, then each series as a line
// through its points (dashed when its stroke says so) and, for a point style, a dot on each point.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Only draws: there is no onTouchEvent, so unlike achartengine's GraphicalView it never pans or
 * zooms on touch, and it has no zoomIn, zoomOut or repaint.
 */
public class GraphicalView extends View {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String format;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * achartengine builds this view from a chart object that does the drawing; here it takes the
     * dataset, renderer and date format and draws them itself.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = format;
    }

    /** The series this view draws. */
    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        TimeSeries[] series = dataset.getSeries();
        double minX = renderer.getXMin(), maxX = renderer.getXMax();
        double minY = renderer.getYMin(), maxY = renderer.getYMax();
        // Unset bounds come from the data.
        if (Double.isNaN(minX) || Double.isNaN(maxX) || Double.isNaN(minY) || Double.isNaN(maxY)) {
            double[] bounds = dataBounds(series);
            if (Double.isNaN(minX)) minX = bounds[0];
            if (Double.isNaN(maxX)) maxX = bounds[1];
            if (Double.isNaN(minY)) minY = bounds[2];
            if (Double.isNaN(maxY)) maxY = bounds[3];
        }
        if (!(maxX > minX)) maxX = minX + DAY;
        if (!(maxY > minY)) maxY = minY + 1;

        float density = getResources().getDisplayMetrics().density;
        float textSize = renderer.getLabelsTextSize() > 0 ? renderer.getLabelsTextSize() : 10 * density;
        paint.setTextSize(textSize);
        if (renderer.getTypefaceName() != null) {
            paint.setTypeface(Typeface.create(renderer.getTypefaceName(), renderer.getTypefaceStyle()));
        }

        double[] yTicks = yTicks(minY, maxY, Math.max(1, renderer.getYLabels()));
        NumberFormat numberFormat = NumberFormat.getNumberInstance(renderer.getLocale());
        numberFormat.setMaximumFractionDigits(decimals(yTicks));
        float yLabelWidth = 0;
        for (double tick : yTicks) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(numberFormat.format(tick)));
        }

        // Margins as set, widened so the labels fit beside and below the plot.
        int[] margins = renderer.getMargins();
        float gap = 4 * density;
        // achartengine draws with the renderer's margins as set and does not widen them for label
        // widths.
        float top = Math.max(margins[0], textSize / 2 + gap);
        float left = Math.max(margins[1], renderer.isShowLabels() ? yLabelWidth + renderer.getYLabelsPadding() + 2 * gap : gap);
        float bottomSpace = Math.max(margins[2], renderer.isShowLabels() ? textSize + renderer.getXLabelsPadding() + gap : gap);
        // Room on the right for half of the last x label, which sits on the range's end.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format != null ? format : "dd", renderer.getLocale());
        List<Long> xTicks = xTicks((long) minX, (long) maxX, Math.max(1, renderer.getXLabels()));
        float xLabelWidth = 0;
        for (long tick : xTicks) {
            xLabelWidth = Math.max(xLabelWidth, paint.measureText(dateFormat.format(new Date(tick))));
        }
        float right = Math.max(margins[3], renderer.isShowLabels() ? xLabelWidth / 2 + gap : 2 * gap);
        float plotLeft = left, plotTop = top, plotRight = width - right, plotBottom = height - bottomSpace;
        if (plotRight <= plotLeft || plotBottom <= plotTop) {
            return;
        }
        // Only the margins colour is used, and over the whole view; the renderer's background
        // colour is never read here, while achartengine fills the chart with it when
        // applyBackground is set.
        if (renderer.isApplyBackground() || renderer.getMarginsColor() != 0) {
            canvas.drawColor(renderer.getMarginsColor());
        }

        final double x0 = minX, xSpan = maxX - minX, y0 = minY, ySpan = maxY - minY;
        final float pw = plotRight - plotLeft, ph = plotBottom - plotTop;

        // y grid and labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        for (double tick : yTicks) {
            float y = (float) (plotBottom - (tick - y0) / ySpan * ph);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(plotLeft, y, plotRight, y, paint);
            }
            if (renderer.isShowLabels()) {
                drawYLabel(canvas, numberFormat.format(tick), plotLeft, y, textSize);
            }
        }

        // x grid and labels
        for (long tick : xTicks) {
            float x = (float) (plotLeft + (tick - x0) / xSpan * pw);
            if (renderer.isShowGrid()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(x, plotTop, x, plotBottom, paint);
            }
            if (renderer.isShowLabels()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(renderer.getXLabelsColor());
                paint.setTextAlign(renderer.getXLabelsAlign());
                canvas.drawText(dateFormat.format(new Date(tick)), x,
                        plotBottom + renderer.getXLabelsPadding() + textSize + gap / 2, paint);
            }
        }

        // axes
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, density));
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);
        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, paint);

        // series
        canvas.save();
        float pointSize = renderer.getPointSize();
        canvas.clipRect(plotLeft - pointSize, plotTop - pointSize, plotRight + pointSize, plotBottom + pointSize);
        List<XYSeriesRenderer> renderers = renderer.getSeriesRenderers();
        // Extra series or renderers are skipped here; achartengine's ChartFactory refuses a
        // dataset and renderer with unequal series counts.
        for (int s = 0; s < series.length && s < renderers.size(); s++) {
            drawSeries(canvas, series[s], renderers.get(s), x0, xSpan, y0, ySpan, plotLeft, plotBottom, pw, ph, pointSize);
        }
        canvas.restore();

        if (renderer.isShowLegend()) {
            drawLegend(canvas, series, renderers, plotLeft, textSize);
        }
    }

    private void drawYLabel(Canvas canvas, String text, float plotLeft, float y, float textSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getYLabelsColor());
        float padding = renderer.getYLabelsPadding();
        float baseline = y + textSize / 3;
        if (renderer.getYLabelsAlign() == Paint.Align.LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, plotLeft + padding, baseline, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, plotLeft - padding - 2, baseline, paint);
        }
    }

    private void drawSeries(Canvas canvas, TimeSeries series, XYSeriesRenderer seriesRenderer, double x0, double xSpan, double y0,
                            double ySpan, float plotLeft, float plotBottom, float pw, float ph, float pointSize) {
        int count = series.getItemCount();
        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = (float) (plotLeft + (series.getX(i) - x0) / xSpan * pw);
            ys[i] = (float) (plotBottom - (series.getY(i) - y0) / ySpan * ph);
        }
        paint.setColor(seriesRenderer.getColor());
        paint.setTextAlign(Paint.Align.LEFT);
        if (count > 1 && seriesRenderer.getLineWidth() > 0) {
            Path path = new Path();
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < count; i++) {
                path.lineTo(xs[i], ys[i]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            BasicStroke stroke = seriesRenderer.getStroke();
            if (stroke != null) {
                paint.setStrokeCap(stroke.getCap());
                paint.setStrokeJoin(stroke.getJoin());
                paint.setStrokeMiter(stroke.getMiter());
                if (stroke.getIntervals() != null && stroke.getIntervals().length >= 2) {
                    paint.setPathEffect(new DashPathEffect(stroke.getIntervals(), stroke.getPhase()));
                }
            }
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStrokeJoin(Paint.Join.MITER);
        }
        // Only CIRCLE gets dots here; achartengine also draws the X, SQUARE, TRIANGLE, DIAMOND and
        // POINT styles.
        if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE && pointSize > 0) {
            if (seriesRenderer.isFillPoints()) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(seriesRenderer.getPointStrokeWidth());
            }
            if (seriesRenderer.isFillPoints() || seriesRenderer.getPointStrokeWidth() > 0) {
                for (int i = 0; i < count; i++) {
                    canvas.drawCircle(xs[i], ys[i], pointSize, paint);
                }
            }
        }
    }

    /**
     * Draws only each title in its series colour; achartengine also draws the series' line or
     * point shape beside each title.
     */
    private void drawLegend(Canvas canvas, TimeSeries[] series, List<XYSeriesRenderer> renderers, float left, float textSize) {
        float legendSize = renderer.getLegendTextSize() > 0 ? renderer.getLegendTextSize() : textSize;
        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        float x = left;
        float y = getHeight() - legendSize / 3;
        for (int s = 0; s < series.length && s < renderers.size(); s++) {
            String title = series[s].getTitle();
            if (title == null) {
                continue;
            }
            paint.setColor(renderers.get(s).getColor());
            canvas.drawText(title, x, y, paint);
            x += paint.measureText(title) + legendSize;
        }
    }

    private static double[] dataBounds(TimeSeries[] series) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (TimeSeries s : series) {
            for (int i = 0; i < s.getItemCount(); i++) {
                minX = Math.min(minX, s.getX(i));
                maxX = Math.max(maxX, s.getX(i));
            }
            if (s.getItemCount() > 0) {
                minY = Math.min(minY, s.getMinY());
                maxY = Math.max(maxY, s.getMaxY());
            }
        }
        if (minX > maxX) {
            minX = System.currentTimeMillis();
            maxX = minX + DAY;
        }
        if (minY > maxY) {
            minY = 0;
            maxY = 1;
        }
        return new double[]{minX, maxX, minY, maxY};
    }

    /** Ticks at a round step (1, 2, 2.5 or 5 times a power of ten) giving about count labels. */
    private static double[] yTicks(double min, double max, int count) {
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        for (double m : new double[]{1, 2, 2.5, 5, 10}) {
            step = m * magnitude;
            if (step >= raw) {
                break;
            }
        }
        List<Double> ticks = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-9; v += step) {
            ticks.add(Math.abs(v) < step * 1e-9 ? 0 : v);
        }
        double[] result = new double[ticks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ticks.get(i);
        }
        return result;
    }

    /** The fewest decimals (up to 3) that show every tick exactly. */
    private static int decimals(double[] values) {
        for (int d = 0; d < 3; d++) {
            double scale = Math.pow(10, d);
            boolean exact = true;
            for (double v : values) {
                exact &= Math.abs(v * scale - Math.rint(v * scale)) < 1e-6;
            }
            if (exact) {
                return d;
            }
        }
        return 3;
    }

    /**
     * Local midnights from minX on, every n days so that about count labels show; for a format
     * with months but no day ("MMM"), the first of every n months instead.
     */
    private List<Long> xTicks(long minX, long maxX, int count) {
        List<Long> ticks = new ArrayList<>();
        String f = format != null ? format : "";
        boolean monthly = f.contains("M") && !f.contains("d") && !f.contains("E");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minX);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (monthly) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            double months = (maxX - minX) / (30.44 * DAY);
            int step = Math.max(1, (int) Math.ceil(months / count));
            while (calendar.getTimeInMillis() < minX) {
                calendar.add(Calendar.MONTH, 1);
            }
            while (calendar.getTimeInMillis() <= maxX) {
                ticks.add(calendar.getTimeInMillis());
                calendar.add(Calendar.MONTH, step);
            }
        } else {
            double days = (maxX - minX) / (double) DAY;
            int step = Math.max(1, (int) Math.ceil(days / count));
            while (calendar.getTimeInMillis() < minX) {
                calendar.add(Calendar.DATE, 1);
            }
            while (calendar.getTimeInMillis() <= maxX) {
                ticks.add(calendar.getTimeInMillis());
                calendar.add(Calendar.DATE, step);
            }
        }
        return ticks;
    }
}
