/*
 * Stands between the launcher and the game activity. It reads and checks the same GameInfo extras,
 * registers on EventBusHelper, and receives the messages the game activity posts. Lifecycle
 * messages become Analytics page and event calls, and the close message also reports the duration
 * to the server and finishes this activity. Favorite messages start a server request, shortcut
 * messages keep AppConfig.shortcutGameIds in step, and ReportEvent messages become Analytics
 * events. Subclasses start the matching game activity after super.onCreate returns.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import rx.Observer;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseFullscreenActivity;
import com.dallevex.biuu.bean.GameIPCFavoriteBus;
import com.dallevex.biuu.bean.GameIPCMessageBus;
import com.dallevex.biuu.bean.GameIPCShortCutBus;
import com.dallevex.biuu.bugly.AppForceQuitMessageBus;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.ReportEvent;
import com.apkfuns.logutils.LogUtils;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class GameX5ReportAgentActivity extends BaseFullscreenActivity {
	public static final String PARAM_GAME = "param_game";

	/**
	 * Game parsed from the intent; subclasses read it to forward to the game activity.
	 */
	protected GameInfo gameInfo;
	protected long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		gameInfo = intent.getParcelableExtra(PARAM_GAME);
		startTime = intent.getLongExtra("time", 0);
		// An invalid game finishes at once without registering, so this activity receives no
		// messages.
		if (gameInfo == null || TextUtils.isEmpty(gameInfo.url) || TextUtils.isEmpty(gameInfo.gameId)) {
			finish();
		} else {
			setContentView(R.layout.activity_game_x5_report_agent);
			EventBusHelper.register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(StatConstants.GAME_PLAY_REPORT_RESUME);
	}

	//<editor-fold desc="Report">
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGameIPCMessageBus(GameIPCMessageBus bus) {
		// Only activity events are handled: state 1 is pause, 2 is resume, and 3 is close with a
		// duration.
		if (bus.isActivityEvent()) {
			if (bus.getActivityState() == 1) {
				Analytics.onPageEnd(getClass().getName());
				Analytics.onPause(this);
			} else if (bus.getActivityState() == 2) {
				Analytics.onPageStart(getClass().getName());
				Analytics.onResume(this);
				Analytics.onEvent(StatConstants.GAME_PLAY_RESUME);
				Analytics.onEvent(StatConstants.TRUE_ACTIVITY_RESUME);
			} else if (bus.getActivityState() == 3) {
				// Analytics gets whole seconds and the server the raw milliseconds: 61,500 ms is
				// logged as dur 61 and sent as 61500.
				if (gameInfo != null && !TextUtils.isEmpty(gameInfo.gameId)) {
					Analytics.onEvent(StatConstants.GAME_PLAY_DURATION,
						"gameid", gameInfo.gameId,
						"dur", String.valueOf(bus.getPlayDuration() / 1000));
					GameService.getInstance().reportCloseGame(gameInfo.gameId, bus.getPlayDuration());
				}
				// Finishes after a close message even when no report could be sent.
				finish();
			}
		}
	}
	//</editor-fold>

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveAppForceQuitBus(AppForceQuitMessageBus bus) {
		// Finishes together with the game activity, which subscribes to the same message.
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGameIPCFavoriteBus(GameIPCFavoriteBus bus) {
		addFavorite(bus.getGameInfo());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGameIPCShortCutBus(GameIPCShortCutBus bus) {
		// Ignored when the id is empty or the shared list is null. Adding keeps the list free of
		// duplicates, and removing takes the id out only if it is present.
		if (!TextUtils.isEmpty(bus.getGameId()) && AppConfig.shortcutGameIds != null) {
			if (bus.isAddShortCut()) {
				if (!AppConfig.shortcutGameIds.contains(bus.getGameId())) {
					AppConfig.shortcutGameIds.add(bus.getGameId());
				}
			} else {
				if (AppConfig.shortcutGameIds.contains(bus.getGameId())) {
					AppConfig.shortcutGameIds.remove(bus.getGameId());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}

	private void addFavorite(GameInfo gameInfo) {
		LogUtils.e(UserManager.getInstance().toString());
		if (!UserManager.getInstance().isLoggedIn()) {
		}
		// Sends the request only for a game with an id; the subscription is handed to
		// addSubscription.
		if (gameInfo != null && !TextUtils.isEmpty(gameInfo.gameId)) {
			addSubscription(GameService.getInstanceWithClass(MainApi.class)
				.addFavorite(gameInfo.gameId, new Observer() {
					@Override
					public void onNext(Object o) {
						handleResponse((BaseResponse) o);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						LogUtils.e(e);
					}

					public void handleResponse(BaseResponse response) {
						// Status 200 confirms the favorite; -304 clears the stored user info and
						// shows the server's message; any other status shows a failure toast. A
						// network error is only logged.
						if (response.getStatus() == 200) {
							UiHelper.showShortToast(R.string.favorite_succ);
						} else if (response.getStatus() == -304) {
							UserManager.getInstance().clearUserInfo();
							UiHelper.showToast(response.getMessage());
						} else {
							UiHelper.showShortToast(R.string.favorite_failed);
						}
					}
				}));
		}
	}

	//<editor-fold desc="游戏打点事件">
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGameReportEventBus(ReportEvent reportEvent) {
		if (reportEvent != null) {
			// Type 0 events carry two key/value pairs and type 1 only the event id; other types
			// are dropped.
			if (reportEvent.type == 0) {
				Analytics.onEvent(reportEvent.eventId, reportEvent.key1, reportEvent.value1, reportEvent.key2, reportEvent.value2);
			} else if (reportEvent.type == 1) {
				Analytics.onEvent(reportEvent.eventId);
			}
		}
	}
	//</editor-fold>
}
