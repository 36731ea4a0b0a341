/*
 * Reply wrapper of all languages, keyed by a string, each an apiLanguage.
 */
package com.valnotix.adr.service.apimodels;

import java.util.Map;

public class apiLanguages {

    private Map<String, apiLanguage> languages;

    public Map<String, apiLanguage> getLanguages() {
        return languages;
    }
}
