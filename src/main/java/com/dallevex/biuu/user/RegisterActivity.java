/*
 * Collects a phone number for sign-up and asks the server to send it a verification code, passing
 * "0" where the reset-password screen passes "1". The request carries an MD5 hex signature of a
 * fixed prefix plus the number. A non-empty reply opens ValidationPhoneActivity with the number
 * and the option "register". Status -802 offers an already-registered dialog. A login event on the
 * bus closes the screen.
 */
package com.dallevex.biuu.user;

import android.content.DialogInterface;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set when the code is requested; it is reset to "" on an empty reply and on every error
     * except -400, -403 and -405.
     */
    private String phoneNumber;

    private View backButton;
    private EditText phoneEdit;
    private TextView nextButton;
    private View clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        bindListeners();
        // Registers for UserEvent so receiveUserInfoBus can close this screen after a login.
        EventBusHelper.register(this);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(phoneWatcher);
        clearButton.setOnClickListener(this);
    }

    /**
     * Toggles only the next and clear buttons; the phone field stays editable.
     */
    private void setInputEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        clearButton.setClickable(enabled);
    }

    private void findViews() {
        backButton = findViewById(R.id.btn_back);
        phoneEdit = findViewById(R.id.et_phone_number);
        nextButton = findViewById(R.id.btn_next);
        clearButton = findViewById(R.id.btn_phone_cancel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.KKC_REGISTER_RESUME);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(nextButton)) {
            submitPhone();
        } else if (v.equals(backButton)) {
            finish();
        } else if (v.equals(clearButton)) {
            phoneEdit.setText("");
        } else if (v.equals(backButton)) {
            finish();
        }
    }

    private void submitPhone() {
        if (!validatePhone()) {
            return;
        }

        // Dismissing the loading dialog calls onDialogDismiss, which closes this screen.
        getLoading().show(getString(R.string.loading), "", dialog -> onDialogDismiss(dialog));
        phoneNumber = phoneEdit.getText().toString();
        // Sign is the MD5 hex of the fixed prefix followed by the entered number.
        String sign = SignatureUtils.md5Hex(("YOUR_SIGN_SALT" + phoneNumber).getBytes());
        addSubscription(UserService.getInstance().sendVerifyCode(phoneNumber, "0", sign, new ErrorSubscriber<String>() {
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
                // Each known status shows its message or dialog; any other status shows the
                // generic network error.
                if (e instanceof ApiException) {
                    int code = ((ApiException) e).getStatus();
                    if (code == -400) {
                        LogUtils.e(e.getMessage());
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (code == -403) {
                        LogUtils.e(e.getMessage());
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (code == -405) {
                        LogUtils.e(e.getMessage());
                        UiHelper.showToastAsync(e.getMessage());
                    } else if (code == -802) {
                        LogUtils.e(e.getMessage());
                        // The dialog gets the number before the field is blanked on the next line.
                        showAlreadyRegisteredDialog(phoneNumber);
                        phoneNumber = "";
                    } else if (code == -500) {
                        LogUtils.e(e);
                        UiHelper.showToastResAsync(R.string.common_network_error);
                        phoneNumber = "";
                    } else {
                        LogUtils.e(e);
                        UiHelper.showToastResAsync(R.string.common_network_error);
                        phoneNumber = "";
                    }
                    // In RxJava, onError and onCompleted each end the stream and never both fire,
                    // so onCompleted is called here by hand to hide the loading dialog and
                    // re-enable input.
                    onCompleted();
                } else {
                    // Errors that are not an ApiException go to ErrorSubscriber's own handler,
                    // which does not reach the onCompleted call above.
                    super.onError(e);
                }
            }

            public void handleResponse(String data) {
                LogUtils.e(data);
                if (!TextUtils.isEmpty(data)) {
                    Bundle b = new Bundle();
                    b.putString("phone_number", phoneNumber);
                    b.putString("option", "register");
                    // Uses BaseActivity's startActivity(Class, Bundle); this screen stays open
                    // beneath the validation screen.
                    startActivity(ValidationPhoneActivity.class, b);
                } else {
                    phoneNumber = "";
                    AppInitHelper.handleEmptyResult();
                }
            }
        }));
    }


    void onDialogDismiss(DialogInterface dialog) {
        finish();
    }

    private void showAlreadyRegisteredDialog(String phoneNumber) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(String.format(getResources().getString(R.string.register_is_already), phoneNumber));
        dialog.setCancelTextRes(R.string.register_is_already_cancel);
        dialog.setOkTextRes(R.string.register_is_already_ok);
        dialog.setCancelClickListener(view -> dialog.dismiss());
        dialog.setOkClickListener(view -> onAlreadyRegisteredConfirm(dialog, view));
        dialog.show();
    }

    /**
     * Closes this screen as well as the dialog.
     */
    void onAlreadyRegisteredConfirm(AlertDialogBuilder dialog, View view) {
        finish();
        dialog.dismiss();
    }

    /**
     * Empty input and input shorter than 11 characters are rejected with different toasts; for
     * example, a 10-character entry fails. Longer input passes, as no upper limit or digit check
     * is made here.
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

    private final TextWatcher phoneWatcher = new TextWatcher() {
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
    };

    /**
     * Delivered on the main thread, so finish() is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserInfoBus(UserManager.UserEvent event) {
        LogUtils.i(event);
        if (event.type == UserManager.UserEvent.TYPE_LOGIN) {
            finish();
        }
    }
}
