/*
 * Reply wrapper that holds a single language, with its labels, under the key language.
 */
package com.valnotix.adr.service.apimodels;

public class apiLanguageDetail {

    private apiLanguage language;

    public apiLanguage getLanguage() {
        return language;
    }
}
