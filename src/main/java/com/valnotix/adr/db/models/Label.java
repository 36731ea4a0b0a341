/*
 * ORMLite row of one translated text. The language column holds only the owning Language's id, and
 * that id is what fills Language's eager labels collection.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * A translated text of a language, found by its key.
 */
public class Label {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String key;

    @DatabaseField
    private String value;

    @DatabaseField(foreign = true)
    private Language language;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
