/*
 * Walks the account screens under Robolectric: the mine tab, phone login, registration and
 * password reset through SMS codes, the third-party login buttons, profile editing, the about page
 * and invite sharing. The tests use UserTestBase helpers to register accounts, start activities
 * from given intents, type, click, await conditions and read the latest toast. Each screen gets
 * the intent the previous screen started, so every chain follows the route a user takes. Some
 * tests change process-wide state: the RxJava computation scheduler, the HTTPS proxy system
 * properties and Robolectric's activity check. The first two are restored in finally blocks.
 */
package com.dallevex.biuu.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.AboutActivity;
import com.dallevex.biuu.activity.GameFavoriteActivity;
import com.dallevex.biuu.activity.UserProtocolActivity;
import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.fragment.MineMainFragment;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.retrofit.func.ApiException;
import com.dallevex.biuu.user.view.WheelView;
import com.dallevex.biuu.view.InviteFriendsDialog;
import com.dallevex.biuu.view.X5WebView;
import com.dallevex.biuu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubserver.StubServer;

/** One test per job of the accounts area, each through the screens as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest extends UserTestBase {

    @Test
    public void mineTabShowsLoginEntryThenTheUserAndOpensItsItems() throws Exception {
        // The account exists on the server but nobody is logged in, so the tab shows the
        // not-logged-in name and its header opens LoginActivity.
        register("13800000001", "secret1");
        MineMainFragment mine = mineTab();
        View tab = mine.getView();
        assertEquals("未登录", text(tab, R.id.name));
        click(tab, R.id.btn_user_layout);
        Intent next = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the tab's own intent. The tab view fetched before login
        // is read again afterwards, so it must update in place.
        LoginActivity login = start(LoginActivity.class, next);
        type(login, R.id.et_phone_number, "13800000001");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_start);
        await(() -> UserManager.getInstance().isLoggedIn());
        UserInfo user = UserManager.getInstance().getUserInfo();
        assertEquals(user.nickname, text(tab, R.id.name));
        // A user who never set a signature gets this default line.
        assertEquals("这个人很懒，什么都没写", text(tab, R.id.user_signature));

        click(tab, R.id.btn_user_layout);
        assertEquals(MineInfoEditActivity.class.getName(),
                shadowOf(mine.getActivity()).getNextStartedActivity().getComponent().getClassName());
        click(tab, R.id.btn_my_game);
        assertEquals(GameFavoriteActivity.class.getName(),
                shadowOf(mine.getActivity()).getNextStartedActivity().getComponent().getClassName());
        click(tab, R.id.btn_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(mine.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // With the activity check on, starting an activity that nothing resolves fails, and the
        // QQ-group button turns that failure into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no QQ on this phone
        click(tab, R.id.btn_qq_group);
        assertEquals("未安装QQ", toast());

        // Logging out from a freshly started edit screen also resets the tab, which is still
        // alive.
        MineInfoEditActivity edit = start(MineInfoEditActivity.class, new Intent());
        click(edit, R.id.btn_logout);
        assertEquals("未登录", text(tab, R.id.name));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void phoneLoginChecksInputThenShowsTheServersRefusalOrLogsIn() throws Exception {
        register("13800000002", "secret2");
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Input checks run in order: empty phone, a 10-digit phone, empty password, then a
        // 5-character password. Each stops at its own toast before anything is sent.
        click(login, R.id.btn_start);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_phone_number, "1380000000");
        click(login, R.id.btn_start);
        assertEquals("手机号格式不正确", toast());
        type(login, R.id.et_phone_number, "13800000002");
        click(login, R.id.btn_start);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "12345");
        click(login, R.id.btn_start);
        assertEquals("请输入6-18位数字或字母", toast());

        type(login, R.id.et_password, "wrong-pw");
        click(login, R.id.btn_start);
        // While the request runs, the loading dialog is the latest dialog, and it is closed once
        // the refusal arrives.
        assertTrue(ShadowDialog.getLatestDialog() == login.getLoading());
        await(() -> "密码错误".equals(toast()));
        assertFalse(login.getLoading().isShowing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(login, R.id.et_password, "secret2");
        click(login, R.id.btn_start);
        // A successful login finishes the activity, and the success toast is read only after that.
        await(login::isFinishing);
        assertEquals("登录成功", toast());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void registerGoesThroughTheSmsCodeAndLogsIn() throws Exception {
        // Swapping in a TestScheduler for the computation scheduler lets the test step the resend
        // countdown one second per poll instead of waiting in real time. The finally block resets
        // the hooks so later tests get the real scheduler.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            RegisterActivity register = start(RegisterActivity.class, new Intent());
            type(register, R.id.et_phone_number, "13800000003");
            click(register, R.id.btn_next);
            await(() -> shadowOf(register).peekNextStartedActivity() != null);
            ValidationPhoneActivity validation = start(ValidationPhoneActivity.class,
                    shadowOf(register).getNextStartedActivity());
            assertEquals("已向13800000003发送验证码", text(validation, R.id.tv_send_to_number));

            String code = StubServer.smsCode("13800000003");
            // Replaces the first digit, a 9 with 0 and anything else with 9, so the typed code is
            // wrong in exactly one character.
            type(validation, R.id.et_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
            click(validation, R.id.btn_next);
            await(() -> "验证码错误".equals(toast()));
            // A refused code empties the input field.
            assertEquals("", text(validation, R.id.et_code));

            View resend = validation.findViewById(R.id.btn_resend);
            // Each poll advances the clock one second until the countdown ends and resend shows.
            // After the click, the polls continue until resend is hidden again and tv_count_down
            // is visible.
            await(() -> {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                return resend.getVisibility() == View.VISIBLE;
            });
            resend.performClick();
            await(() -> {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                return resend.getVisibility() == View.GONE;
            });
            assertEquals(View.VISIBLE, validation.findViewById(R.id.tv_count_down).getVisibility());

            // The code is read from the server again after the resend, so the latest code is the
            // one typed.
            type(validation, R.id.et_code, StubServer.smsCode("13800000003"));
            click(validation, R.id.btn_next);
            await(() -> shadowOf(validation).peekNextStartedActivity() != null);
            SetPasswordActivity setPassword = start(SetPasswordActivity.class,
                    shadowOf(validation).getNextStartedActivity());
            assertEquals("设置密码", text(setPassword, R.id.tv_title));
            type(setPassword, R.id.et_password, "secret3");
            type(setPassword, R.id.et_second_password, "secret3");
            click(setPassword, R.id.btn_login);
            await(() -> UserManager.getInstance().isLoggedIn());
            assertEquals("操作成功", toast());
            // Finishing the password step also closes the validation and register screens left
            // behind it.
            assertTrue(validation.isFinishing() && register.isFinishing());

            // A second registration of the same number ends in a dialog that offers to go to
            // login.
            RegisterActivity again = start(RegisterActivity.class, new Intent());
            type(again, R.id.et_phone_number, "13800000003");
            click(again, R.id.btn_next);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_content) != null);
            assertEquals("13800000003 已注册，去登录吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_content));
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        register("13800000004", "oldpass");
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent());
        type(reset, R.id.et_phone_number, "13800000004");
        click(reset, R.id.btn_next);
        await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        ValidationPhoneActivity validation = start(ValidationPhoneActivity.class, shadowOf(reset).getNextStartedActivity());
        type(validation, R.id.et_code, StubServer.smsCode("13800000004"));
        click(validation, R.id.btn_next);
        await(() -> shadowOf(validation).peekNextStartedActivity() != null);
        SetPasswordActivity setPassword = start(SetPasswordActivity.class, shadowOf(validation).getNextStartedActivity());
        // The password screen is the one registration uses, and here its title tells that it
        // resets a password.
        assertEquals("重置密码", text(setPassword, R.id.tv_title));
        type(setPassword, R.id.et_password, "newpass");
        type(setPassword, R.id.et_second_password, "newpass");
        click(setPassword, R.id.btn_login);
        await(() -> UserManager.getInstance().isLoggedIn());

        // The old password is now refused with -803, the same status a wrong password gets, and
        // the new password returns a token.
        Reply<String> old = call(r -> UserService.getInstance().loginByPhonePassword("13800000004", "oldpass", "", "", "", "", r));
        assertEquals(-803, ((ApiException) old.error).getStatus());
        assertNotNull(UserTestBase.<String>call(r -> UserService.getInstance()
                .loginByPhonePassword("13800000004", "newpass", "", "", "", "", r)).value);
    }

    @Test
    public void thirdPartyLoginsEndAsOnAPhoneWithoutTheirAppsAndWeChatCodesReachWeixinLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Without the apps installed, each of the three buttons ends in its own toast and no login
        // starts.
        click(login, R.id.btn_login_wx);
        assertEquals("请先安装微信", toast());
        click(login, R.id.btn_login_qq);
        assertEquals("QQ登录失败", toast());
        click(login, R.id.btn_login_wb);
        assertEquals("微博登录失败", toast());

        // WeChat answers with a code; the token exchange finds no WeChat server here.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "wx-code";
            // A successful auth reply carrying a code enters through WXEntryActivity, and the
            // failed exchange ends in the WeChat login failure toast.
            sendFromWeChat(resp);
            await(() -> "微信登录失败".equals(toast()));
        } finally {
            // Clearing the proxy properties in finally keeps HTTPS in later tests unaffected.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        click(login, R.id.btn_back);
        assertTrue(login.isFinishing());
    }

    /** Starts WXEntryActivity with the intent WeChat sends back. */
    static void sendFromWeChat(BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        // Packs the response fields into a bundle and sends them with the SDK's MMessageActV2 to
        // this application's package.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new android.os.Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // send starts an activity in the application, so the started intent is taken from the
        // application's shadow and must target WXEntryActivity before it is started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        start(WXEntryActivity.class, intent);
    }

    @Test
    public void profileEditsAreUploadedStoredAndShownOnTheMineTab() throws Exception {
        register("13800000006", "secret6");
        UserInfo before = login("13800000006", "secret6");
        MineMainFragment mine = mineTab();
        MineInfoEditActivity edit = start(MineInfoEditActivity.class, new Intent());
        // The edit screen shows the user id as the account id.
        assertEquals(String.valueOf(before.userId), text(edit, R.id.tv_account_id));

        byte[] png;
        try (InputStream in = edit.getResources().openRawResource(R.drawable.share_image)) {
            png = readAll(in);
        }
        // Registering a stream for this content URI lets the album pick read the share_image
        // bytes, which the server must later hold unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        click(edit, R.id.btn_portrait_layout);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_from_album);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // No gallery app runs here, so the pick result is delivered by hand with the registered
        // URI.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        type(edit, R.id.edit_nick_anme, "小明");
        click(edit, R.id.btn_gender_layout);
        // Choosing female sets the gender label, and it is saved as 2 below.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.gender_female_id);
        assertEquals("女", text(edit, R.id.tv_gender));

        click(edit, R.id.btn_birth_layout);
        View birth = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WheelView days = birth.findViewById(R.id.birth_dialog_day);
        // Drags the day wheel up by two 40dp rows, converted to pixels with the density, which
        // moves the date from the first to the third day of the month.
        drag(days, -2 * 40 * edit.getResources().getDisplayMetrics().density);
        click(birth, R.id.button_ok);
        assertEquals("2000-01-03", text(edit, R.id.tv_birth));

        click(edit, R.id.btn_signature_layout);
        Intent toSignature = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditSignatureActivity signature = start(EditSignatureActivity.class, toSignature);
        type(signature, R.id.edit_signature, "天天向上");
        // Four characters typed leave 21 on tv_input_count, so the counter shows the characters
        // still allowed.
        assertEquals("21", text(signature, R.id.tv_input_count));
        click(signature, R.id.btn_save);
        // The signature screen's result intent is passed back to the edit screen by hand, as its
        // onActivityResult would receive it.
        shadowOf(edit).receiveResult(toSignature, Activity.RESULT_OK, shadowOf(signature).getResultIntent());

        click(edit, R.id.btn_save);
        await(edit::isFinishing);
        assertEquals("修改成功", toast());
        UserInfo saved = UserManager.getInstance().getUserInfo();
        // Saving keeps the token while it updates nickname, gender, signature, birthday and
        // portrait.
        assertEquals(before.tokenId, saved.tokenId);
        assertEquals("小明", saved.nickname);
        assertEquals(2, saved.gender);
        assertEquals("天天向上", saved.signature);
        assertNotEquals("0", saved.birthday);
        assertArrayEquals(png, server.portrait(before.userId));
        // The tab's name only has to start with the nickname.
        assertTrue(text(mine.getView(), R.id.name).startsWith("小明"));
        assertEquals("天天向上", text(mine.getView(), R.id.user_signature));

        MineInfoEditActivity again = start(MineInfoEditActivity.class, new Intent());
        // Picking male and then female again must still store 2, since only the last choice
        // counts.
        click(again, R.id.btn_gender_layout);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.gender_male_id);
        click(again, R.id.btn_gender_layout);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.gender_female_id);
        assertEquals("女", text(again, R.id.tv_gender));
        click(again, R.id.btn_save);
        await(again::isFinishing);
        assertEquals(2, UserManager.getInstance().getUserInfo().gender);
    }

    @Test
    public void aboutShowsVersionChecksUpdatesOpensTheProtocolAndTellsTheChannel() throws Exception {
        AboutActivity about = start(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertEquals("v1.0.7", text(about, R.id.version_tv_id));
        ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the update check stop at the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(about, R.id.button_check_update);
        assertEquals("网络不可用，无法检查更新", toast());

        // A long click on view_channel toasts the channel followed by version information, and
        // only its start and end are fixed.
        about.findViewById(R.id.view_channel).performLongClick();
        assertTrue(toast(), toast().startsWith("official(") && toast().endsWith(" v:95"));

        click(about, R.id.text_user_protocol);
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), next.getComponent().getClassName());
        // The host must be allowed before the protocol screen starts, so that its license page
        // loads and its own resources pass the filter while other hosts get a replacement
        // response.
        allowHosts("games.example");
        UserProtocolActivity protocol = start(UserProtocolActivity.class, next);
        X5WebView web = protocol.findViewById(R.id.web_content);
        assertEquals("http://games.example/app/license/license.html", shadowOf((WebView) web.getView()).getLastLoadedUrl());
        assertNull(web.getWebViewClient().shouldInterceptRequest(web, "http://games.example/app/license/a.css"));
        assertNotNull(web.getWebViewClient().shouldInterceptRequest(web, "http://tracker.other/x.js"));
    }

    @Test
    public void inviteSharesGoThroughShareHelperToEveryChannel() throws Exception {
        MineMainFragment mine = mineTab();
        // expected[i] is the toast that buttons[i] should produce. The sheet is opened again on
        // every pass and must be an InviteFriendsDialog.
        String[] expected = {"未安装微信", "未安装微信", "未安装微博", "分享失败", "分享失败"};
        int[] buttons = {R.id.btn_weixin, R.id.btn_weixin_circle, R.id.btn_sina_weibo, R.id.btn_qzone, R.id.btn_qq};
        for (int i = 0; i < buttons.length; i++) {
            click(mine.getView(), R.id.btn_share);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof InviteFriendsDialog);
            click(sheet.getWindow().getDecorView(), buttons[i]);
            assertEquals(expected[i], toast());
        }
        // detail and game pages share a game icon URL the same way
        new ShareHelper(mine.getActivity()).shareWithImageUrl(ShareHelper.ShareChannel.WEIXIN, "game", "desc",
                "http://games.example/icon.png", "http://games.example/share/index.html?id=g1001");
        assertEquals("未安装微信", toast());
    }

    /**
     * Sends down, move and up events 50 ms apart at x 10, with y going from 100 to 100 plus dy, so
     * a negative dy drags upward.
     */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /**
     * Copies the whole stream in 4096-byte chunks, stopping when read reports no more bytes.
     */
    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
