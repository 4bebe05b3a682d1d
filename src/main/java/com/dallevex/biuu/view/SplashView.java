/*
 * Shows a splash layout and then, after 2000 ms, opens MainActivity and finishes the hosting
 * Activity, so the context must be an Activity. The timer is a handler message posted at
 * construction and tied to window attachment through onAttachedToWindow and onDetachedFromWindow.
 * A game id set before the message fires is passed along as input_game_id.
 */
package com.dallevex.biuu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.MainActivity;
import com.dallevex.biuu.common.AppInitHelper;

public class SplashView extends RelativeLayout {

    private static final int MSG_NAVIGATE = 0x01;

    private static final int SPLASH_DELAY_MS = 2000;

    private Context context;

    private SplashHandler handler;

    private String inputGameId;

    public SplashView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.splash_view, this, true);
        handler = new SplashHandler();
        // The delay counts from construction, not from when the view is attached or shown. A
        // detach removes it and a later attach sends it again.
        handler.sendEmptyMessageDelayed(MSG_NAVIGATE, SPLASH_DELAY_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already posted a message, so this check keeps the first attach from
        // posting a second one, which would navigate twice.
        if (!handler.hasMessages(MSG_NAVIGATE)) {
            handler.sendEmptyMessageDelayed(MSG_NAVIGATE, SPLASH_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the message stops navigation while the view is out of the window; the next
        // attach starts a full 2000 ms delay again.
        handler.removeMessages(MSG_NAVIGATE);
    }

    public void setInputGameId(String inputGameId) {
        this.inputGameId = inputGameId;
    }

    private void navigateToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(inputGameId)) {
            intent.putExtra("input_game_id", inputGameId);
        }
        // CLEAR_TOP clears activities above an existing MainActivity. finish() and the transition
        // override then close the splash with the slide animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        Activity activity = (Activity)context;
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in_first, R.anim.push_left_out_first);
    }

    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_NAVIGATE triggers navigation; any other code is reported to AppInitHelper.
            switch (msg.what) {
                case MSG_NAVIGATE:
                    navigateToMain();
                    break;
                default:
                    AppInitHelper.onUnhandledMessage(msg.what);
                    break;
            }
        }
    }
}
