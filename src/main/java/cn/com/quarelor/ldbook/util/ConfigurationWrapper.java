/*
 * Builds a context whose resources resolve in the given locale, from a copy of the current
 * configuration.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 按指定语言包装 Context，使界面使用该语言的资源
 */
public class ConfigurationWrapper {

    public static Context wrapLocale(Context context, Locale locale) {
        // This also changes the process-wide default locale, which date and number formatting use.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
