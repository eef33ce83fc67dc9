package com.obverel.welike.langage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.obverel.welike.utils.SPUtil;

import java.util.Locale;

/**
 * The app's language: the choice saved in SPUtil (0 English, 1 Chinese) and the system's locale,
 * which is noted at each start and on each configuration change. The server takes the language as
 * "en" or "zh_CN".
 */
public class LocalManageUtil {

    public static Locale getSystemLocale(Context context) {
        return SPUtil.getInstance(context).getSystemCurrentLocal();
    }

    /**
     * The locale of the saved choice, or the system's for any other value.
     */
    public static Locale getSetLanguageLocale(Context context) {
        switch (SPUtil.getInstance(context).getSelectLanguage()) {
            case 0:
                return Locale.ENGLISH;
            case 1:
                return Locale.CHINA;
            default:
                return getSystemLocale(context);
        }
    }

    /**
     * The server's key for the saved choice.
     */
    public static String getSelectLanguage(Context context) {
        return getLang(context);
    }

    /**
     * "zh_CN" when the app shows Chinese, "en" otherwise.
     */
    public static String getLang(Context context) {
        return "zh".equals(getSetLanguageLocale(context).getLanguage()) ? "zh_CN" : "en";
    }

    public static void saveSystemCurrentLanguage(Context context) {
        saveSystemCurrentLanguage(context, context.getResources().getConfiguration());
    }

    public static void saveSystemCurrentLanguage(Context context, Configuration newConfig) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = newConfig.getLocales().get(0);
        } else {
            locale = newConfig.locale;
        }
        SPUtil.getInstance(context).setSystemCurrentLocal(locale);
    }

    public static void saveSelectLanguage(Context context, int select) {
        SPUtil.getInstance(context).saveLanguage(select);
        MultiLanguage.setApplicationLanguage(context);
    }
}
