/*
 * Robolectric tests that run MainActivity end to end against the LD channel singleton and a local
 * login server, asserting on the lines MainActivity logs. The server starts once per class on port
 * 8765, and setUp resets the singleton's fields because the singleton outlives each test. Login
 * replies come back through a handler post from a worker thread, so await keeps running the main
 * looper until the expected line appears.
 */
package com.lorveren.hsjg.ld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import loginserver.LoginServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The singleton that the activity's channel calls reach, so tests steer it through its fields
     * and read what it received.
     */
    private static final LdSdkManger LD = LdSdkManger.getInstance();

    @BeforeClass
    public static void startLoginServer() throws Exception {
        // Never stopped, so the server lives for the whole JVM; starting it again on the same port
        // would fail to bind.
        LoginServer.start(8765);
    }

    @Before
    public void setUp() {
        // Copies Robolectric's captured log lines to stdout as well.
        ShadowLog.stream = System.out;
        LD.account = "ld1001";
        LD.paid = LD.cancel = LD.floatShown = LD.released = false;
        LD.payInfo = null;
    }

    /** The game's log lines, one a line. */
    private static String log() {
        return ShadowLog.getLogsForTag(MainActivity.TAG).stream().map(item -> item.msg)
                .collect(Collectors.joining("\n"));
    }

    /** Runs the main thread until the game's log holds the text, and returns the log. */
    private static String await(String text) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; each idle runs the main-thread tasks posted so
        // far, such as loginToServer's answer.
        for (int i = 0; i < 500 && !log().contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the assertion message is the whole log.
        assertTrue(log(), log().contains(text));
        return log();
    }

    private static MainActivity loggedIn() throws InterruptedException {
        // setup drives create, start and resume, so init and login begin here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("onLoginSuccess");
        return activity;
    }

    @Test
    public void startInitsAndLogsIn() throws Exception {
        loggedIn();
        // Exactly two lines: uid pf_ld1001 is the server's pf_ prefix on the channel account
        // ld1001, and the token is a hexadecimal hash.
        assertTrue(log(), log().matches("onInitSuccess\nonLoginSuccess token=[0-9a-f]+ uid=pf_ld1001"));
    }

    @Test
    public void loginFailsOnChannelOrServer() throws Exception {
        LD.account = null;
        // A null account fails in the channel before any request is sent, so the line is already
        // logged when setup returns and no await is needed.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(log(), log().endsWith("onLoginFail 渠道登录失败：no LD account"));

        // An empty account gets past the channel, but the server rejects the empty useruid with
        // 400, which loginToServer reports as its prefix followed by the code and body.
        LD.account = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        await("onLoginFail 登录服务器失败：400 useruid and usertoken are required");
    }

    @Test
    public void switchAccountAnswersAsSwitch() throws Exception {
        MainActivity activity = loggedIn();
        LD.account = "ld2002";
        activity.sdk.mUserSwitch(activity);
        // Three lines: init, login, then the switch reported through onSwitchAccountSuccess with
        // the new account ld2002, never as a second login.
        assertTrue(await("Switch").matches("(?s)[^\n]+\n[^\n]+\nonSwitchAccountSuccess token=[0-9a-f]+ uid=pf_ld2002"));

        LD.account = "";
        // The server rejects the empty account, and that failure must also arrive as a switch.
        activity.sdk.mUserSwitch(activity);
        await("onSwitchAccountFail");
    }

    @Test
    public void payReachesChargeView() throws Exception {
        MainActivity activity = loggedIn();
        // Product fields travel as a JSON string in order_cch_data; the rest are plain order keys.
        String cch = "{\"amount\":\"6\",\"productId\":\"p6\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\"}";
        HashMap<String, String> order = new HashMap<>(Map.of("order_no_m", "o1", "server_id", "s1", "server_name", "S1",
                "role_id", "r1", "role_name", "Ann", "order_cch_data", cch));
        activity.sdk.mUserPay(activity, order);
        LdPayInfo pay = LD.payInfo;
        // Expected mapping: order_no_m to orderId, the JSON's amount, productId, productName and
        // productDesc, then the role and server fields.
        assertEquals("o1 6 p6 Gems 60 gems r1 Ann s1 S1", String.join(" ", pay.orderId, pay.amount, pay.productId,
                pay.productName, pay.productDesc, pay.roleId, pay.roleName, pay.serverId, pay.serverName));

        // The first call left both flags false and failed with the channel's unpaid message; this
        // one succeeds.
        LD.paid = true;
        activity.sdk.mUserPay(activity, order);
        // paid stays true, so the expected pay_cancel shows that cancel wins over paid.
        LD.cancel = true;
        activity.sdk.mUserPay(activity, order);
        LD.payInfo = null;
        // Without productId the order data is rejected before the charge view opens, so payInfo
        // stays null.
        order.put("order_cch_data", cch.replace("productId", "sku"));
        activity.sdk.mUserPay(activity, order);
        assertNull(LD.payInfo);
        assertTrue(log().endsWith("\nonPayFail 渠道支付失败：unpaid\nonPaySuccess\nonPayFail pay_cancel\nonPayFail 订单数据解析失败"));
    }

    @Test
    public void roleReportCarriesServerUserId() throws Exception {
        MainActivity activity = loggedIn();
        activity.sdk.mRoleCreate(new HashMap<>(Map.of("serverId", "s1", "serverName", "S1", "roleId", "r1",
                "roleName", "Ann", "roleLevel", "3", "vip", "12")));
        LdGameInfo info = LD.gameInfo;
        // uid ld_ld1001 is the user_id inside the login reply's cch_data, not the login uid; a
        // missing money becomes 0, a missing partyName becomes a fixed default, and vip 12 parses
        // to 12.
        assertEquals("ld_ld1001 s1 S1 r1 Ann 3 0 无 12", String.join(" ", info.uid, info.serverId, info.serverName,
                info.roleId, info.roleName, info.level, info.money, info.partyName, "" + info.vipLevel));

        // An unparseable vip such as v3 gives 0, balance supplies money, and the uid from login
        // carries over.
        activity.sdk.mRoleEnterGame(new HashMap<>(Map.of("balance", "50", "partyName", "Owls", "vip", "v3")));
        info = LD.gameInfo;
        assertEquals("ld_ld1001 50 Owls 0", String.join(" ", info.uid, info.money, info.partyName, "" + info.vipLevel));
    }

    @Test
    public void floatViewFollowsLifecycle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup's resume shows the float view, pause hides it, and destroy releases the channel.
        assertTrue(LD.floatShown);
        controller.pause();
        assertFalse(LD.floatShown);
        controller.stop().destroy();
        assertTrue(LD.released);
    }

    @Test
    public void channelMenusLogOutAndExit() throws Exception {
        MainActivity activity = loggedIn();
        // The callback captured at login lets the test fire the channel's menu events directly.
        LD.loginCallBack.loginLogout();
        LD.loginCallBack.accountCancellation();
        LD.loginCallBack.exitGame();
        // Logout and account cancellation both report as onLogoutSuccess.
        assertTrue(log().endsWith("\nonLogoutSuccess\nonLogoutSuccess\nonExitGameSuccess"));
        activity.sdk.mRoleEnterGame(new HashMap<>(Map.of("roleId", "r1")));
        // After logout, role reports carry an empty uid, so the stored user id was cleared.
        assertEquals("", LD.gameInfo.uid);
    }
}
