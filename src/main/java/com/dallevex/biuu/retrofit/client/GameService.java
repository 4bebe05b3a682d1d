/*
 * Singleton front for the game endpoints of MainApi. Every method gets a fresh proxy from
 * RetrofitManager.create and may map the reply through UnwrapFunc or UnwrapListFunc. It then
 * passes the reply, with the caller's Observer, to RetrofitManager.subscribe and returns the
 * Subscription so the caller can unsubscribe. Nothing is cached: each call issues one request, and
 * the only state is the singleton instance. The stat reports are different: they build a JSON
 * payload themselves and subscribe with an observer that drops everything.
 */
package com.dallevex.biuu.retrofit.client;

import static com.dallevex.biuu.retrofit.client.RetrofitManager.subscribe;

import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.BiuuInfo;
import com.dallevex.biuu.retrofit.bean.CategoryBeanList;
import com.dallevex.biuu.retrofit.bean.CommentDetailInfo;
import com.dallevex.biuu.retrofit.bean.CommentInfo;
import com.dallevex.biuu.retrofit.bean.GameDetailInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.bean.GameSearchResultList;
import com.dallevex.biuu.retrofit.bean.OnlineConfigBean;
import com.dallevex.biuu.retrofit.bean.SpecialTopicDetailInfo;
import com.dallevex.biuu.retrofit.bean.SpecialTopicInfo;
import com.dallevex.biuu.retrofit.func.UnwrapFunc;
import com.dallevex.biuu.retrofit.func.UnwrapListFunc;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * The game calls of MainApi. Each runs on the io scheduler and calls back on the main thread.
 * "Unwrapped" calls hand the data to onNext and a non-200 status to onError as ApiException;
 * the others hand over the whole BaseResponse.
 */
public class GameService {
	/** reportGame type of a comment report. */
	private static final int REPORT_TYPE_COMMENT = 2;
	/** sendStat act values. */
	private static final int STAT_OPEN_GAME = 1;
	/**
	 * act 2 is the only value that adds a duration to the payload.
	 */
	private static final int STAT_CLOSE_GAME = 2;

	private static GameService instance;

	/**
	 * apiClass is not read; every caller gets the same instance.
	 */
	public static GameService getInstanceWithClass(Class<?> apiClass) {
		return getInstance();
	}

	/**
	 * synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized GameService getInstance() {
		if (instance == null) {
			instance = new GameService();
		}
		return instance;
	}

	private MainApi api() {
		// Makes a new proxy for each call. getRetrofit rebuilds Retrofit when the base URL
		// property has changed, so later calls follow the new host.
		return RetrofitManager.create(MainApi.class);
	}

	/** The game without its recommendations. */
	public Subscription getGameDetail(String gameId, Observer<? super GameDetailInfo> observer) {
		return subscribe(api().getGameIgnoringRecom(gameId, "1").map(new UnwrapFunc<GameDetailInfo>()), observer);
	}

	public Subscription getGame(String gameId, Observer<? super GameDetailInfo> observer) {
		return subscribe(api().getGame(gameId).map(new UnwrapFunc<GameDetailInfo>()), observer);
	}

	public Subscription addFavorite(String gameId, Observer<? super BaseResponse> observer) {
		return subscribe(api().addFavorite(gameId), observer);
	}

	public Subscription removeFavoritesWithCallback(String gameIds, Observer<? super BaseResponse> observer) {
		return subscribe(api().removeFavorites(gameIds), observer);
	}

	public Subscription listFavoritesPage(int pageNo, int pageSize, Observer<? super List<GameInfo>> observer) {
		// UnwrapListFunc hands onNext the page's list rather than the page object. pageNo and
		// pageSize go straight into the request.
		return subscribe(api().listFavorites(pageNo, pageSize).map(new UnwrapListFunc<GameInfo>()), observer);
	}

	public Subscription addComment(String gameId, String content, Observer<? super CommentDetailInfo> observer) {
		return subscribe(api().addComment(gameId, content).map(new UnwrapFunc<CommentDetailInfo>()), observer);
	}

	public Subscription listComments(String gameId, int pageNo, int pageSize, Observer<? super List<CommentInfo>> observer) {
		return subscribe(api().listComments(gameId, pageNo, pageSize).map(new UnwrapListFunc<CommentInfo>()), observer);
	}

	public Subscription praiseComment(String commentId, Observer<? super BaseResponse> observer) {
		return subscribe(api().praiseComment(commentId), observer);
	}

	public Subscription reportComment(String commentId, Observer<? super BaseResponse> observer) {
		// Comments are reported through the generic reportGame endpoint with type 2.
		return subscribe(api().reportGame(REPORT_TYPE_COMMENT, commentId), observer);
	}

