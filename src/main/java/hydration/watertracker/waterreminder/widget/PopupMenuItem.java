/*
 * Holds the id of a clicked entry. The package-private constructor leaves creation to code in this
 * package.
 */
package hydration.watertracker.waterreminder.widget;

/**
 * An entry of a PopupMenu2, known by its id.
 */
public class PopupMenuItem {
    private final int id;

    PopupMenuItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
