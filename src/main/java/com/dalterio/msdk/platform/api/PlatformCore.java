/*
 * Base platform layer: mInit loads the channel settings from the app's assets, the game registers
 * its PlatformCallBack, and loginToServer posts login data to the configured login URL on a worker
 * thread and hands the reply back on the main thread. The two handle methods route a login outcome
 * to either the login or the switch callback. mInit must run before loginToServer, and
 * setPlatformCallBack before the handle methods, because each reads a field that those calls fill.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalterio.framework.callback.RSCLoginCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The platform layer that a channel class extends: it holds the settings and the game's callback,
 * and logs in to the platform's login server.
 */
public class PlatformCore {
    private static final String TAG = "PlatformCore";

    /**
     * Bound to the main looper when the object is built, so loginToServer's answer reaches its
     * callback on the UI thread whichever thread made the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until mInit succeeds.
     */
    private PlatformConfig mPlatformConfig;
    /**
     * Null until setPlatformCallBack runs; the handle methods call it without a check.
     */
    private PlatformCallBack mPlatformCallBack;

    public void mInit(Context context) {
        // try-with-resources closes the asset stream on both paths; the whole file is read and
        // decoded as UTF-8.
        try (InputStream in = context.getAssets().open("platform_config.json")) {
            mPlatformConfig = new PlatformConfig(
                    new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A missing asset or malformed JSON becomes an unchecked exception, so startup fails
            // at once, and mPlatformConfig keeps its earlier value (null on the first call).
            throw new IllegalStateException("platform_config.json", e);
        }
    }

    public void mUserLogin(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    public void mUserPay(Context context, HashMap<String, String> hashMap) {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnDestroy() {
    }

    public void mRoleCreate(HashMap<String, String> hashMap) {
    }

    public void mRoleEnterGame(HashMap<String, String> hashMap) {
    }

    public void sendLog(String msg) {
        Log.i(TAG, msg);
    }

    public PlatformConfig getPlatformConfig() {
        return mPlatformConfig;
    }

    public PlatformCallBack getPlatformCallBack() {
        return mPlatformCallBack;
    }

    public void setPlatformCallBack(PlatformCallBack callBack) {
        mPlatformCallBack = callBack;
    }

    /** Posts the info to the login server, and answers with the fields of its JSON reply. */
    public void loginToServer(HashMap<String, String> info, RSCLoginCallback callback) {
        // Each call starts its own thread because Android refuses network I/O on the main thread;
        // nothing orders concurrent calls.
        new Thread(() -> {
            Bundle result = new Bundle();
            String error = null;
            try {
                // Builds a form body with URL-encoded values joined by &; e.g. {useruid=ld1001,
                // usertoken=ab 12} gives useruid=ld1001&usertoken=ab+12, in HashMap iteration
                // order, and a null value is sent as the text null.
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : info.entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                // An empty loginUrl, or mInit never having run, throws here; the catch below turns
                // that into onFail.
                HttpURLConnection conn = (HttpURLConnection)
                        new URL(mPlatformConfig.getLoginUrl()).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                // getResponseCode sends the request and waits; for codes 400 and above the body
                // comes from getErrorStream, because getInputStream throws for them.
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Any status but 200 fails with the code and body, e.g. "400 useruid and usertoken
                // are required"; a 204 also fails here.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException(code + " " + body);
                }
                // Each top-level reply field is copied into the Bundle under its own key, so
                // {"uid":"pf_ld1001"} gives getString("uid") == "pf_ld1001"; a body that is not a
                // JSON object throws into the catch.
                JSONObject reply = new JSONObject(body);
                for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.putString(key, reply.getString(key));
                }
            } catch (Exception e) {
                // Network, status and parse failures all end as one message: a fixed prefix
                // followed by the exception's message.
                error = "登录服务器失败：" + e.getMessage();
            }
            // error is reassigned above, so the lambda needs this effectively final copy.
            String fail = error;
            // On failure the partly filled result is dropped, and only onFail runs.
            mHandler.post(() -> {
                if (fail == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(fail);
                }
            });
        }).start();
    }

    /**
     * Routes a successful login or switch to the matching game callback; throws
     * NullPointerException if no callback was set.
     */
    public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        if (isSwitch) {
            mPlatformCallBack.onSwitchAccountSuccess(bundle);
        } else {
            mPlatformCallBack.onLoginSuccess(bundle);
        }
    }

    /**
     * Failure counterpart of the method above, with the same routing and the same need for a set
     * callback.
     */
    public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String msg) {
        if (isSwitch) {
            mPlatformCallBack.onSwitchAccountFail(msg);
        } else {
            mPlatformCallBack.onLoginFail(msg);
        }
    }
}
