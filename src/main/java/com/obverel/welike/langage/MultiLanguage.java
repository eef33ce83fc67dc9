package com.obverel.welike.langage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * Puts the locale that the LanguageLocalListener names into the app's resources: the base
 * context (setLocal), the application's resources and, once setApplicationLanguage has been given
 * the application, each activity as it is created. Before init the system's locale stays.
 */
public class MultiLanguage {
    private static LanguageLocalListener languageLocalListener;
    private static boolean activitiesFollow = false;

    public static void init(LanguageLocalListener listener) {
        languageLocalListener = listener;
    }

    /**
     * A context like the given one whose resources use the app's locale.
     */
    public static Context setLocal(Context context) {
        Locale locale = getSetLanguageLocale(context);
        if (locale == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static void setApplicationLanguage(Context context) {
        Context app = context.getApplicationContext();
        updateResources(app.getResources(), getSetLanguageLocale(app));
        if (app instanceof Application && !activitiesFollow) {
            activitiesFollow = true;
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    updateResources(activity.getResources(), getSetLanguageLocale(activity));
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * A system change resets the application's resources to the system locale; the app's is put
     * back.
     */
    public static void onConfigurationChanged(Context context) {
        setApplicationLanguage(context);
    }

    private static Locale getSetLanguageLocale(Context context) {
        if (languageLocalListener == null) {
            return null;
        }
        return languageLocalListener.getSetLanguageLocale(context);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        if (locale == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
