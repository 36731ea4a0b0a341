/*
 * Maps a captured lead: a generated id, its guid, url, date and convention strings, the scan
 * string, a sent flag, and a lazy collection of LeadResponse rows that point back to it through
 * their lead column.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;

public class Lead {
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String guid;

    @DatabaseField
    private String url;

    /**
     * Kept as whatever string the caller passes; nothing here parses or formats it.
     */
    @DatabaseField
    private String date;


    /**
     * A plain string, not a foreign reference, so no Convention is loaded with a lead.
     */
    @DatabaseField
    private String convention_id;

    @DatabaseField
    private String scanString;

    /**
     * Primitive, so every new lead starts with sentServer false until setSentServer(true).
     */
    @DatabaseField
    private boolean sentServer;

    public Collection<LeadResponse> getLeadResponses() {
        return leadResponses;
    }

    public void setLeadResponses(Collection<LeadResponse> leadResponses) {
        this.leadResponses = leadResponses;
    }

    /**
     * Not eager: responses are read from the database while the collection is iterated.
     */
    @ForeignCollectionField
    private Collection<LeadResponse> leadResponses;


    public String getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(String convention_id) {
        this.convention_id = convention_id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isSentServer() {
        return sentServer;
    }

    public void setSentServer(boolean sentServer) {
        this.sentServer = sentServer;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date)  {
            this.date =  date;

    }

    public String getScanString() {
        return scanString;
    }

    public void setScanString(String scanString) {
        this.scanString = scanString;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
