package com.dallevex.biuu.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.provider.BiuuProvider;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Shared steps of the detail and play tests: a fresh app, the network, waiting, signing in. */
final class DetailTests {
    private DetailTests() {
    }

    /** Wifi on, nobody signed in, an empty local database, the API at the stand-in. */
    static Application setUpApp(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        System.setProperty("biuu.api", server.url());
        network(ConnectivityManager.TYPE_WIFI);
        UserManager.getInstance().clearUserInfo();
        java.lang.reflect.Field helper = BiuuProvider.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        app.deleteDatabase("BiuuLocal.db");
        Robolectric.setupContentProvider(BiuuProvider.class, "com.dallevex.biuu");
        return app;
    }

    /** TYPE_WIFI or TYPE_MOBILE connected, or -1 for no network. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (and its frames) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out: " + what, false);
    }

    /** Every view with this id under root, in layout order. */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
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
        DetailTests.<String>call(r -> users.sendVerifyCode(phone, "0", "s", r));
        String code = StubServer.smsCode(phone);
        DetailTests.<String>call(r -> users.bindAuth(phone, "s", code, r));
        DetailTests.<Object>call(r -> users.registerByPhone(phone, "pw123456", "hdid", "", "YOUR_APP_KEY", "s", code, r));
        String token = DetailTests.<String>call(r -> users.loginByPhonePassword(phone, "pw123456", "hdid", "", "ds", "wk", r));
        UserInfo user = DetailTests.<UserInfo>call(r -> users.loginByThirdParty("kk", token, "", r));
        UserManager.getInstance().saveUserInfo(user);
    }
}
