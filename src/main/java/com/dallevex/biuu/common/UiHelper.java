/*
 * Static UI helpers built on the application context: reused toasts, screen size and unit
 * conversion, icon dimensions, password visibility and the game launch flow. Toasts share three
 * static instances, so a new message replaces the current toast's text instead of stacking more.
 * The Async variants hop to the main thread when needed. Launching goes from launchGame, through
 * an optional confirm dialog, to prepareAndLaunchGame, which copies the GameInfo, stamps shortcut
 * flags from AppConfig and picks an orientation activity. saveGameRecord then writes play history.
 */
package com.dallevex.biuu.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameX5HorizontalReportAgentActivity;
import com.dallevex.biuu.activity.GameX5VerticalReportAgentActivity;
import com.dallevex.biuu.provider.PlayedHistory.PlayedGame;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.rx.RxUtils;
import com.dallevex.biuu.storage.ItemSaver;
import com.dallevex.biuu.view.AlertDialogBuilder;

public class UiHelper {
    /**
     * Each toast is created lazily on first use and reused afterwards. showToast and
     * showShortToast share shortToast, and the four center methods share centerToast, so a call
     * replaces whatever text that toast showed last.
     */
    private static Toast longToast, shortToast, centerToast;

    public static String getString(int id) {
        return AppUtils.getAppContext().getResources().getString(id);
    }

    public static void showToast(String text) {
        if (shortToast == null) {
            shortToast = Toast.makeText(AppUtils.getAppContext(), text, Toast.LENGTH_SHORT);
        } else {
            shortToast.setText(text);
        }
        shortToast.show();
    }

    public static int getColor(int id) {
        return AppUtils.getAppContext().getResources().getColor(id);
    }

    public static void showLongToast(int id) {
        if (longToast == null) {
            longToast = Toast.makeText(AppUtils.getAppContext(), getString(id), Toast.LENGTH_LONG);
        } else {
            // Here the resource id goes straight to setText, which resolves it itself.
            longToast.setText(id);
        }
        longToast.show();
    }

    public static void showShortToast(int id) {
        if (shortToast == null) {
            shortToast = Toast.makeText(AppUtils.getAppContext(), getString(id), Toast.LENGTH_SHORT);
        } else {
            shortToast.setText(getString(id));
        }
        shortToast.show();
    }

    public static void showLongToastText(String text) {
        if (longToast == null) {
            longToast = Toast.makeText(AppUtils.getAppContext(), text, Toast.LENGTH_LONG);
        } else {
            longToast.setText(text);
        }
        longToast.show();
    }

    public static void showCenterToast(int id) {
        if (centerToast == null) {
            centerToast = Toast.makeText(AppUtils.getAppContext(), getString(id),
                    Toast.LENGTH_SHORT);
        } else {
            centerToast.setText(getString(id));
        }
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        centerToast.show();
    }

    public static void showCenterToastText(CharSequence text) {
        if (centerToast == null) {
            centerToast = Toast.makeText(AppUtils.getAppContext(), text, Toast.LENGTH_SHORT);
        } else {
            centerToast.setText(text);
        }
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        centerToast.show();
    }

    /**
     * Returns the shared center toast without showing it, so the caller must call show(). The time
     * argument only counts when this call creates the toast; later calls change only the text. For
     * example, LENGTH_LONG asked for after a LENGTH_SHORT creation still shows short.
     */
    public static Toast makeCenterToast(int id, int time) {
        if (centerToast == null) {
            centerToast = Toast.makeText(AppUtils.getAppContext(), id, time);
        } else {
            centerToast.setText(getString(id));
        }
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        return centerToast;
    }

    public static Toast makeCenterToastText(CharSequence text, int time) {
        if (centerToast == null) {
            centerToast = Toast.makeText(AppUtils.getAppContext(), text, time);
        } else {
            centerToast.setText(text);
        }
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        return centerToast;
    }

