/*
 * Adds no fields, so only the BaseResponse status and messages are reported.
 */
package com.valnotix.adr.service.response;

public class PostMappingResponse extends BaseResponse {
}
