package com.appexit.lib;

import android.app.Activity;

/**
 * Stand-in for the exit-ad service (not available here): nothing is shown on exit.
 */
public class ExitHelper {
    public static void onExit(Activity activity) {
    }
}
