/*
 * Checks the splash screen and the menu under Robolectric while ContentServer runs. It covers the
 * splash's timed hand-over to the menu, the quick hand-over when the server is down, where each
 * menu button leads, and the two-press exit. Time is the main looper's clock, moved on by idle
 * here and by Wait. Started activities are read back from the shadows, not run.
 */
package com.talbefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due on the
     * way.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theSplashSetsAdsFromTheServerAndOpensTheMenuThreeSecondsLater() {
        // The field is static and outlives a test, so it is cleared first; the wait below then
        // sees the splash set it rather than a value left by an earlier test.
        StartActivity.adsEnabled = false;
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        Wait.until(() -> StartActivity.adsEnabled);
        // Counted from the moment ads were seen enabled: at 2900 ms no activity may have started,
        // and after 200 ms more (3100 in all) the menu must be started and the splash finishing.
        idle(2900);
        // peek leaves the started intent queued, and get below takes it off.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(200);
        assertEquals(MenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withNoServerTheMenuOpensAtOnce() {
        // Stopped inside the try so the finally still runs; @Before starts the server again for
        // the next test.
        ContentServer.stop();
        try {
            StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
            long start = SystemClock.uptimeMillis();
            Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // The menu must start within 1000 ms of looper time, well short of the three seconds
            // of the test above.
            assertTrue(SystemClock.uptimeMillis() - start < 1000);
            assertEquals(MenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Runs 100 ms of pending looper tasks even when an assertion has failed.
            Wait.forMillis(100);
        }
    }

    /**
     * Walks depth-first and adds buttons in child order, which is the order the expected list
     * below follows. A Button's own children are not searched.
     */
    static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button)
            found.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                buttons(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /**
     * Calls onKeyDown directly with a fresh down event at the current looper time, so no key-up
     * follows and window dispatch is bypassed.
     */
    static void back(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    @Test
    public void theMenuButtonsOpenTheScreensAndBackTwiceLeaves() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        List<String> opened = new ArrayList<String>();
        // Clicks each button in layout order and takes its started intent off the queue, so every
        // click is paired with its own intent.
        for (Button button : buttons(menu.findViewById(android.R.id.content), new ArrayList<Button>())) {
            button.performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            // getShortClassName drops only a leading component package, so full class names come
            // back here. An intent with no component is recorded as its action and data.
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData());
        }
        assertEquals(List.of("com.talbefen.activity.MainMagicActivity", "com.talbefen.activity.MainCollageActivity",
                "com.talbefen.activity.EditorActivity",
                "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.talbefen.picmagcollage",
                "com.talbefen.activity.AboutActivity"), opened);

        // Moves the clock on 3 s before the first back press; the second press follows with no
        // clock advance.
        idle(3000);
        back(menu);
        assertFalse(menu.isFinishing());
        // The first press only shows this toast; the second one finishes the menu.
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        back(menu);
        assertTrue(menu.isFinishing());
    }
}
