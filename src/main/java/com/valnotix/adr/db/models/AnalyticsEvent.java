package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;
import java.util.Date;

/**
 * An event kept until the server accepts it. Gson posts the whole object, so the field
 * names are the JSON keys.
 */
public class AnalyticsEvent {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String object;

    @DatabaseField
    private String action;

    @DatabaseField
    private String params;

    @DatabaseField
    private Date timestamp;

    public void setObject(String object) {
        this.object = object;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
