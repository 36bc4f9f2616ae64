/*
 * Holds two usage flags on top of OptionsBase; googleFitUsed is read and written through its
 * accessor pair.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

public class HealthAppUsage extends OptionsBase {

    private boolean shealthUsed;

    private boolean googleFitUsed;

    public boolean isGoogleFitUsed() {
        return googleFitUsed;
    }

    public void setGoogleFitUsed(boolean googleFitUsed) {
        this.googleFitUsed = googleFitUsed;
    }
}
