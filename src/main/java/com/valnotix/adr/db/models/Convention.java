/*
 * Maps a convention row with its scan settings, dates, flags, email template and three child
 * collections: lead fields, lead field options and convention users. The constructor starts each
 * collection as an empty ArrayList, so a Convention built in code can be given children before it
 * is saved and does not start with null collections. The child rows point back through their own
 * convention foreign field, and none of the three collections is eager, so they are read lazily
 * after a query.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class Convention {
    /**
     * generatedId: the database assigns this on create, so it is a local key separate from
     * convention_id, which is an ordinary string column set by callers.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String convention_id;
    /**
     * A string, not a foreign reference to Account, whose id is an Integer; no Account is loaded
     * through it.
     */
    @DatabaseField
    private String account_id;
    /**
     * badge_mapping_enabled, is_api, is_active and is_selected are wrapper Booleans and can be
     * null, so unboxing one in a condition throws a NullPointerException when it is unset.
     */
    @DatabaseField
    private Boolean badge_mapping_enabled;
    @DatabaseField
    private Boolean is_api;
    @DatabaseField
    private String convention_password;
    @DatabaseField
    private String convention_permission_type;
    /**
     * Start and end dates are kept as java.util.Date values, unlike Lead, which keeps its date as
     * a String.
     */
    @DatabaseField
    private Date convention_start_date;
    @DatabaseField
    private Date convention_end_date;
    @DatabaseField
    private String convention_name;

    @DatabaseField
    private Boolean is_active;
    /**
     * Not eager, so after a query this collection reads LeadField rows whose convention column
     * holds this id as it is iterated, which needs a working database connection at that time.
     */
    @ForeignCollectionField
    private Collection<LeadField> leadFields;

    @DatabaseField
    private String convention_scanstring_delimiter;

    @DatabaseField
    private String barcode_type;

    @DatabaseField
    private String provider_id;

    @DatabaseField
    private Boolean is_selected;

    /**
     * A public no-arg constructor remains, which ORMLite needs to build rows from query results,
     * and each child collection starts empty instead of null.
     */
    public Convention() {
        this.leadFields = new ArrayList<LeadField>();
        this.leadFieldOptions = new ArrayList<LeadFieldOption>();
        this.users = new ArrayList<ConventionUser>();
    }

    /**
     * Filled the same lazy way from LeadFieldOption rows whose convention column matches this id.
     */
    @ForeignCollectionField
    private Collection<LeadFieldOption> leadFieldOptions;

    @DatabaseField
    private String convention_scanstring;

    /**
     * Likewise lazy, over ConventionUser rows.
     */
    @ForeignCollectionField
    private Collection<ConventionUser> users;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Boolean getBadge_mapping_enabled() {
        return badge_mapping_enabled;
    }

    public void setBadge_mapping_enabled(Boolean badge_mapping_enabled) {
        this.badge_mapping_enabled = badge_mapping_enabled;
    }

    public Boolean getIs_api() { return is_api;   }

    public void setIs_api(Boolean is_api) { this.is_api = is_api; }

    public String getConvention_password() {
        return convention_password;
    }

    public void setConvention_password(String convention_password) {
        this.convention_password = convention_password;
    }

    public String getConvention_permission_type() {
        return convention_permission_type;
    }

    public void setConvention_permission_type(String convention_permission_type) {
        this.convention_permission_type = convention_permission_type;
    }

    public Date getConvention_start_date() {
        return convention_start_date;
    }

    public void setConvention_start_date(Date convention_start_date) {
        this.convention_start_date = convention_start_date;
    }

    public Date getConvention_end_date() {
        return convention_end_date;
    }

    public void setConvention_end_date(Date convention_end_date) {
        this.convention_end_date = convention_end_date;
    }

    public String getConvention_name() {
        return convention_name;
    }

    public void setConvention_name(String convention_name) {
        this.convention_name = convention_name;
    }

    public Boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(Boolean is_active) {
        this.is_active = is_active;
    }


    /**
     * Replaces the whole collection object, including the empty list the constructor set.
     */
    public void setLeadFields(Collection<LeadField> leadFields) {
        this.leadFields = leadFields;
    }

    public Boolean getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(Boolean is_selected) {
        this.is_selected = is_selected;
    }

    public Collection<LeadField> getLeadFields() {
        return leadFields;
    }

    public Collection<LeadFieldOption> getLeadFieldOptions() {
        return leadFieldOptions;
    }

    public void setLeadFieldOptions(Collection<LeadFieldOption> leadFieldOptions) {
        this.leadFieldOptions = leadFieldOptions;
    }

    public String getConvention_scanstring_delimiter() {
        return convention_scanstring_delimiter;
    }

    public void setConvention_scanstring_delimiter(String convention_scanstring_delimiter) {
        this.convention_scanstring_delimiter = convention_scanstring_delimiter;
    }

    public String getBarcode_type() {
        return barcode_type;
    }

    public void setBarcode_type(String barcode_type) {
        this.barcode_type = barcode_type;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public Collection<ConventionUser> getUsers() {
        return users;
    }

    public void setUsers(Collection<ConventionUser> users) {
        this.users = users;
    }
    public String getConvention_scanstring() {
        return convention_scanstring;
    }

    public void setConvention_scanstring(String convention_scanstring) {
        this.convention_scanstring = convention_scanstring;
    }

    /**
     * Declared after the accessors but persisted like every other annotated field; where a field
     * sits in the class does not change its mapping.
     */
    @DatabaseField
    private String email_template;

    public String getEmail_template() {
        return email_template;
    }

    public void setEmail_template(String email_template) {
        this.email_template = email_template;
    }
}
