/*
 * Maps one form field of a convention: its position in the scan string, sort order, name, control
 * type, parent field id and whether it is required. LeadResponse rows refer to it, and
 * Convention.leadFields collects the LeadField rows whose convention column holds that
 * convention's id.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

public class LeadField {

    /**
     * Primitive int with generatedId, so it reads 0 until the database assigns the id on create.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Foreign without foreignAutoRefresh, so a queried LeadField holds a Convention with only its
     * id filled in; reading its other fields needs a separate refresh.
     */
    @DatabaseField(foreign = true)
    private Convention convention;

    /**
     * Nullable Integer, so a field may have no scan string position; callers must check for null
     * before unboxing it.
     */
    @DatabaseField
    private Integer scan_string_index;

    @DatabaseField
    private String formfield_id;

    @DatabaseField
    private String lead_capture_convention_id;

    /**
     * Also nullable; nothing in this class orders fields by it.
     */
    @DatabaseField
    private Integer sort;

    @DatabaseField
    private String name;

    @DatabaseField
    private String controltype;

    /**
     * Kept as a plain string, not a foreign key, so no parent row is loaded from it.
     */
    @DatabaseField
    private String parent_formfield_id;

    /**
     * Primitive, so a field is optional until setRequired(true) is called.
     */
    @DatabaseField
    private boolean required;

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

    public Integer getScan_string_index() {
        return scan_string_index;
    }

    public void setScan_string_index(Integer scan_string_index) {
        this.scan_string_index = scan_string_index;
    }

    public String getControltype() {
        return controltype;
    }

    public void setControltype(String controltype) {
        this.controltype = controltype;
    }

    public String getParent_formfield_id() {
        return parent_formfield_id;
    }

    public void setParent_formfield_id(String parent_formfield_id) {
        this.parent_formfield_id = parent_formfield_id;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
