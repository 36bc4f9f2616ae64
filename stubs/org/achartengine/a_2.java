// Stand-in for achartengine's ChartFactory (obfuscated as org.achartengine.a_2): achartengine is not
// served by any registry. Only the time-chart factory the app calls.
package org.achartengine;

import android.content.Context;

public class a_2 {

    /** getTimeChartView(context, dataset, renderer, dateFormat) */
    public static b_2 a(Context context, org.achartengine.b.d dataset, org.achartengine.c.d renderer, String format) {
        return new b_2(context, dataset, renderer, format);
    }
}
