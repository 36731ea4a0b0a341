/*
 * Maps one account row through ORMLite: its branding strings, Salesforce values, feature flags,
 * user and role numbers, and links to its content groups and to two image FileRecords. Querying an
 * Account also fills its three single foreign references and the eager contentGroups collection,
 * so one read pulls in those rows too. The access token column is written either as given through
 * setAccessToken or through EncryptionHelper.encryptToken via setPlainAccessToken.
 * getPlainAccessToken always reads it back through EncryptionHelper.decryptToken, whichever setter
 * wrote it.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.valnotix.adr.util.EncryptionHelper;

public class Account {

    /**
     * Declared with id = true rather than generatedId, so the database assigns nothing: a caller
     * must call setId before the row is created, and two accounts created with the same id share
     * one primary key.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    /**
     * Column names follow the field names, so first_name and last_name stay the column names even
     * though the accessors are getFirstName and getLastName; renaming these fields renames the
     * columns.
     */
    @DatabaseField
    private String first_name;

    @DatabaseField
    private String last_name;

    @DatabaseField
    private String salesforceInstanceUrl;

    /**
     * The three Salesforce fields are stored and returned exactly as set; no accessor here passes
     * them through EncryptionHelper, unlike accessToken.
     */
    @DatabaseField
    private String salesforceRefreshToken;

    @DatabaseField
    private String salesforceToken;

    @DatabaseField
    private String subdomain;

    @DatabaseField
    private String tracking_id;

    @DatabaseField
    private String flurry_id;

    @DatabaseField
    private String theme_color;

    @DatabaseField
    private String theme_logo;

    @DatabaseField
    private String theme_copy;

    @DatabaseField
    private String theme_image;

    @DatabaseField
    private String logo_login;

    @DatabaseField
    private String bccAddress;

    @DatabaseField
    private String logo_header;

    /**
     * formsEnabled and annotationsEnabled are nullable Integers, not booleans; nothing in this
     * class turns them into true or false, so callers decide how to treat null or other numbers.
     */
    @DatabaseField
    private Integer formsEnabled;

    @DatabaseField
    private Integer annotationsEnabled;

    @DatabaseField
    private String accessToken;

    /**
     * user_id and role_id are plain numbers, not foreign references, so no related row is loaded
     * with them.
     */
    @DatabaseField
    private Integer user_id;

    @DatabaseField
    private Integer role_id;

    /**
     * Only the ContentGroup id is stored in this row; foreignAutoRefresh loads the rest of the
     * group when the account is queried, so edits to the group itself need their own update.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ContentGroup selectedContentGroup;

    /**
     * Both file references work like the selected group: the row keeps the FileRecord id and a
     * query loads the remaining columns.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord headerLogoFile;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileRecord themeImageFile;

    /**
     * Primitive, so a new Account is not selectable until setSelectable(true) is called.
     */
    @DatabaseField
    private boolean selectable;

    /**
     * Loaded eagerly with the account and found through ContentGroup's account column, then
     * ordered by the stored ContentGroup name, which may still contain the bracketed text that
     * ContentGroup.getName trims.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "name")
    private ForeignCollection<ContentGroup> contentGroups;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getTracking_id() {
        return tracking_id;
    }

    public void setTracking_id(String tracking_id) {
        this.tracking_id = tracking_id;
    }

    public String getFlurry_id() {
        return flurry_id;
    }

    public void setFlurry_id(String flurry_id) {
        this.flurry_id = flurry_id;
    }


    public String getTheme_color() {
        return theme_color;
    }

    public void setTheme_color(String theme_color) {
        this.theme_color = theme_color;
    }

    public String getTheme_logo() {
        return theme_logo;
    }

    public void setTheme_logo(String theme_logo) {
        this.theme_logo = theme_logo;
    }

    public String getTheme_copy() {
        return theme_copy;
    }

    public void setTheme_copy(String theme_copy) {
        this.theme_copy = theme_copy;
    }


    public String getTheme_image() {
        return theme_image;
    }

    public void setTheme_image(String theme_image) {
        this.theme_image = theme_image;
    }

    public String getLogo_login() {
        return logo_login;
    }

    public void setLogo_login(String logo_login) {
        this.logo_login = logo_login;
    }


    public String getLogo_header() {
        return logo_header;
    }

    public void setLogo_header(String logo_header) {
        this.logo_header = logo_header;
    }


    public ContentGroup getSelectedContentGroup() {
        return selectedContentGroup;
    }

    public void setSelectedContentGroup(ContentGroup selectedGroup) {
        this.selectedContentGroup = selectedGroup;
    }


    public FileRecord getHeaderLogoFile() {
        return headerLogoFile;
    }

    public void setHeaderLogoFile(FileRecord headerLogoFile) {
        this.headerLogoFile = headerLogoFile;
    }

    public FileRecord getThemeImageFile() {
        return themeImageFile;
    }

    public void setThemeImageFile(FileRecord themeImageFile) {
        this.themeImageFile = themeImageFile;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public ForeignCollection<ContentGroup> getContentGroups() {
        return contentGroups;
    }

    public void setContentGroups(ForeignCollection<ContentGroup> contentGroups) {
        this.contentGroups = contentGroups;
    }

    public String getSalesforceInstanceUrl() {
        return salesforceInstanceUrl;
    }

    public void setSalesforceInstanceUrl(String salesforceInstanceUrl) {
        this.salesforceInstanceUrl = salesforceInstanceUrl;
    }

    public String getSalesforceRefreshToken() {
        return salesforceRefreshToken;
    }

    public void setSalesforceRefreshToken(String salesforceRefreshToken) {
        this.salesforceRefreshToken = salesforceRefreshToken;
    }

    public String getSalesforceToken() {
        return salesforceToken;
    }

    public void setSalesforceToken(String salesforceToken) {
        this.salesforceToken = salesforceToken;
    }

    /**
     * Stores the value untouched; getPlainAccessToken will still pass it to
     * EncryptionHelper.decryptToken, so a value set here must be one that call accepts.
     */
    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
    }

    /**
     * Keeps only the result of EncryptionHelper.encryptToken; the argument itself is not stored.
     */
    public void setPlainAccessToken(String plainAccessToken){
        this.accessToken = EncryptionHelper.encryptToken(plainAccessToken);
    }

    public String getAccessToken(){
      return accessToken;
    }

    /**
     * Decodes on every call with nothing cached; a null stored token is handed straight to
     * decryptToken.
     */
    public String getPlainAccessToken(){
        return EncryptionHelper.decryptToken(accessToken);
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getFormsEnabled() {
        return formsEnabled;
    }

    public void setFormsEnabled(Integer formsEnabled) {
        this.formsEnabled = formsEnabled;
    }

    public Integer getAnnotationsEnabled() {
        return annotationsEnabled;
    }

    public void setAnnotationsEnabled(Integer annotationsEnabled) {
        this.annotationsEnabled = annotationsEnabled;
    }

    public String getBccAddress() {
        return bccAddress;
    }

    public void setBccAddress(String bccAddress) {
        this.bccAddress = bccAddress;
    }

    public Integer getRole_id() {
        return role_id;
    }

    public void setRole_id(Integer role_id) {
        this.role_id = role_id;
    }
}
