/*
 * Walks the app from its launcher entry to each menu screen. start brings up the splash with the
 * launcher's intent, waits for the menu it starts, clicks every menu button and opens the activity
 * its intent names. shot draws each screen reached. open builds an activity from a started intent,
 * and collect finds the buttons depth-first in child order.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talbefen.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;
import testsupport.Wait;

/**
 * Starts the app as its launcher does, under Robolectric with the stub server: the splash, then
 * the menu it opens, then each screen a menu button opens. A PNG of every screen reached goes to
 * target/screens/. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Gives the splash 200 ms of looper time before it is drawn.
        Wait.forMillis(200);
        shot(splash, "1-splash");
        // The splash starts the menu only after a delay, so the looper runs until an intent is
        // queued.
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity menu = open(shadowOf(splash).getNextStartedActivity());
        shot(menu, "2-menu");

        List<Button> buttons = new ArrayList<Button>();
        collect(menu.findViewById(android.R.id.content), buttons);
        for (Button button : buttons) {
            button.performClick();
            // Each click queues one intent, which is taken off here so the next click's intent is
            // the next one read.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            if (intent.getComponent() == null) {
                System.out.println("menu: \"" + button.getText() + "\" sends " + intent.getAction() + " " + intent.getData());
                continue;
            }
            Activity screen = open(intent);
            // Gives each screen 3000 ms of looper time to settle before it is drawn.
            Wait.forMillis(3000);
            // The greedy regex drops everything up to the last dot, so
            // "com.talbefen.activity.MainMagicActivity" gives the file name "3-MainMagicActivity".
            shot(screen, "3-" + intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
    }

    /**
     * Builds the activity that the intent's component names and passes the intent, so its extras
     * reach the screen. An intent with no component would fail here, which is why start skips
     * those.
     */
    static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Wait.forMillis(200);
        System.out.println("screen: " + type.getSimpleName());
        return activity;
    }

    static void shot(Activity activity, String name) throws IOException {
        // The decor view's laid-out size sets the bitmap's size, so the whole window is drawn into
        // it.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and each run writes over the files of the
        // previous one.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  " + file);
    }

    static void collect(View view, List<Button> found) {
        if (view instanceof Button)
            found.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }
}
