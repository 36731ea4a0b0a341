package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * A user of a convention. The convention column holds the convention's server id
 * (convention_id), which is what users are looked up by.
 */
public class ConventionUser {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String user_id;

    @DatabaseField
    private boolean is_admin;

    @DatabaseField(foreign = true, columnName = "convention_id", foreignColumnName = "convention_id")
    private Convention convention;

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public void setConvention(Convention convention) {
        this.convention = convention;
    }
}
