/*
 * Links one answer string to the Lead it belongs to and the LeadField it answers;
 * Lead.leadResponses is built from the rows whose lead column matches that lead's id.
 */
package com.valnotix.adr.db.models;

import com.j256.ormlite.field.DatabaseField;

public class LeadResponse {
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Both references auto-refresh, so reading a response also reads its lead and its field; the
     * field's own Convention still arrives with only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Lead lead;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private LeadField leadField;

    @DatabaseField
    private String response;

    public LeadField getLeadField() {
        return leadField;
    }

    public void setLeadField(LeadField leadField) {
        this.leadField = leadField;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Lead getLead() {
        return lead;
    }

    public void setLead(Lead lead) {
        this.lead = lead;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
