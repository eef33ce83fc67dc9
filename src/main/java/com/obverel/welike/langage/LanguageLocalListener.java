/*
 * Declares one callback that returns the locale chosen for a given context.
 */
package com.obverel.welike.langage;

import android.content.Context;

import java.util.Locale;

public interface LanguageLocalListener {
    Locale getSetLanguageLocale(Context context);
}
