package hydration.watertracker.waterreminder.drinkwaterreminder.model;

/**
 * A settings row that leads to a choice of options.
 */
public class OptionsBase extends ActionSettingItem {
}
