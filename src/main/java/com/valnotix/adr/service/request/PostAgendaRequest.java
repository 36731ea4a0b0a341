/*
 * Holds the endpoint, token, group and language for an agenda post, plus a nested agenda body
 * carrying category and media id arrays.
 */
package com.valnotix.adr.service.request;

public class PostAgendaRequest {

	public String URL;

	public String access_token;

	public int group_id;

	public String lang_code;

	public PostAgenda agenda = new PostAgenda();

	public class PostAgenda {

		public String title;

		public int[] arr_category;

		public int[] arr_media;

		public int group_id;

	}
}
