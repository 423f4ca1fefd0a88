/*
 * Subscribes an object to the default EventBus; a second call for the same object does nothing.
 */
package com.sk.weichat.util;

import de.greenrobot.event.EventBus;

/**
 * Registers with the default EventBus once.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }
}
