/*
 * Holds login results (API accounts, database accounts, content groups, a message and a
 * password-reset flag) and extends EventDispatcher directly. Each setter except setPasswordReset
 * stores its value first and then dispatches a LoginModel.ChangeEvent with its own type. A
 * listener can therefore read the new value from the matching getter when it is notified.
 */
package com.valnotix.adr.models;

import android.util.Log;

import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.events.EventDispatcher;
import com.valnotix.adr.events.SimpleEvent;
import com.valnotix.adr.service.apimodels.apiAccount;

import java.util.List;

public class LoginModel extends EventDispatcher {

    private static final String TAG = "com.valnotix.appdataroom";
    /**
     * Accounts from the API model type, kept separate from dbAccounts, which hold database Account
     * rows.
     */
    private List<apiAccount> accounts;
    private String loginMessage;
    private boolean isPasswordReset;
    private List<Account> dbAccounts;
    private List<ContentGroup> contentGroups;

    public void setContentGroups(List<ContentGroup> contentGroups) {
        this.contentGroups = contentGroups;
        notifyChange(ChangeEvent.LOGIN_GROUPS_CHANGED);
    }

    public List<ContentGroup> getContentGroups() {
        return this.contentGroups;
    }

    public void setDbAccounts(List<Account> dbAccounts) {
        this.dbAccounts = dbAccounts;
        notifyChange(ChangeEvent.LOGIN_DBACCOUNTS_CHANGED );
    }

    public List<Account> getDbAccounts() {
        return this.dbAccounts;
    }

    /**
     * Writes the same field as setPasswordReset but also fires LOGIN_ISPASSWORDRESET_CHANGED.
     */
    public void setIsPasswordReset(boolean passwordReset) {
        this.isPasswordReset = passwordReset;
        notifyChange(ChangeEvent.LOGIN_ISPASSWORDRESET_CHANGED);
    }

    public boolean isPasswordReset() {
        return isPasswordReset;
    }

    /**
     * Silent variant: no event fires, so listeners see the new value only when something else
     * prompts them to read it.
     */
    public void setPasswordReset(boolean passwordReset) {
        isPasswordReset = passwordReset;
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public void setLoginMessage(String loginMessage) {
        this.loginMessage = loginMessage;
        // Logs a fixed line, not the message itself, before notifying.
        Log.i(TAG, String.format("LoginModel loginMessage changed"));
        notifyChange(ChangeEvent.LOGIN_MESSAGE_CHANGED);
    }

    public List<apiAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<apiAccount> accounts) {
        this.accounts = accounts;
        Log.i(TAG, String.format("LoginModel apiAccounts changed"));
        notifyChange(ChangeEvent.LOGIN_ACCOUNTS_CHANGED);

    }

    /**
     * Events fire on every call, even when the new value equals the old one.
     */
    private void notifyChange(String type) {dispatchEvent(new ChangeEvent(type));}

    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }

        public static final String LOGIN_MESSAGE_CHANGED = "loginMessageChanged";
        public static final String LOGIN_ACCOUNTS_CHANGED = "loginAccountsChanged";
        public static final String LOGIN_ISPASSWORDRESET_CHANGED = "loginPasswordResetChanged";
        public static final String LOGIN_DBACCOUNTS_CHANGED = "loginDbAccountsChanged";
        public static final String LOGIN_GROUPS_CHANGED = "loginGroupsChanged";

    }

}
