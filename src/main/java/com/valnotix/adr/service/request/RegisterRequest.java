/*
 * Holds the URL plus company, email, name, number and password for a registration.
 */
package com.valnotix.adr.service.request;

public class RegisterRequest {

    public String URL;
    public String companyName;
    public String Email;
    public String Name;
    public String Number;
    public String Password;
}
