/*
 * Receives every platform outcome as a success and failure pair per operation. MainActivity
 * implements it, and PlatformCore routes each login result to either the login or the switch pair
 * according to an isSwitch flag.
 */
package com.dalterio.msdk.platform.api;

import android.os.Bundle;

/**
 * The game's side of the platform layer: every platform call answers here.
 */
public interface PlatformCallBack {
    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onSwitchAccountSuccess(Bundle bundle);

    void onSwitchAccountFail(String msg);

    void onLogoutSuccess();

    void onExitGameSuccess();

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);
}
