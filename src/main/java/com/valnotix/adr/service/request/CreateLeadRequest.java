/*
 * Mutable holder for a person's first and last name, email, company and phone number, written
 * through setters and read back through getters with no checks, so any field may stay null.
 */
package com.valnotix.adr.service.request;

/**
 * The customer a CRM lead is created for.
 */
public class CreateLeadRequest {
    private String firstName;
    private String lastName;
    private String email;
    private String company;
    /**
     * Kept as a String, so spaces, a leading plus or other formatting survive exactly as given.
     */
    private String phoneNumber;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
