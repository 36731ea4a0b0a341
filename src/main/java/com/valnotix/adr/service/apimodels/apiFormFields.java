/*
 * One form field of a convention, with its id, convention id, name, sort position, required flag,
 * control type, scan string index and optional parent field. All are strings in public fields that
 * also have getters and setters. Its choices are held separately as apiFormFieldOptions, which
 * refer back by formfield_id.
 */
package com.valnotix.adr.service.apimodels;

public class apiFormFields {
    public String formfield_id;
    public String lead_capture_convention_id;
    /**
     * Text, not a number: string ordering puts "10" before "9", so parse before sorting.
     */
    public String sort;
    public String required;
    public String name;
    /**
     * Kept as text; any numeric use needs parsing, and null or non-numeric values are not rejected
     * here.
     */
    public String scan_string_index;
    public String control_type;
    public String parent_formfield_id;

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

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScan_string_index() {
        return scan_string_index;
    }

    public void setScan_string_index(String scan_string_index) {
        this.scan_string_index = scan_string_index;
    }

    public String getControl_type() {
        return control_type;
    }

    public void setControl_type(String control_type) {
        this.control_type = control_type;
    }

    public String getParent_formfield_id() {
        return parent_formfield_id;
    }

    public void setParent_formfield_id(String parent_formfield_id) {
        this.parent_formfield_id = parent_formfield_id;
    }
}
