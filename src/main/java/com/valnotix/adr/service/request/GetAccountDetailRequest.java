/*
 * Plain holder of the endpoint URL, access token and language code.
 */
package com.valnotix.adr.service.request;

public class GetAccountDetailRequest {
	public String URL;
	public String accessToken;
	public String languageCode;
}
