/*
 * Registry that maps an event type string to its listeners and delivers each event synchronously
 * on the thread that calls dispatchEvent.
 */
package com.valnotix.adr.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners by event type and calls those of an event's type, in the order they were added.
 */
public class EventDispatcher {

    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

    public void addListener(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        // A type's list is created on its first add and is kept even after it empties.
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void removeListener(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            // List.remove drops only the first equal entry, so a listener added twice stays
            // registered once.
            list.remove(listener);
        }
    }

    public void dispatchEvent(Event event) {
        List<EventListener> list = listeners.get(event.getType());
        if (list != null) {
            // Iterating over a copy lets a listener add or remove listeners, itself included,
            // during delivery without a ConcurrentModificationException; such changes apply from
            // the next dispatch.
            for (EventListener listener : new ArrayList<EventListener>(list)) {
                listener.onEvent(event);
            }
        }
    }
}
