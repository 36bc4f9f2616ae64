// Stand-in for achartengine's XYSeriesRenderer (obfuscated as org.achartengine.c.e): achartengine
// is not served by any registry. How one series is drawn: colour, line, points and stroke.
package org.achartengine.c;

import android.graphics.Color;

public class e {
    private int color = Color.BLUE;
    private org.achartengine.a.d pointStyle;
    private float pointStrokeWidth = 1;
    private float lineWidth = 1;
    private boolean fillPoints;
    private a stroke;

    /** setColor(int) */
    public void a(int color) {
        this.color = color;
    }

    /** setPointStyle(PointStyle) */
    public void a(org.achartengine.a.d pointStyle) {
        this.pointStyle = pointStyle;
    }

    /** setPointStrokeWidth(float) */
    public void a(float width) {
        this.pointStrokeWidth = width;
    }

    /** setLineWidth(float) */
    public void b(float width) {
        this.lineWidth = width;
    }

    /** setFillPoints(boolean) */
    public void a(boolean fill) {
        this.fillPoints = fill;
    }

    /** setStroke(BasicStroke) */
    public void a(a stroke) {
        this.stroke = stroke;
    }

    public int getColor() {
        return color;
    }

    public org.achartengine.a.d getPointStyle() {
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

    public a getStroke() {
        return stroke;
    }
}
