/*
 * Second step of phone registration or password reset. It shows where the SMS code was sent, runs
 * a 60-second countdown before offering a resend, and checks a five-character code with the
 * server. A server answer of "true" forwards the phone number, option and code to
 * SetPasswordActivity; other answers restart the app. The countdown subscription is shared by
 * startCountDown, onCountDownTick, verification success and onDestroy, and each of these may stop
 * it. A TYPE_LOGIN event on the bus closes the screen, whereas verification success by itself does
 * not finish it.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.SignatureUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.retrofit.func.ApiException;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @file ValidationPhoneActivity.java
 * @Description 手机验证界面
 */
public class ValidationPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 手机号的intent参数名
     */
    public static final String PARAM_PHONE_NUMBER = "phone_number";

    /**
     * 操作的intent参数名
     */
    public static final String PARAM_OPTION = "option";

    /**
     * 验证码发送到的手机号
     */
    private TextView sendToNumberView;

    /**
     * 验证码输入框
     */
    private EditText codeField;

    /**
     * 下一步
     */
    private TextView nextButton;

    /**
     * 返回键
     */
    private View backButton;

    /**
     * 输入框叉掉
     */
    private View cancelButton;

    /**
     * 重发验证码
     */
    private View resendButton;

    /**
     * 倒计时标签
     */
    private TextView countDownView;

    /**
     * 倒计时格式
     */
    private String countDownFormat;

    /**
     * The countdown restarts from this value on every startCountDown call and after each run ends.
     */
    private static final int COUNT_DOWN_SECONDS = 60;
    /**
     * 倒计时
     */
    private int countDown = COUNT_DOWN_SECONDS;

    /**
     * 手机号
     */
    private String phoneNumber;

    /**
     * 倒计时subscription
     */
    private Subscription countDownSubscription;

    /**
     * 操作
     */
    private String option;

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.KKC_VALIDATION_RESUME);
    }

    /**
     * 创建时候开始倒计时
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent args = getIntent();
        phoneNumber = args.getStringExtra(PARAM_PHONE_NUMBER);
        // The option is not interpreted here; it is passed unchanged to SetPasswordActivity, which
        // chooses between register and reset from it.
        option = args.getStringExtra(PARAM_OPTION);
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(option)) {
            // Returning before setContentView leaves the views and countDownSubscription null,
            // which is why onDestroy checks the subscription for null.
            finish();
            return;
        }
        setContentView(R.layout.activity_validation_phone);
        findViews();
        // showSendToNumber also starts the countdown, before bindListeners attaches the click
        // handlers; the first tick arrives about a second later.
        showSendToNumber();
        bindListeners();

        // Registered only for screens that passed the argument check, so receiveUserInfoBus can
        // close this one on login.
        EventBusHelper.register(this);
    }

    /**
     * 显示验证码发送到的手机号并开始倒计时
     */
    private void showSendToNumber() {
        String format = getResources().getString(R.string.validate_code_has_send_to);
        // The string is formatted with the phone number. Characters from index 2 up to, but not
        // including, 13 are coloured, so the formatted text must be at least 13 characters long or
        // setSpan throws.
        SpannableString spannable = new SpannableString(String.format(format, phoneNumber));
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_ff8f00)), 2, 13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendToNumberView.setText(spannable);
        // The format is read once here and reused on every tick.
        countDownFormat = UiHelper.getString(R.string.count_down_info);
        startCountDown();
    }

    /**
     * 更新倒计时
     */
    private void updateCountDown() {
        // Every tick hides the resend button and shows the label with the current count, before
        // onCountDownTick decrements the count.
        resendButton.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setText(String.format(countDownFormat, countDown));
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // All four views share this activity as click listener, and onClick compares the clicked
        // view with each field.
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 监听输入数字
        codeField.addTextChangedListener(codeWatcher);
    }

    /**
     * 设置按钮是否可点击
     *
     * @param enabled
     */
    private void setInputEnabled(boolean enabled) {
        // Blocks next, resend and back while a request runs; the code field and its clear button
        // stay usable.
        nextButton.setClickable(enabled);
        resendButton.setClickable(enabled);
        backButton.setClickable(enabled);
    }

    /**
     * 初始化按钮
     */
    private void findViews() {
        resendButton = findViewById(R.id.btn_resend);
        sendToNumberView = findViewById(R.id.tv_send_to_number);
        codeField = findViewById(R.id.et_code);
        countDownView = findViewById(R.id.tv_count_down);
        nextButton = findViewById(R.id.btn_next);
        backButton = findViewById(R.id.btn_back);
        cancelButton = findViewById(R.id.btn_code_cancel);
    }

    /**
     * View点击监听器
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.equals(nextButton)) {
            // 提交
            submitCode();
        } else if (v.equals(resendButton)) {
            // 再次发送
            resendCode();
        } else if (v.equals(backButton)) {
            // 返回
            finish();
        } else if (v.equals(cancelButton)) {
            // 取消
            codeField.setText("");
        }
    }

    /**
     * 提交验证码
     */
    private void submitCode() {
        String code = codeField.getText().toString();
        // verifyCode runs only after isCodeValid passes, and isCodeValid has already shown a toast
        // on failure.
        if (isCodeValid(code)) {
            verifyCode(code);
        }
    }

    /**
     * 验证验证码
     *
     * @param code 验证码
     */
    private void verifyCode(final String code) {
        // The loading dialog is shown with a listener built from this activity, and the buttons
        // stay locked until onCompleted runs.
        getLoading().show(getString(R.string.loading), "", ValidationPhoneDismissListener.create(this));
        setInputEnabled(false);
        // The signature is the MD5 hex of the secret, the phone number and the typed code,
        // concatenated in that order.
        String sign = SignatureUtils.md5Hex(("YOUR_SIGN_SECRET" + phoneNumber + code).getBytes());
        Subscription subscription = UserService.getInstance().bindAuth(phoneNumber, sign, code, new ErrorSubscriber() {
            @Override
            public void onNext(Object target) {
                String body = (String) target;
                handleVerifyResult(body);
            }

            /**
             * 请求结束
             *
             */
            @Override
            public void onCompleted() {
                LogUtils.e("");
                getLoading().hide();
                setInputEnabled(true);
            }

            /**
             * 处理错误
             *
             * @param e
             */
            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
                if (e instanceof ApiException) {
                    // RxJava 1 delivers no onCompleted after onError, so this branch calls it at
                    // the end. -600 shows the server message and empties the code field for a
                    // fresh entry, and -601 only shows the message. -500 and unlisted statuses
                    // show the generic network error; unlisted ones also log the status.
                    ApiException exception = (ApiException) e;
                    // 验证码错误和超过限制错误
                    if (exception.getStatus() == -600) {
                        UiHelper.showToastAsync(e.getMessage());
                        codeField.setText("");
                    } else if (exception.getStatus() == -601) {
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (exception.getStatus() == -500) {
                        UiHelper.showToastResAsync(R.string.common_network_error);
                    } else {
                        LogUtils.e(exception.getStatus());
                        UiHelper.showToastResAsync(R.string.common_network_error);
                    }
                    onCompleted();
                } else {
                    super.onError(e);
                }
            }

            /**
             * 处理结果
             *
             * @param body
             */
            public void handleVerifyResult(String body) {
                LogUtils.e(body);
                // Only the exact body "true" continues; an empty body, "false" or any other text
                // restarts the app.
                if (TextUtils.isEmpty(body) || !"true".equals(body)) {
                    AppInitHelper.restartApp();
                } else {
                    // These three extras are exactly the ones SetPasswordActivity requires: phone
                    // and option were checked non-empty in onCreate, and the code passed
                    // isCodeValid.
                    Bundle bundle = new Bundle();
                    bundle.putString(SetPasswordActivity.PARAM_PHONE_NUMBER, phoneNumber);
                    bundle.putString(SetPasswordActivity.PARAM_OPTION, option);
                    bundle.putString(SetPasswordActivity.PARAM_MESSAGE_CODE, code);
                    startActivity(SetPasswordActivity.class, bundle);
                    // The countdown stops once the next screen is started, but this activity is
                    // not finished here.
                    countDownSubscription.unsubscribe();
                }
            }

        });
        addSubscription(subscription);
    }

    /**
     * Closes the screen and ignores the dialog argument.
     */
    void onDialogCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * 重新发送验证码
     */
    private void resendCode() {
        // Uses a different cancel-listener factory from verifyCode, and the buttons stay locked
        // until onCompleted.
        getLoading().show(getString(R.string.loading), "", ValidationPhoneCancelListener.create(this));
        setInputEnabled(false);
        // The resend signature covers only the secret and the phone number.
        String sign = SignatureUtils.md5Hex(("YOUR_SIGN_SECRET" + phoneNumber).getBytes());
        Subscription subscription = UserService.getInstance().resendVerifyCode(phoneNumber, sign, new ErrorSubscriber() {
            @Override
            public void onNext(Object target) {
                String body = (String) target;
                handleResendResult(body);
            }

            @Override
            public void onCompleted() {
                LogUtils.e("");
                getLoading().hide();
                setInputEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    // -403 shows the server message, -405 restarts the app, and -500 or any other
                    // status shows the generic network error. In every case onCompleted is then
                    // called by hand.
                    ApiException exception = (ApiException) e;
                    if (exception.getStatus() == -403) {
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (exception.getStatus() == -405) {
                        AppInitHelper.restartApp();
                    } else if (exception.getStatus() == -500) {
                        UiHelper.showToastResAsync(R.string.common_network_error);
                    } else {
                        LogUtils.e(exception.getStatus());
                        UiHelper.showToastResAsync(R.string.common_network_error);
                    }
                    onCompleted();
                } else {
                    super.onError(e);
                }
            }

            /**
             * 处理结果
             *
             * @param body
             */
            public void handleResendResult(String body) {
                LogUtils.e(body);
                // An empty body restarts the app. Any non-empty body restarts the countdown from
                // 60, and its first tick hides the resend button again.
                if (TextUtils.isEmpty(body)) {
                    AppInitHelper.restartApp();
                } else {
                    startCountDown();
                }
            }
        });
        addSubscription(subscription);
    }

    /**
     * Same effect as onDialogCancel: the screen closes whatever dialog is passed.
     */
    void onDialogDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * 验证码格式是否规范
     *
     * @param code
     * @return
     */
    private boolean isCodeValid(String code) {
        // Empty input and any length other than 5 get the same toast: "1234" and "123456" fail,
        // while "12345" passes. The characters themselves are not checked here, so "ab3de" also
        // passes.
        if (TextUtils.isEmpty(code)) {
            UiHelper.showToastResAsync(R.string.auth_input_null_short_prompt_text);
            return false;
        } else if (code.length() != 5) {
            UiHelper.showToastResAsync(R.string.auth_input_null_short_prompt_text);
            return false;
        }
        return true;
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // The count is reset before subscribing, so a resend always starts from the full 60
        // seconds.
        countDown = COUNT_DOWN_SECONDS;
        // Observable.interval emits 0, 1, 2 and so on, one value per second; observeOn delivers
        // each tick on the main thread, where onCountDownTick touches views.
        countDownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ValidationPhoneTickSubscriber.create(this),
                        ValidationPhoneErrorSubscriber.getInstance());
    }

    /**
     * Trace from 60: ticks 1 to 60 show 60 down to 1 and leave countDown at 0. Tick 61 takes the
     * first branch, which resets the count to 60, hides the label, shows resend and ends the
     * subscription. The emitted index num is only logged.
     */
    void onCountDownTick(Long num) {
        LogUtils.e(num + " " + countDown);
        if (countDown <= 0) {
            countDown = COUNT_DOWN_SECONDS;
            countDownView.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            countDownSubscription.unsubscribe();
        } else {
            updateCountDown();
            countDown--;
        }
    }

    /**
     * Static, so the error subscriber can log through it without holding the activity.
     */
    static void logCountDownError(Throwable e) {
        LogUtils.e(e);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 参数不全时页面在开始倒计时前就已关闭
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
        }
    }

    /**
     * 输入框监听
     */
    private final TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the code field holds text; clearing it
            // through onClick runs this again and hides the button.
            if (s.length() > 0) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 登录成功后关闭页面
     *
     * @param userEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserInfoBus(UserManager.UserEvent userEvent) {
        // Any TYPE_LOGIN event closes this screen, which leaves it open after verification until a
        // login succeeds.
        if (userEvent.type == UserManager.UserEvent.TYPE_LOGIN) {
            finish();
        }
    }
}
