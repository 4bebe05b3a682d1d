/*
 * Base for the account-screen tests: it clears the stored user before each test and gives helpers
 * that start an activity to its resumed state, type into views, click them, host the Mine tab, and
 * register or sign in a phone account straight through UserService. click and await idle the main
 * looper after acting, so posted work such as toasts and dialogs has run before a test asserts.
 * register and login reach the server directly and not through the screens, so a test can set up
 * an account before opening the screen under test.
 */
package com.dallevex.biuu.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.fragment.MineMainFragment;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The account screens' tests: one stand-in per class (TestSupport), nobody signed in, small helpers. */
public abstract class UserTestBase extends TestSupport {
    @Before
    public void loggedOut() {
        // Runs before every test, so a user saved by an earlier test can't leak in.
        UserManager.getInstance().clearUserInfo();
    }

    /** Runs the main looper until the condition holds, then once more for what came with it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        waitFor("condition", condition);
        idle();
    }

    /**
     * Sets the text directly, without key events; text watchers on the view still fire.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles so that work the click listener posted has run before the caller checks.
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Mine tab in a plain host, as MainActivity shows it. */
    static MineMainFragment mineTab() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // An AppCompatActivity needs an AppCompat theme before it is created, so the theme is set
        // ahead of setup().
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        MineMainFragment mine = new MineMainFragment();
        // commitNow attaches the fragment synchronously, so its views exist when it is returned.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine;
    }

    /** A phone account on the stand-in, made through its SMS code. */
    static void register(String phone, String password) throws InterruptedException {
        UserService users = UserService.getInstance();
        // StubServer is asked to send an SMS code, and the same code is read back from it to
        // complete registration.
        call(r -> users.sendVerifyCode(phone, "0", "", r));
        String code = StubServer.smsCode(phone);
        call(r -> users.registerByPhone(phone, password, "", "", "YOUR_APP_KEY", "", code, r));
    }

    /** Signs in as LoginActivity does: phone token, then the user for platform "kk". */
    static UserInfo login(String phone, String password) throws InterruptedException {
        UserService users = UserService.getInstance();
        // The token from the phone login is passed to loginByThirdParty with platform "kk" to get
        // the user.
        String token = UserTestBase.<String>call(r -> users.loginByPhonePassword(phone, password, "", "", "", "", r)).value;
        UserInfo user = UserTestBase.<UserInfo>call(r -> users.loginByThirdParty("kk", token, "", r)).value;
        // Saved so that screens opened afterwards find a signed-in user.
        UserManager.getInstance().saveUserInfo(user);
        return user;
    }
}
