/*
 * Drives the topic screens under Robolectric: the topic list in SpecialTopicMainFragment, a
 * SpecialTopicActivity built from the intent one of its rows starts, and the intents that topic's
 * rows start in turn. setUp gets a fresh application from setUpApp before each test. Topic and
 * game data come from the server object inherited from TestSupport, and a test can put an API path
 * into its failNext map to make a request to that path fail.
 */
package com.dallevex.biuu.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.activity.GameX5VerticalReportAgentActivity;
import com.dallevex.biuu.activity.SpecialTopicActivity;
import com.dallevex.biuu.fragment.SpecialTopicMainFragment;
import com.dallevex.biuu.retrofit.bean.GameInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: the Topic tab lists topics; a topic shows its header and games. */
@RunWith(RobolectricTestRunner.class)
public class TopicTabTest extends TestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = setUpApp();
    }

    @Test
    public void aTopicOpensWithItsGames() throws Exception {
        FragmentActivity host = host(new SpecialTopicMainFragment());
        // Both the list and the tv_title header are looked up from the flipper's root view, so
        // they are found in the same hierarchy.
        View tab = host.findViewById(R.id.main_topic_viewflipper).getRootView();
        RecyclerView topics = tab.findViewById(R.id.main_topic_recycler_view);
        // The list fills after the fragment is hosted, so rows are read only once waitFor sees at
        // least two of them.
        waitFor("topics", () -> count(topics) >= 2);
        assertEquals("专题", text(tab, R.id.tv_title));
        assertEquals("跳跃合集", rowText(topics, 0, R.id.tv_name));
        assertEquals("老游戏", rowText(topics, 1, R.id.tv_desc));
        row(topics, 0).performClick();
        // The click only starts an intent, and nothing runs the activity. The intent is captured
        // here, checked, and then handed to buildActivity below.
        Intent open = nextStarted(host);
        assertEquals(SpecialTopicActivity.class.getName(), open.getComponent().getClassName());
        // The id travels as an int extra, and a missing extra would read as the default 0.
        assertEquals(1, open.getIntExtra("param_topic_id", 0));

        // The topic screen is built from the captured intent, so it sees exactly the extras that
        // the row click put in.
        SpecialTopicActivity topic = Robolectric.buildActivity(SpecialTopicActivity.class, open).setup().get();
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        // Row 0 is the topic header with its description, and rows 1 and 2 are the topic's two
        // games.
        waitFor("topic games", () -> count(list) == 3);
        assertEquals("跳跃合集", text(topic, R.id.tv_title));
        assertEquals("所有需要跳跃的游戏。", rowText(list, 0, R.id.tv_desc));
        assertEquals("星际跳跃", rowText(list, 1, R.id.tv_name));
        assertEquals("跳跃忍者", rowText(list, 2, R.id.tv_name));

        // A click on a row's root opens the game detail with the id as a String, while btn_start
        // opens the player with the whole GameInfo as a parcelable.
        row(list, 1).findViewById(R.id.root).performClick();
        Intent detail = nextStarted(topic);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("param_id"));
        row(list, 2).findViewById(R.id.btn_start).performClick();
        Intent play = nextStarted(topic);
        assertEquals(GameX5VerticalReportAgentActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1006", ((GameInfo) play.getParcelableExtra("param_game")).gameId);
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void aFailedLaterPageIsAskedForAgain() throws Exception {
        RecyclerView topics = host(new SpecialTopicMainFragment()).findViewById(R.id.main_topic_recycler_view);
        // The count of 3 is the two topic rows plus the footer, which is checked at adapter
        // position 2 below.
        waitFor("topics", () -> count(topics) == 3);
        // From here the request for the next page fails, and the test expects that page to be
        // asked for again rather than left failed.
        server.failNext.put("api/topic/list.do", -1);
        waitForFrames("page 2 again, which is the last", () -> {
            // Scrolling up and then far down on every frame brings the end of the list back into
            // view, so a retry is asked for after the failure. The loop ends when the footer shows
            // the no-more text, meaning page 2 came back as the last page.
            topics.scrollBy(0, -100);
            topics.scrollBy(0, 10000);
            RecyclerView.ViewHolder footer = topics.findViewHolderForAdapterPosition(2);
            return footer != null && "没有更多了".equals(text(footer.itemView, R.id.load_more_text));
        });
    }

    @Test
    public void aTopicWithoutIdClosesAtOnce() {
        // The id is put in as the String "1", so reading it as an int finds no value and the
        // activity finishes during setup.
        SpecialTopicActivity topic = Robolectric.buildActivity(SpecialTopicActivity.class,
                new Intent(app, SpecialTopicActivity.class).putExtra("param_topic_id", "1")).setup().get();
        assertTrue(topic.isFinishing());
    }
}
