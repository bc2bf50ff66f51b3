// Stand-in for the LD channel SDK, a sign-in and billing service (see README).
package com.ld.sdk;

import android.app.Activity;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;

public class LdSdkManger {
    private static final LdSdkManger INSTANCE = new LdSdkManger();

    /** The LD account that signs in, set by whoever runs the app. */
    public String account;
    /** Set by tests alone: billing answers paid. */
    public boolean paid;
    /** The user closes the charge view without paying. */
    public boolean cancel;
    public boolean floatShown;
    public boolean released;
    public LoginCallBack loginCallBack;
    public LdPayInfo payInfo;
    public LdGameInfo gameInfo;

    public static LdSdkManger getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, LdInfo info, InitCallBack callBack) {
        if (info.gameId == null || info.gameId.isEmpty()) {
            callBack.onFail("gameId is empty");
        } else {
            callBack.onSuccess();
        }
    }

    public void showLoginView(Activity activity, LoginCallBack callBack) {
        loginCallBack = callBack;
        if (account == null) {
            callBack.loginFail("no LD account");
            return;
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        callBack.loginSuccess(account, time, Integer.toHexString((account + time).hashCode()));
    }

    public void showChargeView(Activity activity, LdPayInfo info, PayCallback callback) {
        payInfo = info;
        if (cancel) {
            callback.payCancel();
        } else if (paid) {
            callback.paySuccess("paid", info.orderId, "");
        } else {
            callback.payFail("unpaid");
        }
    }

    public void enterGame(Activity activity, LdGameInfo info, EntryCallback callback) {
        gameInfo = info;
        if (info.uid == null || info.uid.isEmpty()) {
            callback.callback(-1, "not signed in");
        } else {
            callback.callback(0, "success");
        }
    }

    public void showFloatView(Activity activity) {
        floatShown = true;
    }

    public void hideFlowView(Activity activity) {
        floatShown = false;
    }

    public void DoRelease(Activity activity) {
        floatShown = false;
        released = true;
    }
}
