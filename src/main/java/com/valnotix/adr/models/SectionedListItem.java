/*
 * Lets a list tell section entries from ordinary ones through a single boolean query.
 */
package com.valnotix.adr.models;

public interface SectionedListItem {
    boolean isSection();
}
