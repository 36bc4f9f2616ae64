/*
 * Keeps the user's cup order as a list of cup IDs in AppPreferences and rebuilds Cup lists from it
 * using the database's cup types. loadCups falls back to the database's usage order when nothing
 * is stored, and saves that as the new order. moveToFirst and saveOrder write the order back.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.editors;

import android.content.Context;

import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CupOrderManager {

    public static void saveOrder(Context context, List<Cup> cups) {
        List<Integer> indexes = new ArrayList<>();
        for (Cup cup : cups) {
            indexes.add(cup.getId());
        }
        AppPreferences.getInstance(context).setOrderedCupIndexes(indexes);
    }

    public static List<Cup> loadCups(Context context) {
        List<Integer> index = AppPreferences.getInstance(context).getOrderedCupIndexes();
        List<Cup> result = new ArrayList<>();
        if (index != null && index.size() != 0) {
            List<Cup> allCup = WaterDbManager.getInstance().getAllCupTypes(context);
            // Only cups whose IDs appear in the stored order are returned, in that order: stored
            // [3, 1] with database cups 1, 2, 3 gives [cup 3, cup 1].
            for (Integer in : index) {
                for (Cup cup : allCup) {
                    if (cup.getId() == in) {
                        result.add(cup);
                        break;
                    }
                }
            }
            // If none of the stored IDs still exists, the whole database list becomes the new
            // order.
            if(result.size()==0){
                saveOrder(context, allCup);
                result.addAll(allCup);
            }
        } else {
            result = WaterDbManager.getInstance().getCupTypesByUsage(context);
            saveOrder(context, result);
        }
        return result;
    }

    public static void moveToFirst(Context context, Cup cup) {
        List<Cup> all = loadCups(context);
        if (cup.getId() == all.get(0).getId()) {
            return;
        }
        for (Cup check : all) {
            if (check.getId() == cup.getId()) {
                int index = all.indexOf(check);
                // Swaps the cup down to index 0, moving the cups before it back by one: [A, B, C]
                // with C moved gives [A, C, B] and then [C, A, B].
                for (int i = index; i > 0; i--) {
                    Collections.swap(all, i, i - 1);
                }
                break;
            }
        }
        saveOrder(context, all);

    }

}
