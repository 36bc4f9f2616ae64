/*
 * Exposes the generated R.styleable.CircleProgress array as a public constant, so CircleProgress
 * attributes can be read by index.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.res;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * Attribute arrays of the app's custom views. The attributes of CircleProgress keep fixed ids
 * (res/values/public.xml), so their order in the array is the index order CircleProgress reads.
 */
public class Styleable {
    public static final int[] CircleProgress = R.styleable.CircleProgress;
}
