/*
 * ORMLite table of languages keyed by the server's id. Each row carries a flag for the chosen
 * language and loads all of its labels together with the row.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

/**
 * Language row keyed by the server's id, with its labels.
 */
public class Language {

    /**
     * Set from the server, not generated, so it must be assigned before the row is stored.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String code;

    @DatabaseField
    private String name;

    /**
     * Starts false on every new object, so a language stays unselected until setIsSelected changes
     * it.
     */
    @DatabaseField
    private Boolean isSelected = false;

    /**
     * Eager: each Language read from the database also reads every Label whose language column
     * points at it.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Label> labels;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ForeignCollection<Label> getLabels() {
        return labels;
    }
}
