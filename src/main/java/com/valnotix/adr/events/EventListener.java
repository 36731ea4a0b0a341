/*
 * Receives each dispatched event of every type it was added for.
 */
package com.valnotix.adr.events;

public interface EventListener {
    void onEvent(Event event);
}
