/*
 * Plain static fields that any code can read and write, with no synchronization; openSource starts
 * as None.
 */
package state;

/**
 * Process-wide state of the hub: how the app was opened last, and the tab on show (kept so a
 * recreated hub opens on the same page; the water tab, 1, at first).
 */
public class AppState {
    public enum OpenSource {
        /**
         * Each label is the same as the constant's own name.
         */
        Widget("Widget"),
        Notification("Notification"),
        AppIcon("AppIcon"),
        None("None");

        private final String label;

        OpenSource(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public static OpenSource openSource = OpenSource.None;
    public static int currentTab = 1;
}
