/*
 * Keeps the building of the settings rows apart from what the rows do. The presenter, once
 * attached to a context and a view, returns SettingItem rows whose click actions call back into
 * the MenuView methods.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.content.Context;

import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;

import java.util.List;

/**
 * The settings tab's contract: the presenter builds the rows, and each row's action calls one
 * method of the view, which opens the matching screen or runs the matching task.
 */
public interface MenuContract {

    interface MenuView {
        void restorePurchases();

        void openWidget();

        void openRate();

        void openFeedback();

        void openBuyPro();

        void showVersionInfo();

        void openDeveloperConsole();

        void openOther();

        void openBackupRestore();

        void openReminderSettings();

        void openDiscover();

        void openGeneralSettings();

        void openConnectApps();
    }

    interface MenuPresenter {
        /**
         * Must be called before buildItems.
         */
        void attach(Context context, MenuView view);

        List<SettingItem> buildItems();
    }
}
