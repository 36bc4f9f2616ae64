// Stand-in for achartengine's XYMultipleSeriesRenderer: achartengine is not served by any
// registry. Holds the chart-wide settings the app's chart builders set (axis ranges, colours,
// label counts, text sizes, margins) and the per-series renderers; the stand-in view
// (org.achartengine.GraphicalView) reads them through the getters.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();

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

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackground = apply;
    }

    /** the locale the axis labels are formatted in */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setShowLabels(boolean show) {
        this.showLabels = show;
    }

    public void setXAxisMin(double value) {
        this.xMin = value;
    }

    public void setXAxisMax(double value) {
        this.xMax = value;
    }

    public void setYAxisMin(double value) {
        this.yMin = value;
    }

    public void setYAxisMax(double value) {
        this.yMax = value;
    }

    public void setShowGrid(boolean show) {
        this.showGrid = show;
    }

    public void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    /**
     * Stored with no getter, unlike achartengine's isZoomButtonsVisible; the zoom, pan, axis-title
     * size and chart-title size settings likewise have no getters here.
     */
    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public void setShowCustomTextGrid(boolean show) {
        this.showCustomTextGrid = show;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    /** this stand-in has one y scale */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public void setAverageLineColor(int color) {
        this.averageLineColor = color;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public void setXLabels(int count) {
        this.xLabels = count;
    }

    public void setYLabels(int count) {
        this.yLabels = count;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        this.zoomX = x;
        this.zoomY = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        this.panX = x;
        this.panY = y;
    }

    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        this.chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public void setXLabelsPadding(float padding) {
        this.xLabelsPadding = padding;
    }

    public void setYLabelsPadding(float padding) {
        this.yLabelsPadding = padding;
    }

    public void setTextTypeface(String familyName, int style) {
        this.typefaceName = familyName;
        this.typefaceStyle = style;
    }

    /** {top, left, bottom, right} */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** {minX, maxX, minY, maxY}: the range a zoom reset returns to */
    public void setInitialRange(double[] range) {
        this.initialRange = range;
    }

    public List<XYSeriesRenderer> getSeriesRenderers() {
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
