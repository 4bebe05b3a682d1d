/*
 * Final step of phone registration or password reset. It reads the phone number, option and SMS
 * code from the launching intent, checks that the two password entries agree, and sends either a
 * registration or a reset request signed with an MD5 digest. A non-empty response body is treated
 * as a token and exchanged through loginByThirdParty for a UserInfo, which is saved and announced
 * before the screen closes. The option string picks the request type for both the hints and
 * submit, and any TYPE_LOGIN event on the bus also closes the screen.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.retrofit.func.ApiException;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

/**
 * @file SetPasswordActivity.java
 * @Description 设置密码页面
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. onCreate finishes the screen unless all three carry non-empty strings,
     * and ValidationPhoneActivity fills them under these same keys.
     */
    public static final String PARAM_OPTION = "option";
    public static final String PARAM_PHONE_NUMBER = "phone_number";
    public static final String PARAM_MESSAGE_CODE = "message_code";

    /**
     * 注册操作
     */
    public static final String OPTION_REGISTER = "register";

    /**
     * 重置密码操作
     */
    public static final String OPTION_RESET_PASSWORD = "reset_password";
    /**
     * 手机号
     */
    private String phoneNumber;

    /**
     * 操作类型
     */
    private String option;

    /**
     * 验证码
     */
    private String messageCode;
    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 提交
     */
    private TextView submitButton;

    /**
     * 返回键
     */
    private View backButton;

    /**
     * 密码输入
     */
    private EditText passwordField;

    /**
     * 再次输入密码
     */
    private EditText secondPasswordField;

    /**
     * 清除密码输入
     */
    private View cancelPasswordButton;

    /**
     * 清除再次输入密码
     */
    private View cancelSecondPasswordButton;

    /**
     * 锁对象
     */
    private final Object lock = new Object();

    /**
     * 创建页面，参数不全时直接关闭
     *
     * @param savedInstanceState 状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra gives null for an absent key, which TextUtils.isEmpty treats the same as
        // an empty string, so a missing extra and a blank one both close the screen.
        Intent args = getIntent();
        phoneNumber = args.getStringExtra(PARAM_PHONE_NUMBER);
        option = args.getStringExtra(PARAM_OPTION);
        messageCode = args.getStringExtra(PARAM_MESSAGE_CODE);

        // Returning here skips setContentView and findViews, so every view field stays null and
        // neither listeners nor the bus registration are set up for a screen opened with
        // incomplete arguments.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(option) || TextUtils.isEmpty(messageCode)) {
            finish();
            return;
        }
        // Order matters: the layout must exist before findViews, and the views must be found
        // before bindListeners and updateHints dereference them.
        setContentView(R.layout.activity_set_password);
        findViews();
        bindListeners();
        updateHints();

        // Registered only once the argument check has passed, so receiveUserInfoBus can close the
        // screen when a login event arrives.
        EventBusHelper.register(this);
    }

    /**
     * 更新提示
     */
    private void updateHints() {
        // Only the exact OPTION_REGISTER value selects the registration wording. Any other
        // non-empty option, such as "reset_password" or an unknown string, gets the reset wording,
        // matching the branch in submit.
        if (option.equals(OPTION_REGISTER)) {
            titleView.setText(UiHelper.getString(R.string.set_password));
            passwordField.setHint(R.string.input_your_password);
            secondPasswordField.setHint(R.string.second_password_info);
        } else {
            titleView.setText(UiHelper.getString(R.string.reset_password));
            passwordField.setHint(R.string.input_your_password_reset);
            secondPasswordField.setHint(R.string.second_password_info);
        }
    }

    /**
     * 绑定点击事件和输入监听
     */
    private void bindListeners() {
        // All four buttons share this activity as click listener; onClick tells them apart by
        // comparing the clicked view with the fields set in findViews.
        submitButton.setOnClickListener(this);
        cancelPasswordButton.setOnClickListener(this);
        cancelSecondPasswordButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // 监听输入框变化
        passwordField.addTextChangedListener(passwordWatcher);
        // The watchers only toggle the clear buttons; they neither validate input nor enable
        // submit.
        secondPasswordField.addTextChangedListener(secondPasswordWatcher);
    }

    /**
     * 设置控件状态
     *
     * @param enabled 是否可用
     */
    private void setInputEnabled(boolean enabled) {
        // Called with false while a request is in flight so that repeated taps on submit cannot
        // start a second request; the request callbacks pass true again from onCompleted.
        submitButton.setClickable(enabled);
        cancelPasswordButton.setClickable(enabled);
        passwordField.setClickable(enabled);
        secondPasswordField.setClickable(enabled);
        passwordField.setFocusable(enabled);
        secondPasswordField.setFocusable(enabled);
        passwordField.setFocusableInTouchMode(enabled);
        secondPasswordField.setFocusableInTouchMode(enabled);
        backButton.setFocusable(enabled);
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        submitButton = findViewById(R.id.btn_login);
        passwordField = findViewById(R.id.et_password);
        secondPasswordField = findViewById(R.id.et_second_password);
        titleView = findViewById(R.id.tv_title);
        cancelPasswordButton = findViewById(R.id.btn_password_cancle);
        cancelSecondPasswordButton = findViewById(R.id.btn_second_password_cancle);
        backButton = findViewById(R.id.btn_back);
    }


    /**
     * 密码输入框内容变化监听
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the field holds text. Clearing through
            // onClick sets empty text, which runs this again and hides the button.
            if (s.length() > 0) {
                cancelPasswordButton.setVisibility(View.VISIBLE);
            } else {
                cancelPasswordButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 再次输入密码输入框内容变化监听
     */
    private final TextWatcher secondPasswordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                cancelSecondPasswordButton.setVisibility(View.VISIBLE);
            } else {
                cancelSecondPasswordButton.setVisibility(View.GONE);
            }
        }
    };


    /**
     * 点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // The clicked view is matched against the fields set in findViews; a click from any other
        // view does nothing.
        if (v.equals(submitButton)) {
            submit();
        } else if (v.equals(cancelPasswordButton)) {
            passwordField.setText("");
        } else if (v.equals(cancelSecondPasswordButton)) {
            secondPasswordField.setText("");
        } else if (v.equals(backButton)) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.KKC_SETPWD_RESUME);
    }

    /**
     * 提交
     */
    private void submit() {
        // The field text is used exactly as typed, with no trimming, so spaces count toward the 6
        // to 18 character limit and must match in both fields.
        String password = passwordField.getText().toString();
        String secondPassword = secondPasswordField.getText().toString();
        // Nothing is sent unless validatePasswords passes; it has already shown a toast for any
        // failure.
        if (validatePasswords(password, secondPassword)) {
            if (option.equals(OPTION_REGISTER)) {
                // 注册
                registerPassword(password);
            } else {
                // 重置密码
                resetPassword(password);
            }
        }
    }

    /**
     * 重置密码
     *
     * @param password 密码
     */
    private void resetPassword(String password) {
        // The loading dialog is given a cancel listener built from this activity, and input stays
        // locked until onCompleted runs.
        getLoading().show(getString(R.string.loading), "", SetPasswordCancelListener.create(this));
        setInputEnabled(false);
        String hdid = Analytics.getHdid();
        // The signature is the MD5 hex of the secret, app key, phone number, SMS code, password
        // and hdid concatenated in that order. The same values are also sent as separate
        // arguments, so the digest and those arguments depend on the same inputs.
        String sign = SignatureUtils.md5Hex(("YOUR_SIGN_SECRET" + "YOUR_APP_KEY" + phoneNumber + messageCode + password + hdid).getBytes());
        Subscription subscription = UserService.getInstance().resetPassword(phoneNumber, password, hdid, "",
                "YOUR_APP_KEY", sign, messageCode, new ErrorSubscriber() {
                    @Override
                    public void onNext(Object target) {
                        // The body is cast to String, and handleResult decides from it whether to
                        // restart the app or go on to the user-info request.
                        String body = (String) target;
                        handleResult(body);
                    }

                    @Override
                    public void onCompleted() {
                        // Hides the loader and unlocks input. After a successful onNext this also
                        // runs while the fetchUserInfo request may still be pending.
                        LogUtils.e("");
                        getLoading().hide();
                        setInputEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e);
                        // RxJava 1 delivers no onCompleted after onError, so the ApiException
                        // branch calls onCompleted itself to hide the loader and re-enable input.
                        // Any other throwable goes to ErrorSubscriber's own handling.
                        if (e instanceof ApiException) {
                            ApiException exception = (ApiException) e;
                            // For these listed statuses the server's message is shown when it is
                            // present, falling back to the generic network error text when it is
                            // empty.
                            if (exception.getStatus() == -200
                                    || exception.getStatus() == -400
                                    || exception.getStatus() == -401
                                    || exception.getStatus() == -305
                                    || exception.getStatus() == -404) {
                                if (!TextUtils.isEmpty(exception.getMessage())) {
                                    UiHelper.showToastAsync(e.getMessage());
                                } else {
                                    UiHelper.showToastResAsync(R.string.common_network_error);
                                }
                            } else if (exception.getStatus() == -801) {
                                // For -801 the message is shown and phoneNumber is cleared, so a
                                // later submit from this screen signs and sends an empty phone
                                // number.
                                UiHelper.showToastAsync(e.getMessage());
                                phoneNumber = "";
                            } else {
                                // Every unlisted status gets only the generic network error text.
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
                    public void handleResult(String body) {
                        // An empty body restarts the app; any non-empty body is taken as the token
                        // for fetchUserInfo.
                        if (TextUtils.isEmpty(body)) {
                            AppInitHelper.restartApp();
                        } else {
                            fetchUserInfo(body);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Closes the screen whatever dialog is passed; the argument is not read.
     */
    void onDialogCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * 注册密码
     *
     * @param password 密码
     */
    private void registerPassword(String password) {
        String hdid = Analytics.getHdid();
        // Same signature parts and order as resetPassword. This path locks input without first
        // showing the loading dialog, though its onCompleted still calls hide.
        String sign = SignatureUtils.md5Hex(("YOUR_SIGN_SECRET" + "YOUR_APP_KEY" + phoneNumber + messageCode + password + hdid).getBytes());
        setInputEnabled(false);
        Subscription subscription = UserService.getInstance().registerByPhone(phoneNumber, password, hdid, "", "YOUR_APP_KEY",
                sign, messageCode, new ErrorSubscriber() {
                    @Override
                    public void onNext(Object target) {
                        String body = (String) target;
                        handleResult(body);
                    }

                    @Override
                    public void onCompleted() {
                        LogUtils.e("");
                        getLoading().hide();
                        setInputEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Status handling matches resetPassword: the listed statuses show the
                        // server message or the fallback, -801 also clears phoneNumber, and
                        // onCompleted is called by hand. Unlike resetPassword, the error is not
                        // logged first.
                        if (e instanceof ApiException) {
                            ApiException exception = (ApiException) e;
                            if (exception.getStatus() == -200
                                    || exception.getStatus() == -400
                                    || exception.getStatus() == -401
                                    || exception.getStatus() == -305
                                    || exception.getStatus() == -404) {
                                if (!TextUtils.isEmpty(exception.getMessage())) {
                                    UiHelper.showToastAsync(e.getMessage());
                                } else {
                                    UiHelper.showToastResAsync(R.string.common_network_error);
                                }
                            } else if (exception.getStatus() == -801) {
                                UiHelper.showToastAsync(e.getMessage());
                                phoneNumber = "";
                            } else {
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
                    public void handleResult(String body) {
                        if (TextUtils.isEmpty(body)) {
                            AppInitHelper.restartApp();
                        } else {
                            fetchUserInfo(body);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 获取用户信息
     *
     * @param token token
     */
    private void fetchUserInfo(String token) {
        // Exchanges the token from the register or reset response for a UserInfo; "kk" is passed
        // as the type argument and an empty string as the third.
        Subscription subscription = UserService.getInstance().loginByThirdParty("kk", token, "", new ErrorSubscriber() {
            @Override
            public void onNext(Object target) {
                UserInfo userInfo = (UserInfo) target;
                handleUserInfo(userInfo);
            }

            @Override
            public void onCompleted() {
                // Only hides the loader, because input was already re-enabled by the first
                // request's onCompleted.
                getLoading().hide();
            }

            /**
             * 处理用户信息
             *
             * @param userInfo
             */
            public void handleUserInfo(UserInfo userInfo) {
                // Login counts as successful only with a non-null UserInfo that carries a
                // non-empty tokenId. In that case the user info is saved, a login event is posted,
                // the analytics uid is set and the screen closes. Otherwise a failure toast is
                // shown and the screen stays open.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.tokenId)) {
                    UiHelper.showToastResAsync(R.string.option_success);
                    UserManager.getInstance().saveUserInfo(userInfo);
                    UserManager.getInstance().postLoginEvent(userInfo);
                    Analytics.setUid(userInfo.userId);
                    finish();
                } else {
                    UiHelper.showToastResAsync(R.string.login_fail);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base handling runs first and the error is logged afterwards.
                super.onError(e);
                LogUtils.e(e);
            }
        });
        addSubscription(subscription);
    }

    /**
     * 验证密码
     *
     * @param password 密码
     * @param secondPassword 再次输入密码
     */
    private boolean validatePasswords(String password, String secondPassword) {
        // Accepted lengths are 6 to 18 inclusive: "12345" (5 characters) fails, "123456" passes,
        // an 18-character password passes and a 19-character one fails.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
            UiHelper.showShortToast(R.string.set_password_info);
            return false;
        }

        // The second entry must equal the first exactly, case and spaces included; an empty second
        // entry gets the same mismatch toast.
        if (TextUtils.isEmpty(secondPassword) || !secondPassword.equals(password)) {
            UiHelper.showShortToast(R.string.second_password_error);
            return false;
        }
        return true;
    }

    /**
     * 登录成功后关闭页面
     *
     * @param userEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserInfoBus(UserManager.UserEvent userEvent) {
        // Any TYPE_LOGIN event closes this screen, whichever screen posted it.
        if (userEvent.type == UserManager.UserEvent.TYPE_LOGIN) {
            finish();
        }
    }
}
