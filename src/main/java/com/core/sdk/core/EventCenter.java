/*
 * Static hub: components register a Receiver under a Location, and send queues each event on a
 * single executor thread. That thread matches the receivers and calls them in registration order.
 * Because every event shares that thread, a slow receiver delays all later events.
 */
package com.core.sdk.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers events, one at a time on its own thread, to the receivers registered under the event's
 * target location (all receivers for {@link Location#any}).
 */
final class EventCenter {

    interface Receiver {
        void receive(BaseEvent event);
    }

    /**
     * Keyed by receiver, so registering it again replaces its location but keeps its place;
     * insertion order is the delivery order. Guarded by locking on the map itself.
     */
    private static final Map<Receiver, Location> receivers = new LinkedHashMap<Receiver, Location>();

    private static final ExecutorService deliverer = Executors.newSingleThreadExecutor();

    private EventCenter() {
    }

    static void register(Location location, Receiver receiver) {
        synchronized (receivers) {
            receivers.put(receiver, location);
        }
    }

    static void unregister(Receiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    static void send(final BaseEvent event) {
        deliverer.execute(new Runnable() {
            @Override
            public void run() {
                // Matches are copied under the lock and called outside it, so a receiver may
                // register or unregister during delivery.
                List<Receiver> targets = new ArrayList<Receiver>();
                synchronized (receivers) {
                    for (Map.Entry<Receiver, Location> entry : receivers.entrySet()) {
                        // With target Location.any every receiver matches; with Location("X") only
                        // those registered under a location named "X" match.
                        if (Location.any.equals(event.getTarget()) || entry.getValue().equals(event.getTarget())) {
                            targets.add(entry.getKey());
                        }
                    }
                }
                for (Receiver receiver : targets) {
                    try {
                        receiver.receive(event);
                    } catch (Exception e) {
                        LogUtil.e("EventCenter", "event " + event.getWhat() + " failed", e);
                    }
                }
            }
        });
    }
}
