/*
 * ORMLite table of categories whose columns carry the same names as apiCategory's fields, so
 * values can be copied across one to one. Next to them it keeps a local hidden flag and a link to
 * the downloaded thumbnail file.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Category row keyed by the server's id. parent_id 0 marks a top-level category.
 */
public class Category {

    /**
     * Not generated: the id is the server's, so it must be set before the row is stored, and two
     * categories with the same id address the same row.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private Integer group_id;

    @DatabaseField
    private Integer parent_id;

    @DatabaseField
    private Integer sort;

    /**
     * The thumbnail as given in the category's data; thumbFile is the separate local file record
     * kept alongside it.
     */
    @DatabaseField
    private String thumb;

    @DatabaseField
    private Integer thumb_bytes;

    @DatabaseField
    private String view;

    /**
     * Primitive, so a category never given a value is stored as not hidden.
     */
    @DatabaseField
    private boolean hidden;

    /**
     * Only the FileRecord's id is stored here; foreignAutoRefresh reads the rest of its columns
     * whenever a Category is read, so getThumbFile returns a filled record.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord thumbFile;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroup_id(Integer group_id) {
        this.group_id = group_id;
    }

    public Integer getParent_id() {
        return parent_id;
    }

    public void setParent_id(Integer parent_id) {
        this.parent_id = parent_id;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb_bytes(Integer thumb_bytes) {
        this.thumb_bytes = thumb_bytes;
    }

    public void setView(String view) {
        this.view = view;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public FileRecord getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(FileRecord thumbFile) {
        this.thumbFile = thumbFile;
    }
}
