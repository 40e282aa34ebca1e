/*
 * Keeps a static reference to the running Application instance, set when Android calls onCreate.
 */
package com.jalmebex.moreapp;

import android.app.Application;

public class AppController extends Application {


    public static final String TAG = AppController.class
            .getSimpleName();
    
    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

    }
}
