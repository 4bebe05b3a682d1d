/*
 * Shows the about screen: the version name, an upgrade-check button backed by the Bugly Beta SDK,
 * a link to the user protocol screen and two hidden long-press readouts. onCreate looks up the
 * views and registers this activity as click and long-click listener, and onClick and onLongClick
 * tell the views apart by comparing against the stored fields. The channel readout combines the
 * channel, the debug flag and a digest of the first signing certificate.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.SignatureUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private ImageView backButton;
    private TextView updateButton;
    private View channelView;
    private TextView protocolView;
    private View browserVersionView;
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        backButton = findViewById(R.id.btn_back);
        TextView versionView = findViewById(R.id.version_tv_id);
        updateButton = findViewById(R.id.button_check_update);
        channelView = findViewById(R.id.view_channel);
        protocolView = findViewById(R.id.text_user_protocol);
        versionView.setText("v" + AppConfig.versionName);
        browserVersionView = findViewById(R.id.button_check_browser_version);
        browserVersionView.setOnLongClickListener(this);
        backButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        channelView.setOnLongClickListener(this);
        protocolView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a resume event each time the screen comes back to the foreground, not only on first
        // creation.
        Analytics.onEvent(StatConstants.ABOUT_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(updateButton)) {
            // Without a network the upgrade check is never started; a short toast explains why
            // instead.
            if (NetworkUtils.isNetworkAvailable(this)) {
                Beta.checkUpgrade();
            } else {
                UiHelper.showShortToast(R.string.about_without_network);
            }
        } else if (v.equals(protocolView)) {
            startActivity(new Intent(this, UserProtocolActivity.class));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.equals(channelView)) {
            // Builds "<channel>(<build>) v:<versionCode>"; for example channel "x" in a debug
            // build gives "x(Debug) v:N", while release builds also run the signature check below.
            String channel = AppUtils.getChannel(this) + "(";
            if (AppInitHelper.isDebug()) {
                channel += "Debug";
            } else {
                channel += "Release";
                // Any digest other than this fixed hex value appends " Piracy", including the
                // empty string that signatureHash returns when no signature is found.
                if (!signatureHash().equals("47f4637cfb4fee7e91debefab92c5e31")) {
                    channel += " Piracy";
                }
            }

            channel += ")";
            Toast.makeText(this, channel + " v:" + AppConfig.versionCode, Toast.LENGTH_SHORT).show();
        } else if (v.equals(browserVersionView)) {
            // Reports which WebView engine the x5CoreLoaded flag currently records.
            if (AppConfig.x5CoreLoaded) {
                UiHelper.showToast("QQ X5 WebView");
            } else {
                UiHelper.showToast("Native WebView");
            }
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Only the first signature is examined; its bytes go through SignatureUtils.md5Hex, and a null
     * or empty signature array yields an empty string.
     */
    private String signatureHash() {
        Signature[] signatures = SignatureUtils.getSignatures(this, this.getPackageName());
        if (signatures == null || signatures.length == 0) {
            return "";
        } else {
            Signature signature = signatures[0];
            return SignatureUtils.md5Hex(signature.toByteArray());
        }

    }
}
