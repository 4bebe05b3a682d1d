/*
 * Runs one web game inside an X5WebView. onCreate reads the GameInfo and the start time from the
 * intent, builds the web view with a JavaScript bridge and a request-filtering client, and loads
 * the game URL. While the game runs, it posts lifecycle messages through EventBusHelper: state 1
 * on pause, 2 on resume, and 3 with the accumulated play time on exit. GameX5ReportAgentActivity
 * turns these messages into analytics and server reports. Menu actions arrive as UserActionEvent
 * messages and open share dialogs, request a favorite or exit. The finishing flag marks a
 * deliberate exit, so onPause sends the duration report straight away.
 */
package com.dallevex.biuu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dallevex.biuu.R;
import com.dallevex.biuu.bean.GameIPCFavoriteBus;
import com.dallevex.biuu.bean.GameIPCMessageBus;
import com.dallevex.biuu.bean.GameIPCShortCutBus;
import com.dallevex.biuu.bugly.AppForceQuitMessageBus;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.shortcut.ShortcutHelper;
import com.dallevex.biuu.shortcut.ShortcutReader;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameDetailInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.AlertDialogBuilder;
import com.dallevex.biuu.view.FloatView;
import com.dallevex.biuu.view.InviteFriendsDialog;
import com.dallevex.biuu.view.ReportEvent;
import com.dallevex.biuu.view.UserActionEvent;
import com.dallevex.biuu.view.X5WebView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.apkfuns.logutils.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscription;

public abstract class GameX5Activity extends AppCompatActivity {
	/**
	 * Intent extra key for the Parcelable GameInfo. It has the same value as the agent activity's
	 * key, so the agent can forward its extras under its own constant.
	 */
	public static final String PARAM_GAME = "param_game";

	private X5WebView webView;
	private FloatView floatView;
	private ShareHelper shareHelper;
	private InviteFriendsDialog shareDialog;
	private GameInfo gameInfo;
	private Subscription detailSubscription;
	private Bitmap iconBitmap;
	/**
	 * Launch timestamp in milliseconds, taken from the "time" extra; it is 0 when the extra is
	 * absent.
	 */
	protected long startTime;
	private Target iconTarget;
	private long lastBackPressTime;
	/**
	 * Host list from AppUtils, shared by the request filter and the token check.
	 */
	private List<String> allowedHosts;
	private long resumeTime;
	/**
	 * Milliseconds played across all resume/pause spans. It is set to -1 after a report, so the
	 * check in reportPlayDuration skips a second send from onDestroy.
	 */
	private long playDuration;
	/**
	 * True once the activity is leaving on purpose (force quit, exit action, shortcut dialog or
	 * back press); onPause then reports the duration at once instead of leaving it to onDestroy.
	 */
	private boolean finishing;
	private FrameLayout webContainer;
	/**
	 * Last page URL seen by onPageStarted; volatile because the JavaScript bridge reads it on the
	 * WebView's own thread.
	 */
	private volatile String currentPageUrl;

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space requested; for example, a page that needs 5 MB gets a 10 MB
			// quota.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		gameInfo = intent.getParcelableExtra(PARAM_GAME);
		startTime = intent.getLongExtra("time", 0);
		// Without a URL and a game id there is nothing to load, so no view is built. Because
		// finish() is called inside onCreate, onDestroy runs without any onPause; playDuration is
		// still 0, so a zero-length close report is posted.
		if (gameInfo == null || TextUtils.isEmpty(gameInfo.url) || TextUtils.isEmpty(gameInfo.gameId)) {
			finishing = true;
			finish();
			return;
		}
		// Stores the per-game permission in a static AppConfig flag, which later gates icon
		// loading, the shortcut refresh on resume and the exit prompt.
		AppConfig.shortCutSystemAllow = gameInfo.getIsShortCutSystemAllow() > 0;
		LogUtils.e("stime:" + (System.currentTimeMillis() - startTime));
		initViews();
		if (AppConfig.shortCutSystemAllow) {
			loadIcon();
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_game_x5);

		floatView = findViewById(R.id.floatview_id);
		allowedHosts = AppUtils.getAllowedDomains();

		// The web view must exist before configureWebView attaches the bridge and starts loading.
		initWebView();
		configureWebView();

		shareHelper = new ShareHelper(this);
		EventBusHelper.register(this);

