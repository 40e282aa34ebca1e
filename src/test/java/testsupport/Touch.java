/*
 * Sends touches to a view through its window's root, the way a finger reaches it, and then runs
 * what the touch posted. tap is a down followed by an up at the view's centre.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the screen: each touch goes to the view's window, at a point of the view. */
public class Touch {

    /** One touch at (x, y) in the view's own coordinates, from the window's root; then what it posted runs. */
    public static void at(View view, int action, float x, float y) {
        int[] place = new int[2];
        // Gets the window coordinates of the view's top-left corner, which are added to x and y.
        view.getLocationInWindow(place);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, place[0] + x, place[1] + y, 0);
        // Dispatched from the root, so parent views see the event and can intercept it as in a
        // real touch.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        // idle runs the tasks that are due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and lets go in the middle of the view. */
    public static void tap(View view) {
        // For example, a 100x40 view is pressed and released at (50, 20).
        at(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        at(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }
}
