/*
 * Shows a paged list of special topics inside a view flipper that switches between list, loading
 * and failure screens. onViewReady shows the loading screen and requests the current page; each
 * response is appended to the adapter, and load-more raises the page counter and requests again. A
 * failure on the first page shows the failure screen, whose text retries through onViewReady,
 * while a failure on a later page rolls the counter back. Tapping a topic's image or row opens the
 * topic screen with that topic's id and records an analytics event with its position.
 */
package com.dallevex.biuu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.SpecialTopicActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.SpecialTopicInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.view.refreshview.BaseRefreshAdapter;
import com.dallevex.biuu.view.refreshview.RefreshRecyclerView;
import com.dallevex.biuu.view.refreshview.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialTopicMainFragment extends BaseFragment {
    /**
     * Pages are numbered from 1; page starts here and is compared against it to tell a first load
     * from a load-more.
     */
    private final int firstPage = 1;
    /**
     * Items requested per page; a later page returning fewer than this is taken as the end of the
     * list.
     */
    private final int pageSize = 4;
    /**
     * Shared by loadNextPage, requestTopics and the response callbacks; it is raised before a
     * load-more request and lowered again only when a later page fails.
     */
    private int page = firstPage;
    private ViewFlipper topicFlipper;
    private RefreshRecyclerView topicRecycler;
    private SpecialTopicAdapter topicAdapter;
    private TextView failedText;
    private TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_special_topic_main;
    }

    @Override
    protected void initViews(View view) {
        topicFlipper = findView(R.id.main_topic_viewflipper);
        // Starts on the list child, which stays empty until the first page arrives.
        topicFlipper.setDisplayedChild(0);
        failedText = findView(R.id.failed_txt);
        titleText = findView(R.id.tv_title);
        if (UiHelper.isSpecialChannel(getContext())) {
            titleText.setText(R.string.tab_topic_text);
        } else {
            titleText.setText(R.string.tab_activity_text);
        }
        // Tapping the failure text repeats the whole first load.
        failedText.setOnClickListener(v -> {
            onRetryClick(v);
        });
        topicRecycler = view.findViewById(R.id.main_topic_recycler_view);
        topicAdapter = new SpecialTopicAdapter(AppUtils.getAppContext());
        topicRecycler.setAdapter(topicAdapter);
        topicRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        topicRecycler.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off, so items updated in place are redrawn without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        topicRecycler.setItemAnimator(itemAnimator);
        topicRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Load-more begins ready, so scrolling to the end can trigger loadNextPage through the
        // action set below.
        topicRecycler.setLoadMoreState(RefreshRecyclerView.STATE_READY);
        topicRecycler.setLoadMoreAction(() -> {
            loadNextPage();
        });
    }

    /**
     * Reloads with the current page value; the failure text is shown only after a first-page
     * failure, which leaves page at firstPage.
     */
    void onRetryClick(View view) {
        onViewReady();
    }

    /**
     * Raises the counter before requesting: after page 1 is shown, a load-more asks for page 2
     * with 4 items; if that fails, onError lowers page back to 1, so the next load-more asks for
     * page 2 again.
     */
    void loadNextPage() {
        page++;
        requestTopics();
    }

    /**
     * Left empty; loading starts from onViewReady instead.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onViewReady() {
        // flipper children: 0 = list, 1 = loading, 2 = failure
        topicFlipper.setDisplayedChild(1);
        requestTopics();
    }

    /**
     * Requests the page held in page with pageSize items and registers the subscription through
     * addSubscription; the callbacks below read the page field at the moment the response arrives.
     */
    private void requestTopics() {
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getSpecialTopics(page, pageSize, new ErrorSubscriber() {
            @Override
            public void onNext(Object o) {
                // The untyped result is cast to a topic list before it is shown.
                showTopics((List<SpecialTopicInfo>) o);
            }

            // Completion changes nothing; all screen updates happen in onNext and onError.
            @Override
            public void onCompleted() {

            }

            void showTopics(List<SpecialTopicInfo> topicInfos) {
                // On the first page the loading screen is replaced by the list and load-more is
                // made ready; this branch does not compare the item count with pageSize.
                if (page == firstPage) {
                    topicFlipper.setDisplayedChild(0);
                    topicAdapter.addItems(topicInfos);
                    topicRecycler.setLoadMoreState(RefreshRecyclerView.STATE_READY);
                } else {
                    // A later page is appended; fewer than pageSize items, for example 3 of 4, is
                    // treated as the end of the list and showNoMoreData is called.
                    topicAdapter.addItems(topicInfos);
                    if (topicInfos.size() < pageSize) {
                        topicRecycler.showNoMoreData();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
                // Only a first-page failure shows the failure view. On a later page the list stays
                // as it is, and the next load-more asks for the failed page again.
                if (page == firstPage) {
                    topicFlipper.setDisplayedChild(2);
                } else {
                    page--;
                    topicRecycler.setLoadMoreState(RefreshRecyclerView.STATE_READY);
                }
            }
        }));
    }

    /**
     * Row view for one topic; it is its own click listener for both the cover image and the whole
     * row.
     */
    class TopicViewHolder extends BaseViewHolder<SpecialTopicInfo> implements
            View.OnClickListener {
        private ImageView coverImage;
        private TextView nameText;
        private TextView descText;
        private View rootView;
        private View topLine;

        public TopicViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_topic);
        }

        @Override
        public void initViews() {
            super.initViews();
            coverImage = (ImageView) getView(R.id.image_view);
            rootView = getView(R.id.root);
            nameText = (TextView) getView(R.id.tv_name);
            descText = (TextView) getView(R.id.tv_desc);
            topLine = getView(R.id.line_top);
        }

        @Override
        public void bindData(int position, SpecialTopicInfo topic) {
            // Only the row at position 0 shows the top divider; other rows hide it explicitly
            // because holders are reused for different positions.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            // A topic without an image URL loads the default drawable; otherwise the URL is loaded
            // with the default as placeholder, both fitted to the image view.
            if (TextUtils.isEmpty(topic.img)) {
                Picasso.with(AppUtils.getAppContext()).load(R.drawable.image_default).fit().into(coverImage);
            } else {
                Picasso.with(AppUtils.getAppContext()).load(topic.img)
                        .placeholder(R.drawable.image_default).fit().into(coverImage);
            }
            // The position is stored in a tag on both clickable views, so the shared onClick can
            // tell which row was tapped.
            coverImage.setTag(R.id.tag_first, position);
            coverImage.setOnClickListener(this);
            nameText.setText(topic.name);
            descText.setText(topic.shortDesc);
            rootView.setTag(R.id.tag_first, position);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads back the position stored by bindData and uses it to look up the topic in the
            // adapter's data.
            int position = ((Integer) v.getTag(R.id.tag_first)).intValue();
            LogUtils.e(position);
            Intent intent = new Intent(AppUtils.getAppContext(), SpecialTopicActivity.class);
            intent.putExtra("param_topic_id", topicAdapter.getData().get(position).id);
            activity.startActivity(intent);
            // The reported index is 1-based: the row at position 0 is sent as "1".
            Analytics.onEvent(StatConstants.SUBJECT_LIST_CLICK, "index", String.valueOf(position + 1), "topicid", String.valueOf(topicAdapter.getData().get(position).id));
        }
    }

    /**
     * Creates a TopicViewHolder for every row, whatever the viewType.
     */
    class SpecialTopicAdapter extends BaseRefreshAdapter<SpecialTopicInfo> {

        public SpecialTopicAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<SpecialTopicInfo> onCreateItemHolder(ViewGroup parent, int viewType) {
            return new TopicViewHolder(parent);
        }
    }

    /**
     * This and the two lifecycle overrides below only call the superclass.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
