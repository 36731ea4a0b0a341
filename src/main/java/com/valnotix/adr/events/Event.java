package com.valnotix.adr.events;

/**
 * Something a model announces; listeners registered for its type receive it.
 */
public interface Event {
    String getType();
}
