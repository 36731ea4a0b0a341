/*
 * Wraps one map of apiCategory values keyed by string; the map has no default, so getCategories
 * returns null until setCategories is called.
 */
package com.valnotix.adr.service.apimodels;

import java.util.Map;

public class apiCategories {

    private Map<String, apiCategory> categories;

    public apiCategories() {
    }

    public Map<String, apiCategory> getCategories() {
        return categories;
    }

    public void setCategories(Map<String, apiCategory> categories) {
        this.categories = categories;
    }

}
