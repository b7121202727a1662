/*
 * Wraps the account type, the int that picks which saved account map AccountSaveInfo reads.
 */
package com.fennolor.sdk.util;

/**
 * Names a saved account by its account type.
 */
public class AccountKey {
    private final int accountType;

    public AccountKey(int accountType) {
        this.accountType = accountType;
    }

    public int getAccountType() {
        return accountType;
    }
}
