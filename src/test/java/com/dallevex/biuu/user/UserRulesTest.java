/*
 * Drives the account screens through their side branches: QQ and WeChat sign-ins that are
 * cancelled or come back incomplete, a password reset for an unknown phone, the checks on the code
 * and password screens, and a profile save that the server refuses. Each test starts its activity
 * with start and acts on it with type and click. Because click idles the main looper, the
 * resulting toast, latest dialog or next started activity can be read straight after. The @Before
 * in UserTestBase clears the stored user, so every test begins signed out.
 */
package com.dallevex.biuu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dallevex.biuu.R;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.user.login.QqLogin;
import com.dallevex.biuu.user.login.QqLoginListener;
import com.dallevex.biuu.user.login.ThirdPartyLogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Branches of the account screens beyond the main path of each job. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest extends UserTestBase {

    @Test
    public void qqLoginResultReachesTheQqListener() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.btn_login_qq);
        // A cancelled result with null data, handed to onActivityResult after the QQ button was
        // pressed, must end in the cancelled-login toast.
        login.onActivityResult(10101, Activity.RESULT_CANCELED, null);
        assertEquals("QQ登录已取消", toast());
    }

    @Test
    public void qqResultLackingAFieldIsToldAsAFailedLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.btn_login_qq);
        // Both private fields are read by reflection: the helper gives its own UI listener, and
        // the screen's callback lets the test build a separate QqLoginListener on it.
        QqLogin qq = ReflectionHelpers.getField(login, "qqLoginHelper");
        ThirdPartyLogin.LoginCallback screen = ReflectionHelpers.getField(login, "thirdPartyListener");
        // This result has a token and an openid but no expiry, while the empty JSONObject lacks
        // every field; both must be reported as a failed login.
        JSONObject noExpiry = new JSONObject().put("access_token", "t1").put("openid", "o1");
        assertEquals("QQ登录失败", toastAfter(() -> qq.getUiListener().onComplete(new JSONObject())));
        assertEquals("QQ登录失败", toastAfter(() -> new QqLoginListener(screen).onComplete(noExpiry)));
    }

    @Test
    public void weChatCancelIsToldAndTheLoginScreenStaysUsable() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.btn_login_wx);
        // A WeChat auth response marked as cancelled by the user, delivered through
        // UserJobsTest.sendFromWeChat; idle() then runs what it posted to the main looper.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        UserJobsTest.sendFromWeChat(resp);
        idle();
        assertEquals("微信登录已取消", toast());
        // The register button must still start RegisterActivity, which shows the screen stayed
        // usable after the cancel.
        click(login, R.id.btn_register);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetForAnUnregisteredPhoneOffersRegistration() throws Exception {
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent());
        type(reset, R.id.et_phone_number, "13900000001");
        click(reset, R.id.btn_next);
        // The loading dialog shows first, so the test waits until some other dialog is the latest
        // one, which means the answer has come back.
        await(() -> ShadowDialog.getLatestDialog() != reset.getLoading());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("该手机号未注册，去注册吗？", text(dialog, R.id.text_content));
        click(dialog, R.id.button_ok);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // Accepting the prompt both starts registration and finishes the reset screen.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void codeMustHaveFiveCharactersAndPasswordsMustMatch() throws Exception {
        Intent intent = new Intent().putExtra("phone_number", "13900000002").putExtra("option", "register");
        ValidationPhoneActivity validation = start(ValidationPhoneActivity.class, intent);
        // Four characters is one short, so it must be rejected with a toast before any request; no
        // dialog at all may have been shown.
        type(validation, R.id.et_code, "1234");
        click(validation, R.id.btn_next);
        assertEquals("请输入5位验证码", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // The password screen is started directly, copying the phone and option extras and adding
        // a made-up message code.
        SetPasswordActivity setPassword = start(SetPasswordActivity.class,
                new Intent(intent).putExtra("message_code", "12345"));
        // Five characters is one below the 6–18 range.
        type(setPassword, R.id.et_password, "abc12");
        click(setPassword, R.id.btn_login);
        assertEquals("密码需为6-18位", toast());
        type(setPassword, R.id.et_password, "abc123");
        // The same letters in another case must count as a mismatch, so the comparison is
        // case-sensitive.
        type(setPassword, R.id.et_second_password, "ABC123");
        click(setPassword, R.id.btn_login);
        assertEquals("两次输入的密码不一致", toast());
        type(setPassword, R.id.et_second_password, "abc123");
        assertEquals("网络错误，请稍后再试", toastAfter(() -> click(setPassword, R.id.btn_login))); // wrong code
        // Both password fields must still take touch input after the failed request.
        assertTrue(setPassword.findViewById(R.id.et_password).isFocusableInTouchMode());
        assertTrue(setPassword.findViewById(R.id.et_second_password).isFocusableInTouchMode());
    }

    @Test
    public void profileSaveWithAnExpiredTokenFailsAndKeepsTheScreen() throws Exception {
        // Registers and signs in through StubServer, then stores a changed token so the edit
        // screen sends a token the server rejects.
        register("13900000003", "secret9");
        UserInfo user = login("13900000003", "secret9");
        user.tokenId = "expired";
        UserManager.getInstance().saveUserInfo(user);
        MineInfoEditActivity edit = start(MineInfoEditActivity.class, new Intent());
        // A single space must count as an empty nickname, so the check ignores surrounding
        // whitespace.
        type(edit, R.id.edit_nick_anme, " ");
        click(edit, R.id.btn_save);
        assertEquals("昵称不能为空", toast());
        type(edit, R.id.edit_nick_anme, "新名字");
        click(edit, R.id.btn_save);
        // The save finishes asynchronously, so await idles until the failure toast appears; the
        // screen must then still be open.
        await(() -> "修改失败".equals(toast()));
        assertFalse(edit.isFinishing());
    }
}
