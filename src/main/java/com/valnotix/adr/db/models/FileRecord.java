/*
 * ORMLite table of files that holds two things: the server-side description copied from apiFile
 * (key, ext, name, path, sizes) and the local state, meaning the URL to fetch and the stored file
 * name. Rows such as Category and Theme point at it through foreign fields, so one record can back
 * any thumbnail or image.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * A file the app downloads: downloadURL is where it comes from, fileName what it is stored as
 * in the storage folder. An id of 0 means the row is not stored yet.
 */
public class FileRecord {

    /**
     * Filled in by ORMLite when the row is created; there is no setter, so only the database
     * assigns it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String key;

    @DatabaseField
    private String ext;

    @DatabaseField
    private String fileName;

    @DatabaseField
    private String name;

    @DatabaseField
    private String path;

    @DatabaseField
    private String downloadURL;

    /**
     * Integer here while apiFile carries size as text, so copying it across needs a parse.
     */
    @DatabaseField
    private Integer size;

    @DatabaseField
    private String thumb_size;

    @DatabaseField
    private long lastUpdated;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setThumb_size(String thumb_size) {
        this.thumb_size = thumb_size;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
