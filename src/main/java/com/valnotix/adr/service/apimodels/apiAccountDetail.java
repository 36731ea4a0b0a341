package com.valnotix.adr.service.apimodels;

/**
 * Reply of the account detail request: the account and the signed-in user.
 */
public class apiAccountDetail {

    private apiAccount account;
    private apiUser user;

    public apiAccount getAccount() {
        return account;
    }

    public apiUser getUser() {
        return user;
    }
}
