/*
 * An immutable pair of a drawable resource id and a flag, both set in the constructor and only
 * read back.
 */
package hydration.watertracker.waterreminder.widget;

/**
 * The pet shown on the centre tab: its drawable, and whether it is selected (then the workout
 * mark shows beside it).
 */
public class PetImageSelector {
    /**
     * A drawable resource id; nothing here checks that it is valid.
     */
    private final int petDrawable;
    private final boolean selected;

    public PetImageSelector(int petDrawable, boolean selected) {
        this.petDrawable = petDrawable;
        this.selected = selected;
    }

    public int getPetDrawable() {
        return petDrawable;
    }

    public boolean isSelected() {
        return selected;
    }
}
