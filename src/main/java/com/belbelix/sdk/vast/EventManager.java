/*
 * Process-wide publish/subscribe hub with one shared instance, a queue of pending events and two
 * maps linking actions to subscribers and subscribers to actions. Every public operation is posted
 * to one executor and runs while holding the lock on subscribersByAction, so subscription changes
 * and deliveries are serialized. publish enqueues an event and schedules dispatchPending. That
 * task pairs each queued event with the current subscribers of its action, clears the queue and
 * calls onReceive, so an event with no subscriber at that moment is dropped.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class EventManager {

    /**
     * Events published but not yet delivered; each dispatch run empties it.
     */
    @VisibleForTesting
    final Queue<EventRecord> pendingEvents = new LinkedBlockingQueue<>();

    /**
     * Forward index from action to subscribers. It is kept in step with actionsBySubscriber:
     * subscribe adds to both, and unsubscribe uses the reverse entry to find which forward sets to
     * prune.
     */
    private final Map<String, Set<EventSubscriber>> subscribersByAction = new HashMap<>();

    private final Map<EventSubscriber, Set<String>> actionsBySubscriber = new HashMap<>();

    private final ExecutorService executor;

    /**
     * The default single-thread executor runs the posted tasks one at a time, in the order they
     * were submitted.
     */
    private EventManager() {

        this(Executors.newSingleThreadExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r);
                    }
                }));

    }

    @VisibleForTesting
    EventManager(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * builds INSTANCE exactly once.
     */
    private static class InstanceHolder {
        private static final EventManager INSTANCE = new EventManager();
    }

    /**
     * Creates the set for a key on first use; the HashSet absorbs duplicate values.
     */
    static <K, V> void addToSetMap(@NonNull K key, @NonNull V value, @NonNull Map<K, Set<V>> map) {
        Set<V> valueSet = map.get(key);
        if (valueSet == null) {
            valueSet = new HashSet<>();
            map.put(key, valueSet);
        }
        valueSet.add(value);
    }

    public static EventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Delivery happens on the executor thread, so subscribers get onReceive there and not on the
     * thread that published.
     */
    void dispatchPending(final Context context) {
        // we need to run this on the executor, to avoid concurrent writes to the queue
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByAction) {
                    final int pendingEventsSize = pendingEvents.size();
                    if (pendingEventsSize <= 0) {
                        return;
                    }
                    // Pairs events with subscribers first, then clears the queue, then delivers.
                    // An event whose action has no subscriber set is discarded rather than kept
                    // for later.
                    final List<PendingDelivery> pendingDeliveries = new ArrayList<>(pendingEventsSize);
                    for (EventRecord event : pendingEvents) {
                        final Set<EventSubscriber> subscribers = subscribersByAction.get(event.action);
                        if (subscribers != null) {
                            pendingDeliveries.add(new PendingDelivery(event, subscribers));
                        }
                    }
                    pendingEvents.clear();
                    for (PendingDelivery pendingDelivery : pendingDeliveries) {
                        for (EventSubscriber subscriber : pendingDelivery.subscribers) {
                            subscriber.onReceive(context, pendingDelivery.event.action, pendingDelivery.event.data);
                        }
                    }
                }
            }
        });
    }

    /**
     * The task queues the event and then posts a separate dispatch task, so delivery waits behind
     * any tasks already submitted.
     */
    public void publish(final Context context, @NonNull final String action, final Bundle data) {
        // we need to run this on the executor, to avoid concurrent writes to the queue
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByAction) {
                    pendingEvents.add(new EventRecord(action, data));
                    dispatchPending(context);
                }
            }
        });
    }

    public void subscribe(@NonNull final EventSubscriber subscriber, @Nullable final List<String> actions) {
        // we need to run this on the same executor, which is responsible for dispatching events
        // In this way, we make sure there won't be concurrent writes to the subscribers map
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByAction) {
                    // With null or empty actions, the subscriber is filed under the literal key
                    // "null", so it receives only events published with the action "null".
                    if (actions == null || actions.isEmpty()) {
                        // allowed special case, in case no actions are provided
                        addToSetMap("null", subscriber, subscribersByAction);
                        addToSetMap(subscriber, "null", actionsBySubscriber);
                    } else {
                        for (String action : actions) {
                            addToSetMap(action, subscriber, subscribersByAction);
                            addToSetMap(subscriber, action, actionsBySubscriber);
                        }
                    }
                }
            }
        });
    }

    public void unsubscribe(@NonNull final EventSubscriber subscriber) {
        // we need to run this on the same executor, which is responsible for dispatching events
        // In this way, we make sure there won't be concurrent writes to the subscribers map
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByAction) {
                    // Removing the reverse entry first shows which action sets to prune; a
                    // subscriber that was never registered causes no change.
                    final Set<String> subscriberActions = actionsBySubscriber.remove(subscriber);
                    if (subscriberActions == null) {
                        // Silently ignore this, we just unsubscribed from nothing
                        return;
                    }

                    for (String action : subscriberActions) {
                        final Set<EventSubscriber> eventSubscribers = subscribersByAction.get(action);
                        if (eventSubscribers != null) {
                            eventSubscribers.remove(subscriber);

                            // Empty sets are dropped, so the forward map holds only actions with
                            // at least one subscriber.
                            if (eventSubscribers.size() <= 0) {
                                subscribersByAction.remove(action);
                            }
                        }
                    }
                }
            }
        });
    }

    static class EventRecord {
        final String action;

        @Nullable
        final Bundle data;

        EventRecord(@NonNull String action, @Nullable Bundle data) {
            this.action = action;
            this.data = data;
        }
    }


    /**
     * Holds a reference to the subscriber set taken from the map rather than a copy.
     */
    static class PendingDelivery {
        final EventRecord event;
        final Set<EventSubscriber> subscribers;

        PendingDelivery(EventRecord event, Set<EventSubscriber> subscribers) {
            this.event = event;
            this.subscribers = subscribers;
        }
    }
}
