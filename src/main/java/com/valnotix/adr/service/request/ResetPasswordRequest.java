/*
 * Holds the endpoint URL and the email address for a password reset.
 */
package com.valnotix.adr.service.request;

public class ResetPasswordRequest {

    public String URL;
    public String emailAddress;
}
