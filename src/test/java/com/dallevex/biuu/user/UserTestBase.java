package com.dallevex.biuu.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.fragment.MineMainFragment;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Starts the server stand-in and points the app at it; small helpers for the account screens. */
public abstract class UserTestBase {
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("biuu.api", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("biuu.api");
    }

    @Before
    public void loggedOut() {
        UserManager.getInstance().clearUserInfo();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Mine tab in a plain host, as MainActivity shows it. */
    static MineMainFragment mineTab() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        MineMainFragment mine = new MineMainFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine;
    }

    /** What an API call answered (data, or the error). */
    static class Reply<T> extends ErrorSubscriber<T> {
        T data;
        Throwable error;
        boolean done;

        @Override
        public void onNext(T t) {
            data = t;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            super.onError(e);
        }

        @Override
        public void onCompleted() {
            done = true;
        }
    }

    static <T> Reply<T> call(Consumer<Reply<T>> request) throws InterruptedException {
        Reply<T> reply = new Reply<>();
        request.accept(reply);
        await(() -> reply.done);
        return reply;
    }

    /** A phone account on the stand-in, made through its SMS code. */
    static void register(String phone, String password) throws InterruptedException {
        UserService users = UserService.getInstance();
        call(r -> users.sendVerifyCode(phone, "0", "", r));
        String code = StubServer.smsCode(phone);
        call(r -> users.registerByPhone(phone, password, "", "", "YOUR_APP_KEY", "", code, r));
    }

    /** Signs in as LoginActivity does: phone token, then the user for platform "kk". */
    static UserInfo login(String phone, String password) throws InterruptedException {
        UserService users = UserService.getInstance();
        String token = UserTestBase.<String>call(r -> users.loginByPhonePassword(phone, password, "", "", "", "", r)).data;
        UserInfo user = UserTestBase.<UserInfo>call(r -> users.loginByThirdParty("kk", token, "", r)).data;
        UserManager.getInstance().saveUserInfo(user);
        return user;
    }
}
