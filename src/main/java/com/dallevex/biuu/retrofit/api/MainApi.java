/*
 * Declares the Retrofit endpoints for games, categories, topics, favorites, comments, reports,
 * client configuration and stats. Every method returns an RxJava Observable that sends its request
 * when subscribed. Most results are wrapped in BaseResponse, and listing calls also wrap their
 * items in BaseData. UnwrapFunc and UnwrapListFunc can remove those layers after checking for
 * success. A path without a leading slash resolves against the base URL's path. A path that starts
 * with a slash resolves from the host root.
 */
package com.dallevex.biuu.retrofit.api;

import rx.Observable;

import com.dallevex.biuu.retrofit.base.BaseData;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.BiuuInfo;
import com.dallevex.biuu.retrofit.bean.CategoryBeanList;
import com.dallevex.biuu.retrofit.bean.CommentDetailInfo;
import com.dallevex.biuu.retrofit.bean.CommentInfo;
import com.dallevex.biuu.retrofit.bean.GameBeanList;
import com.dallevex.biuu.retrofit.bean.GameDetailInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.bean.GameSearchResultList;
import com.dallevex.biuu.retrofit.bean.OnlineConfigBean;
import com.dallevex.biuu.retrofit.bean.SpecialTopicDetailInfo;
import com.dallevex.biuu.retrofit.bean.SpecialTopicInfo;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MainApi {
	/**
	 * @param pageNo   当前页
	 * @param pageSize 每页大小
	 */
	@GET("api/game/list.do")
	Observable<BaseResponse<BaseData<GameInfo>>> listGames(@Query("sort") int sort, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

	/**
	 * Same endpoint as listGames, with an extra category query parameter. The sort, pageNo and
	 * pageSize parameters work the same way.
	 */
	@GET("api/game/list.do")
	Observable<BaseResponse<BaseData<GameInfo>>> listGamesByCategory(@Query("sort") int sort, @Query("category") int category, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

	@GET("api/category/list.do")
	Observable<BaseResponse<CategoryBeanList>> listCategories();

	/**
	 * Form-encoded POST, so gameId travels in the request body rather than in the query string.
	 */
	@FormUrlEncoded
	@POST("api/game/get.do")
	Observable<BaseResponse<GameDetailInfo>> getGame(@Field("gameId") String gameId);

	/**
	 * Same endpoint as getGame, with an added ignoreRecom form field that is sent exactly as
	 * given.
	 */
	@FormUrlEncoded
	@POST("api/game/get.do")
	Observable<BaseResponse<GameDetailInfo>> getGameIgnoringRecom(@Field("gameId") String gameId, @Field("ignoreRecom") String ignoreRecom);

	@GET("api/game/search.do")
	Observable<BaseResponse<GameSearchResultList>> searchGames(@Query("keyword") String keyword);

	@GET("api/recommend/list.do")
	Observable<BaseResponse<BaseData<GameInfo>>> listRecommends();

	/**
	 * The leading slash makes Retrofit resolve this path from the host root instead of appending
	 * it to the base URL's path.
	 */
	@GET("/api/topic/get.do")
	Observable<BaseResponse<SpecialTopicDetailInfo>> getTopic(@Query("topicId") int id);

	/**
	 * The BaseResponse has no type argument, so its payload is not bound to a bean type.
	 */
	@GET("api/promote/list.do")
	Observable<BaseResponse> listPromotes();

	@FormUrlEncoded
	@POST("/api/favorite/add.do")
	Observable<BaseResponse> addFavorite(@Field("gameId") String gameId);

	/**
	 * Plural variant. All ids go in one gameIds string field, so the caller must combine several
	 * ids into that single value.
	 */
	@FormUrlEncoded
	@POST("api/favorite/delete.do")
	Observable<BaseResponse> removeFavorites(@Field("gameIds") String gameIds);

	/**
	 * Same delete endpoint as removeFavorites, but rooted at the host and sending a single gameId
	 * field.
	 */
	@FormUrlEncoded
	@POST("/api/favorite/delete.do")
	Observable<BaseResponse> removeFavorite(@Field("gameId") String gameId);

	@GET("/api/favorite/list.do")
	Observable<BaseResponse<BaseData<GameInfo>>> listFavorites(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

	/**
	 * The report type and the game id, sent as targetId, both travel in the query string.
	 */
	@GET("/api/report/add.do")
	Observable<BaseResponse> reportGame(@Query("type") int type, @Query("targetId") String gameId);

	@GET("api/comment/list.do")
	Observable<BaseResponse<BaseData<CommentInfo>>> listComments(@Query("gameId") String gameId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

	@GET("/api/comment/praise.do")
	Observable<BaseResponse> praiseComment(@Query("commentId") String commentId);

	@FormUrlEncoded
	@POST("api/comment/add.do")
	Observable<BaseResponse<CommentDetailInfo>> addComment(@Field("gameId") String gameId, @Field("content") String content);

	/**
	 * Same request as listGames, but the BaseResponse is untyped, for callers that read the
	 * payload themselves.
	 */
	@GET("api/game/list.do")
	Observable<BaseResponse> listGamesPage(@Query("sort") int sort, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

	@GET("api/biuu/biuu.do")
	Observable<BaseResponse<BiuuInfo>> getBiuuInfo();

	@GET("api/recommend/hotSearchList.do")
	Observable<BaseResponse<BaseData<GameInfo>>> listHotSearches();

	/**
	 * Each map entry becomes one form field. Retrofit rejects a null key or value in a FieldMap.
	 */
	@FormUrlEncoded
	@POST("api/userRecommend/add.do")
	Observable<BaseResponse> addUserRecommend(@FieldMap Map<String, String> filters);

	@GET("api/game/checkStatus.do")
	Observable<BaseResponse> checkGameStatus(@Query("gameId") String gameId);

	/**
	 * POST to the same path as the GET listing calls. It sends page and type as string form fields
	 * and returns a GameBeanList payload.
	 */
	@FormUrlEncoded
	@POST("api/game/list.do")
	Observable<BaseResponse<GameBeanList>> listGameBeansPage(@Field("page") String page, @Field("type") String type);

	@GET("api/topic/list.do")
	Observable<BaseResponse<BaseData<SpecialTopicInfo>>> listTopics(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

	@GET("api/topicGame/list.do")
	Observable<BaseResponse<BaseData<GameInfo>>> listGamesByTopic(@Query("topicId") int id);

	@GET("api/clientConfig/get.do")
	Observable<BaseResponse<OnlineConfigBean>> getClientConfig(@Query("key") String key);

	/**
	 * The act, data, time and sign values all go in the query string. This interface sends sign as
	 * given and does not compute it.
	 */
	@GET("api/stat/dot.do")
	Observable<BaseResponse> sendStat(@Query("act") int act, @Query("data") String data, @Query("time") long time, @Query("sign") String sign);
}
