/*
 * Checked exception with an optional message and no extra state.
 */
package hydration.watertracker.waterreminder.exception;

public class ReminderException extends Exception {

    public ReminderException() {
    }

    public ReminderException(String errorMessage) {
        super(errorMessage);
    }

}
