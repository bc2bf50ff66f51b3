/*
 * Carries a login's outcome: loginToServer calls exactly one of the two methods, always on the
 * main thread.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * Result of a login to the platform's login server.
 */
public interface RSCLoginCallback {
    void onSuccess(Bundle loginResult);

    void onFail(String msg);
}
