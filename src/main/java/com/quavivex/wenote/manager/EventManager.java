/*
 * Delivers app-wide change events, identified by the EVENT_ integer codes, to registered
 * observers. One instance, created on first use of the holder class, keeps a set of observers, and
 * notify hands the type to each of them synchronously on the caller's thread, in no fixed order.
 * EventRefreshClient is an observer that only records that one of its event types arrived, so a
 * screen can register it once and later call refresh to run its reload only when something it
 * cares about changed.
 */
package com.quavivex.wenote.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EventManager {
    public static final int EVENT_FOLLOW_CHANGE = 0x1;
    public static final int EVENT_LOGIN_CHANGE = 0x2;
    public static final int EVENT_LIKE_CHANGE = 0x3;
    public static final int EVENT_NOTE_CHANGE = 0x4;
    public static final int EVENT_QUESTION_CHANGE = 0x5;
    public static final int EVENT_FAVORITE_CHANGE = 0x6;
    public static final int EVENT_PURCHASE_CHANGE = 0x7;
    /**
     * Being a set, it keeps one entry for an observer registered twice, and a single unregister
     * removes it.
     */
    private HashSet<EventObserver> mObservers;

    private EventManager() {
        mObservers = new HashSet<EventObserver>();
    }

    public static EventManager getInstance() {
        return InstanceHolder.instance;
    }

    public void register(EventObserver observer) {
        mObservers.add(observer);
    }

    public void unregister(EventObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Observers must not register or unregister inside onChange, since changing the HashSet while
     * iterating it throws ConcurrentModificationException.
     */
    public void notify(int type) {
        for (EventObserver observer : mObservers) {
            observer.onChange(type);
        }
    }

    private static class InstanceHolder {
        private static EventManager instance = new EventManager();
    }

    public interface EventObserver {
        void onChange(int type);
    }

    public static class EventRefreshClient implements EventObserver {
        private List<Integer> mEvents;
        private boolean mChanged;

        public EventRefreshClient(int type) {
            mEvents = new ArrayList<Integer>();
            mEvents.add(type);
            mChanged = false;
        }

        public EventRefreshClient(List<Integer> events) {
            // The list is kept as passed, so later changes the caller makes to it alter which
            // events count.
            mEvents = events;
            mChanged = false;
        }

        public void register() {
            EventManager.getInstance().register(this);
        }

        public void unregister() {
            EventManager.getInstance().unregister(this);
        }

        /**
         * The flag is cleared before the runnable runs, so three EVENT_NOTE_CHANGE notifications
         * followed by two refresh calls run it once; with a null runnable the flag is still
         * cleared.
         */
        public void refresh(Runnable runnable) {
            if (mChanged) {
                mChanged = false;
                if (runnable != null)
                    runnable.run();
            }
        }

        @Override
        public void onChange(int type) {
            // The int is boxed for contains, so it matches stored Integer values; types not in the
            // list leave the flag as it is.
            if (mEvents.contains(type))
                mChanged = true;
        }
    }
}
