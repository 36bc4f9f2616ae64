/*
 * Turns a settings language index into a context whose resources use that language.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;
import android.content.res.Configuration;

import hydration.watertracker.waterreminder.drinkwaterreminder.format.LocaleResolver;

/**
 * Gives a context the language the user picked in the settings.
 */
public class LocaleHelper {

    /**
     * A negative index (no language picked) keeps the device language.
     */
    public static Context wrapContext(Context context, int languageIndex) {
        if (languageIndex < 0) {
            return context;
        }
        // Copies the current configuration so only the locale changes. createConfigurationContext
        // returns a new context and leaves the given one untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(LocaleResolver.getLocale(languageIndex));
        return context.createConfigurationContext(configuration);
    }
}
