/*
 * Empty subclass of SettingItem; all state and behavior are inherited.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

public class ScheduleGroup extends SettingItem {

}
