package com.example.ganhenatela;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application context for code that has none of its own, such as
 * TokenAuthenticator, and starts the app-open ad.
 */
public class GanheNaTela extends Application {
    private static Context context;
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appOpenManager = new AppOpenManager(this);
    }

    public static Context getContext() {
        return context;
    }
}
