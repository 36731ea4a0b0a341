/*
 * Event that carries only its type string, for announcements that need no data.
 */
package com.valnotix.adr.events;

public class SimpleEvent implements Event {

    private final String type;

    public SimpleEvent(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }
}
