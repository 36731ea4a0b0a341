/*
 * Non-heading row of a sectioned list that carries a title, a size and the content group it stands
 * for. isSection returns false, which lets list code tell it apart from a heading row.
 */
package com.valnotix.adr.models;

import com.valnotix.adr.db.models.ContentGroup;

/**
 * A content group row of a sectioned list. A downloaded group shows its delete button.
 */
public class SectionedListEntry implements SectionedListItem {

    private final String title;
    private final long size;
    private final ContentGroup contentGroup;
    /**
     * Public and mutable: it starts as the downloaded flag, so the list can show or hide the
     * button later.
     */
    public boolean showDelete;

    public SectionedListEntry(String title, String subtitle, long size, boolean downloaded, ContentGroup contentGroup) {
        this.title = title;
        this.size = size;
        this.showDelete = downloaded;
        this.contentGroup = contentGroup;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }

    public ContentGroup getContentGroup() {
        return contentGroup;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
