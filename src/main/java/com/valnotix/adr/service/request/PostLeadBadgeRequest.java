/*
 * Holds the URL, access token, convention id and lead identifier for one post.
 */
package com.valnotix.adr.service.request;

public class PostLeadBadgeRequest {
	public String URL;
	public String access_token;
	public String convention_id;
	public String lead_identifier;

}
