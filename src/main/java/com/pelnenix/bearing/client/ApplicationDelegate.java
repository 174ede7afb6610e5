package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.Environment;

import java.util.Locale;

import mobile.appEKxEtzhXgl.R;

/**
 * The application: serves its context and the server environment to the rest of the app.
 */
public class ApplicationDelegate extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The environment named by the cc_environment setting; any name but "production" is STAGING.
     */
    public static Environment getEnvironment() {
        String name = context.getString(R.string.cc_environment).toUpperCase(Locale.US);
        return Environment.PRODUCTION.name().equals(name) ? Environment.PRODUCTION : Environment.STAGING;
    }
}
