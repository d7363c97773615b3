/*
 * A process-wide event bus: observers register for an int id, and postNotificationName hands the
 * given arguments to every observer of that id, in registration order. Registration, removal and
 * id generation share one lock, and the observers are called outside it.
 */
package com.calvivia.videodownloader.utils;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Observers registered per notification id; postNotificationName calls them on the caller's thread.
 */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    /**
     * Counter behind generateClassGuid; it starts at 1, so 0 is never handed out.
     */
    private int lastClassGuid = 1;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        return instance;
    }

    public synchronized int generateClassGuid() {
        return lastClassGuid++;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // Registering the same observer twice for one id keeps a single entry, so it is called
        // once per post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            // Empty lists stay in the map after the last observer leaves; posting to them just
            // loops over nothing.
            list.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> copy;
        // A copy, so an observer may add or remove observers while being called.
        synchronized (this) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : copy) {
            // Runs outside the lock, so an observer that posts again or blocks does not hold up
            // other threads registering or removing.
            observer.didReceivedNotification(id, args);
        }
    }
}
