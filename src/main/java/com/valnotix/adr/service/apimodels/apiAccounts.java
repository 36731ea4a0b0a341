package com.valnotix.adr.service.apimodels;

import java.util.List;

/**
 * Reply of a login whose user belongs to several accounts, to choose one from.
 */
public class apiAccounts {

    private List<apiAccount> accounts;

    public List<apiAccount> getAccounts() {
        return accounts;
    }
}
