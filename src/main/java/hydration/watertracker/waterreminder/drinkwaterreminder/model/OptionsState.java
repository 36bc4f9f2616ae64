/*
 * Adds one flag, hasOptions, with its accessor pair to what OptionsBase provides.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

public class OptionsState extends OptionsBase {

    private boolean hasOptions;

    public boolean isHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }
}
