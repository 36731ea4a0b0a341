/*
 * ORMLite table of a theme. Its text fields mirror apiTheme's, while apiTheme's image and
 * background_image strings are held here as links to FileRecord rows.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * A content group's theme: colour, copy and the images it shows.
 */
public class Theme {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String color;

    @DatabaseField
    private String copy;

    @DatabaseField
    private String copy_heading;

    /**
     * Both image links store a FileRecord id and are loaded in full on read, so getImage and
     * getBackground_image return filled records, or null when none was set.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord image;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord background_image;

    public void setColor(String color) {
        this.color = color;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }

    public void setCopy_heading(String copy_heading) {
        this.copy_heading = copy_heading;
    }

    public FileRecord getImage() {
        return image;
    }

    public void setImage(FileRecord image) {
        this.image = image;
    }

    public FileRecord getBackground_image() {
        return background_image;
    }

    public void setBackground_image(FileRecord background_image) {
        this.background_image = background_image;
    }
}
