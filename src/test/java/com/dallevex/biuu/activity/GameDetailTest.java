/*
 * Drives GameDetailActivity against the StubServer on a tall screen. It covers the header and
 * introduce tab, the picture viewer, similar games, a failed load with retry, and the comments
 * tab: the login gate, length checks, sending, praising, reporting, reloading after sign-in and
 * paging. It also covers favorites. Each test resets the app in setUp and opens a game id the
 * server knows. Results arrive asynchronously, so every check first waits on the flipper child, on
 * views or on the adapter's data. The tall screen keeps rows laid out; the paging test overrides
 * it.
 */
package com.dallevex.biuu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.fragment.GameDetailCommentFragment;
import com.dallevex.biuu.fragment.GameDetailIntroduceFragment;
import com.dallevex.biuu.retrofit.bean.CommentInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.LoginActivity;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.refreshview.BaseRefreshAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The game detail screen, its introduce and comments tabs and favorites, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GameDetailTest extends TestSupport {
    private Application app;
    /**
     * Set by open, so flipper and tab always read the most recently opened screen.
     */
    private GameDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        app = setUpApp();
    }

    /** Opens the detail as the lists do: GameDetailActivity with "param_id". */
    private GameDetailActivity open(String gameId) throws InterruptedException {
        activity = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class).putExtra("param_id", gameId)).setup().get();
        // The wait ends when the flipper leaves child 1, showing either the content (0) or the
        // error view (2).
        waitForFrames("detail", () -> flipper().getDisplayedChild() != 1);
        return activity;
    }

    private ViewFlipper flipper() {
        return (ViewFlipper) activity.findViewById(R.id.main_topic_viewflipper);
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // Returns the first fragment of the wanted class among those the activity's fragment
        // manager holds.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void detailShowsTheGameAndItsIntroduce() throws Exception {
        open("1001");
        assertEquals(0, flipper().getDisplayedChild());
        assertEquals("星际跳跃", text(activity, R.id.tv_game));
        assertEquals("  5200人在玩", text(activity, R.id.tv_play_count));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.flexbox_layout)).getChildCount());
        assertFalse(activity.findViewById(R.id.btn_favorites).isSelected());

        View intro = tab(GameDetailIntroduceFragment.class).getView();
        // The picture rows appear after the header, so the test waits until both image_view rows
        // exist.
        waitForFrames("introduce rows", () -> viewsWithId(intro, R.id.image_view).size() == 2);
        assertEquals("控制小飞船在星球之间跳跃，越远分越高。", text(intro, R.id.etv));
        // Tapping the second picture must open the viewer at index 1 with both URLs, and the pager
        // must start on that page.
        viewsWithId(intro, R.id.image_view).get(1).performClick();
        Intent pictures = nextStarted();
        assertEquals(GameDetailPictureActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(1, pictures.getIntExtra("param_index", -1));
        assertEquals(2, pictures.getStringArrayListExtra("param_urls").size());
        GameDetailPictureActivity viewer = Robolectric.buildActivity(GameDetailPictureActivity.class, pictures).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        viewsWithId(pager, R.id.image_view).get(0).performClick();
        assertTrue("a tap closes the viewer", viewer.isFinishing());

        assertEquals("跳跃忍者", text(intro, R.id.tv_name));
        intro.findViewById(R.id.root).performClick();
        Intent similar = nextStarted();
        assertEquals(GameDetailActivity.class.getName(), similar.getComponent().getClassName());
        assertEquals("1006", similar.getStringExtra("param_id"));
    }

    @Test
    public void aGameWithoutPicturesStillShowsItsIntroduce() throws Exception {
        GameInfo game = new GameInfo();
        game.description = "没有图片的游戏。";
        // Hosts the introduce tab alone, with a GameInfo that has only a description and null as
        // the second argument, to show that the text still appears with no pictures.
        View intro = host(GameDetailIntroduceFragment.newInstance(game, null)).findViewById(R.id.recycler_view);
        waitForFrames("introduce", () -> !viewsWithId(intro, R.id.etv).isEmpty());
        assertEquals("没有图片的游戏。", text(intro, R.id.etv));
    }

    @Test
    public void aFailedLoadOffersRetryAndNoIdFinishes() throws Exception {
        // The first load goes to an address the StubServer does not serve, so it fails; the
        // property is pointed back before the retry tap.
        System.setProperty("biuu.api", "http://127.0.0.1:9/");
        open("1001");
        assertEquals("the error view", 2, flipper().getDisplayedChild());
        System.setProperty("biuu.api", server.url());
        activity.findViewById(R.id.failed_txt).performClick();
        waitForFrames("retry", () -> flipper().getDisplayedChild() == 0);
        assertEquals("星际跳跃", text(activity, R.id.tv_game));

        // Without param_id the activity finishes during setup.
        GameDetailActivity noId = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class)).setup().get();
        assertTrue(noId.isFinishing());
    }

    private void comment(String content) {
        ((EditText) activity.findViewById(R.id.edit_comment)).setText(content);
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void commentsAreSentPraisedOnceAndReported() throws Exception {
        open("1002");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitForFrames("comment bar", () -> activity.findViewById(R.id.line_edit).isShown());
        View comments = tab(GameDetailCommentFragment.class).getView();
        // For game 1002, which has no comments yet, the comments flipper shows child 3.
        assertEquals("no comments yet", 3, ((ViewFlipper) comments).getDisplayedChild());

        comment("好玩");
        // Before login a send opens LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("13900000601");
        assertEquals("评论内容不能为空", toastAfter(() -> comment("   ")));
        // 101 NUL chars, each replaced, give 101 characters, one over the limit of 100; the button
        // then shows 100 - 101 = -1 and is selected.
        String tooLong = new String(new char[101]).replace('\0', '字');
        assertEquals("评论不能超过100字", toastAfter(() -> comment(tooLong)));
        assertEquals("发送(-1)", text(activity, R.id.btn_send));
        assertTrue(activity.findViewById(R.id.btn_send).isSelected());

        // Surrounding spaces are trimmed: the row shows the content without them, and the input is
        // cleared.
        assertEquals("评论成功", toastAfter(() -> comment("  好玩的游戏 ")));
        waitForFrames("new comment", () -> ((ViewFlipper) comments).getDisplayedChild() == 0
                && comments.findViewById(R.id.tv_content) != null);
        assertEquals("好玩的游戏", text(comments, R.id.tv_content));
        assertEquals("", text(activity, R.id.edit_comment));

        View praise = comments.findViewById(R.id.btn_praise);
        assertEquals("点赞成功", toastAfter(praise::performClick));
        // After the praise, the count reads 1 and the button is selected and disabled, so the same
        // row cannot be praised twice.
        waitForFrames("praised", () -> "1".equals(text(comments, R.id.tv_praise_count)));
        assertTrue(comments.findViewById(R.id.btn_praise).isSelected());
        assertFalse("praised once", comments.findViewById(R.id.btn_praise).isEnabled());

        comments.findViewById(R.id.btn_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals("举报成功", toastAfter(() -> more.findViewById(R.id.btn_report_comment).performClick()));
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);
        CommentInfo sent = ((BaseRefreshAdapter<CommentInfo>) list.getAdapter()).getData().get(0);
        // The report the server received last must carry the id of the first adapter item, which
        // is the comment just sent.
        assertEquals(sent.id, server.reports.get(server.reports.size() - 1).get("targetId"));
    }

    @Test
    public void aPraiseAfterANewCommentGoesToTheTappedRow() throws Exception {
        login("13900000604");
        GameService games = GameService.getInstance();
        call(r -> games.addComment("1005", "旧评论", r));
        open("1005");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitForFrames("comment bar", () -> activity.findViewById(R.id.line_edit).isShown());
        RecyclerView list = (RecyclerView) tab(GameDetailCommentFragment.class).getView().findViewById(R.id.recycler_view);
        waitForFrames("old comment", () -> list.findViewHolderForAdapterPosition(0) != null);

        assertEquals("评论成功", toastAfter(() -> comment("新评论")));
        // The new comment goes to the top, so the old one moves to position 1. Praising row 1 must
        // therefore reach the old comment, as the stored counts show.
        waitForFrames("rows", () -> list.findViewHolderForAdapterPosition(1) != null
                && "旧评论".equals(text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_content)));
        View praise = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_praise);
        assertEquals("点赞成功", toastAfter(praise::performClick));
        // Page 1 of size 10 comes back newest first, so index 0 is the new comment.
        List<CommentInfo> stored = TestSupport.<List<CommentInfo>>call(r -> games.listComments("1005", 1, 10, r)).value;
        assertEquals("新评论", stored.get(0).content);
        assertEquals(0, stored.get(0).praiseCount);
        assertEquals(1, stored.get(1).praiseCount);
    }

    @Test
    public void signingInFromTheCommentsTabShowsEachCommentOnce() throws Exception {
        login("13900000605");
        GameService games = GameService.getInstance();
        for (int i = 1; i <= 3; i++) {
            String content = "#" + i;
            call(r -> games.addComment("1006", content, r));
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        UserManager.getInstance().clearUserInfo();
        open("1006");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) tab(GameDetailCommentFragment.class).getView().findViewById(R.id.recycler_view);
        List<CommentInfo> rows = ((BaseRefreshAdapter<CommentInfo>) list.getAdapter()).getData();
        waitForFrames("comments", () -> rows.size() == 3);

        // Signed in as the login screen does; meanwhile one more comment reached the stand-in.
        UserManager.getInstance().saveUserInfo(user);
        call(r -> games.addComment("1006", "#4", r));
        // The login event makes the tab reload; #4 to #1 with no repeats shows that the rows were
        // replaced rather than appended to.
        UserManager.getInstance().postLoginEvent(user);
        waitForFrames("reloaded", () -> rows.stream().anyMatch(c -> "#4".equals(c.content)));
        assertEquals(Arrays.asList("#4", "#3", "#2", "#1"), rows.stream().map(c -> c.content).collect(Collectors.toList()));
    }

    @Test
    public void favoriteNeedsLoginThenTheStandInStoresIt() throws Exception {
        open("1003");
        activity.findViewById(R.id.btn_favorites).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("13900000602");
        assertEquals("收藏成功", toastAfter(() -> activity.findViewById(R.id.btn_favorites).performClick()));
        assertTrue(activity.findViewById(R.id.btn_favorites).isSelected());

        open("1003");
        // Reopening reads the favorite from the server: it stays selected and is no longer
        // clickable.
        assertTrue("the stand-in keeps it", activity.findViewById(R.id.btn_favorites).isSelected());
        assertFalse(activity.findViewById(R.id.btn_favorites).isClickable());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void commentsComeInPagesOfTen() throws Exception {
        login("13900000603");
        GameService games = GameService.getInstance();
        for (int i = 1; i <= 12; i++) {
            String content = "评论" + i;
            call(r -> games.addComment("1004", content, r));
        }
        open("1004");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        View comments = tab(GameDetailCommentFragment.class).getView();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);
        List<CommentInfo> rows = ((BaseRefreshAdapter<CommentInfo>) list.getAdapter()).getData();
        // The first page holds ten of the twelve comments, newest first.
        waitForFrames("first page", () -> rows.size() == 10);
        assertEquals("评论12", rows.get(0).content);

        // failNext makes the next comment-list request fail once, so the first load-more attempt
        // fails and the scroll has to ask again.
        server.failNext.put("api/comment/list.do", -1);
        list.scrollBy(0, 10000);
        waitForFrames("second page after a failed one", () -> {
            // Each round scrolls up 100 and then down 10000, so onScrolled sees dy > 0 at the end
            // and the list asks for a page again whenever its footer is ready.
            list.scrollBy(0, -100);
            list.scrollBy(0, 10000);
            return rows.size() == 12;
        });
        assertEquals("评论1", rows.get(11).content);
    }
}
