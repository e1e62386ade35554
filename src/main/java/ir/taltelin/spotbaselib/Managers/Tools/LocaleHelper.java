/*
 * Switches the language used for default formatting and for resource lookup through one context.
 */
package ir.taltelin.spotbaselib.Managers.Tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language to the process default locale and to a context's resources, the way
 * SplashActivity does it inline, without saving it.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the current configuration so that every setting except the locale is kept when
        // updateConfiguration replaces it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
