/*
 * Robolectric tests for the two tabs of GameFavoriteActivity: played history that PlayedHistory
 * stores on the device, and favorites that GameService loads for a logged-in user. Each test seeds
 * its data first, with play() or login plus addFavorite, and only then calls open(), because the
 * screen loads both tabs when it is created. Tests wait for the tab's ViewFlipper to reach a given
 * child, then drive clicks and check started intents, toasts, confirm dialogs and what is left in
 * storage. The helpers all read the activity field that open() or a test sets, so they must run
 * after it.
 */
package com.dallevex.biuu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.provider.PlayedHistory;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** "My games": the played tab (local history) and the favorites tab (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MyGamesTest extends TestSupport {
    /**
     * Returned by setUpApp() and reused both to build intents and as the context for PlayedHistory
     * reads and writes.
     */
    private Application app;
    private GameFavoriteActivity activity;

    @Before
    public void setUp() throws Exception {
        app = setUpApp();
    }

    /**
     * Seeds one history record before the screen opens. The id is also the value later expected in
     * the detail intent's param_id extra.
     */
    private void play(String id, String name, int display) throws InterruptedException {
        PlayedHistory.PlayedGame g = new PlayedHistory.PlayedGame();
        g.gameId = id;
        g.gameName = name;
        // The address is built from the id, so every seeded game gets a distinct address.
        g.gameUrl = "http://games.example/play/" + id;
        g.gameOrientation = display;
        PlayedHistory.save(app, g);
        // Sleeping 3 ms keeps records saved back to back from sharing a clock millisecond, so the
        // newest-first order the tests check has a clear answer.
        Thread.sleep(3);
    }

    /** Opens the screen as the home and "mine" pages do. */
    private void open() {
        // setup() runs the activity through create, start and resume, so the tabs have begun
        // loading by the time this returns.
        activity = Robolectric.buildActivity(GameFavoriteActivity.class,
                new Intent(app, GameFavoriteActivity.class)).setup().get();
    }

    private ViewFlipper flipper(int id) {
        return (ViewFlipper) activity.findViewById(id);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private View item(int listId, int position) {
        return row(list(listId), position);
    }

    private TextView action() {
        return (TextView) activity.findViewById(R.id.head_bar_title_action_text);
    }

    /**
     * Reduces the next started intent to "class param_id" for a one-line comparison. A missing
     * extra concatenates as the text "null", which is why game launches are expected to end in "
     * null". Returns null when nothing was started.
     */
    private String nextStartedWithId() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("param_id");
    }

    @Test
    public void playedTabListsTheHistoryNewestFirstAndOpensOrRefusesGames() throws Exception {
        // 1007 is saved before 1001, so 1001 is the newer record and must be row 0.
        play("1007", "旧版弹球", 1);
        play("1001", "星际跳跃", 2);
        open();
        ViewFlipper flipper = flipper(R.id.game_played_viewflipper);
        waitFor("history", () -> flipper.getDisplayedChild() == 0);
        assertEquals("我的游戏", text(activity, R.id.head_bar_title_text));
        assertEquals(View.VISIBLE, action().getVisibility());
        assertEquals("星际跳跃", text(item(R.id.game_played_recyclerview, 0), R.id.game_name));
        assertEquals("旧版弹球", text(item(R.id.game_played_recyclerview, 1), R.id.game_name));

        item(R.id.game_played_recyclerview, 0).findViewById(R.id.game_img_layout).performClick();
        waitFor("game opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Tapping the image of a playable game launches the game screen, not the detail page. That
        // intent carries no param_id.
        assertEquals(GameX5VerticalReportAgentActivity.class.getName() + " null", nextStartedWithId());

        item(R.id.game_played_recyclerview, 1).findViewById(R.id.game_img_layout).performClick();
        waitFor("toast", () -> toast() != null);
        assertEquals("该游戏已下线", toast());
        // This only shows that nothing new started if nextStartedWithId has already taken the
        // earlier game intent off the queue.
        assertNull("an offline game is not opened", shadowOf(app).peekNextStartedActivity());

        item(R.id.game_played_recyclerview, 0).findViewById(R.id.game_name).performClick();
        // Tapping the name instead of the image goes to the detail page with the game's id.
        assertEquals(GameDetailActivity.class.getName() + " 1001", nextStartedWithId());
    }

    @Test
    public void afterRotationThePlayedTabStillOffersEdit() throws Exception {
        play("1002", "极速赛车", 1);
        ActivityController<GameFavoriteActivity> controller = Robolectric.buildActivity(GameFavoriteActivity.class,
                new Intent(app, GameFavoriteActivity.class)).setup();
        // recreate() destroys and rebuilds the activity as a rotation would, so the edit action
        // must be restored by the new instance.
        activity = controller.recreate().get();
        waitFor("history", () -> flipper(R.id.game_played_viewflipper).getDisplayedChild() == 0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content_viewpager);
        // Moving to the favorites tab and back makes the screen work out the action's visibility
        // again for the played tab.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, action().getVisibility());
    }

    @Test
    public void playedTabEditModeDeletesTheChosenRows() throws Exception {
        // 1003 is saved last, so it is row 0 and 1002 is row 1, the row this test deletes.
        play("1002", "极速赛车", 1);
        play("1003", "消消乐园", 2);
        open();
        waitFor("history", () -> flipper(R.id.game_played_viewflipper).getDisplayedChild() == 0);
        View delete = activity.findViewById(R.id.game_played_delete_btn);

        // The first tap on the action enters edit mode. Its label becomes the cancel text and the
        // delete button appears.
        action().performClick();
        idle();
        assertEquals("取消", action().getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());
        // In edit mode a tap on the image selects the row instead of opening the game.
        item(R.id.game_played_recyclerview, 1).findViewById(R.id.game_img_layout).performClick();
        idle();
        assertEquals(View.VISIBLE, item(R.id.game_played_recyclerview, 1).findViewById(R.id.game_edit_select_img).getVisibility());
        delete.performClick();
        assertEquals("确定删除选中的游戏记录吗？", dialogText());
        tapDialog(R.id.button_ok);

        // The row is gone only after the confirm dialog's OK, and the waits cover the async
        // removal. Both the adapter and the stored history must then hold just 1003.
        waitFor("row removed", () -> list(R.id.game_played_recyclerview).getAdapter().getItemCount() == 1);
        List<PlayedHistory.PlayedGame> left = PlayedHistory.getAll(app);
        assertEquals(1, left.size());
        assertEquals("1003", left.get(0).gameId);
        // A finished delete also leaves edit mode, so the label and the delete button go back to
        // how they were.
        assertEquals("编辑", action().getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void favoritesTabAsksToLogInFirst() throws Exception {
        open();
        ((ViewPager) activity.findViewById(R.id.content_viewpager)).setCurrentItem(1);
        ViewFlipper flipper = flipper(R.id.game_favorite_viewflipper);
        // With no login, the favorites flipper stops on child 4, the login prompt, and the edit
        // action is hidden.
        waitFor("login prompt", () -> flipper.getDisplayedChild() == 4);
        assertEquals(View.GONE, action().getVisibility());
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName() + " null", nextStartedWithId());
    }

    @Test
    public void favoritesTabListsTheStandInFavoritesAndRemovesTheChosenOnes() throws Exception {
        // Favorites belong to the logged-in user, so login comes before the two addFavorite calls,
        // which run in order.
        login("13900000101");
        GameService games = GameService.getInstance();
        call(r -> games.addFavorite("1001", r));
        call(r -> games.addFavorite("1003", r));
        open();
        ViewFlipper flipper = flipper(R.id.game_favorite_viewflipper);
        // The favorites load started by open() is awaited before the pager moves to that tab.
        waitFor("favorites", () -> flipper.getDisplayedChild() == 0);
        ((ViewPager) activity.findViewById(R.id.content_viewpager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, action().getVisibility());
        // 1003 was added last and shows first, so favorites are also listed newest first.
        assertEquals("消消乐园", text(item(R.id.game_favorite_recyclerview, 0), R.id.game_name));
        assertEquals("星际跳跃", text(item(R.id.game_favorite_recyclerview, 1), R.id.game_name));

        item(R.id.game_favorite_recyclerview, 1).findViewById(R.id.game_img_layout).performClick();
        assertEquals(GameX5VerticalReportAgentActivity.class.getName() + " null", nextStartedWithId());

        action().performClick();
        item(R.id.game_favorite_recyclerview, 0).findViewById(R.id.game_img_layout).performClick();
        activity.findViewById(R.id.game_favorite_delete_btn).performClick();
        assertEquals("确定取消收藏选中的游戏吗？", dialogText());
        tapDialog(R.id.button_ok);
        waitFor("removed", () -> list(R.id.game_favorite_recyclerview).getAdapter().getItemCount() == 1);

        // Asks for page 1 with a size of 1000, far more than the two seeded, so one call returns
        // every favorite still stored on the server.
        List<GameInfo> left = TestSupport.<List<GameInfo>>call(r -> games.listFavoritesPage(1, 1000, r)).value;
        List<String> ids = new ArrayList<>();
        for (GameInfo g : left) {
            ids.add(g.gameId);
        }
        assertEquals("[1001]", ids.toString());
    }

    @Test
    public void aFavoritesErrorOtherThanNotLoggedInShowsRetry() throws Exception {
        login("13900000102");
        // A server that answers every call with a status the screen has no branch for.
        com.sun.net.httpserver.HttpServer busy = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets HTTP 200 with a body whose status is -500, so the failure shows up only
        // in the body status.
        busy.createContext("/", ex -> {
            // Content length must be the byte count of the UTF-8 body, not its character count.
            byte[] out = "{\"status\":-500,\"message\":\"busy\",\"data\":null}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        busy.start();
        // Port 0 at creation lets the system pick a free port, which is read back here. The API
        // base is switched before open(), so the screen's first favorites request goes to this
        // server.
        System.setProperty("biuu.api", "http://127.0.0.1:" + busy.getAddress().getPort() + "/");
        try {
            open();
            ViewFlipper flipper = flipper(R.id.game_favorite_viewflipper);
            waitFor("error view", () -> flipper.getDisplayedChild() == 2);
            // The base goes back to the normal stub server before the retry tap, so the second
            // load succeeds and the flipper moves on to child 3.
            System.setProperty("biuu.api", server.url());
            activity.findViewById(R.id.failed_txt).performClick();
            waitFor("retry loads", () -> flipper.getDisplayedChild() == 3);
        } finally {
            // Restored again in finally so a failed wait cannot leave later tests pointed at this
            // server, which is then stopped with no delay.
            System.setProperty("biuu.api", server.url());
            busy.stop(0);
        }
    }
}
