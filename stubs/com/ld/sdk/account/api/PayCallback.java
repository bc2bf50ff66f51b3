// Stand-in for the LD channel SDK (see README).
package com.ld.sdk.account.api;

public interface PayCallback {
    void paySuccess(String payResult, String orderId, String extra);

    void payFail(String msg);

    void payCancel();
}
