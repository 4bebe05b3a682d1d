/*
 * Shows one game's detail screen, keyed by the id passed in PARAM_ID, and lets the user start,
 * favorite, share and comment on that game. onCreate builds the views and calls loadGameDetail,
 * whose subscriber stores the response in gameDetail and then calls showGameDetail; that stored
 * value is what the pager adapter, startGame and shareGame later read. A ViewFlipper switches
 * between content, in-flight and failure views, and tapping the failure view retries the load. The
 * two pager tabs drive the bottom bar: the first tab shows the start button, any other tab shows
 * the comment input. Sent comments are posted as a CommentEvent on the event bus.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rx.Observer;

import com.google.android.flexbox.FlexboxLayout;
import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.fragment.GameDetailCommentFragment;
import com.dallevex.biuu.fragment.GameDetailIntroduceFragment;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.CommentDetailInfo;
import com.dallevex.biuu.retrofit.bean.CommentInfo;
import com.dallevex.biuu.retrofit.bean.GameDetailInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.retrofit.func.ApiException;
import com.dallevex.biuu.user.LoginActivity;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.ColorTextView;
import com.dallevex.biuu.view.InviteFriendsDialog;
import com.dallevex.biuu.view.SensitiveViewPager;
import com.apkfuns.logutils.LogUtils;
import com.squareup.picasso.Picasso;

import hermeseventbus.EventBusHelper;

public class GameDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Upper bound on trimmed comment length, checked in sendComment before sending and in
     * commentWatcher to switch the send button into its over-limit state.
     */
    private static final int MAX_COMMENT_LENGTH = 100;

    public static final String PARAM_ID = "param_id";
    public static final String PARAM_URL = "param_url";

    private String gameId;

    private GameDetailInfo gameDetail;

    private ViewFlipper viewFlipper;

    private TextView failedView;

    private ImageView backButton;

    private ImageView shareButton;

    private ImageView gameIcon;

    private TextView gameName;

    private FlexboxLayout tagsLayout;

    private TextView playCountView;

    private TextView favoriteButton;

    private View startButton;

    private SensitiveViewPager viewPager;

    private TabLayout tabLayout;

    private GamePagerAdapter pagerAdapter;

    private EditText commentEdit;

    private TextView sendButton;

    private View commentLine;

    private View contentView;

    private InputMethodManager inputMethodManager;

    private ShareHelper shareHelper;

    /**
     * A missing or empty id stops setup before setContentView, so no view is ever looked up and no
     * request is made.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra(PARAM_ID);
        if (TextUtils.isEmpty(gameId)) {
            // The activity is finished right after, and the return keeps the rest of onCreate from
            // running.
            AppInitHelper.failUnreachable();
            finish();
            return;
        }

        setContentView(R.layout.activity_game_detail);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();

        shareHelper = new ShareHelper(this);
        loadGameDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.DETAILE_RESUME);
    }

    /**
     * Finds every view, wires the click listeners and links the tabs to the pager; no data is
     * bound here because the detail has not loaded yet.
     */
    private void initViews() {
        viewFlipper = findViewById(R.id.main_topic_viewflipper);
        // Child 0 is the content child, the one onDetailLoaded switches back to after a successful
        // load.
        viewFlipper.setDisplayedChild(0);
        failedView = findViewById(R.id.failed_txt);
        failedView.setOnClickListener(this::onRetryClick);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        gameIcon = findViewById(R.id.img_game);
        gameIcon.setOnClickListener(this);

        gameName = findViewById(R.id.tv_game);

        tagsLayout = findViewById(R.id.flexbox_layout);

        playCountView = findViewById(R.id.tv_play_count);

        favoriteButton = findViewById(R.id.btn_favorites);
        favoriteButton.setOnClickListener(this);

        startButton = findViewById(R.id.btn_game_start);
        startButton.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);

        contentView = findViewById(R.id.content);
        commentLine = findViewById(R.id.line_edit);
        // The comment bar starts hidden to match the first tab; PageChangeListener toggles it when
        // pages change.
        commentLine.setVisibility(View.GONE);
        commentEdit = findViewById(R.id.edit_comment);

        commentEdit.addTextChangedListener(commentWatcher);

        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Called again in showGameDetail after the adapter is set, since the margins are applied
        // to tab views that setupWithViewPager builds from the adapter.
        updateTabMargins();

    }

    void onRetryClick(View v) {
        loadGameDetail();
    }


    /**
     * Shows flipper child 1 while the request runs, then child 0 on success or child 2 on error;
     * it is called both from onCreate and from the failure view's retry.
     */
    private void loadGameDetail() {
        viewFlipper.setDisplayedChild(1);
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getGame(gameId, new ErrorSubscriber<GameDetailInfo>() {

            @Override
            public void onNext(GameDetailInfo gameDetailInfo) {
                onDetailLoaded(gameDetailInfo);
            }

            @Override
            public void onCompleted() {
                LogUtils.e("");
            }

            // gameDetail must be assigned before showGameDetail, because showGameDetail creates
            // the pager adapter whose getItem dereferences gameDetail.
            public void onDetailLoaded(GameDetailInfo info) {
                viewFlipper.setDisplayedChild(0);
                LogUtils.e(info);
                gameDetail = info;
                showGameDetail(info);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Child 2 holds failedView, whose click listener calls loadGameDetail again.
                viewFlipper.setDisplayedChild(2);

            }
        }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share helper, which handles callbacks from the share channels
        // it opened.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_share:
                shareGame();
                break;

            case R.id.btn_favorites:
                toggleFavorite();
                Analytics.onEvent(StatConstants.GAME_DETAIL_COLLECTION_CLICK);
                break;

            case R.id.btn_game_start:
                startGame();
                Analytics.onEvent(StatConstants.GAME_DETAILE_START_CLICK,"gameid",gameId);
                break;

            case R.id.img_game:
                startGame();
                Analytics.onEvent(StatConstants.GAME_DETAILE_ICON_CLICK,"gameid",gameId);
                break;

            case R.id.btn_send:
                sendComment();
                Analytics.onEvent(StatConstants.GAME_DETAIL_SEND_COMMENT_CLICK);
                break;
        }
    }

    /**
     * Does nothing until a detail with a game has loaded, so taps on the icon or start button
     * before that are ignored.
     */
    private void startGame() {
        if (gameDetail != null && gameDetail.game != null) {
            UiHelper.launchGame(this, gameDetail.game);
        }
    }

    /**
     * Users who are not logged in are sent to LoginActivity and no request is made.
     */
    private void toggleFavorite() {
        if (!UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        addSubscription(GameService.getInstanceWithClass(MainApi.class).addFavorite(gameId, new Observer<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                handleFavoriteResponse(baseResponse);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
            }

            // Status 200 marks the button selected and unclickable so it cannot be favorited
            // twice; status -304 clears the stored user info and opens the login screen; any other
            // status shows the failure toast.
            public void handleFavoriteResponse(BaseResponse response) {
                if (response.getStatus() == 200) {
                    UiHelper.showShortToast(R.string.favorite_succ);
                    favoriteButton.setSelected(true);
                    favoriteButton.setClickable(false);
                } else if (response.getStatus() ==-304){
                    UserManager.getInstance().clearUserInfo();
                    startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
                }else{
                    UiHelper.showShortToast(R.string.favorite_failed);
                }
            }
        }));
    }

    /**
     * Checks run in order: login, then empty text, then length. Only text that passes all three is
     * sent. For example, "  hi  " is trimmed to "hi" and sent, while a string of only spaces trims
     * to empty and shows the empty-comment toast.
     */
    private void sendComment() {
        if (!UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        final String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UiHelper.showShortToast(R.string.comment_text_null_toast);
            return;
        }

        if (content.length() > MAX_COMMENT_LENGTH) {
            UiHelper.showShortToast(R.string.comment_text_long_toast);
            return;
        }


        addSubscription(GameService.getInstanceWithClass(MainApi.class).addComment(gameId, content, new Observer<CommentDetailInfo>() {
            @Override
            public void onNext(CommentDetailInfo commentDetailInfo) {
                onCommentSent(commentDetailInfo);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
                // An ApiException with status -304 opens the login screen without clearing user
                // info; every other error shows the send-failure toast.
                if (e instanceof ApiException && ((ApiException)e).getStatus() == -304){
                    startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
                }else {
                    UiHelper.showShortToast(R.string.send_comment_failed);
                }
            }

            // Clears the input and hides the keyboard, then posts the returned comment so that
            // event bus subscribers can show it without reloading.
            public void onCommentSent(CommentDetailInfo info) {
                UiHelper.showShortToast(R.string.send_comment_succ);
                commentEdit.setText("");
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                LogUtils.e(info);
                EventBusHelper.post(new CommentEvent(info.comment));
            }
        }));
    }

    /**
     * Measures both tab titles at text size 32 and gives every tab after the first a left margin
     * of (screen width - (title1 width + title2 width + 30dp)) / 2. For example, on a 1080px
     * screen with two 128px titles and 30dp = 90px, total is 346 and the margin is 367.
     */
    private void updateTabMargins() {
        int margin = 0;
        Paint paint;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            paint = new Paint();
            paint.setTextSize(32);
            int textWidth = (int) paint.measureText(getResources().getString(R.string.game_detail_tab1));
            int total = (int) (paint.measureText(getResources().getString(R.string.game_detail_tab2)) + textWidth);
            total = total + UiHelper.dpToPx(30);
            margin = (UiHelper.getScreenWidth(this) - total) / 2;
            if (i > 0) {
                // The TabLayout's first child is the strip that holds the tab views, so index i
                // picks tab i.
                View child = ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                margins.setMargins(margin, 0, 0, 0);
                child.requestLayout();
            }
        }
    }

    /**
     * Returns early when there is no game, leaving the content view unfilled.
     */
    private void showGameDetail(GameDetailInfo detailInfo) {
        if (detailInfo == null || detailInfo.game == null) {
            return;
        }

        // A game that is already a favorite gets the same locked state as after a successful
        // favorite request.
        if (detailInfo.game.favoriteStatus == 1) {
            favoriteButton.setSelected(true);
            favoriteButton.setClickable(false);
        }
        // The adapter is created only here, after gameDetail is set, because getItem reads
        // gameDetail.game and gameDetail.recomList.
        pagerAdapter = new GamePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        updateTabMargins();

        if (TextUtils.isEmpty(detailInfo.game.icon)) {
            // With no icon URL the default image is loaded directly; otherwise it serves as the
            // placeholder while the URL loads. Both paths use the same size, crop and border.
            Picasso.with(AppUtils.getAppContext())
                    .load(R.drawable.image_default_middle)
                    .resize(UiHelper.getIconLengthLarge(), UiHelper.getIconLengthLarge())
                    .centerCrop()
                    .transform(new BorderTransform(UiHelper.getIconCornersLarge(), 1, getResources().getColor(R.color.line_color_e5e5e5)))
                    .into(gameIcon);
        } else {
            Picasso.with(AppUtils.getAppContext())
                    .load(detailInfo.game.icon)
                    .resize(UiHelper.getIconLengthLarge(), UiHelper.getIconLengthLarge())
                    .centerCrop()
                    .placeholder(R.drawable.image_default_middle)
                    .transform(new BorderTransform(UiHelper.getIconCornersLarge(), 1, getResources().getColor(R.color.line_color_e5e5e5)))
                    .into(gameIcon);
        }
        gameName.setText(detailInfo.game.name);

        playCountView.setText(buildPlayCountText(detailInfo.game.getPlayCount()));
        // A null tag list is treated as empty, and null entries are skipped so no empty
        // ColorTextView is added.
        int size = detailInfo.game.tags == null ? 0 : detailInfo.game.tags.size();
        for (int i = 0; i < size; i++) {
            if (detailInfo.game.tags.get(i) != null){
                ColorTextView tagView = new ColorTextView(AppUtils.getAppContext(), detailInfo.game.tags.get(i));
                tagsLayout.addView(tagView);
            }
        }
    }

    /**
     * Counts below 10000 are shown as-is; larger counts are divided by 10000 (integer division)
     * and given a "w" suffix. For example, 25300 becomes "2w". The two leading spaces hold the
     * image span at index 0, and the color span runs from index 2 to three characters before the
     * end.
     */
    private SpannableString buildPlayCountText(int count) {
        String format = getResources().getString(R.string.game_play_count);
        String countText = null;
        if (count < 10000){
            countText = String.format(format,String.valueOf(count));
        }else {
            countText = String.format(format,String.valueOf(count / 10000) + "w");
        }
        SpannableString ss = new SpannableString("  " + countText);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)), 2, ss.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable img = getResources().getDrawable(R.drawable.game_play_count);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_BOTTOM);
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Page 0 shows the start button pinned to the bottom and places the content above it; any
         * other page hides the start button, shows the comment bar pinned to the bottom and places
         * the content above that. The keyboard is hidden when returning to page 0.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                commentLine.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) startButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).addRule(RelativeLayout.ABOVE, startButton.getId());
            } else {
                startButton.setVisibility(View.GONE);
                commentLine.setVisibility(View.VISIBLE);

                ((RelativeLayout.LayoutParams) commentLine.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).addRule(RelativeLayout.ABOVE, commentLine.getId());
                Analytics.onEvent(StatConstants.GAME_DETAIL_COMMENT_TAB_CLICK);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 监听输入框变动
     */
    private final TextWatcher commentWatcher = new TextWatcher() {

        // Collapses blank lines. setText calls this watcher again, and that call keeps collapsing
        // until no "\n\n" is left. For example, "a\n\n\nb" becomes "a\n\nb" and then "a\nb". The
        // cursor is moved to the end afterwards because setText resets it.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().contains("\n\n")) {
                return;
            }
            commentEdit.setText(s.toString().replaceAll("\n\n", "\n"));
            commentEdit.setSelection(commentEdit.getText().length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Over the limit, the button is selected and shows limit minus length, so 105 characters
        // give -5; at or under the limit it shows the normal send text.
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length > MAX_COMMENT_LENGTH) {
                String format = getResources().getString(R.string.send_format);
                sendButton.setSelected(true);
                sendButton.setText(String.format(format, MAX_COMMENT_LENGTH - length));
            } else {
                sendButton.setSelected(false);
                sendButton.setClickable(true);
                sendButton.setText(R.string.send);
            }
        }
    };

    private class GamePagerAdapter extends FragmentPagerAdapter {

        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 is the introduction, built from the game and the recommendation list; every other
         * position is the comment page. Both read gameDetail, which showGameDetail has already
         * set.
         */
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? GameDetailIntroduceFragment.newInstance(gameDetail.game, gameDetail.recomList) :
                    GameDetailCommentFragment.newInstance(gameDetail.game);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.game_detail_tab1) :
                    getString(R.string.game_detail_tab2);
        }
    }

    /**
     * Does nothing until a detail with a game has loaded.
     */
    private void shareGame() {
        if (gameDetail == null  || gameDetail.game == null) return;
        showShareDialog(gameDetail.game.name,gameDetail.game.shortDesc,gameDetail.game.icon,gameDetail.game.gameId);
    }

    private void showShareDialog(final String gameName,final String shortDesc ,final String icon,final String gameId){


        // Without a network the share dialog is not shown at all; a toast appears instead.
        if(!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext()) ){
            UiHelper.showShortToast(R.string.network_disabled);
            return;
        }
        InviteFriendsDialog inviteDialog = new InviteFriendsDialog(GameDetailActivity.this);
        inviteDialog.setListener(channel -> shareTo(gameId, shortDesc, gameName, icon, channel));
        inviteDialog.show();
    }

    /**
     * Event posted after a comment is sent, carrying the comment the server returned.
     */
    public static class CommentEvent {
        public CommentInfo comment;

        public CommentEvent(CommentInfo comment) {
            this.comment = comment;
        }
    }

    /**
     * Logs an analytics event with a type label for the five known channels (other channels are
     * not logged), then shares the name, short description and icon along with a share link built
     * from the game id.
     */
    void shareTo( String gameId,  String shortDesc, String gameName, String icon, ShareHelper.ShareChannel channel ) {

        if(gameDetail == null || TextUtils.isEmpty(gameId)) return;
        String shareUrl = "http://games.example/share/index.html?id=" + gameId;
        if(channel == ShareHelper.ShareChannel.WEIXIN_CIRCLE){
            Analytics.onEvent(StatConstants.GAME_DETAIL_SHARE_CLICK,"type","weixin_circle","gameid",gameId);
        }else if (channel == ShareHelper.ShareChannel.WEIXIN){
            Analytics.onEvent(StatConstants.GAME_DETAIL_SHARE_CLICK,"type","weixin","gameid",gameId);
        }else if (channel == ShareHelper.ShareChannel.SINA){
            Analytics.onEvent(StatConstants.GAME_DETAIL_SHARE_CLICK,"type","sina","gameid",gameId);
        }else if (channel == ShareHelper.ShareChannel.QZONE){
            Analytics.onEvent(StatConstants.GAME_DETAIL_SHARE_CLICK,"type","qzone","gameid",gameId);
        }else if (channel == ShareHelper.ShareChannel.QQ){
            Analytics.onEvent(StatConstants.GAME_DETAIL_SHARE_CLICK,"type","qq","gameid",gameId);
        }
        shareHelper.shareWithImageUrl(channel, gameName,shortDesc, icon,shareUrl);

    }
}
