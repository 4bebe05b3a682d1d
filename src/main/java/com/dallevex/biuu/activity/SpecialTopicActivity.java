/*
 * Shows one special topic as a list: a header row with the topic image and an expandable
 * description, followed by the topic's games. onCreate reads the topic id and finishes at once if
 * it is missing or not positive; otherwise it sets up the RecyclerView with TopicAdapter and
 * requests the topic detail through MainApi. On success the shared topic field is set and the
 * games go to the adapter, which inserts a placeholder item at position 0. HeaderDelegate draws
 * position 0 from the topic field, and GameItemDelegate draws every later position. Tapping a game
 * row opens its detail page, tapping its start button launches the game, and each tap is reported
 * with the row position.
 */
package com.dallevex.biuu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.bean.SpecialTopicDetailInfo;
import com.dallevex.biuu.retrofit.bean.SpecialTopicInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.view.ColorTextView;
import com.dallevex.biuu.view.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialTopicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the topic id; the value must be a positive int or the activity
     * finishes.
     */
    public static final String PARAM_TOPIC_ID = "param_topic_id";

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Stays 0 when the extra is absent or reading it fails, which sends onCreate down the finish
     * path.
     */
    private int topicId;
    /**
     * Set only after a successful load; HeaderDelegate reads it whenever it binds the header.
     */
    private SpecialTopicInfo topic;
    private TopicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            topicId = getIntent().getIntExtra(PARAM_TOPIC_ID, 0);
        } catch (Exception e) {
            // Do nothing.
        }
        if (topicId <= 0) {
            // Finishes without setting a layout, so initViews and loadTopic never run for an
            // invalid id.
            finish();
        } else {
            setContentView(R.layout.activity_special_topic_detail);
            initViews();
            loadTopic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.TOPIC_DETAIL_RESUME);
    }

    private void loadTopic() {
        addSubscription(GameService.getInstanceWithClass(MainApi.class)
                .getSpecialTopicDetail(topicId, new ErrorSubscriber() {
                    @Override
                    public void onNext(Object result) {
                        // The result is cast directly, so any other result type would throw here.
                        bindTopicDetail((SpecialTopicDetailInfo) result);
                    }

                    @Override
                    public void onCompleted() {}

                    public void bindTopicDetail(SpecialTopicDetailInfo result) {
                        LogUtils.e(result);
                        // If the response, its topic or its games are missing, the failure is
                        // reported and the list keeps its empty state.
                        if (result == null || result.topic == null || result.games == null) {
                            AppInitHelper.reportEmptyTopic();
                            return;
                        }
                        // topic must be set before setGames, because setGames triggers a bind of
                        // the header, which reads topic; in the reverse order the first header
                        // bind would find it null.
                        topic = result.topic;
                        titleView.setText(topic.name);
                        adapter.setGames(result.games);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the screen stays with an empty list and the
                        // title unchanged.
                        LogUtils.e(e);
                    }
                }));
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built with the application context rather than this activity.
        adapter = new TopicAdapter(AppUtils.getAppContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Draws every row after the header and handles taps on both the row and its start button.
     */
    private class GameItemDelegate implements View.OnClickListener, ItemViewDelegate<GameInfo> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_game;
        }

        @Override
        public boolean isForViewType(GameInfo item, int position) {
            // Chosen by position alone: everything past position 0 is a game row, the exact
            // complement of HeaderDelegate.
            return position > 0;
        }

        @Override
        public void convert(ViewHolder holder, GameInfo item, int position) {
            ImageView icon = holder.getView(R.id.img_icon);
            // With no icon URL the default image is loaded with the same size, crop and border;
            // with a URL that image is only the placeholder.
            if (TextUtils.isEmpty(item.icon)) {
                Picasso.with(AppUtils.getAppContext()).load(R.drawable.image_default_middle)
                        .resize(UiHelper.getIconLengthSmall(), UiHelper.getIconLengthSmall())
                        .centerCrop().transform(new BorderTransform(UiHelper.getIconCornersSmall(), 1, getResources().getColor(R.color.line_color_e5e5e5))).into(icon);
            } else {
                Picasso.with(AppUtils.getAppContext()).load(item.icon)
                        .resize(UiHelper.getIconLengthSmall(), UiHelper.getIconLengthSmall())
                        .centerCrop().placeholder(R.drawable.image_default_middle)
                        .transform(new BorderTransform(UiHelper.getIconCornersSmall(), 1, getResources().getColor(R.color.line_color_e5e5e5))).into(icon);
            }
            View root = holder.getView(R.id.root);
            TextView nameView = holder.getView(R.id.tv_name);
            TextView shortDescView = holder.getView(R.id.tv_desc);
            TextView startButton = holder.getView(R.id.btn_start);
            FlexboxLayout flexboxLayout = holder.getView(R.id.flexbox_layout);
            // Up to four tag chips are shown: existing children of a recycled row are reused,
            // missing ones are created, and unused ones are hidden. Example: a game with 2 tags
            // bound into a row that already has 4 chips fills chips 0 and 1 and sets chips 2 and 3
            // to GONE.
            int colorTextCount = item.tags == null ? 0 : item.tags.size();
            for (int i = 0; i < 4; i ++) {
                if (i < colorTextCount) {
                    if (item.tags.get(i) != null) {
                        if (flexboxLayout.getChildAt(i) != null) {
                            View childView = flexboxLayout.getChildAt(i);
                            childView.setVisibility(View.VISIBLE);
                            if (childView instanceof ColorTextView) {
                                ColorTextView colorTextView = (ColorTextView) childView;
                                colorTextView.setText(item.tags.get(i).name);
                                colorTextView.setColor(item.tags.get(i).color);
                            }
                        } else {
                            flexboxLayout.addView(new ColorTextView(AppUtils.getAppContext(), item.tags.get(i)));
                        }
                    }
                } else {
                    if (flexboxLayout.getChildAt(i) != null) {
                        flexboxLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }
            nameView.setText(item.name);
            shortDescView.setText(item.shortDesc);
            // The root and the start button each carry the game as their plain tag and the adapter
            // position under tag_first; onClick reads both back.
            root.setTag(item);
            root.setTag(R.id.tag_first, position);
            root.setOnClickListener(this);
            startButton.setTag(item);
            startButton.setTag(R.id.tag_first, position);
            startButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            GameInfo gameInfo = (GameInfo) view.getTag();
            if (gameInfo != null) {
                // A view that is a TextView is treated as the start button and launches the game;
                // any other tagged view opens the detail page.
                if (view instanceof TextView) {
                    UiHelper.launchGame(SpecialTopicActivity.this, gameInfo);
                    Analytics.onEvent(StatConstants.GAME_START_TYPE, "type", "button", "page", "topic_list",
                            "gameid", gameInfo.gameId);
                    if (view.getTag(R.id.tag_first) != null) {
                        int index = (int) view.getTag(R.id.tag_first);
                        // The header holds position 0, so the position is the game's 1-based
                        // index: the first game is reported as "1".
                        Analytics.onEvent(StatConstants.TOPIC_GAME_START_CLICK, "index",
                                String.valueOf(index), "gameid", gameInfo.gameId);
                    }
                } else {
                    Intent intent = new Intent(SpecialTopicActivity.this, GameDetailActivity.class);
                    // The id is passed as a string under "param_id", the same extra MainActivity
                    // uses to open the detail page.
                    intent.putExtra("param_id", String.valueOf(gameInfo.getGameId()));
                    startActivity(intent);
                    Analytics.onEvent(StatConstants.GAME_START_TYPE, "type", "icon", "page", "topic_list",
                            "gameid", gameInfo.gameId);
                    if (view.getTag(R.id.tag_first) != null) {
                        // The same 1-based position as in the start-button branch is reported.
                        int index = (int) view.getTag(R.id.tag_first);
                        Analytics.onEvent(StatConstants.TOPIC_GAME_CLICK, "index",
                                String.valueOf(index), "gameid", gameInfo.gameId);
                    }
                }
            }
        }
    }

    /**
     * Draws the header row at position 0 and remembers the description's expand state per position
     * across rebinds.
     */
    class HeaderDelegate implements ExpandableTextView.ExpandListener, ItemViewDelegate<GameInfo> {

        /**
         * Zero until the description has been laid out; a bind that happens before then passes
         * width 0 to setContent.
         */
        private int textWidth;
        /**
         * Keyed by adapter position; since only position 0 is a header, only that key is used.
         */
        private SparseArray<Integer> expandStates = new SparseArray<>();

        private HeaderDelegate() {}

        @Override
        public int getItemViewLayoutId() {
            return R.layout.header_topic_detail;
        }

        @Override
        public boolean isForViewType(GameInfo item, int position) {
            return position == 0;
        }

        @Override
        public void convert(ViewHolder holder, GameInfo item, int position) {
            ImageView imageView = holder.getView(R.id.image_view);
            ExpandableTextView descView = holder.getView(R.id.tv_desc);
            if (textWidth == 0) {
                // Measure the text width once the view has been laid out.
                descView.post(() -> updateTextWidth(descView));
            }
            // The position tag tells the expand and collapse callbacks which entry in expandStates
            // to update.
            descView.setTag(position);
            descView.setExpandListener(this);
            // A position with no recorded state uses state 0.
            Integer expandState = expandStates.get(position);
            descView.setContent(topic.longDesc, textWidth, expandState == null ? 0 : expandState);
            if (TextUtils.isEmpty(topic.img)) {
                Picasso.with(AppUtils.getAppContext()).load(R.drawable.image_default).into(imageView);
            } else {
                Picasso.with(AppUtils.getAppContext()).load(topic.img)
                        .placeholder(R.drawable.image_default).into(imageView);
            }
            // The title is also set on every header bind, not only when the data loads.
            titleView.setText(topic.name);
        }

        void updateTextWidth(ExpandableTextView descView) {
            textWidth = descView.getWidth();
        }

        @Override
        public void onCollapseStateChanged(ExpandableTextView descView) {
            Object tag = descView.getTag();
            // The instanceof check also excludes a null tag; the view's current state is stored
            // under its position.
            if (tag != null && tag instanceof Integer) {
                expandStates.put((Integer) tag, descView.getExpandState());
            }
        }

        @Override
        public void onExpandStateChanged(ExpandableTextView descView) {
            Object tag = descView.getTag();
            // Same update as on collapse, so both directions keep the stored state current.
            if (tag != null && tag instanceof Integer) {
                expandStates.put((Integer) tag, descView.getExpandState());
            }
        }
    }

    /**
     * Starts with an empty list, so nothing, not even the header, is shown until setGames runs.
     */
    private class TopicAdapter extends MultiItemTypeAdapter<GameInfo> {

        public TopicAdapter(Context context) {
            super(context, new ArrayList<GameInfo>());
            addItemViewDelegate(new HeaderDelegate());
            addItemViewDelegate(new GameItemDelegate());
        }

        public void setGames(List<GameInfo> games) {
            // The response's own list is stored and then modified; for example 3 games become 4
            // items, with the games at positions 1 to 3.
            mDatas = games;
            // Placeholder item for the header row at position 0.
            mDatas.add(0, new GameInfo());
            notifyDataSetChanged();
        }
    }
}
