/*
 * Maps a content group row: display name, size, last download value, download state, theme colour
 * and copy, three image FileRecords, and its owning Account and Theme. Several getters derive
 * values rather than return fields: the name goes through Utility.trimTextInSquareBrackets, the
 * size drops to 0 for a bracketed or missing value, and the theme colour falls back to the
 * account's. Account.contentGroups is found through the account column here, and Account also
 * auto-refreshes its selected group, so the two classes load each other.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.valnotix.adr.util.Utility;

public class ContentGroup {

    /**
     * Set by the caller before create, since id = true means the database generates nothing.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private Long size;

    /**
     * Primitive long, so it reads 0 until a download value is set.
     */
    @DatabaseField
    private long lastDownload;

    @DatabaseField
    private String themecolor;

    @DatabaseField
    private String themecopy;

    @DatabaseField
    private String themecopy_heading;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord themebackground;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord themeimage;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord thumbImage;

    @DatabaseField
    private boolean downloadComplete;

    /**
     * This column is what Account.contentGroups matches on; auto-refresh loads the full account,
     * which getThemecolor relies on for its fallback.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Account account;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Theme theme;

    @DatabaseField
    private Integer user_id;

    @DatabaseField
    private String thumb_url;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Only the trimmed form leaves this class; the raw name is still what the database sorts on
     * and what getSize inspects.
     */
    public String getName() {
        return Utility.trimTextInSquareBrackets(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Tests the raw name, not getName's result, so name must be set before this runs. E.g.
     * "Brochures [old]" with size 500 gives 0; "Brochures" with size null gives 0; "Brochures"
     * with size 500 gives 500.
     */
    public Long getSize() {
        if(name.contains("[")){
            return 0l;
        }else {
            return size != null ? size : 0l;
        }
    }

    public void setSize(Long size) {
        this.size = size;
    }

    @Override
    public String toString(){
        return  getName();
    }

    public long getLastDownload() {
        return lastDownload;
    }

    public void setLastDownload(long lastDownload) {
        this.lastDownload = lastDownload;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public String getThemecopy() {
        return themecopy;
    }

    public void setThemecopy(String themecopy) {
        this.themecopy = themecopy;
    }

    /**
     * "000000" is also replaced, but only when the account has a colour: "000000" with account
     * "FF8800" gives "FF8800", with a null account colour stays "000000". The null and empty cases
     * read the account unconditionally, so account must be set then.
     */
    public String getThemecolor() {
        String color = this.themecolor;

        // Fall back to the account colour when this group has none set
        if(color == null || color.isEmpty() || (color.equals("000000") && account.getTheme_color()!= null)){
            color = account.getTheme_color();
        }

        return color;

    }

    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }

    public String getThemecopy_heading() {
        return themecopy_heading;
    }

    public void setThemecopy_heading(String themecopy_heading) {
        this.themecopy_heading = themecopy_heading;
    }

    public FileRecord getThemebackground() {
        return themebackground;
    }

    public void setThemebackground(FileRecord themebackground) {
        this.themebackground = themebackground;
    }

    public FileRecord getThemeimage() {
        return themeimage;
    }

    public void setThemeimage(FileRecord themeimage) {
        this.themeimage = themeimage;
    }

    public FileRecord getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(FileRecord thumbImage) {
        this.thumbImage = thumbImage;
    }

    public boolean isDownloadComplete() {
        return downloadComplete;
    }

    public void setDownloadComplete(boolean downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }
}
