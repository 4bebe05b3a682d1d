/*
 * Checks how the app starts and how the main screen behaves, under Robolectric with native
 * graphics so screens can be drawn into PNG files. Before each test, newProcess uses reflection to
 * clear SplashActivity's static splashShown flag and AppInitHelper's debug flag. Both are static,
 * so without this they would carry over between tests. Helpers build the launcher intent, send raw
 * touches, find the guide's start button and advance the main looper while real time passes. The
 * tests cover the first-launch guide, the splash's timed hand-off, the tabs and the double-back
 * exit, deep links and the debug-only test screen.
 */
package com.dallevex.biuu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestGameListActivity;
import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.common.FirstLaunchPrefs;
import com.dallevex.biuu.fragment.MineMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start from the launcher, the main screen's tabs, the deep link and the debug test screen.
 * The start test is also the README's start command: it writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends TestSupport {
    @Before
    public void newProcess() throws Exception {
        // splashShown is static, so its value from an earlier test would otherwise carry into this
        // one.
        java.lang.reflect.Field shown = SplashActivity.class.getDeclaredField("splashShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        setDebug(false);
    }

    /**
     * setBoolean with a null target works only because the field is a static boolean; it throws
     * otherwise.
     */
    static void setDebug(boolean debug) throws Exception {
        java.lang.reflect.Field field = com.dallevex.biuu.common.AppInitHelper.class.getDeclaredField("debug");
        field.setAccessible(true);
        field.setBoolean(null, debug);
    }

    /**
     * Alternates idling the main looper with 20 ms of real sleep, so results from other threads
     * get posted and run; idleFor(300) makes 15 rounds, t = 0 to 280.
     */
    static void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            idle();
            Thread.sleep(20);
        }
    }

    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Sends a down and then an up 50 ms later at (100, 100); the first-launch test relies on each
     * such tap moving the guide one page.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Depth-first search for the first ImageButton; returns null if there is none. On a hit inside
     * a child group, the recursive call is made again to return the same button.
     */
    private static View findStartButton(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.ImageButton) {
                return child;
            }
            if (child instanceof android.view.ViewGroup && findStartButton((android.view.ViewGroup) child) != null) {
                return findStartButton((android.view.ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void firstLaunchGuidesThroughThreePagesToTheMainScreen() throws Exception {
        Intent launch = launcherIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idled once so the guide pager is in place before it is read.
        idle();
        android.support.v4.view.ViewPager pager = splash.findViewById(R.id.splash_viewpager_id);
        assertEquals(3, pager.getAdapter().getCount());
        // Two taps from page 0 reach page 2, the last of the three, and still nothing is started.
        tap(pager);
        tap(pager);
        assertEquals(2, pager.getCurrentItem());
        assertNull("the guide waits for the start", nextStarted(splash));
        // Only the start button on the last page starts MainActivity and finishes the splash.
        findStartButton(pager).performClick();
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // These printed lines trace the start path for someone running this test to see the app
        // start.
        System.out.println("start: SplashActivity (first-launch guide, 3 pages) -> MainActivity");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Three seconds of looped idling lets the main screen fill its content before it is drawn.
        idleFor(3000);
        LinearLayout tabs = activity.findViewById(R.id.main_bottom_tab_line);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        System.out.println("start: MainActivity shows the tabs " + labels);
        // The first snapshot shows the default tab; the second is taken after switching to tab 1.
        snapshot(activity, "target/main-screen.png");
        tabs.getChildAt(1).performClick();
        idleFor(3000);
        System.out.println("start: the Game tab, filled from the stand-in");
        snapshot(activity, "target/main-screen-game.png");
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its size and writes it as a PNG, creating
     * the parent directory first. createBitmap throws if the width or height is zero, so the view
     * must already be laid out.
     */
    private static void snapshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: wrote " + png.getAbsolutePath());
    }

    @Test
    public void laterLaunchShowsTheSplashThenTheTabs() throws Exception {
        // On a later launch nothing starts at once; 2000 ms of looper time makes the splash start
        // MainActivity.
        FirstLaunchPrefs.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.main_bottom_tab_line);
        assertEquals(4, tabs.getChildCount());
        // Labels are compared with the string resources looked up by name, so the check follows
        // the resources rather than fixed text.
        String[] labels = {"tab_biuu_text", "tab_game_text", "tab_topic_text", "tab_mine_text"};
        for (int i = 0; i < 4; i++) {
            int id = activity.getResources().getIdentifier(labels[i], "string", activity.getPackageName());
            assertEquals(activity.getString(id), ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertTrue(tabs.getChildAt(0).isSelected());
        // Selecting the fourth tab shows the mine fragment and only hides, not removes, the first
        // tab's fragment; both are found by tag.
        tabs.getChildAt(3).performClick();
        idle();
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        Fragment mine = activity.getSupportFragmentManager().findFragmentByTag("tag_content_mine");
        assertTrue(mine instanceof MineMainFragment);
        assertTrue(mine.isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_content_biuu").isHidden());

        // The first back press shows the hint from main_back_key_up_hint_text and keeps the
        // screen; the second finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.main_back_key_up_hint_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashClosedBeforeItsTwoSecondsOpensNothing() {
        FirstLaunchPrefs.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        // The splash is destroyed before its delay ends, and letting the delay pass afterwards
        // must start nothing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup()
                .pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(nextStarted(splash));
    }

    @Test
    public void deepLinkOpensTheGameDetailOverTheMainScreen() {
        // A link whose key is gameDetail passes its gameId to MainActivity, which then opens the
        // detail screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("biuu://link.example?key=gameDetail&gameId=1001"));
        FirstLaunchPrefs.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent main = nextStarted(splash);
        assertEquals("1001", main.getStringExtra("input_game_id"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent detail = nextStarted(activity);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("param_id"));

        // Any other key leads to the plain main screen with no game id extra; this second splash
        // starts MainActivity without the looper being idled.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("biuu://link.example?key=topic&gameId=1001"));
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, other).setup().get();
        Intent plain = nextStarted(again);
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("input_game_id"));
    }

    @Test
    public void debugLongPressOnMineOpensTheTestScreenWhichPlaysATypedId() throws Exception {
        // The long press on the mine tab is checked with the debug flag set on.
        setDebug(true);
        setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.main_bottom_tab_line);
        tabs.getChildAt(3).performLongClick();
        Intent test = nextStarted(activity);
        assertEquals(TestGameListActivity.class.getName(), test.getComponent().getClassName());

        TestGameListActivity screen = Robolectric.buildActivity(TestGameListActivity.class, test).setup().get();
        android.widget.EditText edit = screen.findViewById(R.id.edit);
        // Neither an empty field nor 99999999999, which is larger than the int maximum of
        // 2147483647, starts anything.
        screen.findViewById(R.id.go).performClick();
        idleFor(300);
        assertNull("an empty field sends nothing", nextStarted(screen));
        edit.setText("99999999999");
        screen.findViewById(R.id.go).performClick();
        idleFor(300);
        assertNull("a number past the id range sends nothing", nextStarted(screen));
        edit.setText("1002");
        screen.findViewById(R.id.go).performClick();
        // Polls up to 100 times with idleFor(50), each call three 20 ms sleeps, so about 6 s in
        // all, for the game to start.
        Intent game = null;
        for (int i = 0; i < 100 && game == null; i++) {
            idleFor(50);
            game = nextStarted(screen);
        }
        assertEquals(GameX5HorizontalReportAgentActivity.class.getName(), game.getComponent().getClassName());
        // After a successful start the input field is emptied.
        assertEquals("", edit.getText().toString());
    }
}
