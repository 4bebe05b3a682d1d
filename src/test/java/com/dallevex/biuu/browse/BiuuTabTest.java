/*
 * Drives the Biuu tab's radar inside a host activity. A tap on start begins a scan, the request
 * for a surprise goes to the stub server, and the card that comes back is checked and tapped. Rx
 * computation work is sent to a TestScheduler, so the radar's wait passes only when the test
 * advances that clock. Each scan resets the button label, and the result card's fields and click
 * target change with the surprise type: game, joke, headline, quote or horoscope.
 */
package com.dallevex.biuu.browse;

import static com.dallevex.biuu.TestSupport.host;
import static com.dallevex.biuu.TestSupport.idle;
import static com.dallevex.biuu.TestSupport.nextStarted;
import static com.dallevex.biuu.TestSupport.setOnline;
import static com.dallevex.biuu.TestSupport.setUpApp;
import static com.dallevex.biuu.TestSupport.startServer;
import static com.dallevex.biuu.TestSupport.stopServer;
import static com.dallevex.biuu.TestSupport.text;
import static com.dallevex.biuu.TestSupport.toast;
import static com.dallevex.biuu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameX5VerticalReportAgentActivity;
import com.dallevex.biuu.activity.WebViewActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.fragment.BiuuMainFragment;
import com.dallevex.biuu.retrofit.bean.GameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubserver.StubServer;

/** Job 1: the Biuu tab's radar asks the stand-in for a surprise and shows its card. */
@RunWith(RobolectricTestRunner.class)
public class BiuuTabTest {
    private StubServer server;
    /** The radar's random 2-6 s wait runs on this clock. */
    private final TestScheduler clock = new TestScheduler();
    private FragmentActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        setUpApp();
        // Hooked before the fragment is hosted, so any Rx timer the fragment creates lands on the
        // test clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        activity = host(new BiuuMainFragment());
        root = activity.findViewById(R.id.biuu_result).getRootView();
    }

    @After
    public void tearDown() {
        // Reset so later tests in the same JVM get real schedulers again.
        RxJavaHooks.reset();
        stopServer(server);
    }

    /** Taps start and lets the radar run until it stops again. */
    private void scan() throws InterruptedException {
        // The label changing to the scanning text right away shows the scan started on the click
        // itself.
        root.findViewById(R.id.btn_start).performClick();
        assertEquals("扫描中…", text(root, R.id.btn_start));
        waitFor("radar stops", () -> {
            // Each poll moves the clock on 500 ms. A 6 s wait, the longest, is over after 12
            // polls.
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            return text(root, R.id.btn_start).equals("点击开始");
        });
    }

    private Intent tapCard() {
        root.findViewById(R.id.line_content).performClick();
        // idle() runs pending main-thread work so the click's intent or dialog exists before it is
        // read.
        idle();
        return nextStarted(activity);
    }

    @Test
    public void eachSurpriseShowsItsCardAndOpensIt() throws Exception {
        // The test expects the stub server to hand out surprises in a fixed cycle: game, joke,
        // headline, quote, horoscope, then game again.
        scan();
        assertEquals(View.VISIBLE, root.findViewById(R.id.biuu_result).getVisibility());
        assertEquals("消消乐园", text(root, R.id.tv_game));
        // The two leading spaces are part of the play-count text the card builds.
        assertEquals("  1w人在玩", text(root, R.id.tv_play_count));
        ViewGroup tags = root.findViewById(R.id.flexbox_layout);
        assertEquals(1, tags.getChildCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_game_start).getVisibility());
        Intent play = tapCard();
        assertEquals(GameX5VerticalReportAgentActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1003", ((GameInfo) play.getParcelableExtra("param_game")).gameId);

        scan();
        assertEquals("为你找到冷笑话", text(root, R.id.tv_game));
        assertEquals("今天的笑话：程序员的一天", text(root, R.id.tv_biuu_result_content));
        // Only game cards show the start button, so a joke card hides it.
        assertEquals(View.GONE, root.findViewById(R.id.btn_game_start).getVisibility());
        Intent joke = tapCard();
        assertEquals(WebViewActivity.class.getName(), joke.getComponent().getClassName());
        assertEquals("http://jokes.example/j/1.html", joke.getStringExtra("url"));
        assertEquals("笑话", joke.getStringExtra("title"));

        scan();
        assertEquals("头条新闻", text(root, R.id.tv_biuu_result_content));
        assertEquals("一条短新闻摘要。", text(root, R.id.tv_biuu_detail));
        Intent headline = tapCard();
        assertEquals("http://news.example/n/1.html", headline.getStringExtra("url"));
        assertEquals("头条", headline.getStringExtra("title"));

        scan();
        assertEquals("为你找到名人名言", text(root, R.id.tv_game));
        tapCard();
        // A quote card opens a dialog on the same screen instead of starting an activity.
        Dialog quote = ShadowDialog.getLatestDialog();
        assertTrue(quote.isShowing());
        assertEquals("千里之行，始于足下。", text(quote.getWindow().getDecorView(), R.id.text_content));
        assertEquals("——老子", text(quote.getWindow().getDecorView(), R.id.text_author));
        quote.findViewById(R.id.btn_close).performClick();
        assertTrue(!quote.isShowing());

        scan();
        // The horoscope title ends with today's date as AppUtils formats it, so the expected value
        // is built at run time.
        assertEquals("白羊座今日运势" + AppUtils.formatDate(System.currentTimeMillis()), text(root, R.id.tv_game));
        assertEquals("提示：适合尝试新事物。", text(root, R.id.tv_biuu_detail));
        Intent horoscope = tapCard();
        assertEquals("http://stars.example/s/aries.html", horoscope.getStringExtra("url"));
        assertEquals("星座运势", horoscope.getStringExtra("title"));

        scan();
        assertEquals("消消乐园", text(root, R.id.tv_game));
        // The tag container is reused between cards, so a second game card must replace the first
        // card's tags and still hold just one.
        assertEquals("a second game card shows only its own tags", 1, tags.getChildCount());
    }

    @Test
    public void aSecondRedrawBeforeATickDoesNotSpeedUpTheSweep() throws Exception {
        View radar = root.findViewById(R.id.radarSechView);
        // The sweep angle is a private field, read through reflection because nothing public shows
        // it.
        Field angle = radar.getClass().getDeclaredField("angle");
        angle.setAccessible(true);
        root.findViewById(R.id.btn_start).performClick();
        radar.draw(new Canvas());
        // Two redraws before any time passes must not schedule two ticks.
        radar.draw(new Canvas());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        // After 15 ms of main-looper time exactly one 3-degree step should have run, giving 3.0
        // and not 6.0.
        assertEquals("one 3-degree tick per 15 ms", 3f, angle.get(radar));
    }

    @Test
    public void offlineTheRadarDoesNotStart() {
        setOnline(false);
        root.findViewById(R.id.btn_start).performClick();
        // With the network reported down, the click only shows a toast and the label never changes
        // to the scanning text.
        assertEquals("网络不可用", toast());
        assertEquals("点击开始", text(root, R.id.btn_start));
    }

    @Test
    public void whenTheServerFailsTwiceItAsksToTryAgain() throws Exception {
        // With the server stopped, every request for a surprise fails, but the radar still runs
        // its timed wait before giving up.
        server.stop();
        root.findViewById(R.id.btn_start).performClick();
        waitFor("radar stops", () -> {
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            return text(root, R.id.btn_start).equals("点击开始");
        });
        assertEquals("没找到，再试一次", toast());
        // The card stays INVISIBLE rather than GONE, the state it has before any result.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.biuu_result).getVisibility());
    }
}
