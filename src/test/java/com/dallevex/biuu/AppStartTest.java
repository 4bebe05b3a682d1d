/*
 * Robolectric checks of app start. They cover the manifest's application class and user agent, the
 * WorkService start, single delivery on the event bus, WorkService's once-a-day tasks and shortcut
 * reload, and NetStateChangeService posting only when a connection appears. Recorder collects
 * GameDataRefreshMessageBus events between register and unregister.
 */
package com.dallevex.biuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallevex.biuu.bean.GameDataRefreshMessageBus;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.service.NetStateChangeService;
import com.dallevex.biuu.service.WorkService;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import hermeseventbus.EventBusHelper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    public static class Recorder {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(GameDataRefreshMessageBus event) {
            events.add(event);
        }
    }

    @Test
    public void manifestApplicationRunsMyApplicationOnCreate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BuglyTinkerApplication);
        assertTrue(AppConfig.userAgent, AppConfig.userAgent.startsWith("BIUU("));
        assertTrue(AppConfig.userAgent, AppConfig.userAgent.endsWith(")  official/1.0.7/95"));
        // getNextStartedService removes and returns the first service started during the
        // application's onCreate.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WorkService.class.getName(), started.getComponent().getClassName());

        Recorder recorder = new Recorder();
        EventBusHelper.register(recorder);
        // Registering the same object twice and then posting once must record one event, so a
        // duplicate registration does not double delivery.
        EventBusHelper.register(recorder);
        EventBusHelper.post(new GameDataRefreshMessageBus());
        EventBusHelper.unregister(recorder);
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void workServiceRunsTheDailyTasksOncePerDay() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("daily_things", Context.MODE_PRIVATE);
        Robolectric.buildService(WorkService.class).create().destroy();
        long first = prefs.getLong("time", 0);
        assertTrue(first > 0);

        // Writing first - 1 marks the stored time; a second create that ran the daily tasks again
        // would overwrite it, so reading first - 1 back proves nothing ran.
        prefs.edit().putLong("time", first - 1).commit();
        Robolectric.buildService(WorkService.class).create().destroy();
        assertEquals("a second start the same day runs nothing", first - 1, prefs.getLong("time", 0));
    }

    @Test
    public void aLaterStartCommandReloadsTheShortcutGameIds() throws Exception {
        AppConfig.shortcutGameIds = null;
        ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create().startCommand(0, 1);
        // shortcutGameIds was cleared first, so its becoming non-null shows that this start loaded
        // it.
        TestSupport.waitFor("the first load", () -> AppConfig.shortcutGameIds != null);
        AppConfig.shortcutGameIds = null;
        // startCommand runs inside the condition, so every polling round sends another start until
        // one reloads the ids. It returns the controller, so the != null test only serves to make
        // the call.
        TestSupport.waitFor("a later start loads again",
                () -> service.startCommand(0, 2) != null && AppConfig.shortcutGameIds != null);
        service.destroy();
    }

    @Test
    public void netStateChangeServicePostsWhenTheConnectionComesBack() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the first CONNECTIVITY_ACTION broadcast must post nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder recorder = new Recorder();
        EventBusHelper.register(recorder);
        ServiceController<NetStateChangeService> service = Robolectric.buildService(NetStateChangeService.class).create();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, recorder.events.size());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cleanup runs before the assert so a failure leaves no registered subscriber for later
        // tests.
        service.destroy();
        EventBusHelper.unregister(recorder);
        assertEquals(1, recorder.events.size());
        assertNotNull(recorder.events.get(0));
    }
}
