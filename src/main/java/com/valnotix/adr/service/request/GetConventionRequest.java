/*
 * Plain holder of the endpoint URL and access token for a request.
 */
package com.valnotix.adr.service.request;

public class GetConventionRequest {
	public String URL;
	public String accessToken;
}
