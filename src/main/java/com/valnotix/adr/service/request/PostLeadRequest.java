/*
 * Holds the URL, access token and leads to post; the lead list starts out as an empty list.
 */
package com.valnotix.adr.service.request;

import com.valnotix.adr.db.models.Lead;

import java.util.ArrayList;
import java.util.List;

public class PostLeadRequest {
	public String URL;
	public String access_token;
	public List<Lead> leads = new ArrayList<Lead>();

}
