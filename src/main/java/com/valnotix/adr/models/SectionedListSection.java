/*
 * Heading row that holds only a title and answers true to isSection, which sets it apart from
 * entry rows.
 */
package com.valnotix.adr.models;

/**
 * A heading row of a sectioned list.
 */
public class SectionedListSection implements SectionedListItem {

    private final String title;

    public SectionedListSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
