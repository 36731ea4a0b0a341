/*
 * Server description of a media file with every field as text. size stays a string here while
 * FileRecord keeps an Integer. Example: path "m", key "k" and ext "pdf" locate "m/k.pdf".
 */
package com.valnotix.adr.service.apimodels;

/**
 * Where a media file lies on the server: path + "/" + key + "." + ext.
 */
public class apiFile {

    private String key;
    private String ext;
    private String name;
    private String path;
    private String size;
    private String thumb_size;

    public String getKey() {
        return key;
    }

    public String getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getThumb_size() {
        return thumb_size;
    }
}
