/*
 * Holds one cup picture's resource id and whether it is unlocked; both are fixed at construction,
 * and no setter changes them.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

/**
 * A cup picture to choose from; an inactive one is locked until it is unlocked.
 */
public class CupItem {

    private int resId;
    private boolean active;

    public CupItem(int resId, boolean active) {
        this.resId = resId;
        this.active = active;
    }

    public int getResId() {
        return resId;
    }

    public boolean isActive() {
        return active;
    }
}
