/*
 * Hosts GameMainFragment against the stub server and checks the banner flipper, the recommend row
 * and the two paged grids. It also checks where each of them leads when tapped. The second test
 * runs offline from a seeded disk cache, then brings the network back and sends a connectivity
 * broadcast to make the tab refresh. tearDown stops whichever server the field holds at the end,
 * including one restarted in a test.
 */
package com.dallevex.biuu.browse;

import static com.dallevex.biuu.TestSupport.count;
import static com.dallevex.biuu.TestSupport.host;
import static com.dallevex.biuu.TestSupport.nextStarted;
import static com.dallevex.biuu.TestSupport.row;
import static com.dallevex.biuu.TestSupport.rowText;
import static com.dallevex.biuu.TestSupport.setOnline;
import static com.dallevex.biuu.TestSupport.setUpApp;
import static com.dallevex.biuu.TestSupport.startServer;
import static com.dallevex.biuu.TestSupport.stopServer;
import static com.dallevex.biuu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameCategoryActivity;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.activity.SpecialTopicActivity;
import com.dallevex.biuu.fragment.GameMainFragment;
import com.dallevex.biuu.opensource.cache.DiskCache;
import com.dallevex.biuu.service.NetStateChangeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** Job 2: the Game tab's banners, recommend row and Hot / New grids. */
@RunWith(RobolectricTestRunner.class)
public class GameTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        setUpApp();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /** The grid of the Hot (sort 1) or New (sort 2) page. */
    private static RecyclerView grid(GameMainFragment tab, int page) {
        // The tag follows the format FragmentPagerAdapter uses for its pages,
        // android:switcher:<pager id>:<position>, so page 0 is Hot and page 1 is New.
        Fragment f = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return f.getView().findViewById(R.id.game_list_recycler_view);
    }

    @Test
    public void bannersRecommendRowAndGridsShowTheServerGames() throws Exception {
        GameMainFragment tab = new GameMainFragment();
        FragmentActivity activity = host(tab);
        View root = tab.getView();
        ViewFlipper banners = root.findViewById(R.id.banner_content_viewflipper);
        RecyclerView recommend = root.findViewById(R.id.hot_games_recyclerview);
        // Polled as a whole because the banners, the recommend row and both grids load separately.
        waitFor("tab loaded", () -> banners.getDisplayedChild() == 0 && count(recommend) == 3
                && count(grid(tab, 0)) == 6 && count(grid(tab, 1)) == 6);

        assertEquals("消消乐园", rowText(recommend, 0, R.id.game_name));
        assertEquals("消消乐园", rowText(grid(tab, 0), 0, R.id.game_name));
        assertEquals("数独挑战", rowText(grid(tab, 1), 0, R.id.game_name));
        // The pager opens on page 1, the New grid, even though both grids are loaded.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.viewpager)).getCurrentItem());

        ViewGroup pages = (ViewGroup) ((ViewGroup) root.findViewById(R.id.banner_layout)).getChildAt(0);
        // Banner 0 is a game banner and opens the detail page. Banner 1 is a topic banner and
        // opens the topic page.
        pages.getChildAt(0).performClick();
        Intent game = nextStarted(activity);
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1002", game.getStringExtra("param_id"));
        pages.getChildAt(1).performClick();
        Intent topic = nextStarted(activity);
        assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
        // A default of 0 means a missing extra cannot pass as topic 1.
        assertEquals(1, topic.getIntExtra("param_topic_id", 0));

        row(grid(tab, 0), 1).findViewById(R.id.game_img).performClick();
        assertEquals("1002", nextStarted(activity).getStringExtra("param_id"));
        row(recommend, 2).findViewById(R.id.game_img).performClick();
        assertEquals("1006", nextStarted(activity).getStringExtra("param_id"));
        root.findViewById(R.id.all_game_btn).performClick();
        assertEquals(GameCategoryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void offlineTheCachedGridShowsAndRefreshesWhenTheNetworkComesBack() throws Exception {
        // Seeds the Hot page cache with one game and a lifetime of 3600 before the server stops,
        // so the only data the grid can show offline is this entry.
        DiskCache.get(RuntimeEnvironment.getApplication()).put("hot_game_data_page_one_cache_key",
                "{\"status\":200,\"data\":{\"list\":[{\"gameId\":\"c1\",\"name\":\"缓存游戏\"}]}}", 3600);
        server.stop();
        setOnline(false);
        // The service is created so something is listening when the connectivity broadcast is sent
        // below.
        ServiceController<NetStateChangeService> service = Robolectric.buildService(NetStateChangeService.class).create();

        GameMainFragment tab = new GameMainFragment();
        host(tab);
        waitFor("cached grid", () -> count(grid(tab, 0)) == 1);
        assertEquals("缓存游戏", rowText(grid(tab, 0), 0, R.id.game_name));
        // Banner flipper child 2 is expected, since only the grid has cached data.
        assertEquals(2, ((ViewFlipper) tab.getView().findViewById(R.id.banner_content_viewflipper)).getDisplayedChild());

        // A new server is started and stored in the field, so tearDown stops this one.
        server = startServer();
        setOnline(true);
        // The broadcast is what makes the tab reload. Without it the grid would keep the single
        // cached game.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("refreshed grid", () -> count(grid(tab, 0)) == 6);
        assertEquals("消消乐园", rowText(grid(tab, 0), 0, R.id.game_name));
        service.destroy();
    }
}
