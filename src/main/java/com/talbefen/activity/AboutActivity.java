/*
 * Shows the static about screen from activity_about with the window title removed.
 */
package com.talbefen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.talbefen.picmagcollage.R;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView, which otherwise makes the platform
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);

    }
}
