/*
 * Bundles the endpoint URL, the access token and the analytics events to send.
 */
package com.valnotix.adr.service.request;

import com.valnotix.adr.db.models.AnalyticsEvent;

import java.util.List;

public class PostEventsRequest {
	public String URL;
	public String accessToken;
	public List<AnalyticsEvent> events;
}
