// Stand-in for achartengine's XYSeriesRenderer: achartengine is not served by any registry. How one
// series is drawn: colour, line, points and stroke.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    /**
     * Null until set, where achartengine defaults to PointStyle.POINT, a style this stub's enum
     * lacks.
     */
    private PointStyle pointStyle;
    private float pointStrokeWidth = 1;
    private float lineWidth = 1;
    private boolean fillPoints;
    private BasicStroke stroke;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setPointStrokeWidth(float width) {
        this.pointStrokeWidth = width;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }

    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;
    }

    public int getColor() {
        return color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public BasicStroke getStroke() {
        return stroke;
    }
}
