/*
 * Lets the signed-in user edit their profile (portrait, nickname, gender, birthday, signature) and
 * log out. Values start from the cached UserInfo; each editor writes a pending value into a field
 * and sets modified, and a pick that matches the cached value is not kept. On save, the fields
 * that hold pending values become a parameter map for an UploadPresenter call, which may include
 * the chosen portrait file. A 200 reply writes the server's profile back to UserManager and closes
 * the screen. Temporary pictures are deleted on a background thread when the activity is
 * destroyed.
 */
package com.dallevex.biuu.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.RetrofitManager;
import com.dallevex.biuu.user.cache.UploadPresenter;
import com.dallevex.biuu.user.cache.UserView;
import com.dallevex.biuu.user.view.BirthDialog;
import com.dallevex.biuu.user.view.GenderDialog;
import com.dallevex.biuu.user.view.PhotoSelectDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class MineInfoEditActivity extends BaseActivity implements View.OnClickListener,
        GenderDialog.GenderSelectListener {
    /**
     * Appended to RetrofitManager's base URL in saveUserInfo to form the update endpoint.
     */
    private static final String updateInfoPath = "api/profile/updateInfo.do";
    /**
     * Request code for EditSignatureActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SIGNATURE = 1;

    private ImageView backButton;
    private TextView saveButton;
    private TextView accountIdText;
    private ImageView portraitImage;
    private LinearLayout portraitLayout;
    private EditText nicknameEdit;
    private TextView genderText;
    private LinearLayout genderLayout;
    private TextView birthText;
    private LinearLayout birthLayout;
    private TextView signatureText;
    private LinearLayout signatureLayout;
    private TextView logoutButton;

    /**
     * Created on the first portrait tap and reused after that; it also gets every onActivityResult
     * call.
     */
    private PhotoSelectDialog portraitDialog;

    /**
     * Trimmed nickname kept by nicknameWatcher, or "" when the field is blank or only spaces.
     */
    private String nickname;
    /**
     * Set only by setPortraitUri, and only to a Uri whose path is an existing file; null means no
     * new portrait.
     */
    private Uri portraitUri;
    private String portraitPath;
    private String birthday; // 注意：只有修改生日时才为有效值
    /**
     * Stays null until EditSignatureActivity returns a new non-empty signature.
     */
    private String signature;
    /**
     * Pending gender: 0 means no change to send, 1 or 2 is a new choice.
     */
    private int gender;
    /**
     * Only ever switches from false to true here, so undoing an edit by hand still leaves the form
     * counted as changed.
     */
    private boolean modified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info_edit);

        // Must run before loadUserInfo: the watcher is attached first, so setting the cached
        // nickname fires it and fills the nickname field.
        initViews();
        loadUserInfo();
    }

    /**
     * Records the choice only when it differs from the cached gender. Picking the current gender
     * changes nothing, or drops an earlier pick. Any value other than 1 or 2 shows the
     * not-filled-in text and does not mark the form modified.
     */
    @Override
    public void updateGenderValue(int value) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (value != userInfo.gender || gender != 0) {
            // Example: cached gender 1, pick 2 gives gender = 2; pick 1 again and gender goes back
            // to 0, so saving leaves gender out.
            this.gender = value != userInfo.gender ? value : 0;
            if (value == 1) {
                genderText.setText(R.string.gender_male);
                modified = true;
            } else if (value == 2) {
                genderText.setText(R.string.gender_female);
                modified = true;
            } else {
                genderText.setText(R.string.not_fill_in);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.EDIT_USERINFO_RESUME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearTempPictures();
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        accountIdText = findViewById(R.id.tv_account_id);

        portraitImage = findViewById(R.id.img_portrait);

        portraitLayout = findViewById(R.id.btn_portrait_layout);
        portraitLayout.setOnClickListener(this);

        nicknameEdit = findViewById(R.id.edit_nick_anme);

        genderText = findViewById(R.id.tv_gender);
        genderLayout = findViewById(R.id.btn_gender_layout);
        genderLayout.setOnClickListener(this);

        birthText = findViewById(R.id.tv_birth);
        birthLayout = findViewById(R.id.btn_birth_layout);
        birthLayout.setOnClickListener(this);

        signatureText = findViewById(R.id.tv_signature);
        signatureLayout = findViewById(R.id.btn_signature_layout);
        signatureLayout.setOnClickListener(this);

        logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        nicknameEdit.addTextChangedListener(nicknameWatcher);
    }

    private void loadUserInfo() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        nicknameEdit.setText(userInfo.nickname);
        // Puts the cursor after the last character of the loaded nickname.
        nicknameEdit.setSelection(userInfo.nickname.length());

        accountIdText.setText(String.valueOf(userInfo.userId));

        if (!TextUtils.isEmpty(userInfo.signature)) {
            signatureText.setText(userInfo.signature);
        }

        // Cached gender 1 shows male and 2 shows female; any other value shows the not-filled-in
        // text.
        if (userInfo.gender == 1) {
            genderText.setText(R.string.gender_male);
        } else if (userInfo.gender == 2) {
            genderText.setText(R.string.gender_female);
        } else {
            genderText.setText(R.string.not_fill_in);
        }

        setBirthdayText(userInfo.birthday);

        // With no portrait URL the ImageView keeps whatever the layout sets.
        if (!TextUtils.isEmpty(userInfo.portrait)) {
            Picasso.with(AppUtils.getAppContext()).load(userInfo.portrait)
                    .placeholder(R.drawable.portrait_default_light)
                    .transform(new BorderTransform(0, 1, -1))
                    .into(portraitImage);
        }

    }

    /**
     * Takes a millisecond timestamp as a string; null, "abc", "0" and negative values all show the
     * not-filled-in text, and only a positive number is formatted as a date.
     */
    private void setBirthdayText(String birthday) {
        long birth = 0L;
        try {
            birth = Long.parseLong(birthday);
        } catch (NumberFormatException e) {
            // a value that is not a number counts as not set
        }
        if (birth <= 0) {
            birthText.setText(R.string.not_fill_in);
        } else {
            String dateString = AppUtils.formatDate(birth);
            birthText.setText(dateString);
        }
    }

    @Override
    public void onClick(View view) {
        // The portrait, gender, birthday and logout taps clear focus from the nickname field; the
        // signature tap does not.
        boolean clearFocus = false;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                saveUserInfo();
                break;
            case R.id.btn_portrait_layout:
                pickPortrait();
                clearFocus = true;
                break;
            case R.id.btn_gender_layout:
                showGenderDialog();
                clearFocus = true;
                break;
            case R.id.btn_birth_layout:
                showBirthdayDialog();
                clearFocus = true;
                break;
            case R.id.btn_signature_layout:
                Intent intent = new Intent(MineInfoEditActivity.this, EditSignatureActivity.class);
                // Passes the pending signature, which is null until a new one has come back from
                // that screen.
                intent.putExtra("signature", signature);
                startActivityForResult(intent, REQUEST_CODE_SIGNATURE);
                break;
            case R.id.btn_logout:
                logout();
                clearFocus = true;
                break;
        }
        if (clearFocus) {
            nicknameEdit.clearFocus();
        }
    }

    private void saveUserInfo() {
        // A blank nickname stops the save before the network check; with nothing modified, the
        // screen just closes without sending a request.
        if (TextUtils.isEmpty(nickname)) {
            UiHelper.showShortToast(R.string.edit_nickname_hint);
        } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            UiHelper.showShortToast(R.string.network_not_connect);
        } else {
            hideKeyboard();

            if (!modified) {
                finish();
                return;
            }

            String url = RetrofitManager.getBaseUrl() + updateInfoPath;
            LogUtils.e(url);

            // LinkedHashMap keeps the order in which the parameters are put.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // param portrait
            if (portraitUri != null) {
                // Recomputes the path from the Uri; the two portrait keys are added only if that
                // file still exists.
                portraitPath = portraitUri.getPath();
                boolean hasPortrait = !TextUtils.isEmpty(portraitPath);
                if (hasPortrait) {
                    File portraitFile = new File(portraitPath);
                    if (portraitFile.exists()) {
                        params.put("Content-Type", "media");
                        params.put("Key-Content-Name", "portrait");
                    }
                }
            }

            // The nickname is always sent, while gender, birthday and signature are sent only when
            // a pending value is set.
            params.put("nickname", nickname.trim());

            if (gender > 0) {
                params.put("gender", String.valueOf(gender));
            }

            if (!TextUtils.isEmpty(birthday)) {
                params.put("birthday", birthday.trim());
            }

            if (!TextUtils.isEmpty(signature)) {
                params.put("signature", signature.trim());
            }

            params.put("HiidoHdid", Analytics.getHdid());
            params.put("deviceInfo", AppConfig.deviceId);
            params.put("tokenId", UserManager.getInstance().getTokenId());

            UploadPresenter presenter = new UploadPresenter();
            presenter.setView(new UserView() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, BaseResponse<UserInfo> response) {
                    LogUtils.e("status:" + statusCode + "  message:" + response);
                    LogUtils.e(response);
                    // Only status 200 counts as success; any other code shows the failure toast
                    // and keeps the screen and pending edits.
                    if (statusCode == 200) {
                        UiHelper.showShortToast(R.string.edit_change_ok);
                        applyUpdateResponse(response);
                        finish();
                    } else {
                        UiHelper.showShortToast(R.string.edit_change_fail);
                    }
                }

                @Override
                public void onError(int statusCode) {
                    // Network-level errors show the failure text followed by the status code.
                    UiHelper.showToast(MineInfoEditActivity.this.getString(R.string.edit_change_fail) + " code:" + statusCode);
                }

                @Override
                public void onTimeout() {
                    UiHelper.showShortToast(R.string.network_disabled);
                }
            });
            // portraitPath may still be null when no portrait was chosen.
            presenter.upload(url, params, portraitPath);

        }
    }

    private void logout() {
        // Clears the stored user first, so anything that reacts to the logout event sees no user.
        UserManager.getInstance().clearUserInfo();
        UserManager.getInstance().postLogoutEvent();
        finish();
    }

    private void pickPortrait() {
        // Checks the network before opening the picker, so no portrait can be picked while
        // offline.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            UiHelper.showShortToast(R.string.network_not_connect);
            return;
        }
        if (portraitDialog == null) {
            portraitDialog = new PhotoSelectDialog(this);
        }
        // Sets the listener again on every open; the picked Uri goes through setPortraitUri's
        // checks.
        portraitDialog.setOnUriSelectedListener(uri -> setPortraitUri(uri));
        portraitDialog.show();
    }

    /**
     * A null Uri, an empty path or a missing file is ignored, and the previous choice is kept.
     */
    void setPortraitUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        portraitUri = uri;
        portraitPath = path;
        showPortrait(path);
        modified = true;
    }

    private void showGenderDialog() {
        GenderDialog dialog = new GenderDialog(this);
        dialog.setGenderListener(this);
        dialog.show();
    }

    private void showPortrait(String path) {
        // Guards against being called before initViews has found the ImageView.
        if (portraitImage == null) {
            return;
        }
        File portraitFile = new File(path);
        Picasso.with(AppUtils.getAppContext()).load(portraitFile)
                .placeholder(R.drawable.portrait_default_light)
                .transform(new BorderTransform(0, 1, -1))
                .into(portraitImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the portrait dialog, whatever its request code.
        if (portraitDialog != null) {
            portraitDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_SIGNATURE && resultCode == RESULT_OK && data != null) {
            String signatureValue = data.getStringExtra("signature");
            // An empty result or one equal to the cached signature is dropped, so this path can
            // never clear the signature.
            if (!TextUtils.isEmpty(signatureValue)
                    && !signatureValue.equals(UserManager.getInstance().getUserInfo().signature)) {
                signatureText.setText(signatureValue);
                signature = signatureValue;
                modified = true;
            }
        }
    }

    private void showBirthdayDialog() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Calendar now = Calendar.getInstance();
        // Writes "0" into the cached UserInfo object itself, so later readers of that object see
        // "0" rather than an empty value.
        if (TextUtils.isEmpty(userInfo.birthday)) {
            userInfo.birthday = "0";
        }
        // 0 falls in 1970 only when read in UTC
        if ("0".equals(userInfo.birthday)) {
            now.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        // Long.parseLong throws if the cached birthday is not a number.
        now.setTimeInMillis(Long.parseLong(userInfo.birthday));
        int year = now.get(Calendar.YEAR);
        // no birthday set yet: start the picker at 2000
        if (year == 1970) {
            year = 2000;
        }
        // MONTH is Calendar's zero-based month, for example 0 for January.
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        BirthDialog dialog = new BirthDialog(this);
        dialog.setCancelListener(view -> dialog.dismiss());
        dialog.setDateSelectListener(
                (view, birth) -> onBirthdaySelected(userInfo, dialog, view, birth));
        dialog.showWithDate(TextUtils.isEmpty(userInfo.birthday) ? 2008 : year, month, day);
    }

    /**
     * Parses the picked "yyyy-MM-dd" text in the device's time zone into epoch milliseconds. For
     * example, "2000-01-01" at UTC+8 gives "946656000000". If that equals the cached birthday, the
     * pending value is reset to "" so saving leaves it out. A parse failure is reported with this
     * file and line, and the pending birthday is left unchanged. The dialog is dismissed in every
     * case.
     */
    void onBirthdaySelected(UserInfo userInfo, BirthDialog dialog, View view, String birth) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(birth);
            this.birthday = date.getTime() + "";
            if (!birthday.equals(userInfo.birthday)) {
                setBirthdayText(birthday);
                modified = true;
            } else {
                birthday = "";
                setBirthdayText(userInfo.birthday);
            }


        } catch (ParseException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            String msg = element.getFileName() + ":" + element.getLineNumber();
            Analytics.doNothing(msg, e.toString());
        }
        dialog.dismiss();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the nickname field's window token, since the keyboard belongs to that window.
        imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
    }

    /**
     * Updates the stored profile from the server's copy (the token stays), tells the Mine tab, then
     * clears the pending edits. A null response or null data leaves everything as it was.
     */
    private void applyUpdateResponse(BaseResponse<UserInfo> response) {
        if (response != null) {
            UserInfo userInfo = response.getData();
            if (userInfo != null) {
                // Keeps the stored token and tells the Mine tab.
                UserManager.getInstance().updateUserInfo(userInfo);
                UserManager.getInstance().postUpdateEvent(UserManager.getInstance().getUserInfo());

                portraitUri = null;
                portraitPath = null;
                birthday = null;
                gender = 0;
                signature = null;
            }
        }
    }

    /**
     * Runs on every edit, including the setText in loadUserInfo.
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                nickname = s.toString().trim();
            } else {
                nickname = "";
            }
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (!nickname.equals(userInfo.nickname)) {
                modified = true;
            }
        }
    };

    private void clearTempPictures() {
        // Deletes on a background thread so onDestroy does not wait on file I/O.
        new Thread() {
            @Override
            public void run() {
                String dir = AppUtils.getStorageDir() + "picturetemp/";
                File dirFile = new File(dir);
                if (dirFile.exists() && dirFile.isDirectory()) {
                    File[] files = dirFile.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            // Deletes only the files directly in picturetemp; File.delete does not
                            // remove a subfolder that still holds files.
                            file.delete();
                        }
                    }
                }
            }
        }.start();
    }
}
