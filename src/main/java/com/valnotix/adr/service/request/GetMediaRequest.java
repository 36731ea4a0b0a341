package com.valnotix.adr.service.request;

import com.valnotix.adr.db.models.ContentGroup;

import java.util.List;

/**
 * The media of one content group, in each of the given languages.
 */
public class GetMediaRequest {
	public String URL;
	public String accessToken;
	public List<String> languageCodes;
	public ContentGroup contentGroup;
}
