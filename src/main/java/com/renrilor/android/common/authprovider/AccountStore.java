/*
 * Contract for storing, reading back and clearing an account name.
 */
package com.renrilor.android.common.authprovider;

public interface AccountStore {
    void store(String accountName);
    String retrieve();
    void clear();
}
