package com.valnotix.adr.service.request;

/**
 * Plain holder; AccountId stays null until the user picks one of several accounts.
 */
public class LoginRequest {
	public String URL;
	public String Username;
	public String Password;
	public Integer AccountId;
}
