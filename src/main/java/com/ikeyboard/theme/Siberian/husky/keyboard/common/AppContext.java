package com.ikeyboard.theme.Siberian.husky.keyboard.common;

import android.app.Application;
import android.content.Context;

/**
 * The Application; keeps its context for the permission requests.
 */
public class AppContext extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