	/** data.list holds the banners. */
	public Subscription getBanners(Observer<? super BaseResponse> observer) {
		return subscribe(api().listPromotes(), observer);
	}

	public Subscription getRecommendGames(Observer<? super BaseResponse> observer) {
		// The double cast re-types the observable from listRecommends so it fits the raw
		// BaseResponse observer. Nothing is converted at run time, so onNext gets exactly what
		// listRecommends emits.
		return subscribe((Observable<BaseResponse>) (Observable) api().listRecommends(), observer);
	}

	public Subscription getHotSearchGames(Observer<? super List<GameInfo>> observer) {
		return subscribe(api().listHotSearches().map(new UnwrapListFunc<GameInfo>()), observer);
	}

	public Subscription listGamesPage(int sort, int pageNo, int pageSize, Observer<? super BaseResponse> observer) {
		// Hands over the whole envelope, unlike requestGames, which unwraps it to a list.
		return subscribe(api().listGamesPage(sort, pageNo, pageSize), observer);
	}

	public Subscription requestGames(int sort, int categoryId, boolean byCategory, int pageNo, int pageSize,
			Observer<? super List<GameInfo>> observer) {
		MainApi api = api();
		// byCategory picks the endpoint, and categoryId is ignored when it is false. For example,
		// requestGames(1, 5, false, 1, 20, obs) lists page 1 of all games, 20 per page, without
		// regard to category 5.
		return subscribe((byCategory ? api.listGamesByCategory(sort, categoryId, pageNo, pageSize)
				: api.listGames(sort, pageNo, pageSize)).map(new UnwrapListFunc<GameInfo>()), observer);
	}

	public Subscription requestCategories(Observer<? super CategoryBeanList> observer) {
		return subscribe(api().listCategories().map(new UnwrapFunc<CategoryBeanList>()), observer);
	}

	public Subscription searchGames(String keyword, Observer<? super GameSearchResultList> observer) {
		return subscribe(api().searchGames(keyword).map(new UnwrapFunc<GameSearchResultList>()), observer);
	}

	public Subscription getSpecialTopics(int pageNo, int pageSize, Observer<? super List<SpecialTopicInfo>> observer) {
		return subscribe(api().listTopics(pageNo, pageSize).map(new UnwrapListFunc<SpecialTopicInfo>()), observer);
	}

	public Subscription getSpecialTopicDetail(int topicId, Observer<? super SpecialTopicDetailInfo> observer) {
		return subscribe(api().getTopic(topicId).map(new UnwrapFunc<SpecialTopicDetailInfo>()), observer);
	}

	public Subscription getBiuuInfo(Observer<? super BiuuInfo> observer) {
		return subscribe(api().getBiuuInfo().map(new UnwrapFunc<BiuuInfo>()), observer);
	}

	/** Raw: 200 playable, -901/-902 gone. */
	public Subscription getGameStatus(String gameId, Observer<? super BaseResponse> observer) {
		return subscribe(api().checkGameStatus(gameId), observer);
	}

	public Subscription getOnlineConfig(String key, Observer<? super OnlineConfigBean> observer) {
		// key selects the setting; the unwrapped OnlineConfigBean carries its value as a string.
		return subscribe(api().getClientConfig(key).map(new UnwrapFunc<OnlineConfigBean>()), observer);
	}

	/** A game suggested by the user (name, url, gameFrom, contact, reason, remark). */
	public Subscription submitForm(HashMap<String, String> fields, Observer<? super BaseResponse> observer) {
		// The map goes to the endpoint as it is; no key is checked here.
		return subscribe(api().addUserRecommend(fields), observer);
	}

	public void reportOpenGame(String gameId) {
		// Opening sends act 1 with duration 0, which sendStat leaves out of the payload.
		sendStat(STAT_OPEN_GAME, gameId, 0);
	}

	public void reportCloseGame(String gameId, long durationMs) {
		sendStat(STAT_CLOSE_GAME, gameId, durationMs);
	}

	/** Fire and forget: the reply and any error are ignored. */
	private void sendStat(int act, String gameId, long durationMs) {
		// LinkedHashMap keeps gameId ahead of duration in the JSON, e.g.
		// {"gameId":"g1","duration":5000} for a close after 5000 ms.
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("gameId", gameId);
		if (act == STAT_CLOSE_GAME) {
			data.put("duration", durationMs);
		}
		// The current time in milliseconds goes with each stat. The Subscription is not kept, so
		// the request cannot be cancelled and runs to its end.
		subscribe(api().sendStat(act, new Gson().toJson(data), System.currentTimeMillis(), ""), new Observer<BaseResponse>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(BaseResponse response) {
			}
		});
	}
}
