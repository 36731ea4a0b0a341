/*
 * Holds the endpoint URL, language code, access token and content group used to fetch categories.
 */
package com.valnotix.adr.service.request;

import com.valnotix.adr.db.models.ContentGroup;

public class GetCategoriesRequest {

	public String URL;

	public String languageCode;

	public String accessToken;

	public ContentGroup contentGroup;
}
