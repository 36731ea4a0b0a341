/*
 * Maps a media item: its type number, title, download and view strings, link, thumbnail flag and
 * byte count, main and thumbnail FileRecords, an optional FollowUp and a seen flag. Querying a
 * Media also loads the full rows behind each of its three foreign references.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

public class Media {
    /**
     * id = true, so the caller must set the id before create; an unset primitive id is 0.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * Primitive int, so it reads 0 until set; this class gives no meaning to its values.
     */
    @DatabaseField
    private int mediaTypeId;

    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private FileRecord thumbFile;

    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private FileRecord file;

    @DatabaseField
    private String title;

    @DatabaseField
    private String download;

    @DatabaseField
    private String view;

    /**
     * thumb and thumb_bytes are nullable wrappers kept apart from thumbFile; nothing here keeps
     * them consistent with each other.
     */
    @DatabaseField
    private Boolean thumb;

    @DatabaseField
    private Integer thumb_bytes;

    @DatabaseField
    private String link;

    /**
     * May be null, in which case the column stays empty and getFollowUp returns null.
     */
    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private FollowUp followUp;

    /**
     * defaultValue sets the column default when ORMLite creates the table; the primitive field
     * also starts false, so isSeen returns false until setSeen(true) is called.
     */
    @DatabaseField(defaultValue="false")
    private boolean seen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FileRecord getFile() {
        return file;
    }

    public void setFile(FileRecord file) {
        this.file = file;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public Boolean getThumb() {
        return thumb;
    }

    public void setThumb(Boolean thumb) {
        this.thumb = thumb;
    }

    public Integer getThumb_bytes() {
        return thumb_bytes;
    }

    public void setThumb_bytes(Integer thumb_bytes) {
        this.thumb_bytes = thumb_bytes;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public FileRecord getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(FileRecord thumbFile) {
        this.thumbFile = thumbFile;
    }

    public int getMediaTypeId() {
        return mediaTypeId;
    }

    public void setMediaTypeId(int mediaTypeId) {
        this.mediaTypeId = mediaTypeId;
    }

    public FollowUp getFollowUp() {
        return followUp;
    }

    public void setFollowUp(FollowUp followUp) {
        this.followUp = followUp;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isSeen() {
        return seen;
    }
}
