/*
 * Shows the user's played and favourite games as two pages in a swipeable pager, with a header
 * button that switches an edit mode on and off. The pager adapter creates or restores the two
 * fragments and keeps them in fields. The page-change listener reads those fields to decide
 * whether the edit button should be visible. Edit mode is held in one flag. Every change to it
 * relocks or unlocks paging and the tabs, and local changes are broadcast with
 * GamePlayEditMessageBus. The activity also listens on the event bus for edit-mode and login
 * events that change the button.
 */
package com.dallevex.biuu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.bean.GamePlayEditMessageBus;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.fragment.GameFavoriteFragment;
import com.dallevex.biuu.fragment.GamePlayedFragment;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.ScrollableViewPager;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收藏页面
 */
public class GameFavoriteActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backButton;
    private TextView titleText;
    private TextView actionText;
    private TabLayout tabLayout;


    private GamePagerAdapter pagerAdapter;

    private ScrollableViewPager viewPager;

    /**
     * Set only by the adapter, in getItem or instantiateItem, so they stay null until the pager
     * has built or restored each page.
     */
    private GamePlayedFragment playedFragment;
    private GameFavoriteFragment favoriteFragment;

    /**
     * True while the current page is being edited; the tabs and swiping are locked for as long as
     * it stays true.
     */
    private boolean editMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_favorite);
        initViews();
        setupTabsAndPager();
        // Registered after the views exist, because both subscriber methods write to actionText.
        EventBusHelper.register(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.FAVORITE_RESUME);
    }


    private void initViews() {
        backButton = findViewById(R.id.head_bar_btn_back);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.head_bar_title_text);
        titleText.setText(R.string.my_game);
        actionText = findViewById(R.id.head_bar_title_action_text);
        // The same header text is reused as the toggle: "edit" outside edit mode and the cancel
        // label inside it (see enterEditMode/exitEditMode).
        actionText.setText(R.string.edit_text);
        actionText.setOnClickListener(this);
        tabLayout = findViewById(R.id.favorite_tab_layout);

        viewPager = findViewById(R.id.content_viewpager);
        viewPager.setScrollable(true);
    }

    private void setupTabsAndPager() {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        pagerAdapter = new GamePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the favourites page. Editing there needs a non-empty list and a
                // logged-in user; page 0 only needs at least one played game.
                if (position == 1) {
                    if (favoriteFragment != null && favoriteFragment.getGameList() != null
                            && !favoriteFragment.getGameList().isEmpty() && UserManager.getInstance().isLoggedIn()) {
                        actionText.setVisibility(View.VISIBLE);
                    } else {
                        actionText.setVisibility(View.GONE);
                    }
                } else {

                    if (playedFragment != null && playedFragment.getPlayedGames() != null
                            && !playedFragment.getPlayedGames().isEmpty()) {
                        actionText.setVisibility(View.VISIBLE);
                    } else {
                        actionText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Gives every tab after the first a 116dp left margin, converted to pixels. The tab views
        // are reached through the TabLayout's first child, the strip holding one view per adapter
        // page title.
        for (int i = 1; i < tabLayout.getTabCount(); i++) {
            int width = (int) AppUtils.dpToPx(this, 116);
            if (i > 0) {
                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                layoutParams.setMargins(width, 0, 0, 0);
                tab.requestLayout();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The back button closes the screen. The action text flips editMode, updates the local UI,
        // then posts the new mode so other subscribers can follow it.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(actionText)) {
            if (editMode) {
                editMode = false;
                exitEditMode();
            } else {
                editMode = true;
                enterEditMode();
            }
            EventBusHelper.post(new GamePlayEditMessageBus(editMode));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEditModeBus(GamePlayEditMessageBus busMsg) {
        // An "off" message makes the button visible again and leaves edit mode. The hide flag is
        // checked afterwards, so a message that is both off and hide ends with the button gone.
        if (!busMsg.isEditMode()) {
            actionText.setVisibility(View.VISIBLE);
            editMode = false;
            exitEditMode();
        }
        if (busMsg.isHideButton()) {
            actionText.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginInfoBus(UserManager.UserEvent userEvent) {
        //监听登录
        if (userEvent.type == UserManager.UserEvent.TYPE_LOGIN) {
            // Any login re-shows the button, whatever page is current and whatever its list holds.
            actionText.setVisibility(View.VISIBLE);
        }
    }

    private void enterEditMode() {
        actionText.setText(R.string.edit_cancel_text);

        // Paging and tab clicks are both disabled, so the user cannot leave the page being edited.
        viewPager.setScrollable(false);
        setTabsEnabled(false);

    }

    private void exitEditMode() {
        actionText.setText(R.string.edit_text);

        viewPager.setScrollable(true);
        setTabsEnabled(true);
    }

    /**
     * Disabling the TabLayout alone is not relied on; each tab view inside its strip is also made
     * non-clickable and disabled.
     */
    private void setTabsEnabled(boolean enabled) {
        tabLayout.setEnabled(enabled);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            tab.setClickable(enabled);
            tab.setEnabled(enabled);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves edit mode and broadcasts the change; a
        // second press closes the activity.
        if (editMode) {
            editMode = false;
            exitEditMode();
            EventBusHelper.post(new GamePlayEditMessageBus(editMode));
        } else {
            super.onBackPressed();
        }
    }

    private class GamePagerAdapter extends FragmentPagerAdapter {


        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each fragment is created lazily once and then cached, so repeated calls for a
            // position return the same instance.
            if (position == 0) {
                if (playedFragment == null)
                    playedFragment = new GamePlayedFragment();
                return playedFragment;
            } else {
                if (favoriteFragment == null)
                    favoriteFragment = new GameFavoriteFragment();
                return favoriteFragment;

            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated the pager restores its fragments without calling
            // getItem, so the fields take the fragments it hands back.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                playedFragment = (GamePlayedFragment) fragment;
            } else {
                favoriteFragment = (GameFavoriteFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: 0 is played games, any other position is favourites.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.game_played) : getString(R.string.game_favorite);
        }
    }
}
