package com.valnotix.adr.service.response;

/**
 * Outcome of creating a CRM lead; ErrorMessage is the CRM's message when it refused.
 */
public class CreateLeadResponse {
    public boolean Success;
    public String ErrorMessage;
}
