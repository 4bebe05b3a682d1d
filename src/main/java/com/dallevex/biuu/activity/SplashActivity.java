/*
 * Decides, once per process, whether launch shows the first-run guide, the regular splash, or
 * neither. onCreate reads an optional game id from a deep-link intent and hands it to whichever
 * view it adds. If a splash was already shown in this process, the id goes straight to
 * MainActivity instead. The static splashShown flag and the stored first-launch flag together
 * choose the path, and the status-bar callbacks read the same state. onDestroy tears down the
 * views and backgrounds afterwards.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.FirstLaunchPrefs;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.service.WorkService;
import com.dallevex.biuu.view.SplashGuildView;
import com.dallevex.biuu.view.SplashView;

public class SplashActivity extends BaseActivity {

    // 本进程内是否已经显示过启动页
    private static boolean splashShown;
    private FrameLayout contentLayout;
    /**
     * Set only on the first-launch path; splashView below is set only on the regular splash path.
     * isStatusBarDark tells the paths apart by which of the two is non-null.
     */
    private SplashGuildView guildView;
    private SplashView splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Measured only while still unset (zero or less), and before super.onCreate runs. The
        // value is therefore in place before the base class setup and is measured once per
        // process.
        if (AppConfig.statusBarHeight <= 0) {
            AppConfig.statusBarHeight = AppUtils.getStatusBarHeight(this);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        contentLayout = findViewById(R.id.content_view);
        // The bottom image depends on the install channel; see setBottomSpecImage.
        setBottomSpecImage(findViewById(R.id.image_update_bottom_spec));

        // 查找是否从H5页面跳转过来
        String inputGameId = getGameIdFromIntent();

        // This is a second entry in the same process, for example a relaunch after the splash
        // already ran. No view is added: the service is started, any deep-link id is passed on,
        // and this activity finishes at once.
        if (splashShown) {
            // 启动过之后，就跳转到MainActivity
            startWorkService();
            startMainActivity(inputGameId);
            finish();
        } else {
            // The first run shows the guide and does not start WorkService here. Later runs show
            // the splash and start the service.
            if (FirstLaunchPrefs.isFirstLaunch(AppUtils.getAppContext())) {
                // 首次启动
                guildView = new SplashGuildView(this);
                guildView.setInputGameId(inputGameId);
                contentLayout.addView(guildView);

                // 标记不是首次启动
                FirstLaunchPrefs.setFirstLaunch(AppUtils.getAppContext(), false);
            } else {
                splashView = new SplashView(this);
                splashView.setInputGameId(inputGameId);
                contentLayout.addView(splashView);

                // 启动workService
                startWorkService();
            }

            // Set on both the guide path and the splash path, so any later onCreate in this
            // process takes the forwarding branch above.
            splashShown = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.SPLASH_RESUME);
    }

    /**
     * 从H5页面中查找是否有inputGameId的存在
     */
    private String getGameIdFromIntent() {
        // Every check must pass: a VIEW action, the expected scheme and host (both compared
        // ignoring case), key equal to gameDetail in any case, and a non-empty gameId. For
        // example, a matching link with key=GameDetail&gameId=42 yields "42". A missing gameId or
        // any other key yields null.
        Intent intent = getIntent();
        if (intent != null &&
                Intent.ACTION_VIEW.equals(intent.getAction()) &&
                !TextUtils.isEmpty(intent.getScheme()) &&
                "biuu".equalsIgnoreCase(intent.getScheme())) {
            Uri data = intent.getData();
            if (data != null &&
                    !TextUtils.isEmpty(data.getHost()) &&
                    "link.example".equalsIgnoreCase(data.getHost())) {
                String actionType = data.getQueryParameter("key");
                if (!TextUtils.isEmpty(actionType) && "gameDetail".equalsIgnoreCase(actionType)) {
                    String gameId = data.getQueryParameter("gameId");
                    if (!TextUtils.isEmpty(gameId)) {
                        return gameId;
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected int getStatusBarColor() {
        // Follows the stored first-launch flag, which onCreate clears on the first run right after
        // adding the guide. The color returned therefore depends on whether it is read before or
        // after that point.
        return FirstLaunchPrefs.isFirstLaunch(AppUtils.getAppContext()) ?
                R.color.status_bar_start : R.color.white;
    }

    @Override
    protected boolean isStatusBarDark() {
        // True only on the regular splash path. The guide path gives false, and so does the
        // forwarding path, where neither view is created.
        return guildView == null && splashView != null;
    }

    private void startMainActivity(String inputGameId) {
        Intent intent = new Intent(this, MainActivity.class);
        // The extra is added only for a non-empty id, so MainActivity sees no input_game_id key
        // when there was no deep link.
        if (!TextUtils.isEmpty(inputGameId)) {
            intent.putExtra("input_game_id", inputGameId);
        }

        // With CLEAR_TOP, any activities above an existing MainActivity in the task are closed
        // instead of the new MainActivity being stacked over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startWorkService() {
        // 启动workService
        Intent intent = new Intent(AppUtils.getAppContext(), WorkService.class);
        // Any exception from startService, such as the platform refusing a background start, is
        // dropped so launch continues without the service.
        try {
            AppUtils.getAppContext().startService(intent);
        } catch (Exception ex) {
            // Ignored.
        }
    }

    /**
     * Empty, and super is not called, so the back key does nothing while the splash or guide is on
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 移除所有子View
        if (contentLayout != null) {
            contentLayout.removeAllViews();

            // 清理相应的background drawable
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // setBackgroundDrawable is the only option below API 16 (JELLY_BEAN);
                // setBackground exists from 16 on.
                contentLayout.setBackgroundDrawable(null);
            } else {
                contentLayout.setBackground(null);
            }
            // The activity's whole content root is cleared too, then a collection is requested.
            // System.gc is only a hint that the VM may ignore.
            removeAllRootViews();
            System.gc();
        }
    }

    private void removeAllRootViews() {
        // 清理rootView
        try {
            // Guarded at ICE_CREAM_SANDWICH and wrapped in a catch-all, so a failure while
            // clearing the root is dropped and destruction goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ViewGroup rootViewGroup = findViewById(android.R.id.content);
                if (rootViewGroup != null) {
                    rootViewGroup.removeAllViews();
                }
            }
        } catch (Exception ex) {
            // Ignored.
        }
    }

    private void setBottomSpecImage(ImageView ivSpec) {
        // Channels are compared case-sensitively against fixed names. 91SF and hiapkSF share one
        // image, and a channel matching none leaves the image the layout already set.
        String channel = AppUtils.getChannel(this);
        if (channel.equals("sougouSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
        } else if (channel.equals("xiaomiSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
        } else if (channel.equals("360SF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
        } else if (channel.equals("360HD")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
        } else if (channel.equals("qqSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
        } else if (channel.equals("wandoujiaHD")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
        } else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
        } else if (channel.equals("baiduSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
        } else if (channel.equals("lenovoSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
        } else if (channel.equals("lenovoHD")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
        } else if (channel.equals("nearmeHD")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
        } else if (channel.equals("meizuSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
        } else if (channel.equals("taobaoSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
        } else if (channel.equals("taobaoHD")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
        } else if (channel.equals("huaweiSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
        } else if (channel.equals("Hzhi")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
        } else if (channel.equals("anzhiSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_anzhi_sf);
        } else if (channel.equals("samsungSF")) {
            ivSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
        }
    }
}
