/*
 * Holds an access token, expiry, scope, the user, and a map for any further name/value pairs. Each
 * of the four main properties has a setter and a with-method that sets the same field and returns
 * this, so setup can be chained, for example new apiSession().withAccess_token(t).withUser(u).
 */
package com.valnotix.adr.service.apimodels;

import java.util.HashMap;
import java.util.Map;

public class apiSession {
    private String access_token;
    /**
     * expires_in and scope are Object, so any assigned type is kept; check the type before
     * treating either as a number or text.
     */
    private Object expires_in;
    private Object scope;
    private apiUser user;
    /**
     * Final and never replaced. setAdditionalProperties adds one entry per call, and a repeated
     * name overwrites the earlier value.
     */
    private final Map<String, Object> additionalProperties = new HashMap<>();

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public apiSession withAccess_token(String access_token) {
        this.access_token = access_token;
        return this;
    }

    public Object getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(Object expires_in) {
        this.expires_in = expires_in;
    }

    public apiSession withExpires_in(Object expires_in) {
        this.expires_in = expires_in;
        return this;
    }

    public Object getScope() {
        return scope;
    }

    public void setScope(Object scope) {
        this.scope = scope;
    }

    public apiSession withScope(Object scope) {
        this.scope = scope;
        return this;
    }

    public apiUser getUser() {
        return user;
    }

    public void setUser(apiUser user) {
        this.user = user;
    }

    public apiSession withUser(apiUser user) {
        this.user = user;
        return this;
    }

    /**
     * Returns the live map, so changes made through it affect this session.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
