/*
 * Holds the URL, contact names, email, dealer number and account id for registration.
 */
package com.valnotix.adr.service.request;

public class RegisterDealerRequest {

	public String URL;
	public String email;
	public String lastName;
	public String firstName;
	public String dealerNumber;
	public int account_id;
}
