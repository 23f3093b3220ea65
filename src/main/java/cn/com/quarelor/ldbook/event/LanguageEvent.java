/*
 * Event carrying the Locale picked for the app's language to every subscriber that handles it.
 */
package cn.com.quarelor.ldbook.event;

import java.util.Locale;

/**
 * The language chosen in LanguageFragment.
 */
public class LanguageEvent extends BaseEvent {

    private Locale locale;

    public LanguageEvent(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
