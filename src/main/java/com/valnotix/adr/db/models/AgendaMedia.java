/*
 * ORMLite row that puts a media item into an agenda at a sort position. The agenda column stores
 * only its id, while the media item is loaded in full whenever the row is read.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

public class AgendaMedia {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(foreign = true)
    private Agenda agenda;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Media media;

    @DatabaseField
    private Integer sortOrder;

    public void setAgenda(Agenda agenda) {
        this.agenda = agenda;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
