package com.valnotix.adr.service.apimodels.salesforce;

/**
 * Token reply of the CRM's OAuth endpoint.
 */
public class apiAuth {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
