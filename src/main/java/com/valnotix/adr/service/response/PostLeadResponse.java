package com.valnotix.adr.service.response;

/**
 * Represents the JSON object returned by the lead posting API request
 */
public class PostLeadResponse extends BaseResponse {
}
