package com.valnotix.adr.service.apimodels;

import java.util.Map;

/**
 * A language; labels maps each text key to its translation.
 */
public class apiLanguage {

    private Integer id;
    private String code;
    private String name;
    private Map<String, String> labels;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getLabels() {
        return labels;
    }
}
