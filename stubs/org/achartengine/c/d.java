// Stand-in for achartengine's XYMultipleSeriesRenderer (obfuscated as org.achartengine.c.d):
// achartengine is not served by any registry. Holds the chart-wide settings the app's chart
// builders set (axis ranges, colours, label counts, text sizes, margins) and the per-series
// renderers; the stand-in view (org.achartengine.b_2) reads them through the plainly named getters.
// The one-letter setters keep the names the app calls; what each sets is written beside it.
package org.achartengine.c;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class d {
    private final List<e> renderers = new ArrayList<>();

    private boolean applyBackground = true;
    private boolean showLabels = true;
    private boolean showGrid;
    private boolean showLegend = true;
    private boolean zoomButtonsVisible;
    private boolean showCustomTextGrid;
    private Locale locale = Locale.getDefault();

    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private double[] initialRange;

    private int gridColor = Color.LTGRAY;
    private int axesColor = Color.GRAY;
    private int xLabelsColor = Color.GRAY;
    private int yLabelsColor = Color.GRAY;
    private int labelsColor = Color.GRAY;
    private int averageLineColor = Color.GRAY;
    private int marginsColor = Color.TRANSPARENT;

    private int xLabels = 5;
    private int yLabels = 5;

    private boolean zoomX = true, zoomY = true, panX = true, panY = true;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;

    private float axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12;
    private float pointSize = 3;
    private float xLabelsPadding, yLabelsPadding;
    private String typefaceName;
    private int typefaceStyle;
    private int[] margins = new int[]{20, 30, 10, 20};

    /** setApplyBackgroundColor(boolean) */
    public void a(boolean apply) {
        this.applyBackground = apply;
    }

    /** the locale the axis labels are formatted in */
    public void a(Locale locale) {
        this.locale = locale;
    }

    /** setShowLabels(boolean) */
    public void h(boolean show) {
        this.showLabels = show;
    }

    /** setXAxisMin(double) */
    public void a(double value) {
        this.xMin = value;
    }

    /** setXAxisMax(double) */
    public void b(double value) {
        this.xMax = value;
    }

    /** setYAxisMin(double) */
    public void c(double value) {
        this.yMin = value;
    }

    /** setYAxisMax(double) */
    public void d(double value) {
        this.yMax = value;
    }

    /** setShowGrid(boolean) */
    public void d(boolean show) {
        this.showGrid = show;
    }

    /** setShowLegend(boolean) */
    public void b(boolean show) {
        this.showLegend = show;
    }

    /** setZoomButtonsVisible(boolean) */
    public void c(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    /** setShowCustomTextGrid(boolean) */
    public void g(boolean show) {
        this.showCustomTextGrid = show;
    }

    /** setGridColor(int) */
    public void c(int color) {
        this.gridColor = color;
    }

    /** setAxesColor(int) */
    public void b(int color) {
        this.axesColor = color;
    }

    /** setXLabelsColor(int) */
    public void y(int color) {
        this.xLabelsColor = color;
    }

    /** setYLabelsColor(int scale, int color); this stand-in has one y scale */
    public void b(int scale, int color) {
        this.yLabelsColor = color;
    }

    /** setLabelsColor(int) */
    public void d(int color) {
        this.labelsColor = color;
    }

    /** colour of the average line */
    public void u(int color) {
        this.averageLineColor = color;
    }

    /** setMarginsColor(int) */
    public void s(int color) {
        this.marginsColor = color;
    }

    /** setXLabels(int) */
    public void p(int count) {
        this.xLabels = count;
    }

    /** setYLabels(int) */
    public void r(int count) {
        this.yLabels = count;
    }

    /** setZoomEnabled(boolean, boolean) */
    public void b(boolean x, boolean y) {
        this.zoomX = x;
        this.zoomY = y;
    }

    /** setPanEnabled(boolean, boolean) */
    public void a(boolean x, boolean y) {
        this.panX = x;
        this.panY = y;
    }

    /** setXLabelsAlign(Align) */
    public void a(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    /** setYLabelsAlign(Align) */
    public void b(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    /** setAxisTitleTextSize(float) */
    public void a(float size) {
        this.axisTitleTextSize = size;
    }

    /** setChartTitleTextSize(float) */
    public void e(float size) {
        this.chartTitleTextSize = size;
    }

    /** setLabelsTextSize(float) */
    public void b(float size) {
        this.labelsTextSize = size;
    }

    /** setLegendTextSize(float) */
    public void c(float size) {
        this.legendTextSize = size;
    }

    /** setPointSize(float) */
    public void f(float size) {
        this.pointSize = size;
    }

    /** setXLabelsPadding(float) */
    public void h(float padding) {
        this.xLabelsPadding = padding;
    }

    /** setYLabelsPadding(float) */
    public void g(float padding) {
        this.yLabelsPadding = padding;
    }

    /** setTextTypeface(String, int) */
    public void a(String familyName, int style) {
        this.typefaceName = familyName;
        this.typefaceStyle = style;
    }

    /** setMargins(int[] {top, left, bottom, right}) */
    public void a(int[] margins) {
        this.margins = margins;
    }

    /** addSeriesRenderer(XYSeriesRenderer) */
    public void a(e renderer) {
        renderers.add(renderer);
    }

    /** setInitialRange(double[] {minX, maxX, minY, maxY}): the range a zoom reset returns to */
    public void a(double[] range) {
        this.initialRange = range;
    }

    public List<e> getSeriesRenderers() {
        return renderers;
    }

    public boolean isApplyBackground() {
        return applyBackground;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public Locale getLocale() {
        return locale;
    }

    /** The shown range: the axis bounds where set, else the initial range, else NaN. */
    public double getXMin() {
        return pick(xMin, 0);
    }

    public double getXMax() {
        return pick(xMax, 1);
    }

    public double getYMin() {
        return pick(yMin, 2);
    }

    public double getYMax() {
        return pick(yMax, 3);
    }

    private double pick(double value, int index) {
        if (!Double.isNaN(value) || initialRange == null || initialRange.length < 4) {
            return value;
        }
        return initialRange[index];
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public int getXLabels() {
        return xLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public float getPointSize() {
        return pointSize;
    }

    public float getXLabelsPadding() {
        return xLabelsPadding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public int[] getMargins() {
        return margins;
    }
}
