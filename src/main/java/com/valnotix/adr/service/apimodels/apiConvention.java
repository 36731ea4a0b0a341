/*
 * Holds one convention's settings and the people and form definition attached to it. Every scalar
 * is kept as a String and never parsed here, including ids, dates and yes/no-style flags, so
 * callers must interpret the text themselves. The users map and the two lists start empty rather
 * than null, and their getters hand out the live collections, so additions made through a getter
 * change this object. Every setter stores the given reference as is.
 */
package com.valnotix.adr.service.apimodels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class apiConvention {
    private String convention_id;
    private String account_id;
    private String convention_name;
    /**
     * Start and end dates are plain text; no format, and no rule that the start precedes the end,
     * is checked here.
     */
    private String convention_start_date;
    private String convention_end_date;
    private String convention_permission_type;
    private String email_template;
    private String convention_password;
    /**
     * The delimiter is only stored; nothing in this class splits convention_scanstring with it.
     */
    private String convention_scanstring_delimiter;
    /**
     * is_active, badge_mapping_enabled, is_api and is_admin are text, not boolean, so tests on
     * them must compare string values.
     */
    private String is_active;
    private String convention_scanstring;
    private String barcode_type;
    private String badge_mapping_enabled;
    private String is_api;
    private String provider_id;
    private String is_admin;
    /**
     * Keyed by string; starts empty, so getUsers returns null only after setUsers(null).
     */
    private Map<String, apiConventionAdmin> users = new HashMap<>();
    /**
     * Fields and their options are two separate flat lists; each option points back to its field
     * through its own formfield_id instead of being nested under it.
     */
    private List<apiFormFields> form_fields = new ArrayList<>();
    private List<apiFormFieldOptions> form_field_options = new ArrayList<>();

    public apiConvention() {
    }

    public String getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(String convention_id) {
        this.convention_id = convention_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getConvention_name() {
        return convention_name;
    }

    public void setConvention_name(String convention_name) {
        this.convention_name = convention_name;
    }

    public String getConvention_start_date() {
        return convention_start_date;
    }

    public void setConvention_start_date(String convention_start_date) {
        this.convention_start_date = convention_start_date;
    }

    public String getConvention_end_date() {
        return convention_end_date;
    }

    public void setConvention_end_date(String convention_end_date) {
        this.convention_end_date = convention_end_date;
    }

    public String getConvention_permission_type() {
        return convention_permission_type;
    }

    public void setConvention_permission_type(String convention_permission_type) {
        this.convention_permission_type = convention_permission_type;
    }

    public String getEmail_template() {
        return email_template;
    }

    public void setEmail_template(String email_template) {
        this.email_template = email_template;
    }

    public String getConvention_password() {
        return convention_password;
    }

    public void setConvention_password(String convention_password) {
        this.convention_password = convention_password;
    }

    public String getConvention_scanstring_delimiter() {
        return convention_scanstring_delimiter;
    }

    public void setConvention_scanstring_delimiter(String convention_scanstring_delimiter) {
        this.convention_scanstring_delimiter = convention_scanstring_delimiter;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getConvention_scanstring() {
        return convention_scanstring;
    }

    public void setConvention_scanstring(String convention_scanstring) {
        this.convention_scanstring = convention_scanstring;
    }

    public String getBarcode_type() {
        return barcode_type;
    }

    public void setBarcode_type(String barcode_type) {
        this.barcode_type = barcode_type;
    }

    public String getBadge_mapping_enabled() {
        return badge_mapping_enabled;
    }

    public void setBadge_mapping_enabled(String badge_mapping_enabled) {
        this.badge_mapping_enabled = badge_mapping_enabled;
    }

    public String getIs_api() {
        return is_api;
    }

    public void setIs_api(String is_api) {
        this.is_api = is_api;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<apiFormFields> getForm_fields() {
        return form_fields;
    }

    public void setForm_fields(List<apiFormFields> form_fields) {
        this.form_fields = form_fields;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    /**
     * Returns the live list, not a copy, so appending through it adds options to this convention.
     */
    public List<apiFormFieldOptions> getForm_field_options() {
        return form_field_options;
    }

    public void setForm_field_options(List<apiFormFieldOptions> form_field_options) {
        this.form_field_options = form_field_options;
    }

    /**
     * Returns the live map, so entries put through it belong to this convention.
     */
    public Map<String, apiConventionAdmin> getUsers() {
        return users;
    }

    public void setUsers(Map<String, apiConventionAdmin> users) {
        this.users = users;
    }
}
