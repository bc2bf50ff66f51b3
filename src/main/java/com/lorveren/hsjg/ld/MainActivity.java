/*
 * Drives the platform flow as a game would: onCreate registers the activity as callback and starts
 * init, onInitSuccess starts login, and every other outcome is only logged under the tag Game,
 * which the tests read back. Lifecycle events are forwarded to the channel object.
 */
package com.lorveren.hsjg.ld;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dalterio.msdk.platform.LDSDK;
import com.dalterio.msdk.platform.api.PlatformCallBack;

/**
 * The app's start: it inits the LD channel and logs in as a game does, and logs every result.
 */
public class MainActivity extends Activity implements PlatformCallBack {
    /**
     * Package-visible so tests can filter the captured log by this tag.
     */
    static final String TAG = "Game";

    /** The channel class for the game's other calls (switch, pay, role reports). */
    final LDSDK sdk = new LDSDK();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before mInit so the init outcome, which goes on to start login, has a receiver.
        sdk.setPlatformCallBack(this);
        sdk.mInit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.mOnResume();
    }

    @Override
    protected void onPause() {
        // The channel hears pause and destroy before the framework's own handling, and resume
        // after it.
        sdk.mOnPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sdk.mOnDestroy();
        super.onDestroy();
    }

    @Override
    public void onInitSuccess() {
        Log.i(TAG, "onInitSuccess");
        // Login starts only after init succeeds; an init failure ends the flow with a log line.
        sdk.mUserLogin(this);
    }

    @Override
    public void onInitFail(String msg) {
        Log.i(TAG, "onInitFail " + msg);
    }

    @Override
    public void onLoginSuccess(Bundle bundle) {
        // Bundle.getString gives null for a missing key, so an absent field is logged as the text
        // null; a null bundle would throw.
        Log.i(TAG, "onLoginSuccess token=" + bundle.getString("token") + " uid=" + bundle.getString("uid"));
    }

    @Override
    public void onLoginFail(String msg) {
        Log.i(TAG, "onLoginFail " + msg);
    }

    @Override
    public void onSwitchAccountSuccess(Bundle bundle) {
        Log.i(TAG, "onSwitchAccountSuccess token=" + bundle.getString("token") + " uid=" + bundle.getString("uid"));
    }

    @Override
    public void onSwitchAccountFail(String msg) {
        Log.i(TAG, "onSwitchAccountFail " + msg);
    }

    @Override
    public void onLogoutSuccess() {
        Log.i(TAG, "onLogoutSuccess");
    }

    @Override
    public void onExitGameSuccess() {
        Log.i(TAG, "onExitGameSuccess");
    }

    @Override
    public void onPaySuccess(Bundle bundle) {
        // Only the event is logged; the bundle's contents are ignored.
        Log.i(TAG, "onPaySuccess");
    }

    @Override
    public void onPayFail(String msg) {
        Log.i(TAG, "onPayFail " + msg);
    }
}
