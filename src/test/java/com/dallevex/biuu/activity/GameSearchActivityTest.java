/*
 * Exercises the search screen. open waits for the recommended list; search types a keyword, clicks
 * the search button and waits until the result flipper leaves child 1. The tests then read the
 * result rows, the history tags in the flow layout and the history stored through
 * SearchHistoryDao. The flippers carry the visible state: the content flipper is at 0 before a
 * search and 1 after it, and the result flipper is at 0 when there are rows and 3 when nothing
 * matches.
 */
package com.dallevex.biuu.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.provider.SearchHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search screen against the stand-in, with its local history. */
@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest extends TestSupport {
    private Application app;
    private GameSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        app = setUpApp();
    }

    /** Opens the screen as the home page's search button does. */
    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(GameSearchActivity.class,
                new Intent(app, GameSearchActivity.class)).setup().get();
        RecyclerView recommend = (RecyclerView) activity.findViewById(R.id.game_search_recommend_recyclerview);
        // open returns only once the recommended list has an adapter; the first test then expects
        // three games in it.
        waitFor("recommended games", () -> recommend.getAdapter() != null);
    }

    private void search(String keyword) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edit_search_input)).setText(keyword);
        activity.findViewById(R.id.game_search_start_btn).performClick();
        ViewFlipper results = (ViewFlipper) activity.findViewById(R.id.game_search_result_viewflipper);
        // Any child other than 1 counts as settled: 0 when there are rows, 3 when nothing matches,
        // as the first test shows.
        waitFor("results", () -> results.getDisplayedChild() != 1);
    }

    /**
     * Reads the tag texts in display order, which the history test expects to be newest first.
     */
    private List<String> historyTags() {
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.search_hot_flowlayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            out.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /**
     * Reads the history from the store itself rather than the screen, to confirm what was kept.
     */
    private List<String> storedHistory() {
        List<String> out = new ArrayList<>();
        for (SearchHistoryDao.SearchHistoryItem item : SearchHistoryDao.getSearchHistory(app)) {
            out.add(item.searchString);
        }
        return out;
    }

    @Test
    public void searchShowsTheStandInResultsWithTagsAndOpensADetail() throws Exception {
        open();
        RecyclerView recommend = (RecyclerView) activity.findViewById(R.id.game_search_recommend_recyclerview);
        assertEquals("hot-search games before any search", 3, recommend.getAdapter().getItemCount());

        search("跳跃");
        ListView list = (ListView) activity.findViewById(R.id.game_search_result_listview);
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.game_search_content_viewflipper)).getDisplayedChild());
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.game_search_result_viewflipper)).getDisplayedChild());
        // Two games match the keyword. The first row is built straight from the adapter with
        // getView, and its name and two tags are checked in order.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("星际跳跃", text(first, R.id.game_search_result_name));
        ViewGroup tags = (ViewGroup) first.findViewById(R.id.game_search_result_tag_layout);
        assertEquals("休闲", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("跳跃", ((TextView) tags.getChildAt(1)).getText().toString());

        // Clicking a row opens GameDetailActivity with that game's id.
        list.performItemClick(first, 0, 0);
        Intent next = nextStarted();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("param_id"));

        search("没有这个游戏");
        // A keyword that matches nothing switches the result flipper to child 3.
        assertEquals(3, ((ViewFlipper) activity.findViewById(R.id.game_search_result_viewflipper)).getDisplayedChild());
    }

    @Test
    public void eachSearchGoesIntoTheHistoryAndARepeatMovesToTheTop() throws Exception {
        open();
        search("跳跃");
        search("消除");
        // Newest first: searching two keywords lists the later one first, and repeating the
        // earlier one moves it back to the top without adding a second entry.
        assertEquals("[消除, 跳跃]", historyTags().toString());
        search("跳跃");
        assertEquals("[跳跃, 消除]", historyTags().toString());
        // The stored order is waited for, not asserted at once, and must equal the tag order.
        waitFor("stored", () -> storedHistory().toString().equals("[跳跃, 消除]"));

        // The input's clear button returns the content flipper to child 0, where the history tags
        // are tapped next.
        activity.findViewById(R.id.edit_search_clear_btn).performClick();
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.game_search_content_viewflipper)).getDisplayedChild());
        ((ViewGroup) activity.findViewById(R.id.search_hot_flowlayout)).getChildAt(1).performClick();
        assertEquals("消除", ((EditText) activity.findViewById(R.id.edit_search_input)).getText().toString());
        ViewFlipper results = (ViewFlipper) activity.findViewById(R.id.game_search_result_viewflipper);
        waitFor("results", () -> results.getDisplayedChild() == 0);
        assertEquals("[消除, 跳跃]", historyTags().toString());
    }

    @Test
    public void clearingTheHistoryAsksFirst() throws Exception {
        open();
        search("赛车");
        waitFor("stored", () -> storedHistory().size() == 1);
        // Clearing asks first; cancel leaves the single stored keyword in place.
        activity.findViewById(R.id.game_search_history_clear).performClick();
        assertEquals("确定清空搜索历史吗？", dialogText());
        tapDialog(R.id.button_cancel);
        assertEquals(1, storedHistory().size());

        activity.findViewById(R.id.game_search_history_clear).performClick();
        tapDialog(R.id.button_ok);
        waitFor("cleared", () -> historyTags().isEmpty());
        assertEquals(0, storedHistory().size());
        // After a confirmed clear the tags and the store are empty and the whole history layout is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.game_search_history_layout).getVisibility());

        // Clearing a history that is already empty reports failure in a toast.
        activity.findViewById(R.id.game_search_history_clear).performClick();
        tapDialog(R.id.button_ok);
        waitFor("toast", () -> toast() != null);
        assertEquals("清空搜索历史失败", toast());
    }

    @Test
    public void anEmptyKeywordIsRefused() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.edit_search_input)).setText("   ");
        activity.findViewById(R.id.game_search_start_btn).performClick();
        assertEquals("请输入游戏名称", toast());
        ((EditText) activity.findViewById(R.id.edit_search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("the keyboard's search key is refused too", 2, ShadowToast.shownToastCount());
        // Nothing was searched: the content flipper stays at 0 and no history was stored.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.game_search_content_viewflipper)).getDisplayedChild());
        assertEquals(0, storedHistory().size());
    }
}
