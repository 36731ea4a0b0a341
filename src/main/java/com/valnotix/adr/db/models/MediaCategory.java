/*
 * Link row of a many-to-many between media and categories. Both foreign columns store only ids,
 * and neither is refreshed on read, unlike AgendaCategory's category.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Places a media item in a category, at sortOrder.
 */
public class MediaCategory {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(foreign = true)
    private Media media;

    @DatabaseField(foreign = true)
    private Category category;

    @DatabaseField
    private Integer sortOrder;

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
