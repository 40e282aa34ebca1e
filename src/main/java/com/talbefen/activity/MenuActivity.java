/*
 * Main menu that records the screen's scale against a 320x480 baseline in static fields and shows
 * a banner when allowed. Button clicks route to the magic, collage, editor and about screens or to
 * the store page. Exiting needs two back presses within two seconds, tracked through
 * lastBackPressTime.
 */
package com.talbefen.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;

import java.io.File;

public class MenuActivity extends Activity {
    private long lastBackPressTime;
    /**
     * Static so other classes can read them after onCreate: a 720x1280 screen gives 2.25 and about
     * 2.667.
     */
    public static float scaleWidth = 1f;
    public static float scaleHeight = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu2);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        scaleWidth = (float) displayMetrics.widthPixels / 320f;
        scaleHeight = (float) displayMetrics.heightPixels / 480f;
        // StartActivity sets this flag from the server reply, and it starts as true.
        if (StartActivity.adsEnabled) {
        RelativeLayout adArea = (RelativeLayout) findViewById(R.id.adview);
        CommonUtils.addBanner(this, adArea);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Compares this press's down time with the previous press's event time, both
                    // on the uptime clock, so a second press within 2000 ms finishes.
                    final long now = event.getDownTime();
                    if (now - lastBackPressTime < 2000)
                        this.finish();
                    else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Press again to exit."
                                , Toast.LENGTH_SHORT);
                        toast.show();
                        lastBackPressTime = event.getEventTime();
                    }
                    // Returning true for ACTION_DOWN keeps Activity's default back handling from
                    // closing the screen on the first press.
                    consumed = true;
                    break;
                case KeyEvent.ACTION_UP:
                    break;
            }
        }
        return consumed;
    }

    public void onClickMagicShow(View view) {
        startActivity(new Intent(this, MainMagicActivity.class));
    }

    public void onClickCollage(View view) {
        startActivity(new Intent(this, MainCollageActivity.class));
    }

    public void EditorOnclick(View view) {
        startActivity(new Intent(this, EditorActivity.class));
    }

    public void LoveOnClick(View view) {
        try {
            // Opens the store listing for this app's own package; when no app handles the link,
            // the exception is swallowed and nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
        }
    }

    public void AboutOnclick(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    File outputFile = null;
}
