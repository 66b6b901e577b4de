package com.renvato.liga1.d;

import java.util.LinkedList;

public class CallbackDispatcher {
    private static LinkedList<Callback> callbacks = new LinkedList<Callback>();

    private static Thread poller;

    /**
     * Adds a callback for dispatch; one already registered is not added twice.
     */
    public static void register(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Callbacks run on the caller's thread when any are present. Otherwise a background thread
     * polls every 5 seconds until one appears, then runs them all on that thread; while it
     * polls, later calls start no other.
     */
    public static void dispatch() {
        if(callbacks.size() == 0) {
            // No callbacks available yet, delay execution
            if (poller != null && poller.isAlive()) {
                return;
            }
            poller = new Thread() {
                public void run() {
                    while (callbacks.size() == 0) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    for(Callback callback : callbacks) {
                        callback.execute();
                    }
                }
            };
            poller.start();
        }
        else
        {
            for(Callback callback : callbacks) {
                callback.execute();
            }
        }
    }

    public interface Callback {
        void execute();
    }
}
