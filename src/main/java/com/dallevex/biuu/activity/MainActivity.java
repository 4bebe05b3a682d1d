/*
 * Hosts a bottom tab bar in which each tab switches the fragment shown in the content area, and it
 * can forward a launch intent to a game's detail page or straight to the game. onCreate builds the
 * tabs, selects the first one and starts the network-state service, which onDestroy stops again.
 * Each tab view stores its index as its plain tag; onClick reads that index and selectTab hides
 * every existing fragment, then shows or adds the chosen one in a single transaction. Fragments
 * are looked up by content tag from the FragmentManager on every switch, so the cached field in
 * TabItem is refreshed each time rather than trusted.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.biuu.R;
import com.dallevex.biuu.TestGameListActivity;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.fragment.BaseFragment;
import com.dallevex.biuu.fragment.BiuuMainFragment;
import com.dallevex.biuu.fragment.GameMainFragment;
import com.dallevex.biuu.fragment.MineMainFragment;
import com.dallevex.biuu.fragment.SpecialTopicMainFragment;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.service.NetStateChangeService;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG_CONTENT_BIUU = "tag_content_biuu";
    private static final String TAG_CONTENT_GAME = "tag_content_game";
    private static final String TAG_CONTENT_TOPIC = "tag_content_topic";
    private static final String TAG_CONTENT_MINE = "tag_content_mine";

    /**
     * Order here is tab order: a tab's index in this list is the index stored on its view and
     * passed to selectTab.
     */
    private ArrayList<TabItem> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cache the status bar height once.
        if (AppConfig.statusBarHeight <= 0) {
            AppConfig.statusBarHeight = AppUtils.getStatusBarHeight(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        initTabs();
        // Index 0 is always the Biuu tab, because initTabs adds it first whatever the channel.
        selectTab(0);
        startNetStateService();
        Intent intent = getIntent();
        if (intent != null) {
            // A non-empty game id takes precedence: the parcelable game info is only read when
            // this extra is null or empty.
            String gameId = intent.getStringExtra("input_game_id");
            if (!TextUtils.isEmpty(gameId)) {
                Intent gameDetailIntent = new Intent(this, GameDetailActivity.class);
                gameDetailIntent.putExtra("param_id", gameId);
                startActivity(gameDetailIntent);
                Analytics.onEvent(StatConstants.OUT_START_COUNT, "gameid", gameId);
            } else {
                GameInfo gameInfo = intent.getParcelableExtra("game_info_param");
                if (gameInfo != null) {
                    UiHelper.prepareAndLaunchGame(this, gameInfo);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.MAIN_RESUME);
    }

    private void initTabs() {
        tabs.add(createBiuuTab());
        // The game tab exists only on the special channel, so later indices shift: with it, topic
        // is 2 and mine is 3; without it, topic is 1 and mine is 2.
        if (UiHelper.isSpecialChannel(this)) {
            tabs.add(createGameTab());
        }
        tabs.add(createTopicTab());
        tabs.add(createMineTab());
        LinearLayout bottomLayout = findViewById(R.id.main_bottom_tab_line);
        for (TabItem tab : tabs) {
            // The child count before adding equals the tab's index in tabs only while the layout
            // holds no other children, so the first tab gets 0, the next 1, and so on.
            tab.view.setTag(bottomLayout.getChildCount());
            bottomLayout.addView(tab.view);
        }
    }

    /**
     * Returns null for an unknown tag after reporting it; showTab then adds nothing for that tab.
     */
    private Fragment createFragment(String tag) {
        BaseFragment fragment = null;
        if (TAG_CONTENT_BIUU.equals(tag)) {
            fragment = new BiuuMainFragment();
        } else if (TAG_CONTENT_GAME.equals(tag)) {
            fragment = new GameMainFragment();
        } else if (TAG_CONTENT_TOPIC.equals(tag)) {
            fragment = new SpecialTopicMainFragment();
        } else if (TAG_CONTENT_MINE.equals(tag)) {
            fragment = new MineMainFragment();
        } else {
            AppInitHelper.reportUnknownTag(tag);
        }
        return fragment;
    }

    private TabItem createBiuuTab() {
        TextView view = createTabView();
        Drawable drawable = getResources().getDrawable(R.drawable.main_tab_biuu_button_slt);
        // setCompoundDrawables draws using the drawable's bounds, so they must be set here or the
        // icon has no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, drawable, null, null);
        view.setOnClickListener(this);
        // The keyed tag holds the analytics event that onClick sends; onClick casts it to
        // String[], so the value stored here must be a String array.
        view.setTag(R.id.tag_first, StatConstants.MAIN_BIUU_CLICK);
        view.setText(R.string.tab_biuu_text);
        return new TabItem(view, TAG_CONTENT_BIUU);
    }

    private TabItem createGameTab() {
        TextView view = createTabView();
        Drawable drawable = getResources().getDrawable(R.drawable.main_tab_game_button_slt);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, drawable, null, null);
        view.setOnClickListener(this);
        view.setTag(R.id.tag_first, StatConstants.MAIN_GAME_CLICK);
        view.setText(R.string.tab_game_text);
        return new TabItem(view, TAG_CONTENT_GAME);
    }

    private TabItem createTopicTab() {
        TextView view = createTabView();
        Drawable drawable = getResources().getDrawable(R.drawable.main_tab_topic_button_slt);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, drawable, null, null);
        view.setOnClickListener(this);
        view.setTag(R.id.tag_first, StatConstants.MAIN_TOPIC_CLICK);
        // The same topic content is labelled differently depending on the channel.
        if (UiHelper.isSpecialChannel(this)) {
            view.setText(R.string.tab_topic_text);
        } else {
            view.setText(R.string.tab_activity_text);
        }
        return new TabItem(view, TAG_CONTENT_TOPIC);
    }

    private TabItem createMineTab() {
        TextView view = createTabView();
        Drawable drawable = getResources().getDrawable(R.drawable.main_tab_mine_button_slt);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, drawable, null, null);
        view.setOnClickListener(this);
        view.setTag(R.id.tag_first, StatConstants.MAIN_MINE_CLICK);
        view.setText(R.string.tab_mine_text);
        if (AppInitHelper.isDebug()) {
            // Debug builds only: a long press opens the test game list, and returning false
            // reports the long press as not consumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(MainActivity.this, TestGameListActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
        }
        return new TabItem(view, TAG_CONTENT_MINE);
    }

    private TextView createTabView() {
        TextView tabView = new TextView(this);
        // Zero width with weight 1 makes every tab take an equal share of the bar's width.
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabView.setGravity(Gravity.CENTER);
        tabView.setPadding(0, UiHelper.dpToPx(5), 0, 0);
        tabView.setTextColor(getResources().getColorStateList(R.color.main_tab_text_slt));
        // setTextSize with no unit is in scaled pixels, so this is 11sp.
        tabView.setTextSize(11);
        return tabView;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // The plain tag is the boxed Integer index set in initTabs; unboxing it here gives the
            // tab position.
            int index = (int) view.getTag();
            selectTab(index);
            if (view.getTag(R.id.tag_first) != null) {
                Analytics.onEvent( (String[]) view.getTag(R.id.tag_first));
            }
        }
    }

    /**
     * All tabs are deselected and all fragments hidden before the target is shown, so exactly one
     * tab is selected and one fragment visible; commitAllowingStateLoss lets the switch commit
     * even after the state has been saved.
     */
    private void selectTab(int index) {
        deselectAllTabs();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        showTab(transaction, index);
        transaction.commitAllowingStateLoss();
    }

    private void showTab(FragmentTransaction transaction, int index) {
        tabs.get(index).view.setSelected(true);
        // Looking the fragment up by tag reuses one the FragmentManager already holds, for example
        // after recreation, instead of adding a duplicate.
        tabs.get(index).fragment = fragmentManager.findFragmentByTag(tabs.get(index).contentTag);
        if (tabs.get(index).fragment == null) {
            tabs.get(index).fragment = createFragment(tabs.get(index).contentTag);
            if (tabs.get(index).fragment != null) {
                // The fragment is added under its content tag, which is what later
                // findFragmentByTag calls rely on.
                transaction.add(R.id.content_layout, tabs.get(index).fragment, tabs.get(index).contentTag);
            }
        } else {
            transaction.show(tabs.get(index).fragment);
        }
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        for (int i = 0; i < tabs.size(); i ++) {
            // Tabs whose fragment was never added are found as null and skipped.
            tabs.get(i).fragment = fragmentManager.findFragmentByTag(tabs.get(i).contentTag);
            if (tabs.get(i).fragment != null) {
                transaction.hide(tabs.get(i).fragment);
            }
        }
    }

    private void deselectAllTabs() {
        for (TabItem tab : tabs) {
            tab.view.setSelected(false);
        }
    }

    /**
     * Pairs a tab's view with the tag of its content fragment; the fragment field is only a cache
     * overwritten on each lookup.
     */
    private static class TabItem {
        TextView view;
        Fragment fragment;
        String contentTag;
        TabItem(TextView view, String contentTag) {
            this.view = view;
            this.contentTag = contentTag;
        }
    }

    private void startNetStateService() {
        Intent intent = new Intent(this, NetStateChangeService.class);
        startService(intent);
    }

    private void stopNetStateService() {
        Intent intent = new Intent(this, NetStateChangeService.class);
        stopService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the startService call made in onCreate.
        stopNetStateService();
    }

    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press always
     * shows it.
     */
    private long lastBackPressTime;
    @Override
    public void onBackPressed() {
        // Example: presses at 0 ms and 1500 ms leave the screen on the second press; presses 2500
        // ms apart show the hint again and reset the timer, and a gap of exactly 2000 ms also
        // leaves, because the test is strictly greater.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.main_back_key_up_hint_text, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Any exception thrown by the default back handling is caught and ignored.
                super.onBackPressed();
            } catch(Exception e) {

            }
        }
    }
}
