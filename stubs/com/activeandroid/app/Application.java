package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Part of the ActiveAndroid replacement (stubs/): the application class that opens the database
 * as the app starts. The manifest names it.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
