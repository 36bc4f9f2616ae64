// Stand-in for achartengine's TimeSeries (obfuscated as org.achartengine.b.c): achartengine is not
// served by any registry. Holds (time, value) points sorted by time; members the app calls keep the
// obfuscated names, the read accessors used by the stand-in view are named plainly.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class c {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public c(String title) {
        this.title = title;
    }

    /** add(Date, double): keeps the points ordered by time, equal times in insertion order. */
    public synchronized void a(Date date, double value) {
        double x = date.getTime();
        int i = points.size();
        while (i > 0 && points.get(i - 1)[0] > x) {
            i--;
        }
        points.add(i, new double[]{x, value});
    }

    /** getItemCount() */
    public synchronized int g() {
        return points.size();
    }

    /** getMaxY(): -Double.MAX_VALUE when empty. */
    public synchronized double k() {
        double max = -Double.MAX_VALUE;
        for (double[] p : points) {
            max = Math.max(max, p[1]);
        }
        return max;
    }

    /** getMinY(): Double.MAX_VALUE when empty. */
    public synchronized double i() {
        double min = Double.MAX_VALUE;
        for (double[] p : points) {
            min = Math.min(min, p[1]);
        }
        return min;
    }

    /** clear() */
    public synchronized void c() {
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
