/*
 * Holds one account's identity, name and theme/logo strings plus an open-ended settings map, each
 * reachable through a plain getter and setter that stores the value as given with no checks. The
 * settings map starts as an empty HashMap, so reading it before any set gives an empty map rather
 * than null. toString returns only the name.
 */
package com.valnotix.adr.service.apimodels;

import java.util.HashMap;
import java.util.Map;

public class apiAccount {
    /**
     * Boxed Integer, so the id stays null until set rather than defaulting to 0.
     */
    private Integer id;
    private String name;
    private String first_name;
    private String last_name;
    private String subdomain;
    private String tracking_id;
    private String flurry_id;
    private String theme_color;
    private String theme_logo;
    private String theme_copy;
    private String theme_image;
    private String logo_login;
    private String logo_header;
    /**
     * Values are untyped Object, so callers must check or cast each entry; the map is non-null
     * until setAccount_settings is given null.
     */
    private Map<String, Object> account_settings = new HashMap<>();

    public apiAccount() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getTracking_id() {
        return tracking_id;
    }

    public void setTracking_id(String tracking_id) {
        this.tracking_id = tracking_id;
    }

    public String getFlurry_id() {
        return flurry_id;
    }

    public void setFlurry_id(String flurry_id) {
        this.flurry_id = flurry_id;
    }

    public String getTheme_color() {
        return theme_color;
    }

    public void setTheme_color(String theme_color) {
        this.theme_color = theme_color;
    }

    public String getTheme_logo() {
        return theme_logo;
    }

    public void setTheme_logo(String theme_logo) {
        this.theme_logo = theme_logo;
    }

    public String getTheme_copy() {
        return theme_copy;
    }

    public void setTheme_copy(String theme_copy) {
        this.theme_copy = theme_copy;
    }

    public String getTheme_image() {
        return theme_image;
    }

    public void setTheme_image(String theme_image) {
        this.theme_image = theme_image;
    }

    public String getLogo_login() {
        return logo_login;
    }

    public void setLogo_login(String logo_login) {
        this.logo_login = logo_login;
    }

    public String getLogo_header() {
        return logo_header;
    }

    public void setLogo_header(String logo_header) {
        this.logo_header = logo_header;
    }

    /**
     * Returns the live map rather than a copy, so a caller's put or remove changes this account's
     * settings directly.
     */
    public Map<String, Object> getAccount_settings() {
        return account_settings;
    }

    /**
     * Replaces the map reference with the caller's map, so later changes the caller makes to that
     * map show through here.
     */
    public void setAccount_settings(Map<String, Object> accountSettings) {
        this.account_settings = accountSettings;
    }

    @Override
    public String toString() {
        return this.getName();
    }

}
