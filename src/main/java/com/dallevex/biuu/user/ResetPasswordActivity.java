/*
 * Starts a password reset by taking a phone number and asking the server to send it a verification
 * code, passing "1" where the register screen passes "0". The request carries an MD5 hex signature
 * of a fixed prefix plus the number. A non-empty reply opens ValidationPhoneActivity with the
 * number and the option "reset_password". Status -404 offers to go to RegisterActivity instead.
 * Input is disabled while the request runs, and a login event on the bus closes the screen.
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
import android.widget.Toast;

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
import com.dallevex.biuu.view.AlertDialogBuilder;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView nextButton;
    private EditText phoneEdit;
    private View backButton;
    private View clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        findViews();
        bindListeners();
        // Registers for UserEvent so receiveUserInfoBus can close this screen after a login.
        EventBusHelper.register(this);
    }

    /**
     * Blocks the buttons and taps on the phone field while a request runs; onCompleted turns them
     * back on.
     */
    private void setInputEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        clearButton.setClickable(enabled);
        phoneEdit.setClickable(enabled);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void findViews() {
        nextButton = findViewById(R.id.btn_next);
        phoneEdit = findViewById(R.id.et_phone_number);
        backButton = findViewById(R.id.btn_back);
        clearButton = findViewById(R.id.btn_phone_cancel);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.KKC_RESETPWD_RESUME);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(nextButton)) {
            submitPhone();
        } else if (v.equals(backButton)) {
            finish();
        } else if (v.equals(clearButton)) {
            phoneEdit.setText("");
        }
    }

    private void submitPhone() {
        if (!validatePhone()) {
            return;
        }

        setInputEnabled(false);
        // Dismissing the loading dialog calls onDialogDismiss, which closes this screen.
        getLoading().show(getString(R.string.loading), "", dialog -> onDialogDismiss(dialog));
        // Declared final so the subscriber's handleResponse can pass the same number on.
        final String phoneNumber = phoneEdit.getText().toString();
        // Sign is the MD5 hex of the fixed prefix followed by the entered number.
        String sign = SignatureUtils.md5Hex(("YOUR_SIGN_SALT" + phoneNumber).getBytes());
        addSubscription(UserService.getInstance().sendVerifyCode(phoneNumber, "1", sign, new ErrorSubscriber<String>() {
            @Override
            public void onNext(String s) {
                handleResponse(s);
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
                    int status = ((ApiException) e).getStatus();

                    if (status == -400) {
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (status == -403) {
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (status == -404) {
                        // -404 is the only status that opens a dialog; -400, -403 and -405 show
                        // the server's message, and every other status shows the generic network
                        // error.
                        showNotRegisteredDialog();
                    } else if (status == -405) {
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (status == -500) {
                        UiHelper.showToastResAsync(R.string.common_network_error);
                    } else {
                        UiHelper.showToastResAsync(R.string.common_network_error);
                    }
                    // onError and onCompleted never both fire in RxJava, so this call hides the
                    // loading dialog and re-enables input after an API error.
                    onCompleted();
                } else {
                    // Non-API errors go to ErrorSubscriber, which does not reach the re-enable
                    // step above.
                    super.onError(e);
                }
            }

            public void handleResponse(String data) {
                LogUtils.e(data);
                if (!TextUtils.isEmpty(data)) {
                    Intent intent = new Intent(ResetPasswordActivity.this, ValidationPhoneActivity.class);
                    intent.putExtra("phone_number", phoneNumber);
                    intent.putExtra("option", "reset_password");
                    ResetPasswordActivity.this.startActivity(intent);
                } else {
                    AppInitHelper.handleEmptyResult();
                }
            }
        }));
    }

    void onDialogDismiss(DialogInterface dialog) {
        finish();
    }

    private void showNotRegisteredDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitleRes(R.string.reset_pwd_is_register_account);
        dialog.setCancelTextRes(R.string.no);
        dialog.setOkTextRes(R.string.yes);
        dialog.setCancelClickListener(view -> dialog.dismiss());
        dialog.setOkClickListener(view -> onNotRegisteredConfirm(dialog, view));
        dialog.show();
    }

    /**
     * Opens RegisterActivity and closes this screen, so going back from registration does not
     * return here.
     */
    void onNotRegisteredConfirm(AlertDialogBuilder dialog, View view) {
        dialog.dismiss();
        startActivity(RegisterActivity.class);
        finish();
    }

    /**
     * Empty input and input shorter than 11 characters are rejected with different toasts, for
     * example a 10-character entry. Longer input passes, as no upper limit is checked here.
     */
    private boolean validatePhone() {
        String phoneNumber = phoneEdit.getText().toString();
        boolean result = false;
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.input_your_phone_number, Toast.LENGTH_SHORT).show();
        } else if (phoneNumber.length() < 11) {
            Toast.makeText(this, R.string.phone_number_input_error_prompt_text, Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Delivered on the main thread; only TYPE_LOGIN closes the screen, and any other event type is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserInfoBus(UserManager.UserEvent event) {
        if (event.type == UserManager.UserEvent.TYPE_LOGIN) {
            finish();
        }
    }

}
