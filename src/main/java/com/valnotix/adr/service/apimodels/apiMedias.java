/*
 * Reply wrapper of media items keyed by a string, each an apiMedia.
 */
package com.valnotix.adr.service.apimodels;

import java.util.Map;

public class apiMedias {

    private Map<String, apiMedia> media;

    public Map<String, apiMedia> getMedia() {
        return media;
    }
}
