/*
 * Opens the all-games screen and checks that picking a category reloads the game list from the
 * stub server. It also checks that the last category entry opens the upload form instead of
 * filtering.
 */
package com.dallevex.biuu.browse;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.activity.GameCategoryActivity;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.activity.GameUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: all games by category, and the way to the upload form. */
@RunWith(RobolectricTestRunner.class)
public class GameCategoryTest extends TestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = setUpApp();
    }

    @Test
    public void categoriesFilterTheGamesAndUploadOpensTheForm() throws Exception {
        GameCategoryActivity activity = Robolectric.buildActivity(GameCategoryActivity.class,
                new Intent(app, GameCategoryActivity.class)).setup().get();
        RecyclerView categories = activity.findViewById(R.id.categories_recyclerview);
        RecyclerView games = activity.findViewById(R.id.content_recyclerview);
        // Six categories and six games load by themselves. Category 0 is the all-games entry and
        // category 5 is the upload entry.
        waitFor("categories and games", () -> count(categories) == 6 && count(games) == 6);
        assertEquals("全部", rowText(categories, 0, R.id.item_name_category));
        assertEquals("上传游戏", rowText(categories, 5, R.id.item_name_category));
        assertEquals("消消乐园", rowText(games, 0, R.id.game_name));

        row(categories, 2).performClick();
        // Category row 2 is the racing category, which narrows the list to two games.
        waitFor("racing games", () -> count(games) == 2);
        assertEquals("竞速", text(activity, R.id.game_category_name));
        assertEquals("极速赛车", rowText(games, 0, R.id.game_name));
        assertEquals("坦克大战", rowText(games, 1, R.id.game_name));
        row(games, 1).findViewById(R.id.game_img).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A tap on the image of game row 1 opens the detail page with that game's id, 1004.
        assertEquals("1004", detail.getStringExtra("param_id"));

        row(categories, 5).performClick();
        assertEquals(GameUploadActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The upload entry starts the form without changing the selected category, so the header
        // still shows racing.
        assertEquals("竞速", text(activity, R.id.game_category_name));
    }
}