		GameService.getInstance().reportOpenGame(gameInfo.gameId);
		// Starts the first play span; onResume restarts it on each later resume.
		resumeTime = System.currentTimeMillis();
	}

	private void loadIcon() {
		// Kept in a field because Picasso holds a Target only weakly, so a local target could be
		// collected before the bitmap arrives. On failure iconBitmap stays null.
		iconTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				iconBitmap = bitmap;
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {

			}
		};
		Picasso.with(AppUtils.getAppContext()).load(gameInfo.getIcon()).resize(ShortcutHelper.ICON_SIZE, ShortcutHelper.ICON_SIZE).into(iconTarget);
	}

	private boolean isShortCut() {
		// Positive after updateShortCutState finds this game among the installed shortcuts, and -1
		// when it does not.
		return gameInfo.isShortCut > 0;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveAppForceQuitBus(AppForceQuitMessageBus bus) {
		// Marks a deliberate exit so onPause posts the duration report.
		finishing = true;
		finish();
	}

	private void initWebView() {
		webContainer = findViewById(R.id.game_root);
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT
		);
		webView = new X5WebView(AppUtils.getAppContext(), null);
		webView.setLayoutParams(webParams);
		webView.initSettings();
		// Index 0 places the web view beneath the children already declared in the layout, so
		// those draw on top of the game.
		webContainer.addView(webView, 0);
	}


	@SuppressLint("AddJavascriptInterface")
	private void configureWebView() {
		// Page scripts reach the bridge as the global object jsbiuu.
		webView.addJavascriptInterface(new JsBridge(), "jsbiuu");
		webView.setWebViewClient(new GameWebViewClient());
		webView.setWebChromeClient(chromeClient);
		// The bridge and clients are attached before loadUrl, so the first page's onPageStarted
		// sets currentPageUrl and the bridge already exists for its scripts.
		webView.loadUrl(gameInfo.url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
		if (floatView != null) {
			floatView.setVisibility(View.VISIBLE);
		}
		// Starts a new play span; onPause adds the elapsed time to playDuration.
		resumeTime = System.currentTimeMillis();
		reportActivityResumed();
		if (AppConfig.shortCutSystemAllow) {
			// Re-reads the installed shortcuts on each resume and posts the result to the agent.
			updateShortCutState(gameInfo.gameId);
		}
		fetchShortDesc();
	}

	private void fetchShortDesc() {
		// The detail is requested only while shortDesc is empty, so once a description arrives,
		// later resumes skip the call.
		if (gameInfo != null && TextUtils.isEmpty(gameInfo.shortDesc)) {
			detailSubscription = GameService.getInstanceWithClass(MainApi.class)
				.getGameDetail(gameInfo.gameId, new ErrorSubscriber() {
					@Override
					public void onNext(Object o) {
						applyDetail((GameDetailInfo) o);
					}

					@Override
					public void onCompleted() {
						LogUtils.e("");
					}

					public void applyDetail(GameDetailInfo detailInfo) {
						LogUtils.e(detailInfo);
						// Keeps the current description unless the response carries a non-empty
						// one.
						if (gameInfo != null && detailInfo != null
						    && detailInfo.game != null
						    && !TextUtils.isEmpty(detailInfo.game.shortDesc)) {
							LogUtils.e(detailInfo.game.shortDesc);
							gameInfo.shortDesc = detailInfo.game.shortDesc;
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						LogUtils.e(e);
					}
				});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
		// Example: resumed at 10,000 ms and paused at 70,000 ms adds 60,000 ms, which the agent
		// logs as dur 60.
		playDuration += (System.currentTimeMillis() - resumeTime);
		// On a deliberate exit the report goes out now; otherwise onDestroy sends it.
		if (finishing) {
			reportPlayDuration();
		}
		reportActivityPaused();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history steps back in the web view and consumes the key, so onBackPressed
		// runs only once the history is empty.
		if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK)
		    && webView.canGoBack()) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Sends the close report unless onPause already did, in which case playDuration is -1.
		reportPlayDuration();
		EventBusHelper.unregister(this);
		if (detailSubscription != null) {
			detailSubscription.unsubscribe();
		}
		if (webView != null) {
			// Pausing, stopping the load and turning off JavaScript before destroy keeps the page
			// from running more script during teardown.
			webView.onPause();
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			// Destroy and detach are wrapped so a throwable there does not stop the rest of
			// onDestroy.
			try {
				webView.destroy();
				webContainer.removeView(webView);
			} catch (Throwable ignored) {
			}
			// With webView null, the checks in onResume, onPause and onKeyDown skip it.
			webView = null;
		}
		if (floatView != null) {
			floatView.release();
		}
		floatView = null;
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
		shareDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void showShareDialog() {
		if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
			UiHelper.showShortToast(R.string.network_disabled);
			return;
		}
		// A null description becomes an empty string before it reaches shareHelper. An empty one
		// stays empty, so fetchShortDesc still requests it on the next resume.
		if (gameInfo != null && TextUtils.isEmpty(gameInfo.shortDesc)) {
			gameInfo.shortDesc = "";
		}
		shareDialog = new InviteFriendsDialog(this);
		shareDialog.setListener(this::shareTo);
		shareDialog.setDismissCallback(this::onShareCancel);
		shareDialog.show();
		// The float view stays hidden while the dialog is up; shareTo or onShareCancel shows it
		// again.
		floatView.dismiss();
	}

	/**
	 * Posts a share-click report labelled by channel, then shares the game's name, description and
	 * icon with a share-page link that carries the game id. A channel outside the five listed
	 * still shares, only without the report.
	 */
	void shareTo(ShareHelper.ShareChannel channel) {
		if (gameInfo == null) {
			floatView.show();
			return;
		}
		String shareUrl = "http://games.example/app/share/index.html?id=" + gameInfo.gameId;
		if (channel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
			EventBusHelper.post(new ReportEvent(StatConstants.GAME_SHARE_CLICK, "type", "weixin_circle",
			    "gameid", gameInfo.gameId));
		} else if (channel == ShareHelper.ShareChannel.WEIXIN) {
			EventBusHelper.post(new ReportEvent(StatConstants.GAME_SHARE_CLICK, "type", "weixin",
			    "gameid", gameInfo.gameId));
		} else if (channel == ShareHelper.ShareChannel.SINA) {
			EventBusHelper.post(new ReportEvent(StatConstants.GAME_SHARE_CLICK, "type", "sina",
			    "gameid", gameInfo.gameId));
		} else if (channel == ShareHelper.ShareChannel.QZONE) {
			EventBusHelper.post(new ReportEvent(StatConstants.GAME_SHARE_CLICK, "type", "qzone",
			    "gameid", gameInfo.gameId));
		} else if (channel == ShareHelper.ShareChannel.QQ) {
			EventBusHelper.post(new ReportEvent(StatConstants.GAME_SHARE_CLICK, "type", "qq",
			    "gameid", gameInfo.gameId));
		}
		shareHelper.shareWithImageUrl(channel,
		    gameInfo.name, gameInfo.shortDesc, gameInfo.icon, shareUrl);
		floatView.show();
	}

	/**
	 * Dismiss callbacks that restore the float view hidden when a share dialog opened.
	 */
	void onShareCancel(View view) {
		floatView.show();
	}

	void onDialogDismissed(View view) {
		floatView.show();
	}

	//<editor-fold desc="JsBridge">
	private class JsBridge {
		/**
		 * Hands the signed-in user's token only to pages whose current URL passes
		 * isTokenHostAllowed; any other page gets an empty string.
		 */
		@JavascriptInterface
		public String getBiuuUserToken() {
			if (!isTokenHostAllowed(currentPageUrl)) {
				return "";
			}
			return UserManager.getInstance().getTokenId();
		}

		@JavascriptInterface
		public void doBiuuShareCurrentGame() {
			// The WebView calls the bridge on its own thread; the dialog and float view need the
			// main thread.
			runOnUiThread(GameX5Activity.this::showShareDialog);
		}

		/**
		 * Expects a JSON object with shareTitle, shareContent, shareIconUrl and shareUrl. Bad JSON
		 * or a missing key throws inside the try, and nothing is shown. Parsing runs on the bridge
		 * thread and the dialog on the main thread.
		 */
		@JavascriptInterface
		public void doBiuuShare(String jsonData) {
			try {
				final JSONObject jsonObject = new JSONObject(jsonData);
				String title = jsonObject.getString("shareTitle");
				String shareContent = jsonObject.getString("shareContent");
				String shareIconUrl = jsonObject.getString("shareIconUrl");
				String shareUrl = jsonObject.getString("shareUrl");
				runOnUiThread(() -> shareGame(title, shareContent, shareIconUrl, shareUrl));
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Allows only http or https URLs whose lower-cased host equals the game URL's host or matches
	 * an allowedHosts entry. An entry that starts with a dot matches any host ending with it, so
	 * ".b.c" accepts "a.b.c" but not "b.c". Any other entry matches itself or a subdomain, so
	 * "b.c" accepts "b.c" and "a.b.c" but not "ab.c".
	 */
	private boolean isTokenHostAllowed(String url) {
		if (TextUtils.isEmpty(url) || gameInfo == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || scheme == null
		    || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		// Locale.US keeps lower-casing the same whatever the device language.
		host = host.toLowerCase(Locale.US);
		String gameHost = Uri.parse(gameInfo.url).getHost();
		if (gameHost != null && host.equals(gameHost.toLowerCase(Locale.US))) {
			return true;
		}
		if (allowedHosts != null) {
			for (String s : allowedHosts) {
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				String allowed = s.toLowerCase(Locale.US);
				if (allowed.startsWith(".") ? host.endsWith(allowed)
				    : (host.equals(allowed) || host.endsWith("." + allowed))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same flow as showShareDialog, but with a title, text, icon and link supplied by the page;
	 * dismissing the dialog restores the float view through onDialogDismissed.
	 */
	private void shareGame(String title, String shareContent, String shareIconUrl, String shareUrl) {
		if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
			UiHelper.showShortToast(R.string.network_disabled);
			return;
		}

		shareDialog = new InviteFriendsDialog(this);
		shareDialog.setListener(channel -> shareGameTo(shareUrl, title, shareContent, shareIconUrl, channel));
		shareDialog.setDismissCallback(this::onDialogDismissed);
		shareDialog.show();
		floatView.dismiss();
	}

	void shareGameTo(String url, String title, String shareContent, String shareIconUrl, ShareHelper.ShareChannel channel) {
		// The page's shareUrl value is placed after id= in the share-page link, in the position a
		// game id takes in shareTo.
		String shareUrl = "http://games.example/app/share/index.html?id=" + url;
		shareHelper.shareWithImageUrl(channel, title, shareContent, shareIconUrl, shareUrl);
		floatView.show();
	}
	//</editor-fold>

	//<editor-fold desc="AddShortCutListener">
	private void showAddShortcutDialog() {
		// Either answer ends the game: No finishes straight away, while Yes adds the shortcut
		// first. Both set finishing, so onPause reports the duration.
		final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
		dialog.setTitleRes(R.string.game_add_shortcut_confirm);
		dialog.setCancelTextRes(R.string.no);
		dialog.setOkTextRes(R.string.yes);
		dialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finishing = true;
				finish();
			}
		});
		dialog.setOkClickListener(view -> onAddShortcutConfirmed(dialog, view));
		dialog.show();
	}

	void onAddShortcutConfirmed(AlertDialogBuilder dialog, View view) {
		// iconBitmap is null if the icon load has not finished or has failed.
		ShortcutHelper.addShortcut(AppUtils.getAppContext(), gameInfo, iconBitmap);
		GameIPCShortCutBus bus = new GameIPCShortCutBus();
		bus.setGameId(gameInfo.gameId);
		bus.setAddShortCut(true);
		// Tells the agent to add this id to AppConfig.shortcutGameIds.
		EventBusHelper.post(bus);
		UiHelper.showLongToast(R.string.game_add_shortcut_ok);
		// The first time the toast setting is found off, it is switched on and a permission hint
		// is shown. The settings page opens only when AppConfig.needOpenPermissionSettings is set.
		if (!ShortcutHelper.isToastEnabled(AppUtils.getAppContext())) {
			ShortcutHelper.setToastEnabled(AppUtils.getAppContext(), true);
			UiHelper.showLongToast(R.string.game_add_shortcut_check_permission_hm);
			if (AppConfig.needOpenPermissionSettings) {
				openAppSettings();
			}
		}
		dialog.dismiss();
		finishing = true;
		finish();
	}

	private void updateShortCutState(String gameId) {
		// Example: if the stored ids are [7, 9] and gameId is 9, isShortCut becomes 1 and the
		// agent keeps 9 in its list; for 8 it becomes -1 and the agent removes 8.
		List<String> gameIds = ShortcutReader.loadGameIds(AppUtils.getAppContext());
		GameIPCShortCutBus bus = new GameIPCShortCutBus();
		bus.setGameId(gameId);
		if (gameIds.contains(gameId)) {
			gameInfo.isShortCut = 1;
			bus.setAddShortCut(true);
		} else {
			gameInfo.isShortCut = -1;
			bus.setAddShortCut(false);
		}
		EventBusHelper.post(bus);
	}
	//</editor-fold>

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveUserInfoBus(UserActionEvent event) {
		// Category 1 opens sharing unless a share dialog is already showing. Category 2 exits,
		// through the shortcut prompt when shortcuts are allowed and this game has none. Category
		// 3 asks the agent to add the game to favorites.
		if (event.category == 1) {
			if (shareDialog == null || !shareDialog.isShowing()) {
				showShareDialog();
			}
		} else if (event.category == 2) {
			if (AppConfig.shortCutSystemAllow && !isShortCut()) {
				// The exit click is reported in both branches.
				EventBusHelper.post(new ReportEvent(StatConstants.GAME_OUT_CLICK, 1));
				showAddShortcutDialog();
			} else {
				finishing = true;
				EventBusHelper.post(new ReportEvent(StatConstants.GAME_OUT_CLICK, 1));
				finish();
			}
		} else if (event.category == 3) {
			EventBusHelper.post(new GameIPCFavoriteBus(gameInfo));
			EventBusHelper.post(new ReportEvent(StatConstants.GAME_FAVORITE_CLICK, 1));
		}
	}

	//<editor-fold desc="Report">
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	private void reportActivityPaused() {
		// State 1 tells the agent the game paused; reportActivityResumed sends state 2.
		GameIPCMessageBus bus = new GameIPCMessageBus();
		bus.setActivityEvent(true);
		bus.setActivityState(1);
		EventBusHelper.post(bus);
	}

	private void reportActivityResumed() {
		GameIPCMessageBus bus = new GameIPCMessageBus();
		bus.setActivityEvent(true);
		bus.setActivityState(2);
		EventBusHelper.post(bus);
	}

	private void reportPlayDuration() {
		// State 3 carries the duration and makes the agent report it and finish. Setting -1
		// afterwards blocks a repeat from onDestroy.
		if (playDuration >= 0) {
			GameIPCMessageBus bus = new GameIPCMessageBus();
			bus.setActivityEvent(true);
			bus.setPlayDuration(playDuration);
			bus.setActivityState(3);
			EventBusHelper.post(bus);
			playDuration = -1;
		}
	}
	//</editor-fold>

	private void openAppSettings() {
		try {
			// Opens this app's system details page. If no activity handles that screen,
			// startActivity throws and the error is only printed.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// A first press, or one more than 2 seconds after the last, only shows a hint. Presses at
		// 5,000 and 6,200 ms exit on the second press, while presses at 5,000 and 8,000 ms show
		// the hint twice.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			lastBackPressTime = System.currentTimeMillis();
			UiHelper.showShortToast(R.string.game_back_key_up_hint_text);
			return;
		}
		// Exit goes through the shortcut prompt while shortcuts are allowed and this game has
		// none.
		if (AppConfig.shortCutSystemAllow && !isShortCut()) {
			showAddShortcutDialog();
		} else {
			// finishing is set first so onPause sends the duration report; exceptions from the
			// default back handling are swallowed.
			finishing = true;
			EventBusHelper.unregister(this);
			try {
				super.onBackPressed();
			} catch (Exception e) {
			}
		}
	}

	private class GameWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded at the start of each page load, so the token check sees the page now
			// loading.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// The host follows any user info and stops before a port, path, query or fragment.
			Pattern p = Pattern.compile("^(http://)(?:[^/?#\\\\]*@)?([^/?#:\\\\]*)", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(url);
			String host = "";
			if (m.find()) {
				host = m.group(2);
			}
			// The https form is tried only when the http form finds no host. A URL with neither
			// form, or with an empty host, is left to the default loader by returning null.
			if (TextUtils.isEmpty(host)) {
				p = Pattern.compile("^(https://)(?:[^/?#\\\\]*@)?([^/?#:\\\\]*)", Pattern.CASE_INSENSITIVE);
				m = p.matcher(url);
				if (m.find()) {
					host = m.group(2);
				}
				if (TextUtils.isEmpty(host)) {
					return null;
				}
			}
			boolean allow = false;
			// An empty list disables filtering. Otherwise the host must equal an entry or be one of
			// its subdomains, and a response with null type, encoding and data replaces any
			// unmatched request.
			if (allowedHosts.size() > 0) {
				for (String s : allowedHosts) {
					if (host.equals(s) || host.endsWith("." + s)) {
						allow = true;
						break;
					}
				}
				if (!allow) {
					// Block requests to hosts outside the allowed list
					return new WebResourceResponse(null, null, null);
				}
			}
			// Returning null lets the WebView fetch the request normally.
			return null;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links load in this same web view; other schemes get the default
			// handling.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				view.loadUrl(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
