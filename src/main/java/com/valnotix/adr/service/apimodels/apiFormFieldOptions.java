/*
 * Describes one selectable option of a form field. It is tied to its field by formfield_id and to
 * a convention by lead_capture_convention_id, and may name a parent field and parent option. Every
 * value, including sort and required, is a string. The fields are public and also have getters and
 * setters, so writing either way has the same effect.
 */
package com.valnotix.adr.service.apimodels;

public class apiFormFieldOptions {
    public String option_id;
    public String formfield_id;
    public String lead_capture_convention_id;
    /**
     * Sort is text, so comparing it as a string puts "10" before "9"; parse it first to order
     * options numerically.
     */
    public String sort;
    public String required;
    public String name;
    public String badge_key;
    /**
     * These two ids are stored as given; nothing here checks that the parent field or option
     * exists, and both may be null.
     */
    public String parent_formfield_id;
    public String parent_formfield_option_id;

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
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

    public String getBadge_key() {
        return badge_key;
    }

    public void setBadge_key(String badge_key) {
        this.badge_key = badge_key;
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
}
