/*
 * Waits for the app by driving the main looper. until polls a condition while moving the looper
 * clock and real time on together. forMillis builds on it to wait a span of looper time, and
 * untilNoThreadRuns waits until no thread runs code of a type's inner classes.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, moving its clock on with real time: replies
 * from worker threads and the app's delayed tasks arrive there.
 */
public class Wait {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so one that already holds returns without running
        // anything.
        while (!condition.getAsBoolean()) {
            // The limit is 20 s of real time; going past it fails the test with an AssertionError.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Moves the looper on 20 ms, then sleeps 20 ms so that worker threads can post their
            // replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no live thread runs code of the given class's inner classes. */
    public static void untilNoThreadRuns(Class<?> type) {
        // Any stack frame whose class name starts with the type's name and "$", such as a nested
        // or anonymous class, counts as running.
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(type.getName() + "$"))));
    }

    /** Lets the app's tasks run for the given time of the main looper's clock. */
    public static void forMillis(long millis) {
        long end = android.os.SystemClock.uptimeMillis() + millis;
        // For example, forMillis(100) ends after five 20 ms steps.
        until(() -> android.os.SystemClock.uptimeMillis() >= end);
    }
}
