package com.dallevex.biuu.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dallevex.biuu.R;
import com.dallevex.biuu.provider.BiuuProvider;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Shared steps of the My Games and search tests: stand-in, wifi, fresh database, waiting. */
final class LibraryTests {
    private LibraryTests() {
    }

    static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("biuu.api", server.url());
        return server;
    }

    /** A fresh app state: wifi on, nobody signed in, an empty local database. */
    static Application setUpApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UserManager.getInstance().clearUserInfo();
        java.lang.reflect.Field helper = BiuuProvider.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        app.deleteDatabase("BiuuLocal.db");
        Robolectric.setupContentProvider(BiuuProvider.class, "com.dallevex.biuu");
        return app;
    }

    /** Runs the main looper until the condition holds (io-thread work and HTTP replies). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out: " + what, false);
    }

    /** Taps a button of the last AlertDialogBuilder dialog (R.id.button_ok / button_cancel). */
    static void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText().toString();
    }

    static class Reply<T> extends ErrorSubscriber<T> {
        T value;
        boolean done;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onCompleted() {
            done = true;
        }
    }

    static <T> T call(Consumer<Reply<T>> request) throws InterruptedException {
        Reply<T> r = new Reply<>();
        request.accept(r);
        waitFor("reply", () -> r.done);
        return r.value;
    }

    /** Signs up a phone account on the stand-in and signs in, as the account screens do. */
    static void login(String phone) throws InterruptedException {
        UserService users = UserService.getInstance();
        LibraryTests.<String>call(r -> users.sendVerifyCode(phone, "0", "s", r));
        String code = StubServer.smsCode(phone);
        LibraryTests.<String>call(r -> users.bindAuth(phone, "s", code, r));
        LibraryTests.<Object>call(r -> users.registerByPhone(phone, "pw123456", "hdid", "", "YOUR_APP_KEY", "s", code, r));
        String token = LibraryTests.<String>call(r -> users.loginByPhonePassword(phone, "pw123456", "hdid", "", "ds", "wk", r));
        UserInfo user = LibraryTests.<UserInfo>call(r -> users.loginByThirdParty("kk", token, "", r));
        UserManager.getInstance().saveUserInfo(user);
    }
}
