// Stand-in for achartengine's PointStyle: achartengine is not served by any registry. Only the
// style the app uses.
package org.achartengine.chart;

/**
 * Only CIRCLE exists, where achartengine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
 */
public enum PointStyle {
    CIRCLE
}
