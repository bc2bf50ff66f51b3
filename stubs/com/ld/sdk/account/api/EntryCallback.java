// Stand-in for the LD channel SDK (see README).
package com.ld.sdk.account.api;

public interface EntryCallback {
    void callback(int code, String msg);
}
