/*
 * Tests that extend this class get a StubServer started once per class, with the app's API pointed
 * at it through the biuu.api system property; setUpApp then resets the app's state for each test.
 * Waiting runs the main looper in rounds with a short sleep between them, so work finished on
 * other threads can post back and run. call wraps an API request in a Reply and blocks until the
 * reply completes, and login chains such calls through a whole sign-up.
 */
package com.dallevex.biuu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.ConfigStore;
import com.dallevex.biuu.provider.BiuuProvider;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.retrofit.func.ApiException;
import com.dallevex.biuu.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the server stand-in, a fresh app, the network, waiting, signing in,
 * reading views. A test class that extends it gets one stand-in for the whole class in server.
 */
public abstract class TestSupport {
    /**
     * Passed to setNetwork to clear the active network instead of building a NetworkInfo.
     */
    public static final int NO_NETWORK = -1;
    protected static StubServer server;

    @BeforeClass
    public static void startServerForClass() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stopServerForClass() {
        stopServer(server);
    }

    /** Starts the stand-in and points the app's API at it (system property biuu.api). */
    public static StubServer startServer() throws Exception {
        StubServer started = StubServer.start(0);
        System.setProperty("biuu.api", started.url());
        return started;
    }

    public static void stopServer(StubServer running) {
        running.stop();
        // Clearing the property afterwards leaves later test classes without the address of a
        // stopped server.
        System.clearProperty("biuu.api");
    }

    /** A fresh app: wifi on, nobody signed in, an empty local database. */
    public static Application setUpApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        UserManager.getInstance().clearUserInfo();
        // The file is deleted before resetProvider, so the provider is set up again with no rows
        // left from the previous test.
        app.deleteDatabase("BiuuLocal.db");
        resetProvider();
        return app;
    }

    /** The provider keeps one database helper per process; this starts it afresh. */
    public static void resetProvider() throws Exception {
        java.lang.reflect.Field helper = BiuuProvider.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // A null receiver works only because dbHelper is a static field.
        helper.set(null, null);
        Robolectric.setupContentProvider(BiuuProvider.class, "com.dallevex.biuu");
    }

    /** TYPE_WIFI or TYPE_MOBILE connected, or NO_NETWORK. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any type other than NO_NETWORK becomes a connected, available NetworkInfo of that type
        // with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type == NO_NETWORK ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The hosts that the web screens allow, as the client config sends them. */
    public static void allowHosts(String hosts) {
        ConfigStore.Entry entry = new ConfigStore.Entry();
        entry.key = "online_white_hosts";
        entry.value = hosts;
        ConfigStore.save(entry);
    }

    public static void setOnline(boolean online) {
        setNetwork(online ? ConnectivityManager.TYPE_WIFI : NO_NETWORK);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (io-thread work and HTTP replies). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Plain idle runs only the main-looper tasks already due; anything posted with a delay
        // needs waitForFrames.
        waitFor(what, TestSupport::idle, condition);
    }

    /** As waitFor, but each round moves the main clock on 20 ms, so frames and delayed posts run too. */
    public static void waitForFrames(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)), condition);
    }

    private static void waitFor(String what, Runnable runLooper, BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds, each a looper run and then a 10 ms sleep, give roughly ten seconds. The
        // sleep lets other threads finish, and the next looper run delivers what they posted.
        for (int i = 0; i < 1000; i++) {
            runLooper.run();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Fails the test with a message naming what was awaited.
        assertTrue("timed out: " + what, false);
    }

    /** Records what an API call answers, as the screens' ErrorSubscribers get it. */
    public static class Reply<T> extends ErrorSubscriber<T> {
        public T value;
        public Throwable error;
        public boolean done;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            // super.onError still runs, so the ErrorSubscriber handling the screens rely on also
            // happens in tests.
            error = e;
            super.onError(e);
        }

        @Override
        public void onCompleted() {
            // call waits on this flag, so a reply counts as finished only after onCompleted.
            done = true;
        }

        public int status() {
            // An ApiException gives its own status; otherwise value is read as a BaseResponse, so
            // this suits calls whose value is one.
            return error instanceof ApiException ? ((ApiException) error).getStatus() : ((BaseResponse) value).getStatus();
        }
    }

    /** Makes an API call with a Reply and waits until it ends. */
    public static <T> Reply<T> call(Consumer<Reply<T>> request) throws InterruptedException {
        Reply<T> reply = new Reply<>();
        request.accept(reply);
        waitFor("reply", () -> reply.done);
        return reply;
    }

    /** Signs up a phone account on the stand-in and signs in, as the account screens do. */
    public static void login(String phone) throws InterruptedException {
        UserService users = UserService.getInstance();
        call(r -> users.sendVerifyCode(phone, "0", "s", r));
        // smsCode reads the code the server issued for this phone, so it must come after
        // sendVerifyCode. The same code then serves both bindAuth and registerByPhone.
        String code = StubServer.smsCode(phone);
        call(r -> users.bindAuth(phone, "s", code, r));
        call(r -> users.registerByPhone(phone, "pw123456", "hdid", "", "YOUR_APP_KEY", "s", code, r));
        // The password login answers with a token, which loginByThirdParty exchanges for the
        // UserInfo that is stored as the signed-in user.
        String token = TestSupport.<String>call(r -> users.loginByPhonePassword(phone, "pw123456", "hdid", "", "ds", "wk", r)).value;
        UserInfo user = TestSupport.<UserInfo>call(r -> users.loginByThirdParty("kk", token, "", r)).value;
        UserManager.getInstance().saveUserInfo(user);
    }

    /** Hosts a tab fragment the way MainActivity does: added to a container of a running activity. */
    public static FragmentActivity host(Fragment fragment) {
        // setup() takes the activity through create, start and resume, and commitNow adds the
        // fragment synchronously; idle then runs what its views posted.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Every view with this id under root, in layout order. */
    public static List<View> viewsWithId(View root, int id) {
        // A pre-order depth-first walk: a matching root comes before its descendants, and siblings
        // keep child index order.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsWithId(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The row at position of a list, laid out on a tall screen. */
    public static View row(RecyclerView list, int position) {
        // Exact measure and layout at 1080 x 4000 px bind rows without a window; position must be
        // one that fits in that height, or there is no holder to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view id in the row at position of a list. */
    public static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    public static int count(RecyclerView list) {
        // Gives 0 while no adapter is set, so it can be polled before a screen has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The next activity the app started (and takes it off the list). */
    public static Intent nextStarted() {
        // The intent is removed from the shadow's list, so a second call returns the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The toast a tap shows (waiting for it). */
    public static String toastAfter(Runnable tap) throws InterruptedException {
        // Resetting first keeps an older toast from satisfying the wait. waitForFrames is used
        // because the toast may follow an HTTP reply or a delayed post.
        ShadowToast.reset();
        tap.run();
        waitForFrames("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the last AlertDialogBuilder dialog. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText().toString();
    }

    /** Taps a button of the last AlertDialogBuilder dialog (R.id.button_ok / button_cancel). */
    public static void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing, or the click on a dismissed dialog's button would go
        // unnoticed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        // idle runs whatever the click posted to the main looper.
        idle();
    }
}
