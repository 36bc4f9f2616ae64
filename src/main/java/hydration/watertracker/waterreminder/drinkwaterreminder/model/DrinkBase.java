/*
 * Adds a checked flag to an action settings row; it starts false and changes only through
 * setChecked.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

/**
 * A settings row that can be checked on or off.
 */
public class DrinkBase extends ActionSettingItem {

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
