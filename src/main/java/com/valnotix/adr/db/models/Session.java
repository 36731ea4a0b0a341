/*
 * Maps one session row through ORMLite: a token, expiry data, the selected account and language, a
 * login flag and a device identifier. The access token and the device identifier each have two
 * accessor pairs. The plain pair passes values through EncryptionHelper on the way in and on the
 * way out. The raw pair reads and writes the stored column form untouched. A caller holding a
 * plain value must use the plain setter, because the raw setter would store that value as the
 * column form.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valnotix.adr.util.EncryptionHelper;

import java.util.Date;

@DatabaseTable
public class Session {

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The database assigns this when the row is created; on an object that has not been persisted
     * it keeps Java's default of 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Stores the output of EncryptionHelper.encryptToken, so a later getAccessToken returns that
     * stored form rather than the argument.
     */
    public void setPlainAccessToken(String accessToken) {
        this.accessToken = EncryptionHelper.encryptToken(accessToken);
    }

    /**
     * Unlike getPlainDeviceIdentifier, this has no null check, so a null column goes straight to
     * decryptToken and the result is whatever that method returns for null.
     */
    public String getPlainAccessToken() {
        return EncryptionHelper.decryptToken(this.accessToken);
    }

    @DatabaseField
    private String accessToken;

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    @DatabaseField
    private Date expiration;

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    @DatabaseField
    private int expiresIn;

    public Date getOfflineExpiration() {
        return offlineExpiration;
    }

    public void setOfflineExpiration(Date offlineExpiration) {
        this.offlineExpiration = offlineExpiration;
    }

    @DatabaseField
    private Date offlineExpiration;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @DatabaseField
    private String scope;

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public void setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    /**
     * With foreignAutoRefresh, ORMLite loads the referenced Account's fields whenever a Session is
     * read, not just its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Account selectedAccount;

    public Language getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(Language selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Language selectedLanguage;

    public Boolean getLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(Boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    /**
     * This is boxed, so it is null when the column was never written, and unboxing the result of
     * getLoggedIn then throws.
     */
    @DatabaseField
    private Boolean isLoggedIn;

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

   public void setPlainDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = EncryptionHelper.encryptToken(deviceIdentifier);
    }

    public String getPlainDeviceIdentifier() {
        // A null column yields an empty string without calling decryptToken.
        return (this.deviceIdentifier != null) ? EncryptionHelper.decryptToken(this.deviceIdentifier) : "";
    }

    @DatabaseField
    private String deviceIdentifier;

}
