/*
 * Declares nothing beyond DrinkBase, so it shares that type's fields and methods.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

public class ExtraRecord extends DrinkBase {

}
