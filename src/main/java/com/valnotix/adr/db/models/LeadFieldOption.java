/*
 * Maps one option of a convention form field, holding its formfield id, parent field and parent
 * option ids, option id, sort position, name and badge_key. All the ids are plain strings rather
 * than foreign keys, so nothing is joined or loaded from them. Convention.leadFieldOptions
 * collects the rows whose convention column holds that convention's id.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

public class LeadFieldOption {

    /**
     * Primitive int with generatedId, so it reads 0 until the database assigns the id on create.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Foreign without foreignAutoRefresh, so a queried option holds a Convention with only its id
     * set; its name, dates and other columns need a separate refresh.
     */
    @DatabaseField(foreign = true)
    private Convention convention;

    @DatabaseField
    private String formfield_id;

    @DatabaseField
    private String lead_capture_convention_id;

    /**
     * Nullable Integer, so an option may have no sort value; unboxing it without a null check
     * throws.
     */
    @DatabaseField
    private Integer sort;

    @DatabaseField
    private String name;

    @DatabaseField
    private String parent_formfield_id;

    @DatabaseField
    private String parent_formfield_option_id;

    @DatabaseField
    private String option_id;

    /**
     * Stored and returned as set; nothing here reads or checks its content.
     */
    @DatabaseField
    private String badge_key;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Convention getConvention() {
        return convention;
    }

    public void setConvention(Convention convention) {
        this.convention = convention;
    }

    public String getFormfield_id() {
        return formfield_id;
    }

    public void setFormfield_id(String formfield_id) {
        this.formfield_id = formfield_id;
    }

    public String getLead_capture_convention_id() {
        return lead_capture_convention_id;
    }

    public void setLead_capture_convention_id(String lead_capture_convention_id) {
        this.lead_capture_convention_id = lead_capture_convention_id;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent_formfield_id() {
        return parent_formfield_id;
    }

    public void setParent_formfield_id(String parent_formfield_id) {
        this.parent_formfield_id = parent_formfield_id;
    }

    public String getParent_formfield_option_id() {
        return parent_formfield_option_id;
    }

    public void setParent_formfield_option_id(String parent_formfield_option_id) {
        this.parent_formfield_option_id = parent_formfield_option_id;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getBadge_key() {
        return badge_key;
    }

    public void setBadge_key(String badge_key) {
        this.badge_key = badge_key;
    }
}
