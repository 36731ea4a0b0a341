package com.valnotix.adr.service.apimodels;

/**
 * A user of a convention; is_admin is "1" for an administrator.
 */
public class apiConventionAdmin {

    private String id;
    private String name;
    private String is_admin;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIs_admin() {
        return is_admin;
    }
}