    public static void showToastAsync(String text) {
        // The toast is shown directly only when the caller is on the main looper. Any other thread
        // hands a task to RxUtils.scheduleOnMainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(text);
        } else {
            RxUtils.scheduleOnMainThread(ToastStringTask.create(text));
        }
    }

    public static void showToastResAsync(int id) {
        // Same main-looper check as showToastAsync, but for a resource id.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showShortToast(id);
        } else {
            RxUtils.scheduleOnMainThread(ToastResourceTask.create(id));
        }
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display's current metrics, so width and height swap when the device
        // rotates.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int dpToPx(int dp) {
        // applyDimension multiplies by the display density and the cast truncates: at density 1.5,
        // 3 dp is 4.5 px and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppUtils.getAppContext().getResources().getDisplayMetrics());
    }

    public static int getDimensionPx(int id) {
        // getDimension already converts to pixels as a float; the cast drops the fraction rather
        // than rounding.
        return (int) AppUtils.getAppContext().getResources().getDimension(id);
    }

    public static int spToPx(int sp) {
        // Scales by density times the user's font scale, then truncates. For example, density 2
        // with font scale 1.5 turns 10 sp into 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                AppUtils.getAppContext().getResources().getDisplayMetrics());
    }

    public static void setPasswordVisible(EditText edittext, boolean show) {
        if (show) {
            // show=true displays the characters as typed; false masks them with dots.
            edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Same conversion as dpToPx(int), but using the resources of the caller's own context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取大的 icon 的长度
     */
    public static int getIconLengthLarge() {
        // getDimensionPixelOffset converts the resource to pixels and truncates to an int.
        return AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.icon_length_large);
    }

    /**
     * 获取中的 icon 的长度
     */
    public static int getIconLengthMiddle() {
        return AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.icon_length_middle);
    }

    /**
     * 获取小的 icon 的长度
     */
    public static int getIconLengthSmall() {
        return AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.icon_length_small);
    }

    /**
     * 获取大的 icon 的圆角的长度
     */
    public static int getIconCornersLarge() {
        return AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.icon_corners_large);
    }

    /**
     * 获取中的 icon 的圆角的长度
     */
    public static int getIconCornersMiddle() {
        return AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.icon_corners_middle);
    }

    /**
     * 获取小的 icon 的圆角的长度
     */
    public static int getIconCornersSmall() {
        return AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.icon_corners_small);
    }

    public static void launchGame(Activity activity, GameInfo gameInfo) {
        // On a mobile (non-wifi) connection ask the user before starting the game
        if (NetworkUtils.isNetworkAvailable(AppUtils.getAppContext()) && !NetworkUtils.isWifi(AppUtils.getAppContext())) {
            // This branch is reached only when some network is up and it is not wifi. With wifi,
            // or with no network at all, the else branch starts the game at once.
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity);
            alertDialog.setTitleRes(R.string.game_play_mobile_confirm);
            alertDialog.setCancelTextRes(R.string.no);
            alertDialog.setOkTextRes(R.string.yes);
            // Cancel only closes the dialog. OK launches, records and then closes it through
            // GameLaunchClickListener, which holds this dialog in order to dismiss it.
            alertDialog.setCancelClickListener(DialogDismissListener.create(alertDialog));
            alertDialog.setOkClickListener(GameLaunchClickListener.create(activity, gameInfo, alertDialog));
            alertDialog.show();
        } else {
            // Launch first, then write the history record; both steps run even when display
            // matches no orientation and no activity starts.
            prepareAndLaunchGame(activity, gameInfo);
            saveGameRecord(gameInfo);
        }
    }

    public static void prepareAndLaunchGame(Activity activity, GameInfo gameInfo) {
        // The launch gets a fresh copy holding these seven fields plus the shortcut flags, so the
        // caller's object is not written to. Any other field keeps what new GameInfo() gives it.
        GameInfo newGame = new GameInfo();

        newGame.gameId = gameInfo.gameId;
        newGame.url = gameInfo.url;
        newGame.name = gameInfo.name;
        newGame.shortDesc = gameInfo.shortDesc;
        newGame.icon = gameInfo.icon;
        newGame.display = gameInfo.display;
        newGame.favoriteStatus = gameInfo.favoriteStatus;

        // When the id list is null, isShortCut is left as constructed. Otherwise it is 1 for a
        // listed id and -1 for any other.
        if (AppConfig.shortcutGameIds != null) {
            if (AppConfig.shortcutGameIds.contains(gameInfo.gameId)) newGame.isShortCut = 1;
            else newGame.isShortCut = -1;
        }

        if (AppConfig.systemShortcutAllowed) newGame.setIsShortCutSystemAllow(1);
        else newGame.setIsShortCutSystemAllow(-1);

        // display 1 opens the horizontal activity and 2 the vertical one; any other value starts
        // nothing.
        if (newGame.display == 1) {
            startHorizontalReport(activity, newGame);
        } else if (newGame.display == 2) {
            startVerticalReport(activity, newGame);
        }
    }

    private static void startHorizontalReport(Activity activity, GameInfo game) {
        // The timestamp, in epoch milliseconds, is taken just before the intent is sent. It rides
        // as the time extra next to the game copy under param_game.
        long startTimeStamp = System.currentTimeMillis();

        // The intent is built from the application context but started from the activity, so the
        // new screen opens in the caller's task.
        Intent intent = new Intent(AppUtils.getAppContext(), GameX5HorizontalReportAgentActivity.class);

        intent.putExtra("param_game", game);
        intent.putExtra("time", startTimeStamp);

        activity.startActivity(intent);
    }

    private static void startVerticalReport(Activity activity, GameInfo info) {
        // Same extras and timing as startHorizontalReport; only the target activity differs.
        long startTimeStamp = System.currentTimeMillis();

        Intent remoteIntent = new Intent(AppUtils.getAppContext(), GameX5VerticalReportAgentActivity.class);

        remoteIntent.putExtra("param_game", info);

        remoteIntent.putExtra("time", startTimeStamp);
        activity.startActivity(remoteIntent);
    }

    /**
     * Package-private so GameLaunchClickListener can reuse it. It maps GameInfo onto a PlayedGame
     * history row, with icon becoming gameImage and display becoming gameOrientation, and hands
     * the row to ItemSaver.
     */
    static void saveGameRecord(GameInfo gameInfo) {
        PlayedGame game = new PlayedGame();
        game.gameId = gameInfo.gameId;
        game.gameName = gameInfo.name;
        game.gameUrl = gameInfo.url;
        game.gameImage = gameInfo.icon;
        game.gameOrientation = gameInfo.display;
        game.shortDesc = gameInfo.shortDesc;
        ItemSaver.saveItem(game, null);
    }

    public static boolean isSpecialChannel(Context context) {
        // An exact, case-sensitive match against thirteen fixed channel names; any other channel
        // gives false.
        final String channel = AppUtils.getChannel(context);
        return channel.equals("xiaomi") || channel.equals("xiaomiSF")
                || channel.equals("samsung") || channel.equals("samsungSF")
                || channel.equals("sougou") || channel.equals("sougouSF")
                || channel.equals("chuizi") || channel.equals("mumayi")
                || channel.equals("qq") || channel.equals("official")
                || channel.equals("box") || channel.equals("boxgame")
                || channel.equals("debug");
    }
}
