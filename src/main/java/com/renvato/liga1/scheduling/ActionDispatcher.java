/*
 * Shared static stack of screen actions. register pushes an action, or moves it to the top;
 * unregister removes it; dispatch runs the top one.
 */
package com.renvato.liga1.scheduling;

import java.util.LinkedList;

/**
 * Keeps the actions of the open screens in the order they registered, so that the screen in front
 * (the last one registered and not yet unregistered) can be asked to act.
 */
public class ActionDispatcher {
    /**
     * Static, so one list serves the whole process. The last element is the front screen.
     */
    private static LinkedList<Action> actions = new LinkedList<Action>();

    /**
     * Puts the action in front. An action registered again moves to the front instead of being
     * listed twice.
     */
    public static void register(Action action) {
        // remove goes by equals, so with the default identity equals only the very same object is
        // moved.
        actions.remove(action);
        actions.addLast(action);
    }

    public static void unregister(Action action) {
        actions.remove(action);
    }

    /**
     * Runs the front action on the caller's thread. Does nothing when no action is registered.
     */
    public static void dispatch() {
        if (actions.isEmpty()) {
            return;
        }
        actions.getLast().execute();
    }

    public interface Action {
        void execute();
    }
}
