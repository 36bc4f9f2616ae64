// Stand-in for achartengine's TimeSeries: achartengine is not served by any registry. Holds
// (time, value) points sorted by time.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unlike achartengine's TimeSeries, this class does not extend XYSeries, so only the methods shown
 * here exist.
 */
public class TimeSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public TimeSeries(String title) {
        this.title = title;
    }

    /** Keeps the points ordered by time, equal times in insertion order. */
    public synchronized void add(Date date, double value) {
        double x = date.getTime();
        int i = points.size();
        while (i > 0 && points.get(i - 1)[0] > x) {
            i--;
        }
        points.add(i, new double[]{x, value});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    /** -Double.MAX_VALUE when empty. */
    public synchronized double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double[] p : points) {
            max = Math.max(max, p[1]);
        }
        return max;
    }

    /** Double.MAX_VALUE when empty. */
    public synchronized double getMinY() {
        double min = Double.MAX_VALUE;
        for (double[] p : points) {
            min = Math.min(min, p[1]);
        }
        return min;
    }

    public synchronized void clear() {
        points.clear();
    }

    public String getTitle() {
        return title;
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
