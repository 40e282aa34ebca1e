/*
 * Starts queued Runnables on their own threads, with at most 20 running at once and the rest
 * waiting in FIFO order. Each task must call taskFinished when done to free its slot.
 */
package com.alrivel.lib.network;

import java.util.ArrayList;

public class RequestQueue {

    private static RequestQueue instance;
    private ArrayList<Runnable> running;
    private ArrayList<Runnable> pending;

    public static RequestQueue getInstance() {
        if (instance == null)
            instance = new RequestQueue();
        return instance;
    }

    public RequestQueue() {
        running = new ArrayList<Runnable>();
        pending = new ArrayList<Runnable>();
    }

    public synchronized void enqueue(Runnable item) {
        pending.add(item);
        if (running.size() < 20)
            startNext();
    }

    private synchronized void startNext() {
        if (!pending.isEmpty()) {
            Runnable next = pending.get(0);
            pending.remove(0);
            running.add(next);
            Thread thread = new Thread(next);
            thread.start();
        }
    }

    public synchronized void taskFinished(Runnable task) {
        // Removing the finished task frees a slot, so the oldest pending task starts here.
        running.remove(task);
        startNext();
    }
}
