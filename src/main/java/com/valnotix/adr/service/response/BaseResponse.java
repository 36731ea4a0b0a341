package com.valnotix.adr.service.response;

/**
 * What every reply carries: whether it succeeded, the HTTP status and its message, and for a
 * refused call (401, 409) the message to show.
 */
public class BaseResponse {
    public boolean Success;
    public String responseCode;
    public String responseMessage;
    public String errorMessage;
}
