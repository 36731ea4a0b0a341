package com.valnotix.adr.service.request;

import com.valnotix.adr.db.models.LeadField;

import java.util.List;

/**
 * Which scanned value fills each lead field; "delimeter" is the key the server reads.
 */
public class PostMappingRequest {
	public String URL;
	public String delimeter;
	public List<LeadField> leadFields;
}
