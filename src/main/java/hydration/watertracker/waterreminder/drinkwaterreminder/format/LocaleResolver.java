/*
 * Maps a numeric language index to a java.util.Locale through a fixed switch, falling back to the
 * device default.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.format;

import java.util.Locale;

public class LocaleResolver {
    /**
     * Indices are positional: each of 0 to 39 maps to one locale, and reordering them would change
     * the result for any index a caller has stored. Negative or larger values fall through to
     * Locale.getDefault().
     */
    public static Locale getLocale(int index) {
        Locale locale;
        switch (index) {
            case 0: //English
                locale = Locale.ENGLISH;
                break;
            case 1: //Korean
                // KOREA and ITALY below are constants that carry a country (ko_KR, it_IT), unlike
                // the language-only locales built with new Locale.
                locale = Locale.KOREA;
                break;
            case 2: //Italian
                locale = Locale.ITALY;
                break;
            case 3: //Turkish
                locale = new Locale("tr");
                break;
            case 4: //Polish
                locale = new Locale("pl");
                break;
            case 5: //Croatian
                locale = new Locale("hr");
                break;
            case 6: //Chinese (Simplified)
                // SIMPLIFIED_CHINESE is zh_CN and TAIWAN below is zh_TW, so the two Chinese
                // entries differ only by their country code.
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 7: //Chinese (Traditional)
                locale = Locale.TAIWAN;
                break;
            case 8: //Farsi/Persian
                locale = new Locale("fa");
                break;
            case 9: //Czech
                locale = new Locale("cs");
                break;
            case 10://Spanish
                locale = new Locale("es");
                break;
            case 11://Slovak
                locale = new Locale("sk");
                break;
            case 12://German
                locale = Locale.GERMAN;
                break;
            case 13://Russian
                locale = new Locale("ru");
                break;
            case 14://Bengali bn
                locale = new Locale("bn");
                break;
            case 15://Romanian ro
                locale = new Locale("ro");
                break;
            case 16://Dutch nl
                locale = new Locale("nl");
                break;
            case 17://Estonian
                locale = new Locale("et");
                break;
            case 18://Japanese
                locale = new Locale("ja");
                break;
            case 19://Georgian
                locale = new Locale("ka");
                break;
            case 20://Greek
                locale = new Locale("el");
                break;
            case 21://Arabic
                locale = new Locale("ar");
                break;
            case 22://Hindi
                locale = new Locale("hi");
                break;
            case 23://Portuguese
                locale = new Locale("pt");
                break;
            case 24://Thai
                locale = new Locale("th");
                break;
            case 25://Slovenian
                locale = new Locale("sl");
                break;
            case 26://Danish
                locale = new Locale("da");
                break;
            case 27://Portuguese (Brazil)
                // Brazilian Portuguese is pt_BR, kept apart from the plain pt at index 23.
                locale = new Locale("pt", "BR");
                break;
            case 28://French
                locale = new Locale("fr");
                break;
            case 29://Hungarian
                locale = new Locale("hu");
                break;
            case 30://Tamil
                locale = new Locale("ta");
                break;
            case 31://Hebrew
                // iw is the older ISO 639 code for Hebrew; in at index 35 is the older one for
                // Indonesian.
                locale = new Locale("iw");
                break;
            case 32://Serbian
                locale = new Locale("sr");
                break;
            case 33://Lithuanian
                locale = new Locale("lt");
                break;
            case 34://Swedish
                locale = new Locale("sv");
                break;
            case 35://Indonesian
                locale = new Locale("in");
                break;
            case 36://Bulgarian
                locale = new Locale("bg");
                break;
            case 37://Finnish
                locale = new Locale("fi");
                break;
            case 38://Ukrainian
                locale = new Locale("uk");
                break;
            case 39://Albanian
                locale = new Locale("sq");
                break;
            default:
                locale = Locale.getDefault();
                break;
        }
        return locale;
    }
}
