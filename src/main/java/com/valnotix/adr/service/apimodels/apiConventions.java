/*
 * Wraps an array of apiConvention in a public field that the getter and setter also expose; the
 * array is null until assigned.
 */
package com.valnotix.adr.service.apimodels;

public class apiConventions {

    public apiConvention[] conventions;

    public apiConventions(){

    }

    public apiConvention[] getConventions() {
        return conventions;
    }

    public void setConventions(apiConvention[] conventions) {
        this.conventions = conventions;
    }
}
