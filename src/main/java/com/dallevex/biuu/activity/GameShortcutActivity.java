/*
 * Entry point for a home-screen game shortcut: it reads the game id from the launching intent and
 * forwards the user to the game, then finishes itself. Without an id it opens the splash screen.
 * On the app's first launch it hands the id to the splash screen as a game-detail deep link.
 * Otherwise it records the id in the shortcut list and looks for stored GameInfo. With stored
 * info, or info fetched from the server, it opens MainActivity with the game. Whenever mobile
 * data, not Wi-Fi, would be used, a yes/no dialog asks first, and a missing network or failed
 * fetch falls back to the deep link.
 */
package com.dallevex.biuu.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.FirstLaunchPrefs;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.shortcut.ShortcutHelper;
import com.dallevex.biuu.shortcut.ShortcutReader;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameDetailInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.view.AlertDialogBuilder;

import rx.Subscription;

/**
 * small game启动界面
 */
public class GameShortcutActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String gameId = intent.getStringExtra(ShortcutHelper.KEY_GAME_ID_SHORTCUT);
            if (!TextUtils.isEmpty(gameId)) {
                if (FirstLaunchPrefs.isFirstLaunch(AppUtils.getAppContext())) {
                    openGameDeeplink(gameId);
                    finish();
                } else {
                    // The id list is reloaded from storage and the id is appended only when
                    // absent, so the same game is never listed twice.
                    AppConfig.shortcutGameIds = ShortcutReader.loadGameIds(AppUtils.getAppContext());
                    if (!AppConfig.shortcutGameIds.contains(gameId)) {
                        AppConfig.shortcutGameIds.add(gameId);
                    }

                    GameInfo gameInfo = ShortcutHelper.getGameInfo(AppUtils.getAppContext(), gameId);
                    if (gameInfo != null) {
                        // Display values 1 and 2 open the game through startGameActivity; any
                        // other value goes to the splash deep link instead.
                        if (gameInfo.getDisplay() == 1) {
                            startGameActivity(this, gameInfo);
                        } else if (gameInfo.getDisplay() == 2) {
                            startGameActivity(this, gameInfo);
                        } else {
                            openGameDeeplink(gameId);
                        }
                    } else {
                        // 通过接口取游戏详情
                        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
                            UiHelper.showLongToast(R.string.game_shortcut_info_missed);
                            openGameDeeplink(gameId);
                        } else {
                            // On Wi-Fi the detail loads at once. On mobile data a dialog asks
                            // first: "no" closes the activity, "yes" starts the load.
                            if (NetworkUtils.isWifi(AppUtils.getAppContext())) {
                                loadGameDetail(gameId);
                            } else {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                                dialog.setTitleRes(R.string.game_play_mobile_confirm);
                                dialog.setCancelTextRes(R.string.no);
                                dialog.setOkTextRes(R.string.yes);
                                dialog.setCancelClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                dialog.setOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        loadGameDetail(gameId);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }
            } else {
                openSplash();
            }

        } else {
            openSplash();
        }


    }

    /**
     * Closes the dialog, then the activity.
     */
    void onMobileDismissed(AlertDialogBuilder dialog, View v) {
        dialog.dismiss();
        finish();
    }

    /**
     * Closes the dialog, then fetches the game's detail from the server.
     */
    void onMobileConfirmLoad(AlertDialogBuilder dialog, String gameId, View v) {
        dialog.dismiss();
        loadGameDetail(gameId);
    }

    /**
     * Closes the dialog and opens the game in MainActivity.
     */
    void onMobileConfirmStart(AlertDialogBuilder dialog, GameInfo gameInfo, View v) {
        dialog.dismiss();
        openMainWithGame(gameInfo);
    }


    /**
     * Passed to the loading dialog, so cancelling the load closes the activity.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * Shows a cancellable loading dialog and asks the server for the game's detail. The
     * subscription is handed to addSubscription so it belongs to this activity.
     */
    private void loadGameDetail(final String gameId) {
        getLoading().show(R.string.loading, null, cancelListener);
        Subscription subscription = GameService.getInstanceWithClass(MainApi.class)
                .getGameDetail(gameId, new ErrorSubscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object data) {
                        handleDetail((GameDetailInfo) data);

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getLoading().hide();
                        UiHelper.showLongToast(R.string.game_shortcut_info_fetch_error);
                        // A failed request hides the loader, shows a toast and falls back to the
                        // deep link.
                        openGameDeeplink(gameId);
                    }

                    public void handleDetail(GameDetailInfo detailInfo) {
                        getLoading().hide();
                        // The result is accepted only if it holds a game whose id matches the
                        // requested one, ignoring case. That game is saved via ShortcutHelper so
                        // the next launch can use the stored path, then opened. Any other result
                        // runs AppInitHelper.init and falls back to the deep link.
                        if (detailInfo != null && (detailInfo.game != null) && detailInfo.game.gameId.equalsIgnoreCase(gameId)) {
                            ShortcutHelper.saveGameInfo(AppUtils.getAppContext(), detailInfo.game);
                            openMainWithGame(detailInfo.game);
                        } else {
                            AppInitHelper.init();
                            openGameDeeplink(gameId);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void openSplash() {
        Intent intent = new Intent(GameShortcutActivity.this, SplashActivity.class);
        // With CLEAR_TOP, an existing SplashActivity in the task is brought forward and the
        // activities above it are cleared, instead of another instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openGameDeeplink(String gameId) {
        Intent intent = new Intent(this, SplashActivity.class);
        // An ACTION_VIEW intent whose data URI carries the game id, so SplashActivity treats it as
        // a game-detail link.
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse("biuu://link.example?key=gameDetail&gameId=" + gameId));
        startActivity(intent);
        finish();
    }


    /**
     * 主界面打开游戏详情
     */
    private void openMainWithGame(GameInfo gameInfo) {
        Intent intent = new Intent(this, MainActivity.class);
        // The GameInfo travels to MainActivity as an extra under the "game_info_param" key.
        intent.putExtra("game_info_param", gameInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    public void startGameActivity(Activity context, GameInfo gameInfo) {
        // Asks only when a network is up and it is not Wi-Fi. With no network at all the game is
        // opened directly.
        boolean needNotifyMobile = NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())
                && !NetworkUtils.isWifi(AppUtils.getAppContext());

        if (needNotifyMobile) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            dialog.setTitleRes(R.string.game_play_mobile_confirm);
            dialog.setCancelTextRes(R.string.no);
            dialog.setOkTextRes(R.string.yes);
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();

                }
            });
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMobileConfirmStart(dialog, gameInfo, v);

                }
            });
            dialog.show();
        } else {
            openMainWithGame(gameInfo);
        }
    }
}
