/*
 * Form screen for submitting a game: the user enters a name, URL and contact, picks a source and
 * toggles preset reasons. A file can be picked, but only its path is shown. Clicks are routed
 * through one onClick: tag clicks update a sorted set of reason indices, and the source dialog
 * sets sourceFrom. submit validates the fields, builds a map of the non-empty values and sends it
 * to the server. Status 200 closes the screen; anything else shows the server's message or a
 * generic failure toast.
 */
package com.dallevex.biuu.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.view.SourceSelectDialog;

import java.util.HashMap;

import rx.Subscription;

public class GameUploadActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backButton;
    private TextView titleText;
    private TextView submitBtn;

    private EditText nameEdit;
    private EditText urlEdit;
    private EditText contactEdit;

    private TextView fileChooseBtn;
    private TextView filePathText;


    private TextView sourceChooseBtn;
    private ImageView sourceArrow;
    private EditText moreReasonsEdit;
    /**
     * Index i of reasonTags and of reasonTexts refer to the same reason; both arrays are filled in
     * a fixed order of five entries.
     */
    private TextView[] reasonTags = new TextView[5];
    private String[] reasonTexts = new String[5];

    /**
     * Holds the indices of the selected reason tags as keys (the value just repeats the key). The
     * keys come back in ascending order when the reason string is built.
     */
    private SparseIntArray selectedReasons = new SparseIntArray();


    /**
     * Identifies the file-chooser result in onActivityResult.
     */
    private final int fileRequestCode = 100;

    public final static int GAME_SOURCE_FROM_NET = 1;
    public final static int GAME_SOURCE_FROM_SELF = 2;

    /**
     * Defaults to the network source, which matches the button's starting text; only
     * GAME_SOURCE_FROM_SELF makes the contact field required.
     */
    private int sourceFrom = GAME_SOURCE_FROM_NET;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_upload);
        reasonTexts[0] = getString(R.string.game_upload_reason_all_are_playing);
        reasonTexts[1] = getString(R.string.game_upload_reason_game_is_funny);
        reasonTexts[2] = getString(R.string.game_upload_reason_game_other_recommend);
        reasonTexts[3] = getString(R.string.game_upload_reason_game_quality_high);
        reasonTexts[4] = getString(R.string.game_upload_reason_game_easy_play);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(StatConstants.UPLOAD_RESUME);
    }


    private void initViews() {
        backButton = findViewById(R.id.head_bar_btn_back);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.head_bar_title_text);
        titleText.setText(R.string.category_upload_game);

        nameEdit = findViewById(R.id.game_upload_name_edittext);
        urlEdit = findViewById(R.id.game_upload_url_edittext);
        contactEdit = findViewById(R.id.game_upload_contact_edittext);

        filePathText = findViewById(R.id.game_upload_file_path_text);
        fileChooseBtn = findViewById(R.id.game_upload_file_choose_btn);
        fileChooseBtn.setOnClickListener(this);

        sourceChooseBtn = findViewById(R.id.game_upload_source_from_choose_btn);
        sourceChooseBtn.setOnClickListener(this);

        sourceArrow = findViewById(R.id.game_upload_source_choose_arrow);
        sourceArrow.setOnClickListener(this);

        reasonTags[0] = findViewById(R.id.game_all_are_playing_tag);
        reasonTags[1] = findViewById(R.id.game_is_funny_tag);
        reasonTags[2] = findViewById(R.id.game_other_recommend_tag);
        reasonTags[3] = findViewById(R.id.game_quality_high_tag);
        reasonTags[4] = findViewById(R.id.game_is_easy_tag);

        for (TextView reasonTag : reasonTags) {
            reasonTag.setOnClickListener(this);
        }


        moreReasonsEdit = findViewById(R.id.game_upload_more_reasons_edittext);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {

        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(submitBtn)) {
            submit();
        } else if (view.equals(fileChooseBtn)) {
            // The soft keyboard is hidden before the chooser or source dialog opens, so it does
            // not stay over them.
            setSoftInputVisible(false);
            openFileChooser();

        } else if (view.equals(sourceChooseBtn) || view.equals(sourceArrow)) {
            setSoftInputVisible(false);
            showSourcePicker();

        } else if (view.equals(reasonTags[0])) {
            toggleReason(view, 0);
        } else if (view.equals(reasonTags[1])) {
            toggleReason(view, 1);
        } else if (view.equals(reasonTags[2])) {
            toggleReason(view, 2);
        } else if (view.equals(reasonTags[3])) {
            toggleReason(view, 3);
        } else if (view.equals(reasonTags[4])) {
            toggleReason(view, 4);
        }
    }

    private void toggleReason(View tag, int index) {
        // A tag's selected state and its key in selectedReasons are changed together, so the two
        // stay in step. The existence check before delete only skips a key that is already absent.
        if (tag.isSelected()) {
            tag.setSelected(false);
            if (selectedReasons.indexOfKey(index) >= 0) {
                selectedReasons.delete(index);
            }
        } else {
            selectedReasons.put(index, index);
            tag.setSelected(true);
        }
    }

    private void openFileChooser() {
        // Any openable content type is offered. If no app can handle the chooser, a toast is shown
        // instead of an exception escaping.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.game_upload_choose)), fileRequestCode);
        } catch (ActivityNotFoundException ex) {
            UiHelper.showShortToast(R.string.game_upload_file_chooser_not_found);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null result intent are checked. The file path is
        // resolved differently on KitKat and later, and an empty path leaves the previously shown
        // path in place.
        if (requestCode == fileRequestCode && data != null) {
            Uri uri = data.getData();
            String path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                path = AppUtils.getPathFromUriKitKat(this, uri);
            } else {
                path = AppUtils.getPathFromUri(this, uri);
            }
            if (!TextUtils.isEmpty(path)) {
                filePathText.setText(path);
            }
        }
    }

    private void showSourcePicker() {
        SourceSelectDialog dialog = new SourceSelectDialog(this);
        dialog.setListener(new SourceSelectDialog.SourceSelectListener() {
            @Override
            public void onSourceSelected(int type) {
                // Choosing the current source again changes nothing. A type other than the two
                // known constants is stored, but it leaves the button text as it was.
                if (sourceFrom != type) {
                    sourceFrom = type;
                    if (sourceFrom == GAME_SOURCE_FROM_NET) {
                        sourceChooseBtn.setText(R.string.game_upload_source_from_net);
                    } else if (sourceFrom == GAME_SOURCE_FROM_SELF) {
                        sourceChooseBtn.setText(R.string.game_upload_source_from_self);
                    }
                }
            }
        });

        dialog.show();
    }


    private void submit() {

        if (validateInput()) {
            String gameName = nameEdit.getText().toString().trim();
            String url = urlEdit.getText().toString().trim();
            String file = filePathText.getText().toString().trim();
            String from = "";
            // The source is sent as its localised label, not its numeric constant; an unknown type
            // gives an empty string, which is then left out of the map.
            if (sourceFrom == GAME_SOURCE_FROM_NET) {
                from = getString(R.string.game_upload_source_from_net);
            } else if (sourceFrom == GAME_SOURCE_FROM_SELF) {
                from = getString(R.string.game_upload_source_from_self);
            }
            String contact = contactEdit.getText().toString().trim();
            String reason = "";
            // Reasons are joined in ascending index order, whatever order they were tapped in, and
            // each one is followed by a comma. For example, tapping tag 3 and then tag 0 gives
            // reasonTexts[0] + "," + reasonTexts[3] + ",".
            if (selectedReasons.size() > 0) {
                StringBuilder builder = new StringBuilder();
                int size = selectedReasons.size();
                for (int i = 0; i < size; i++) {
                    int key = selectedReasons.keyAt(i);
                    builder.append(reasonTexts[key]);
                    builder.append(",");
                }
                reason = builder.toString();
            }

            String moreReason = moreReasonsEdit.getText().toString().trim();

            // Passing null as the cancel listener means no cancel callback; the loader is hidden
            // in onCompleted, in onError, or when finish closes the screen on success.
            getLoading().show(R.string.game_upload_uploading, "", null);

            HashMap<String, String> options = new HashMap<>();
            // Only non-empty values are sent, so optional fields the user left blank are missing
            // from the request rather than sent as empty strings.
            if (!TextUtils.isEmpty(gameName))
                options.put("name", gameName);
            if (!TextUtils.isEmpty(url))
                options.put("url", url);
            if (!TextUtils.isEmpty(from))
                options.put("gameFrom", from);
            if (!TextUtils.isEmpty(contact))
                options.put("contact", contact);
            if (!TextUtils.isEmpty(reason))
                options.put("reason", reason);
            if (!TextUtils.isEmpty(moreReason))
                options.put("remark", moreReason);

            Subscription subscription = GameService.getInstanceWithClass(MainApi.class)
                    .submitForm(options, new ErrorSubscriber() {
                        @Override
                        public void onCompleted() {
                            getLoading().hide();
                        }

                        @Override
                        public void onNext(Object data) {
                            handleResponse((BaseResponse) data);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            e.printStackTrace();
                            getLoading().hide();
                            UiHelper.showShortToast(R.string.game_upload_failed);
                        }

                        public void handleResponse(BaseResponse response) {
                            if (response != null) {
                                // Only status 200 counts as success and closes the screen. Any
                                // other status shows the server's message when it has one, and a
                                // null response is treated as a failure.
                                if (response.getStatus() == 200) {
                                    UiHelper.showShortToast(R.string.game_upload_success);
                                    finish();
                                } else {
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        UiHelper.showToast(response.getMessage());
                                    } else {
                                        UiHelper.showShortToast(R.string.game_upload_failed);
                                    }
                                }
                            } else {
                                UiHelper.showShortToast(R.string.game_upload_failed);
                            }
                        }

                    });
            addSubscription(subscription);

        }

    }

    /**
     * Fields are checked in order and only the first failure is toasted. Name and URL are always
     * required, while the contact is required only when the source is GAME_SOURCE_FROM_SELF.
     */
    private boolean validateInput() {
        boolean validate = false;
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            UiHelper.showShortToast(R.string.game_upload_name_empty);
        } else if (TextUtils.isEmpty(urlEdit.getText().toString().trim())) {
            UiHelper.showShortToast(R.string.game_upload_url_empty);
        } else if (TextUtils.isEmpty(contactEdit.getText().toString().trim()) && sourceFrom == GAME_SOURCE_FROM_SELF) {
            UiHelper.showShortToast(R.string.game_upload_contact_hint);
        } else {
            validate = true;
        }

        return validate;
    }


    private void setSoftInputVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // Showing uses toggleSoftInput, so it flips the current keyboard state rather than
            // forcing the keyboard open. Hiding uses nameEdit's window token, which every view in
            // this window shares.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }
}
