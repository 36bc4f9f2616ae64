/*
 * Builds, once at class load, a display name for each language index that LocaleResolver maps, and
 * can switch the application's resources to one of them. The same index selects both the name in
 * languageNames and the locale in applyLanguage.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import hydration.watertracker.waterreminder.drinkwaterreminder.format.LocaleResolver;

/**
 * The languages the user can pick, by the index LocaleResolver maps, each named in itself.
 */
public class LanguageHelper {
    /**
     * Indexes 0 to 39 must all be valid for LocaleResolver.getLocale, because the static block
     * calls it for each one.
     */
    private static final int LANGUAGE_COUNT = 40;

    public static final String[] languageNames = new String[LANGUAGE_COUNT];

    static {
        for (int i = 0; i < LANGUAGE_COUNT; i++) {
            Locale locale = LocaleResolver.getLocale(i);
            // Each name is shown in its own language, and its first character is uppercased with
            // that locale's rules. Example: "français (France)" becomes "Français (France)".
            String name = locale.getDisplayName(locale);
            languageNames[i] = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
    }

    /**
     * Switches the application's resources to the language at the index.
     */
    public static void applyLanguage(Context context, int languageIndex) {
        Locale locale = LocaleResolver.getLocale(languageIndex);
        // Changing the JVM default makes formatters that use the default locale follow the chosen
        // language too.
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Updates the shared application Resources in place, so strings loaded through the
        // application context afterwards come in the new language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
