/*
 * Splash screen that asks ServerLoader whether ads should be shown and stores the answer in the
 * static adsEnabled, which MenuActivity reads. It then opens MenuActivity after a delay: three
 * seconds after a non-empty loaded reply or a failure, and 100 ms after a cancellation.
 */
package com.talbefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;
import com.alrivel.lib.callback.LoadCallback;
import com.alrivel.lib.network.ServerLoader;

public class StartActivity extends Activity {
    /**
     * Starts true, so ads are enabled until a reply says otherwise.
     */
    public static boolean adsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ServerLoader serverLoader = new ServerLoader(this, "ads.txt", "http://ads.example:86/service.ashx?action=SHOWADS", new LoadCallback() {
            @Override
            public void onLoaded(String reply) {
                // Any occurrence of TRUE enables ads, and a null reply or any other text disables
                // them.
                if (reply != null && reply.indexOf("TRUE") >= 0) {
                    adsEnabled = true;
                } else {
                    adsEnabled = false;
                }
                // An empty text is the cache before the server's reply, which schedules the launch.
                if (reply != null && !reply.isEmpty()) {
                    // A Handler built with no Looper argument posts to the calling thread's
                    // Looper, so the callback must run on a thread that has one.
                    new Handler().postDelayed(launchMainTask, 3000);
                }
            }

            @Override
            public void onFailed(String reply) {
                // On failure, the flag comes from whether the reply contains "ADSTRUE".
                if (reply != null && reply.indexOf("ADSTRUE") >= 0) {
                    adsEnabled = true;
                } else {
                    adsEnabled = false;
                }
                new Handler().postDelayed(launchMainTask, 3000);
            }

            @Override
            public void onCancelled(String message) {
                new Handler().postDelayed(launchMainTask, 100);
            }
        });

        serverLoader.load();
        RelativeLayout adArea = (RelativeLayout) findViewById(R.id.adview);
        CommonUtils.addBanner(this, adArea);
    }

    /**
     * Finishing right after startActivity removes the splash, so pressing back in MenuActivity
     * does not return here.
     */
    Runnable launchMainTask = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent(StartActivity.this, MenuActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception ignored) {

            }
        }
    };
}
