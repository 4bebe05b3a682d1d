/*
 * Lets the user edit a signature, shows how many characters are left out of 25, and hands the text
 * back to the caller as an activity result. The starting text comes from the PARAM_SIGNATURE
 * extra. If that is empty, it comes from the signature in UserManager's user info, and with no
 * user info the field stays blank. Save returns the text under the same PARAM_SIGNATURE key with
 * RESULT_OK, while back finishes without setting a result.
 */
package com.dallevex.biuu.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.UiHelper;

/**
 * 编辑用户签名
 *
 */

public class EditSignatureActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 用户签名
	 */
	public static final String PARAM_SIGNATURE = "signature";

	private EditText editText;

	private TextView inputCount;

	/**
	 * Used only for the remaining-count display, which is 25 minus the current length: for
	 * example, 20 characters show 5.
	 */
	private static final int MAX_SIGNATURE_LENGTH = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_signature);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);

		editText = findViewById(R.id.edit_signature);
		editText.addTextChangedListener(signatureWatcher);

		inputCount = findViewById(R.id.tv_input_count);


		Intent intent = getIntent();
		String currentSignature = intent.getStringExtra(PARAM_SIGNATURE);

		// A missing or empty extra falls back to the stored user info.
		if (TextUtils.isEmpty(currentSignature)) {
			if (UserManager.getInstance().getUserInfo() == null) {
				currentSignature = "";

			} else {
				currentSignature = UserManager.getInstance().getUserInfo().signature;
			}
		}
		// The watcher was attached above, before the text is set, so setting the text also fills
		// in the count; the cursor is then placed after the last character.
		if (!TextUtils.isEmpty(currentSignature)) {
			editText.setText(currentSignature);
			editText.setSelection(currentSignature.length());
		}
	}

	private final TextWatcher signatureWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int inputLength = s.length();

			inputCount.setText(String.valueOf(MAX_SIGNATURE_LENGTH - inputLength));
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_save:
				// 保存并退出
				if (TextUtils.isEmpty(editText.getText())) {
					UiHelper.showShortToast(R.string.edit_siganature_empty);

				} else {
					saveSignature(editText.getText().toString());
				}

				break;

			default:
				break;
		}
	}

	/**
	 * 把签名数据回传回去
	 */
	private void saveSignature(String signature) {
		Intent intent = new Intent();
		intent.putExtra(PARAM_SIGNATURE, signature);

		setResult(RESULT_OK, intent);
		finish();
	}
}
