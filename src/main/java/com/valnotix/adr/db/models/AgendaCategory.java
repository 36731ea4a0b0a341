/*
 * ORMLite row that puts a category into an agenda at a sort position. The agenda column stores
 * only the agenda's id, while the category is loaded in full whenever the row is read.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

public class AgendaCategory {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(foreign = true)
    private Agenda agenda;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Category category;

    @DatabaseField
    private Integer sortOrder;

    public void setAgenda(Agenda agenda) {
        this.agenda = agenda;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
