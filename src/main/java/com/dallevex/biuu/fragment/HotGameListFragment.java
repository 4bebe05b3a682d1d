/*
 * Shows one paged grid of games, four per row, either hot or new depending on sortType, with
 * pull-to-refresh and loading more at the end of the list. onViewReady first fills the grid from
 * DataCache under cacheKey and then calls refresh, which calls loadPage. loadPage asks MainApi for
 * one page, and handlePageResponse turns the reply into GameInfo entries appended to games, the
 * list owned by the adapter. loadedPages and pendingPages stop a page from being added twice or
 * requested twice. pageNumber always holds the next page to fetch. When page one fails and there
 * is nothing to show, emptyAdapter takes the adapter's place until a retry.
 */
package com.dallevex.biuu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameDetailActivity;
import com.dallevex.biuu.bean.GameDataRefreshMessageBus;
import com.dallevex.biuu.bean.ItemClickCallback;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseData;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.cache.DataCache;
import com.dallevex.biuu.view.HotGameListAdapter;
import com.dallevex.biuu.view.LoadFailedAdapter;
import com.squareup.picasso.Picasso;

import hermeseventbus.EventBusHelper;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotGameListFragment extends BaseFragment {
	private RecyclerView recyclerView;

	private SwipeRefreshLayout refreshLayout;

	private HotGameListAdapter adapter;

	/**
	 * Put into the RecyclerView by showEmptyState; refresh puts the main adapter back.
	 */
	private LoadFailedAdapter emptyAdapter;

	/**
	 * Both spacings are pixel values, converted from dp in initViews.
	 */
	private int itemSpacing;

	private int columnSpacing;

	/**
	 * Same list object as adapter.getGames(), so each change here must be followed by
	 * notifyDataSetChanged. A footer entry with GROUP_FOOTER may be its last element.
	 */
	private LinkedList<GameInfo> games;

	// Games per row in the grid
	private final int spanCount = 4;

	/**
	 * True while the grid shows only cached data; set to false once a server page arrives.
	 * receiveNetStateBus reloads only while this is true.
	 */
	private boolean hasLoadedData;

	// The key to sort type of game list as HOT or NEW.
	private final String sortTagKey = "game_list_sort_tag";

	// The key to data cache of game list as HOT or NEW.
	private final String cacheKeyTagKey = "game_cache_key_tag";

	// -1: unset; 1: hot games; 2: new games
	private int sortType = -1;

	/**
	 * DataCache key for page one, chosen by setSortType.
	 */
	private String cacheKey;

	private final int hotSortType = 1;

	/**
	 * Twelve games fill three rows of four.
	 */
	private final int pageSize = 12;

	/**
	 * Next page to request. It starts at 1 and goes up by one for each appended page, so after
	 * pages 1 and 2 it is 3.
	 */
	private int pageNumber = 1;

	/**
	 * While true, every cell spans the full row and the scroll listener does not page.
	 */
	private boolean showingEmpty;

	/**
	 * Used as a set of page numbers that are already in games; key and value are both the page.
	 */
	public SparseIntArray loadedPages = new SparseIntArray();

	/**
	 * Used as a set of page numbers with a request in flight; each entry is removed when that
	 * request completes or fails.
	 */
	public SparseIntArray pendingPages = new SparseIntArray();

	/**
	 * Shared with the adapter so that Picasso pause, resume and cancel calls affect only this
	 * grid's image loads.
	 */
	private Object imageTag = new Object();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only when the fragment is recreated from saved state are sortType and cacheKey read back
		// from the arguments that setSortType stored. On a first creation the field values are
		// kept as they are.
		if (savedInstanceState != null) {
			Bundle bundle = this.getArguments();
			if (bundle != null) {
				sortType = bundle.getInt(sortTagKey);
				cacheKey = bundle.getString(cacheKeyTagKey);
			}
		}
		EventBusHelper.register(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_hot_game_list;
	}

	@Override
	protected void initViews(View contentView) {
		columnSpacing = (int) AppUtils.dpToPx(getActivity(), 10);
		itemSpacing = (int) AppUtils.dpToPx(getActivity(), 16);
		refreshLayout = contentView.findViewById(R.id.game_list_swipe_refresh_layout);
		refreshLayout.setColorSchemeColors(Color.BLUE);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh(true);
			}
		});
		recyclerView = contentView.findViewById(R.id.game_list_recycler_view);
		// Vertical grid with spanCount columns. Footer and empty-state cells use all columns
		// through the SpanSizeLookup below.
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new ListSpacingDecoration());
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Positions index games directly, so a footer entry at the end spans all 4 columns
				// and each game takes 1.
				if (showingEmpty) {
					return spanCount;
				}
				if (!games.isEmpty()) {
					if (games.get(position).getGroupType() == HotGameListAdapter.GROUP_FOOTER) {
						return spanCount;
					}
				}
				return 1;
			}
		});
		// Idle after a downward scroll with the last item visible triggers the next page.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean scrollingDown = false;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int currentLastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
					int itemCount = gridLayoutManager.getItemCount();
					if (scrollingDown && (currentLastItemPosition == itemCount - 1)) {
						// No paging while a pull refresh is running. The footer doubles as the
						// in-flight flag, so a second idle event at the end does nothing until
						// onCompleted clears it.
						if (refreshLayout != null && refreshLayout.isRefreshing()) {
							return;
						}
						if (adapter.isHasFooter()) {
							return;
						}
						adapter.setHasFooter(true);
						loadNextPage();
					}
				}
				// Image loads pause during fling or settling and resume when the list is idle or
				// being dragged.
				if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					Picasso.with(getActivity()).resumeTag(imageTag);
				} else {
					Picasso.with(getActivity()).pauseTag(imageTag);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// dy of 0 still counts as downward. The empty state suppresses paging.
				scrollingDown = (dy >= 0) && !showingEmpty;
				int firstTop = 0;
				if (recyclerView != null && recyclerView.getChildCount() != 0) {
					firstTop = recyclerView.getChildAt(0).getTop();
				}
				// Pull-to-refresh is enabled only when the first child's top is at or below the
				// list top. A top of -20 px, for example, disables it.
				refreshLayout.setEnabled(firstTop >= 0);
			}
		});
		adapter = new HotGameListAdapter(getActivity());
		adapter.setPicassoTag(imageTag);
		adapter.setSortType(sortType);
		games = adapter.getGames();
		adapter.setSpanCount(spanCount);
		// Horizontal space not used by the cells: two outer margins plus three gaps between four
		// columns. At a density of 2 that is 32*2 + 3*20 = 124 px.
		int totalSpacing = (itemSpacing * 2) + 3 * columnSpacing;
		adapter.setTotalSpacing(totalSpacing);
		recyclerView.setAdapter(adapter);
		adapter.setItemClickListener(new ItemClickCallback() {
			@Override
			public void onItemClick(View view, int position) {
				// Guards against a detached fragment and against clicks on stale positions, such
				// as a click that arrives after the list was cleared.
				if (getActivity() == null) {
					return;
				}
				if (games == null) {
					return;
				}
				if (position < 0 || position >= games.size()) {
					return;
				}
				GameInfo gameInfo = games.get(position);
				if (gameInfo == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), GameDetailActivity.class);
				intent.putExtra("param_url", gameInfo.getUrl());
				intent.putExtra("param_id", gameInfo.getGameId());
				getActivity().startActivity(intent);
				// Only the hot and new tabs log an event; any other sortType opens the detail
				// screen without one.
				if (sortType == GameMainFragment.TAB_HOT) {
					Analytics.onEvent(StatConstants.GAME_START_TYPE, "type", "icon",
							"page", "main_hot", "gameid", gameInfo.getGameId());
				} else if (sortType == GameMainFragment.TAB_NEW) {
					Analytics.onEvent(StatConstants.GAME_START_TYPE, "type", "icon",
							"page", "main_time", "gameid", gameInfo.getGameId());
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onClear() {
			}
		});
		emptyAdapter = new LoadFailedAdapter(getActivity());
		emptyAdapter.setTopMargin((int) AppUtils.dpToPx(getActivity(), 30));
		emptyAdapter.setRetryListener(new ItemClickCallback() {
			@Override
			public void onItemClick(View view, int position) {
				// Retry from the empty state clears the list and reloads page one.
				refresh(true);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onClear() {
			}
		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * Stores the type in the arguments, creating a Bundle if there is none, so that onCreate can
	 * restore it. Type 1 and TAB_NEW each get their own page-one cache key. Any other value calls
	 * AppInitHelper.reset and leaves cacheKey as it was.
	 */
	public void setSortType(int sortType) {
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt(sortTagKey, sortType);
		this.sortType = sortType;
		if (this.sortType == hotSortType) {
			this.cacheKey = "hot_game_data_page_one_cache_key";
		} else if (this.sortType == GameMainFragment.TAB_NEW) {
			this.cacheKey = "new_game_data_page_one_cache_key";
		} else {
			AppInitHelper.reset();
		}
		bundle.putString(cacheKeyTagKey, this.cacheKey);
		setArguments(bundle);
	}

	@Override
	protected void onViewReady() {
		// The spinner stays on while the cache loads. A non-empty cache is shown at once and then
		// refreshed without clearing it. An empty cache or a load error falls back to a full
		// refresh.
		refreshLayout.setRefreshing(true);
		DataCache.load(cacheKey, new Observer() {
			@Override
			public void onNext(Object object) {
				handleCachedGames((List<GameInfo>) object);
			}

			@Override
			public void onCompleted() {
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(Throwable throwable) {
				refresh(true);
			}

			protected void handleCachedGames(final List<GameInfo> gameList) {
				if (gameList != null && !gameList.isEmpty()) {
					hasLoadedData = true;
					games.addAll(gameList);
					adapter.notifyDataSetChanged();
					refresh(false);
				} else {
					refresh(true);
				}
			}
		});
	}

	private void refresh(boolean scrollToTop) {
		// loadedPages is cleared so that loadPage does not skip page one. With scrollToTop false
		// the current items stay visible until the new page replaces them.
		loadedPages.clear();
		pageNumber = 1;
		if (scrollToTop) {
			games.clear();
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(true);
		}
		// Puts the main adapter back in case showEmptyState had replaced it.
		recyclerView.setAdapter(adapter);
		loadPage(pageNumber, false);
	}

	private void loadNextPage() {
		loadPage(pageNumber, true);
	}

	private void loadPage(final int page, final boolean append) {
		// A page already loaded is not fetched again; only the footer is removed.
		int index = loadedPages.indexOfKey(page);
		if (index >= 0) {
			if (adapter != null) {
				adapter.setHasFooter(false);
			}
			return;
		}
		index = pendingPages.indexOfKey(page);
		// A page with a request still pending is skipped, so two end-of-list events for page 3
		// send only one request.
		if (index < 0) {
			pendingPages.put(page, page);
			addSubscription(GameService.getInstanceWithClass(MainApi.class).listGamesPage(sortType, page, pageSize, new ErrorSubscriber() {
				@Override
				public void onNext(Object object) {
					onResponse((BaseResponse) object);
				}

				@Override
				public void onCompleted() {
					// Runs after onNext for both good and bad replies. The page-one spinner stops
					// here and the page leaves pendingPages.
					if (adapter.isHasFooter()) {
						adapter.setHasFooter(false);
					}
					if (page == 1) {
						refreshLayout.setRefreshing(false);
					}
					int index = pendingPages.indexOfKey(page);
					if (index >= 0) {
						pendingPages.delete(page);
					}
				}

				protected void onResponse(BaseResponse baseResponse) {
					// Only status 200 with non-null data counts as a page. Anything else is
					// treated as a failure, and shows the empty state only for page one with
					// nothing on screen.
					if (baseResponse != null) {
						Integer status = baseResponse.getStatus();
						if (status == 200) {
							Object data = baseResponse.getData();
							if (data != null) {
								// Fresh data from the server replaces the cached list
								hasLoadedData = false;
								handlePageResponse(page, append, baseResponse);
								return;
							}
						}
					}
					if (page == 1) {
						if (games.isEmpty()) {
							showEmptyState();
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					e.printStackTrace();
					if (page == 1) {
						if (games.isEmpty()) {
							showEmptyState();
						}
					}
					// Removing the page from pendingPages lets a later scroll or retry request it
					// again.
					int index = pendingPages.indexOfKey(page);
					if (index >= 0) {
						pendingPages.delete(page);
					}
				}
			}));
		}
	}

	private void handlePageResponse(final int page, final boolean append, BaseResponse response) {
		// When append is false the list is cleared first, so a refreshed page one replaces what
		// was there. Page one goes through DataCache, which stores the JSON and hands back the
		// parsed list. Later pages are parsed in this method.
		if (!append) {
			games.clear();
		}
		if (page == 1) {
			// A good page one ends the empty state, but the adapter is only put back by refresh.
			showingEmpty = false;
			String json = new Gson().toJson(response);
			DataCache.store(cacheKey, json, new Observer() {
				@Override
				public void onNext(Object object) {
					appendPage((List<GameInfo>) object);
				}

				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable throwable) {
					if (games.isEmpty()) {
						showEmptyState();
					}
				}

				protected void appendPage(List<GameInfo> gameList) {
					// A reply the cache could not parse gives null: handled as a failed page.
					if (gameList == null) {
						if (games.isEmpty()) {
							showEmptyState();
						}
						return;
					}
					// The page is recorded and pageNumber moves on only after a list actually
					// arrives.
					loadedPages.put(page, page);
					pageNumber += 1;
					GameInfo gameInfo = null;
					if (!games.isEmpty()) {
						gameInfo = games.getLast();
					}
					// New games go in before a trailing footer. With 12 games plus the footer, the
					// next 12 are inserted at index 12 and the footer stays last.
					if (gameInfo != null && gameInfo.getGroupType() == HotGameListAdapter.GROUP_FOOTER) {
						games.addAll(games.size() - 1, gameList);
					} else {
						games.addAll(gameList);
					}
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			// The raw response is written to JSON and read back through a TypeToken to get a typed
			// BaseData<GameInfo> list. This runs on the io thread and the result is delivered on
			// the main thread.
			Observable.just(response).map(new Func1<BaseResponse, List<GameInfo>>() {
				@Override
				public List<GameInfo> call(BaseResponse baseResponse) {
					Gson gson = new Gson();
					String json = gson.toJson(baseResponse);
					BaseResponse<BaseData<GameInfo>> response = gson.fromJson(json, new TypeToken<BaseResponse<BaseData<GameInfo>>>() {
					}.getType());
					BaseData<GameInfo> data = response.getData();
					return data.getList();
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
				@Override
				public void onNext(Object object) {
					appendPage((List<GameInfo>) object);
				}

				@Override
				public void onCompleted() {
				}

				// If parsing fails, pageNumber and loadedPages stay unchanged, so the same page is
				// requested again at the next end-of-list scroll.
				@Override
				public void onError(Throwable e) {
				}

				protected void appendPage(List<GameInfo> gameList) {
					// A reply the cache could not parse gives null: handled as a failed page.
					if (gameList == null) {
						if (games.isEmpty()) {
							showEmptyState();
						}
						return;
					}
					loadedPages.put(page, page);
					pageNumber += 1;
					GameInfo gameInfo = null;
					if (!games.isEmpty()) {
						gameInfo = games.getLast();
					}
					if (gameInfo != null && gameInfo.getGroupType() == HotGameListAdapter.GROUP_FOOTER) {
						games.addAll(games.size() - 1, gameList);
					} else {
						games.addAll(gameList);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveNetStateBus(GameDataRefreshMessageBus netStateBus) {
		// Reloads only while cached data is all that is shown and the network is reachable again.
		if (hasLoadedData) {
			if (NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
				refresh(true);
			}
		}
	}

	private void showEmptyState() {
		// Putting the adapter in place of the grid adapter hides the grid until refresh puts it
		// back.
		showingEmpty = true;
		recyclerView.setAdapter(emptyAdapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancel the image loads tagged by this fragment.
		Picasso.with(AppUtils.getAppContext()).cancelTag(imageTag);
	}

	private class ListSpacingDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Every item, the first one included, gets itemSpacing above it; no other side gets an
			// offset.
			outRect.top = itemSpacing;
		}
	}
}
