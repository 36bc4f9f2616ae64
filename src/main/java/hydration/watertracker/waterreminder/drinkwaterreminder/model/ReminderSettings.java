/*
 * Declares no members; everything it carries is inherited from OptionsBase.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

public class ReminderSettings extends OptionsBase {

}
