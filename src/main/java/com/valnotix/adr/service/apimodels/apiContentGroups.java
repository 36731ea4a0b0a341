/*
 * Wraps one map of apiContentGroup values keyed by string; getGroups returns null until setGroups
 * supplies a map.
 */
package com.valnotix.adr.service.apimodels;

import java.util.Map;

public class apiContentGroups {

    private Map<String, apiContentGroup> groups;

    public apiContentGroups() {
    }

    public Map<String, apiContentGroup> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, apiContentGroup> groups) {
        this.groups = groups;
    }

}
