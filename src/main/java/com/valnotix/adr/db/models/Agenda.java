package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * An agenda a user builds for a meeting, or one shared from the server (isShared).
 * "index" holds the id of the content group the agenda belongs to; "sortOrder" the place the user
 * dragged it to in the list.
 */
public class Agenda {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String title;

    @DatabaseField(columnName = "index")
    private Integer index;

    @DatabaseField
    private boolean isShared;

    @DatabaseField
    private Integer agenda_id;

    @DatabaseField
    private Integer user_id;

    @DatabaseField
    private Integer sortOrder;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getAgenda_id() {
        return agenda_id;
    }

    public void setAgenda_id(Integer agenda_id) {
        this.agenda_id = agenda_id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

}
