/*
 * Plain JUnit tests of RequestQueue. They check that no more than twenty tasks run at once and
 * that concurrent enqueues each run exactly once. taskFinished frees a slot, and a held task then
 * starts. The first test blocks tasks on a latch and counts how many start. The second floods the
 * queue from four threads with tasks that report their own finish.
 */
package com.alrivel.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class RequestQueueTest {
    @Test
    public void theTwentyFirstRequestWaitsForAFreeSlot() throws Exception {
        RequestQueue queue = new RequestQueue();
        CountDownLatch release = new CountDownLatch(1);
        Semaphore started = new Semaphore(0);
        List<Runnable> tasks = new ArrayList<Runnable>();
        for (int i = 0; i < 21; i++) {
            tasks.add(() -> {
                started.release();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
            queue.enqueue(tasks.get(i));
        }
        // All twenty must start within 5 seconds while the latch keeps them running.
        assertTrue(started.tryAcquire(20, 5, TimeUnit.SECONDS));
        Thread.sleep(200);
        // The pause gives a 21st task time to start; a count of zero shows it was held back.
        assertEquals(0, started.availablePermits());

        // Task 0 is still blocked, so only the taskFinished call frees the slot that lets the held
        // 21st task start.
        queue.taskFinished(tasks.get(0));
        assertTrue(started.tryAcquire(1, 5, TimeUnit.SECONDS));
        // Opens the latch so no task thread is left waiting after the test.
        release.countDown();
    }

    @Test
    public void requestsEnqueuedWhileOthersFinishEachRunOnce() throws Exception {
        RequestQueue queue = new RequestQueue();
        int count = 4000;
        AtomicIntegerArray runs = new AtomicIntegerArray(count);
        CountDownLatch done = new CountDownLatch(count);
        ExecutorService senders = Executors.newFixedThreadPool(4);
        for (int i = 0; i < count; i++) {
            final int index = i;
            // Enqueues come from four threads while earlier tasks call taskFinished from inside
            // run, so both paths hit the queue at once.
            senders.execute(() -> queue.enqueue(new Runnable() {
                public void run() {
                    runs.incrementAndGet(index);
                    done.countDown();
                    queue.taskFinished(this);
                }
            }));
        }
        senders.shutdown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Gives any duplicated run time to happen after the latch reaches zero, before the counts
        // are checked.
        Thread.sleep(200);
        for (int i = 0; i < count; i++)
            assertEquals(1, runs.get(i));
    }
}
