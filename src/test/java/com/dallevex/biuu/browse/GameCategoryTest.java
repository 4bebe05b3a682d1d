package com.dallevex.biuu.browse;

import static com.dallevex.biuu.browse.BrowseTests.count;
import static com.dallevex.biuu.browse.BrowseTests.nextStarted;
import static com.dallevex.biuu.browse.BrowseTests.rowText;
import static com.dallevex.biuu.browse.BrowseTests.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameCategoryActivity;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.activity.GameUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 3: all games by category, and the way to the upload form. */
@RunWith(RobolectricTestRunner.class)
public class GameCategoryTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BrowseTests.startServer();
        app = BrowseTests.setUpApp();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("biuu.api");
    }

    @Test
    public void categoriesFilterTheGamesAndUploadOpensTheForm() throws Exception {
        GameCategoryActivity activity = Robolectric.buildActivity(GameCategoryActivity.class,
                new Intent(app, GameCategoryActivity.class)).setup().get();
        RecyclerView categories = activity.findViewById(R.id.categories_recyclerview);
        RecyclerView games = activity.findViewById(R.id.content_recyclerview);
        BrowseTests.waitFor("categories and games", () -> count(categories) == 6 && count(games) == 6);
        assertEquals("全部", rowText(categories, 0, R.id.item_name_category));
        assertEquals("上传游戏", rowText(categories, 5, R.id.item_name_category));
        assertEquals("消消乐园", rowText(games, 0, R.id.game_name));

        BrowseTests.row(categories, 2).performClick();
        BrowseTests.waitFor("racing games", () -> count(games) == 2);
        assertEquals("竞速", text(activity.getWindow().getDecorView(), R.id.game_category_name));
        assertEquals("极速赛车", rowText(games, 0, R.id.game_name));
        assertEquals("坦克大战", rowText(games, 1, R.id.game_name));
        BrowseTests.row(games, 1).findViewById(R.id.game_img).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("param_id"));

        BrowseTests.row(categories, 5).performClick();
        assertEquals(GameUploadActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("竞速", text(activity.getWindow().getDecorView(), R.id.game_category_name));
    }
}
