package com.weltatra.app.bus;

import com.squareup.otto.Bus;

/**
 * One Otto bus for the whole app; subscribers are called on the main thread.
 */
public class EventBus {

    private static final Bus BUS = new Bus();

    private EventBus() {

    }

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        BUS.unregister(object);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
