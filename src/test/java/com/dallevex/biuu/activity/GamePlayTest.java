/*
 * Drives playing a game from start to finish under Robolectric. A detail screen is opened and its
 * start button clicked. That click fires a launch intent naming an agent activity, and the agent's
 * own started intent names the game screen; each is built in turn from the recorded intents. The
 * fields hold the current test's screens so the helpers and the assertions share them. setUp and
 * tearDown reset the static shortcut settings in AppConfig so one test's shortcut list cannot
 * reach the next. The tests check recorded stats, favorites, the share sheet, host filtering, back
 * presses, mobile-data prompts and launcher shortcuts.
 */
package com.dallevex.biuu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.FirstLaunchPrefs;
import com.dallevex.biuu.provider.PlayedHistory;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.view.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** Playing a game from its detail (agent + X5 screen + float menu) and home-screen shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest extends TestSupport {
    /**
     * Built by setUpApp; used to build intents, check the played history and read sent broadcasts.
     */
    private Application app;
    private GameDetailActivity detail;
    /**
     * Typed with a wildcard because the concrete agent class (vertical or horizontal) is only
     * known at run time, from the launch intent that play resolves.
     */
    private ActivityController<? extends GameX5ReportAgentActivity> agent;
    /**
     * Also a wildcard: the game screen's class is read from the intent the agent starts.
     */
    private ActivityController<? extends GameX5Activity> game;

    @Before
    public void setUp() throws Exception {
        app = setUpApp();
        // Both settings are static, so they are reset before and after every test; shortcuts stay
        // off unless a test turns them on.
        AppConfig.systemShortcutAllowed = false;
        AppConfig.shortcutGameIds = null;
    }

    @After
    public void tearDown() {
        AppConfig.systemShortcutAllowed = false;
        AppConfig.shortcutGameIds = null;
    }

    /** The game detail, then its start button, as a user starts a game. */
    private void tapStart(String gameId) throws InterruptedException {
        // Each call replaces detail, so later clicks, such as the retry on mobile data, reach this
        // newest screen.
        detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class).putExtra("param_id", gameId)).setup().get();
        // Clicks only once the game name text is non-empty, so the start happens on a detail
        // screen that has been filled.
        waitForFrames("detail", () -> detail.findViewById(R.id.tv_game) != null
                && ((TextView) detail.findViewById(R.id.tv_game)).length() > 0);
        detail.findViewById(R.id.btn_game_start).performClick();
    }

    /** Starts the agent from the launch intent; it starts the game screen, started here too. */
    private void play(Intent launch) throws Exception {
        // Class.forName on the intent's component plus asSubclass turns the recorded intent into a
        // controller of the exact subclass; asSubclass throws ClassCastException if the intent
        // names some other activity.
        agent = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(GameX5ReportAgentActivity.class), launch).setup();
        // The agent's setup is what starts the game screen, so its intent is read right after
        // setup, before anything else can start an activity.
        Intent screen = nextStarted();
        game = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
                .asSubclass(GameX5Activity.class), screen).setup();
        // The close button belongs to the float menu; waiting for it keeps tests from clicking
        // menu buttons before the menu exists.
        waitForFrames("float menu", () -> game.get().findViewById(R.id.btn_close) != null);
    }

    /**
     * Waits for at least one stat with the given act, then returns the last such one; reduce((a,
     * b) -> b) keeps the later of each pair, so of two act-1 records the second is returned.
     */
    private Map<String, String> stat(String act) throws InterruptedException {
        waitForFrames("stat " + act, () -> server.stats.stream().anyMatch(s -> act.equals(s.get("act"))));
        return server.stats.stream().filter(s -> act.equals(s.get("act"))).reduce((a, b) -> b).get();
    }

    @Test
    public void playingRecordsTheGameAndTheAgentReportsThePlayTime() throws Exception {
        login("13900000701");
        tapStart("1001");
        // The start click starts the agent, not the game screen; game 1001 must open in the
        // vertical agent.
        Intent launch = nextStarted();
        assertEquals(GameX5VerticalReportAgentActivity.class.getName(), launch.getComponent().getClassName());
        GameInfo launched = launch.getParcelableExtra("param_game");
        assertEquals("1001", launched.gameId);
        // The played record is waited for rather than asserted at once after the click.
        waitForFrames("played history", () -> PlayedHistory.exists(app, "1001"));

        play(launch);
        // The X5 view is taken as the first child of game_root; the casts fail if the layout puts
        // anything else there first.
        X5WebView web = (X5WebView) ((ViewGroup) game.get().findViewById(R.id.game_root)).getChildAt(0);
        assertTrue(launched.url.startsWith("http://games.example/"));
        assertEquals(launched.url, web.getUrl());
        // By now a stat with act 1 must exist and carry the game id in its data.
        assertTrue(stat("1").get("data").contains("1001"));

        assertEquals("收藏成功", toastAfter(() -> game.get().findViewById(R.id.btn_favorites).performClick()));
        // A new detail screen is built to show that the favorite made from the game menu is seen
        // outside the menu as well.
        detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class).putExtra("param_id", "1001")).setup().get();
        waitForFrames("favorite shown", () -> detail.findViewById(R.id.btn_favorites).isSelected());

        game.get().findViewById(R.id.btn_share).performClick();
        // getLatestDialog gives the most recently shown dialog, which must be the share sheet just
        // opened.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue("the share channels", share.isShowing() && share.findViewById(R.id.btn_weixin) != null);
        share.findViewById(R.id.btn_cancel).performClick();
        waitForFrames("share closed", () -> !share.isShowing());

        // Closing finishes only the game screen. The controller is then driven through pause, stop
        // and destroy, after which the agent must be finishing on its own.
        game.get().findViewById(R.id.btn_close).performClick();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        assertTrue("the agent ends with the game", agent.get().isFinishing());
        // The stat with act 2 is read only after the destroy and must contain a duration field.
        assertTrue(stat("2").get("data").contains("\"duration\""));
    }

    /** A game page asks for a share through its jsbiuu bridge, called on the WebView's own thread. */
    @Test
    public void aGamePageAsksForAShare() throws Exception {
        tapStart("1001");
        play(nextStarted());
        X5WebView web = (X5WebView) ((ViewGroup) game.get().findViewById(R.id.game_root)).getChildAt(0);
        // The bridge object is fetched from the shadow WebView by the same registered name that
        // page script would use.
        Object bridge = shadowOf((WebView) web.getView()).getJavascriptInterface("jsbiuu");
        View floatView = game.get().findViewById(R.id.floatview_id);
        String json = "{\"shareTitle\":\"t\",\"shareContent\":\"c\",\"shareIconUrl\":\"http://games.example/i.png\","
                + "\"shareUrl\":\"1001\"}";
        // Both entry points are tried: the one with no argument and the one taking a JSON share
        // payload.
        Method[] calls = {bridge.getClass().getMethod("doBiuuShareCurrentGame"),
                bridge.getClass().getMethod("doBiuuShare", String.class)};
        for (Method call : calls) {
            // setAccessible lets invoke succeed even if the bridge's class is not public.
            call.setAccessible(true);
            Throwable[] thrown = new Throwable[1];
            // Each call runs on its own thread and is joined, then the main looper is idled, so UI
            // work posted by the bridge runs before the checks. Anything thrown is kept in thrown,
            // since an exception inside the thread would not fail the test.
            Thread bridgeThread = new Thread(() -> {
                try {
                    // Any exception from the bridge method reaches the catch wrapped in an
                    // InvocationTargetException.
                    call.invoke(bridge, call.getParameterCount() == 0 ? new Object[0] : new Object[] {json});
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            });
            bridgeThread.start();
            bridgeThread.join();
            idle();
            assertNull(call.getName(), thrown[0]);
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(call.getName(), share != null && share.isShowing() && share.findViewById(R.id.btn_qq) != null);
            // While the share sheet shows, the float view is hidden.
            assertEquals(call.getName(), View.GONE, floatView.getVisibility());
            // The first round cancels and the second taps a channel, so both ways of closing the
            // sheet must bring the float view back, which is checked after the loop.
            share.findViewById(call == calls[0] ? R.id.btn_cancel : R.id.btn_qq).performClick();
            idle();
        }
        assertEquals(View.VISIBLE, floatView.getVisibility());
    }

    @Test
    public void theGamePageLoadsOnlyFromAllowedHosts() throws Exception {
        // Only one host is allowed. The checks below show that a subdomain of it passes, while a
        // different host whose name merely ends with the same letters is blocked.
        allowHosts("games.example");
        tapStart("1001");
        play(nextStarted());
        X5WebView x5 = (X5WebView) ((ViewGroup) game.get().findViewById(R.id.game_root)).getChildAt(0);
        WebView web = (WebView) x5.getView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A null response lets the WebView load normally; a non-null response replaces the load,
        // which is how the blocked host is kept out.
        assertNull(client.shouldInterceptRequest(web, "http://cdn.games.example/a.js"));
        assertNotNull(client.shouldInterceptRequest(web, "http://minigames.example/a.js"));
    }

    @Test
    public void backTwiceLeavesTheGame() throws Exception {
        tapStart("1002");
        Intent launch = nextStarted();
        // Game 1002 opens in the horizontal agent, unlike 1001.
        assertEquals(GameX5HorizontalReportAgentActivity.class.getName(), launch.getComponent().getClassName());
        play(launch);
        // The first back press only shows a hint toast and keeps the screen; the second finishes
        // it.
        assertEquals("再按一次退出游戏", toastAfter(() -> game.get().onBackPressed()));
        assertFalse(game.get().isFinishing());
        game.get().onBackPressed();
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void onMobileDataItAsksFirst() throws Exception {
        // On mobile data the start click shows a confirm dialog instead of launching.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        tapStart("1003");
        assertEquals("当前是移动网络，继续玩吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // Cancel starts nothing, and clicking start again on the same detail screen asks again;
        // this time OK launches and records the game.
        assertNull("no means no game", nextStarted());

        detail.findViewById(R.id.btn_game_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(GameX5VerticalReportAgentActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitForFrames("played history", () -> PlayedHistory.exists(app, "1003"));
    }

    @Test
    public void leavingAGameOffersAShortcutThatOpensIt() throws Exception {
        // Both static settings must be set, with an empty list, for leaving a game to offer a
        // shortcut; tearDown clears them.
        AppConfig.systemShortcutAllowed = true;
        AppConfig.shortcutGameIds = new ArrayList<>();
        tapStart("1001");
        play(nextStarted());
        // The first back press shows the exit hint; the second brings up the add-to-home-screen
        // dialog.
        game.get().onBackPressed();
        game.get().onBackPressed();
        assertEquals("把游戏添加到桌面吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Confirming both finishes the game and adds its id to shortcutGameIds.
        assertTrue(game.get().isFinishing());
        assertTrue(AppConfig.shortcutGameIds.contains("1001"));

        Intent install = null;
        // The loop keeps the last INSTALL_SHORTCUT broadcast if several were sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                install = i;
            }
        }
        assertNotNull(install);
        // The shortcut is labelled with the game's name, and its intent carries the shortcut
        // action and the game id extra.
        assertEquals("星际跳跃", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.dallevex.biuu.action.MAIN.GAME.SHORTCUT", shortcut.getAction());
        assertEquals("1001", shortcut.getStringExtra("biuu_gameId_shortcut"));

        // With first launch off, the shortcut screen goes straight to MainActivity with the game
        // info, and MainActivity then starts the agent.
        FirstLaunchPrefs.setFirstLaunch(app, false);
        Robolectric.buildActivity(GameShortcutActivity.class, shortcut).setup();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", ((GameInfo) main.getParcelableExtra("game_info_param")).gameId);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("the main screen starts the game", GameX5VerticalReportAgentActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void aShortcutWithoutCachedInfoFetchesItOrFallsBackToTheDeepLink() throws Exception {
        // No shortcut was made for game 1003 in this test, so its info must be fetched; the wait
        // covers that fetch.
        FirstLaunchPrefs.setFirstLaunch(app, false);
        Intent shortcut = new Intent("com.dallevex.biuu.action.MAIN.GAME.SHORTCUT")
                .setPackage(app.getPackageName()).putExtra("biuu_gameId_shortcut", "1003");
        Robolectric.buildActivity(GameShortcutActivity.class, shortcut).setup();
        waitForFrames("fetched", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("消消乐园", ((GameInfo) main.getParcelableExtra("game_info_param")).name);

        // Without a network the info cannot be fetched, so the shortcut screen shows a toast and
        // falls back to a deep link into SplashActivity.
        setNetwork(NO_NETWORK);
        assertEquals("没有网络，无法获取游戏信息", toastAfter(() -> Robolectric.buildActivity(GameShortcutActivity.class,
                new Intent(shortcut).putExtra("biuu_gameId_shortcut", "1005")).setup()));
        Intent link = nextStarted();
        assertEquals(SplashActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("biuu://link.example?key=gameDetail&gameId=1005", link.getDataString());
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // Five seconds of main-looper time covers the splash's delay before it passes the link's
        // game id on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the splash accepts the link", "1005", nextStarted().getStringExtra("input_game_id"));
    }
}
