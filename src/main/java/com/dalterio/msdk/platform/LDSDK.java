/*
 * Connects the PlatformCore lifecycle, login, payment and role hooks to the LdSdkManger singleton
 * and reports results through getPlatformCallBack(). mInit must run first: it stores the Activity
 * that every SDK call uses, then initializes the channel from platform config. Login and account
 * switch both open the channel login view, and isUserSwitch records which one started it. A
 * successful channel login is passed to loginToServer, whose token and uid go to
 * handleLoginAndSwitchCallbackBundle. Payment parses order JSON into an LdPayInfo, and role
 * creation and game entry both report the role with the userId that login left behind.
 */
package com.dalterio.msdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.msdk.platform.api.PlatformCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LDSDK extends PlatformCore {
    /**
     * Assigned only in mInit, by casting the context, so a non-Activity context fails there with
     * ClassCastException; the lifecycle hooks skip their SDK calls while it is null.
     */
    private Activity mActivity;

    /**
     * Read later, inside the asynchronous server-login callbacks, so it holds whichever of login
     * or switch was called most recently.
     */
    private boolean isUserSwitch = false;
    private boolean isLogout = false;
    private boolean isLogin = false;
    /**
     * Empty when no user is logged in and cleared by every logout-like channel event;
     * submitRoleInfo sends it as the uid, so a role reported before login carries an empty uid.
     */
    private String userId = "";

    /**
     * Prefix that tags every log line from this class.
     */
    private String CCH_name = "雷电SDK--";

    @Override
    public void mInit(Context context) {
        super.mInit(context);
        mActivity = (Activity) context;
        sendLog(CCH_name + "初始化");
        // Runs after mActivity is set because sdkInit passes mActivity to the SDK without a null
        // check.
        sdkInit();
    }

    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        sendLog(CCH_name + "登录");
        isUserSwitch = false;
        sdkLogin();
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);
        sendLog(CCH_name + "切换账号");
        isUserSwitch = true;
        sdkLogin();
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> hashMap) {
        super.mUserPay(context, hashMap);
        sendLog(CCH_name + "支付");
        sdkPay(hashMap);
    }

    @Override
    public void mOnResume() {
        //悬浮球
        if (mActivity != null) {
            // Shows the floating view on each resume, and mOnPause hides it, so it is only visible
            // while the game is in the foreground.
            LdSdkManger.getInstance().showFloatView(mActivity);
        }
        super.mOnResume();
    }

    @Override
    public void mOnPause() {
        //隐藏悬浮球
        if (mActivity != null) {
            LdSdkManger.getInstance().hideFlowView(mActivity);
        }
        super.mOnPause();
    }

    @Override
    public void mOnDestroy() {
        if (mActivity != null) {
            // Releases the SDK before the base class tears down.
            LdSdkManger.getInstance().DoRelease(mActivity);
        }
        super.mOnDestroy();
    }

    @Override
    public void mRoleCreate(HashMap<String, String> hashMap) {
        super.mRoleCreate(hashMap);
        // Creation and game entry report the same role data through the same SDK call.
        submitRoleInfo(hashMap);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> hashMap) {
        super.mRoleEnterGame(hashMap);
        submitRoleInfo(hashMap);
    }

    /**
     * 渠道初始化
     */
    private void sdkInit() {
        LdInfo info = new LdInfo();
        // Maps generic config to channel fields: extra1 becomes channel, extra2 becomes
        // sunChannel, and the app key becomes appSecret; the log below leaves appSecret out.
        info.gameId = getPlatformConfig().getGameId();
        info.channel = getPlatformConfig().getExtra1();
        info.sunChannel = getPlatformConfig().getExtra2();
        info.appSecret = getPlatformConfig().getmAppKey();
        sendLog(CCH_name + "渠道参数： \n" +
                "gameId = " + info.gameId + "\n" +
                "channel = " + info.channel + "\n" +
                "sunChannel = " + info.sunChannel);

        LdSdkManger.getInstance().init(mActivity, info, new InitCallBack() {
            @Override
            public void onSuccess() {
                sendLog(CCH_name + "渠道初始化成功");
                getPlatformCallBack().onInitSuccess();

            }

            @Override
            public void onFail(String msg) {
                sendLog(CCH_name + "渠道初始化失败： " + msg);
                getPlatformCallBack().onInitFail(msg);
            }
        });
    }

    /**
     * 渠道登录
     */
    private void sdkLogin() {
        // The listener handles logout, account cancellation and exit events as well as the login
        // result, and each of those clears userId.
        LdSdkManger.getInstance().showLoginView(mActivity, new LoginCallBack() {
            @Override
            public void loginSuccess(String uid, String timestamp, String sign) {
                sendLog(CCH_name + "渠道登录成功： \n" +
                        "uid = " + uid + "\n" +
                        "timestamp = " + timestamp);
                HashMap<String, String> data = new HashMap<>();
                data.put("useruid", uid);
                // The channel sign is sent to the server as the token, and the timestamp is only
                // logged.
                data.put("usertoken", sign);
                // Provisional id, replaced by the server's user_id once server login succeeds.
                userId = uid;
                mLogin(data);
            }

            @Override
            public void loginFail(String msg) {
                userId = "";
                getPlatformCallBack().onLoginFail("渠道登录失败：" + msg);
            }

            @Override
            public void loginLogout() {
                userId = "";
                // Logout and account cancellation both report as a plain logout success.
                getPlatformCallBack().onLogoutSuccess();
            }

            @Override
            public void accountCancellation() {
                userId = "";
                getPlatformCallBack().onLogoutSuccess();
            }

            @Override
            public void exitGame() {
                userId = "";
                getPlatformCallBack().onExitGameSuccess();
            }
        });
    }


    /**
     * 登录服务器
     */
    private void mLogin(HashMap<String, String> info) {
        loginToServer(info, new RSCLoginCallback() {
            @Override
            public void onSuccess(Bundle loginResult) {
                sendLog(CCH_name + "登录成功：" + loginResult.toString());
                try {
                    // If cch_data fails to parse or lacks user_id, the JSONException is caught,
                    // userId keeps the channel uid, and login still completes.
                    JSONObject data = new JSONObject(loginResult.getString("cch_data"));
                    userId = data.getString("user_id");
                    sendLog("userId: " + userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // key:token value:服务端返回的token
                // key:uid value:用户UID
                Bundle bundle = new Bundle();
                // The game receives the server's token and uid, not the channel sign.
                bundle.putString("token", loginResult.getString("token"));
                bundle.putString("uid", loginResult.getString("uid"));
                // 处理登录\切换的回调
                handleLoginAndSwitchCallbackBundle(isUserSwitch, bundle);
            }

            @Override
            public void onFail(String msg) {
                // Failure is routed as a login or switch failure, depending on the flag at the
                // time of the response.
                handleLoginAndSwitchCallbackFail(isUserSwitch, msg);
            }
        });
    }

    /**
     * 调用渠道支付接口
     */
    private void sdkPay(HashMap<String, String> orderInfo) {
        // Order maps use snake_case keys, unlike the camelCase keys that submitRoleInfo reads.
        String orderNo = orderInfo.get("order_no_m");
        String serverId = orderInfo.get("server_id");
        String serverName = orderInfo.get("server_name");
        String roleId = orderInfo.get("role_id");
        String roleName = orderInfo.get("role_name");
        String cchData = orderInfo.get("order_cch_data");
        try {
            // order_cch_data must be JSON with amount, productId, productName and productDesc; if
            // any is missing, the exception lands in the catch below and is reported as onPayFail.
            JSONObject data = new JSONObject(cchData);
            String amount = data.getString("amount");
            String productId = data.getString("productId");
            String productName = data.getString("productName");
            String productDesc = data.getString("productDesc");

            LdPayInfo ldPayInfo = new LdPayInfo();
            ldPayInfo.orderId = orderNo;
            ldPayInfo.amount = amount; //支付金额
            ldPayInfo.productId = productId; // 商品ID
            ldPayInfo.productDesc = productDesc; // 商品描述
            ldPayInfo.productName = productName; // 商品名称
            ldPayInfo.roleId = roleId;
            ldPayInfo.roleName = roleName;
            ldPayInfo.serverId = serverId;
            ldPayInfo.serverName = serverName;
            sendLog(CCH_name + " 支付数据：\n" +
                    "orderId = " + orderNo + "\n" +
                    "amount = " + amount + "\n" +
                    "productId = " + productId + "\n" +
                    "productName = " + productName + "\n" +
                    "productDesc = " + productDesc + "\n" +
                    "roleId = " + roleId + "\n" +
                    "roleName = " + roleName + "\n" +
                    "serverId = " + serverId + "\n" +
                    "serverName = " + serverName);
            LdSdkManger.getInstance().showChargeView(mActivity, ldPayInfo, new PayCallback() {
                @Override
                public void paySuccess(String payResult, String orderId, String extra) {
                    sendLog(CCH_name + "渠道支付成功");
                    // Success sends an empty Bundle, and payResult, orderId and extra are dropped.
                    getPlatformCallBack().onPaySuccess(new Bundle());
                }

                @Override
                public void payFail(String msg) {
                    sendLog(CCH_name + "渠道支付失败： " + msg);
                    getPlatformCallBack().onPayFail("渠道支付失败：" + msg);
                }

                @Override
                public void payCancel() {
                    sendLog(CCH_name + "用户取消支付");
                    // Cancellation goes through onPayFail with the fixed string pay_cancel, which
                    // separates it from real failures, whose messages carry a prefix.
                    getPlatformCallBack().onPayFail("pay_cancel");
                }
            });
        } catch (Exception e) {
            // The catch takes any Exception, so a null cchData or an error while opening the
            // charge view ends up here as well.
            sendLog("订单数据解析失败： "+e.getMessage());
            getPlatformCallBack().onPayFail("订单数据解析失败");
        }
    }

    /**
     * 渠道上传角色信息接口
     */
    private void submitRoleInfo(HashMap<String, String> roleInfo) {
        LdGameInfo ldGameInfo = new LdGameInfo();
        // Empty unless a login has set it and no logout has cleared it since.
        ldGameInfo.uid = userId;//用户id
        ldGameInfo.serverId = roleInfo.get("serverId");//服务器id
        ldGameInfo.serverName = roleInfo.get("serverName");//服务器名称
        ldGameInfo.roleId = roleInfo.get("roleId");//角色id
        ldGameInfo.roleName = roleInfo.get("roleName");//角色姓名
        ldGameInfo.roleType = "无";//角色类型
        ldGameInfo.level = roleInfo.get("roleLevel");//角色等级
        // Missing balance is sent as "0" and a missing partyName as "无", while the level and
        // server fields are passed through even when null.
        ldGameInfo.money = roleInfo.containsKey("balance") ? roleInfo.get("balance") : "0";//货币数量
        ldGameInfo.partyName = roleInfo.containsKey("partyName") ? roleInfo.get("partyName") : "无";//公会名称
        // 角色vip等级，无法解析时为0
        int vipLevel = 0;
        if (roleInfo.containsKey("vip")) {
            try {
                // For example "12" gives 12, while "v3" or a null value throws
                // NumberFormatException and leaves the level at 0.
                vipLevel = Integer.parseInt(roleInfo.get("vip"));
            } catch (NumberFormatException e) {
                vipLevel = 0;
            }
        }
        ldGameInfo.vipLevel = vipLevel;
        // Combat power is always reported as 0.
        ldGameInfo.powerNum = 0;
        LdSdkManger.getInstance().enterGame(mActivity, ldGameInfo, new EntryCallback() {
            @Override
            public void callback(int code, String msg) {
                // The result is only logged, so a failed upload never reaches the platform
                // callback.
                sendLog(CCH_name + "角色上传结果： code = " + code + ", desc = " + msg);
            }
        });
    }

}
