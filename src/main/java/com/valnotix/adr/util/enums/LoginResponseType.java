/*
 * Login result kinds: one account, several accounts, or Unknown.
 */
package com.valnotix.adr.util.enums;

public enum LoginResponseType {
    SingleAccount,
    Unknown,
    MultipleAccounts
}
