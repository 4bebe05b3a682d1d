/*
 * Logs the user in by phone number and password, or through QQ, WeChat or Weibo, and closes once a
 * login succeeds. The password path signs its request, calls UserService and passes the returned
 * string to loginWithThirdParty as the token for platform "kk". The three platform helpers report
 * through thirdPartyListener, which also ends in loginWithThirdParty. That method stores the
 * returned UserInfo in UserManager, posts a login event and finishes. The loginInProgress flag is
 * shared by onClick and the callbacks and blocks further clicks while an attempt runs.
 */
package com.dallevex.biuu.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.SignatureUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.retrofit.func.ApiException;
import com.dallevex.biuu.user.login.QqLogin;
import com.dallevex.biuu.user.login.ThirdPartyLogin;
import com.dallevex.biuu.user.login.WeiboLogin;
import com.dallevex.biuu.user.login.WeixinLogin;
import com.apkfuns.logutils.LogUtils;
import com.tencent.tauth.Tencent;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEditText;
	private ImageView phoneCancelButton;
	private EditText passwordEditText;
	private ImageView passwordCancelButton;
	private TextView registerButton;
	private TextView loginButton;
	private TextView forgetPasswordButton;
	private TextView wxLoginButton;
	private TextView qqLoginButton;
	private TextView weiboLoginButton;
	private ImageView backButton;

	/**
	 * Kept in a field so onActivityResult can route QQ's result to its listener and cleanUp can
	 * log it out.
	 */
	private QqLogin qqLoginHelper;

	/**
	 * Set on each accepted click and cleared when an attempt fails, is cancelled or hands off.
	 * While it is true, onClick ignores every view.
	 */
	private boolean loginInProgress;
	/**
	 * Label attached to the platform login-error analytics events.
	 */
	private final String thirdPartyLabel = "thirdparty";
	Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		// Registering here lets receiveUserInfoBus close this screen when a login event is posted,
		// including the one posted by handleUserInfo below.
		EventBusHelper.register(this);
	}

	private void initViews() {
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		phoneEditText = findViewById(R.id.et_phone_number);
		phoneCancelButton = findViewById(R.id.btn_phone_cancel);
		phoneCancelButton.setOnClickListener(this);
		passwordEditText = findViewById(R.id.et_password);
		passwordCancelButton = findViewById(R.id.btn_password_cancel);
		passwordCancelButton.setOnClickListener(this);
		loginButton = findViewById(R.id.btn_start);
		loginButton.setOnClickListener(this);
		registerButton = findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		forgetPasswordButton = findViewById(R.id.btn_forget_password);
		forgetPasswordButton.setOnClickListener(this);
		wxLoginButton = findViewById(R.id.btn_login_wx);
		wxLoginButton.setOnClickListener(this);
		qqLoginButton = findViewById(R.id.btn_login_qq);
		qqLoginButton.setOnClickListener(this);
		weiboLoginButton = findViewById(R.id.btn_login_wb);
		weiboLoginButton.setOnClickListener(this);

		phoneEditText.addTextChangedListener(phoneWatcher);
		passwordEditText.addTextChangedListener(passwordWatcher);


	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(StatConstants.LOGIN_RESUME);
	}

	/**
	 * Clicks are ignored while a login is in progress.
	 */
	@Override
	public void onClick(View v) {
		if (loginInProgress) {
			return;
		}
		// The flag is set before the switch. Branches that do no asynchronous work clear it
		// themselves, the login branches leave it to their callbacks, and back leaves it set
		// because the screen is finishing.
		loginInProgress = true;

		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_phone_cancel:
				phoneEditText.setText("");
				loginInProgress = false;
				break;

			case R.id.btn_password_cancel:
				passwordEditText.setText("");
				loginInProgress = false;
				break;

			case R.id.btn_start:
				// Input is validated before the network is checked; if either check fails, the
				// flag is cleared so the user can try again.
				if (validateInput()
						&& checkNetwork()
						) {
					login(phoneEditText.getText().toString(), passwordEditText.getText().toString());
					Analytics.onEvent(StatConstants.LOGIN_TYPE, "login_type_key","kkc" );
				} else {
					loginInProgress = false;
				}
				break;

			case R.id.btn_register:
				startActivity(RegisterActivity.class);
				loginInProgress = false;
				break;

			case R.id.btn_forget_password:
				startActivity(ResetPasswordActivity.class);
				loginInProgress = false;
				break;

			case R.id.btn_login_wx:
				loginWithWeixin();
				Analytics.onEvent(StatConstants.LOGIN_TYPE, "login_type_key","Weixin" );
				break;

			case R.id.btn_login_qq:
				loginWithQq();
				Analytics.onEvent(StatConstants.LOGIN_TYPE, "login_type_key","qq" );
				break;

			case R.id.btn_login_wb:
				loginWithWeibo();
				Analytics.onEvent(StatConstants.LOGIN_TYPE, "login_type_key","Weibo" );
				break;

			default:
				break;
		}
	}

	/**
	 * Toggles whether every button and both input fields accept clicks; it is called with true
	 * once the password request completes.
	 */
	private void setInputEnabled(boolean enabled) {
		loginButton.setClickable(enabled);
		forgetPasswordButton.setClickable(enabled);
		registerButton.setClickable(enabled);
		phoneCancelButton.setClickable(enabled);
		passwordCancelButton.setClickable(enabled);
		phoneEditText.setClickable(enabled);
		passwordEditText.setClickable(enabled);
		qqLoginButton.setClickable(enabled);
		weiboLoginButton.setClickable(enabled);
		wxLoginButton.setClickable(enabled);
	}

	/**
	 * Shows a loading dialog whose cancel closes the screen, then sends a phone-password login
	 * signed with an MD5 hex digest. The string emitted on success is used as the token of a
	 * second login through loginWithThirdParty with platform "kk" and an empty open id, and that
	 * second login is what stores the user.
	 */
	private void login(String phoneNumber, String password) {
		getLoading()
				.show(getString(R.string.loading), "", this::onDialogCancel);

		// The hdid is sent with the request and is also the last part of the signed string.
		String hdid = Analytics.getHdid();
		String appKey = "YOUR_APP_KEY";
		// The digest covers the secret, key, phone, password and hdid concatenated in this order;
		// any change of order or content changes sign.
		String sign = SignatureUtils.md5Hex(("YOUR_APP_SECRET" + appKey + phoneNumber + password + hdid).getBytes());

		addSubscription(UserService.getInstance().loginByPhonePassword(phoneNumber, password, hdid, "", sign, appKey, new ErrorSubscriber<String>() {
			@Override
			public void onCompleted() {
				LogUtils.e("");
				getLoading().hide();
				setInputEnabled(true);
			}

			@Override
			public void onNext(String s) {
				LogUtils.e(s);

				loginWithThirdParty("kk",s,"");
			}
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				LogUtils.e(e);
				if (e instanceof ApiException) {
					ApiException ex = (ApiException) e;
					// Only these listed statuses show the server's own message; other API errors
					// show the generic network-error toast. An error that is not an ApiException
					// shows no toast here.
					if (ex.getStatus() == -803 || ex.getStatus() == -200 || ex.getStatus() == -400 || ex.getStatus() == -305
							|| ex.getStatus() == -404){
						UiHelper.showToast(ex.getMessage());
					} else
						UiHelper.showShortToast(R.string.common_network_error);
				}
				// Cleared only on error. After a success the flag stays set until the follow-up
				// call in loginWithThirdParty ends.
				loginInProgress = false;
			}
		}));
	}


	/**
	 * Cancelling the loading dialog closes the whole login screen.
	 */
	void onDialogCancel(DialogInterface dialogInterface) {
		finish();
	}

	/**
	 * A new WeiboLogin is made for each attempt. Its result comes back through onActivityResult to
	 * WeiboLogin's static ssoHandler and from there to thirdPartyListener.
	 */
	private void loginWithWeibo() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			WeiboLogin weiboLogin = new WeiboLogin();
			weiboLogin.setCallback(thirdPartyListener);
			weiboLogin.login(this);

		} else {
			Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
			loginInProgress = false;
		}
	}

	/**
	 * Without a network connection, a toast is shown and the flag is cleared, because no callback
	 * will follow.
	 */
	private void loginWithWeixin() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			WeixinLogin.getInstance().setCallback(thirdPartyListener);
			// The shared instance gets this screen's callback on each attempt and logs in with the
			// application context. Without WeChat no answer comes, so the flag is cleared here.
			if (!WeixinLogin.getInstance().login(getApplicationContext())) {
				loginInProgress = false;
			}

		} else {
			Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
			loginInProgress = false;
		}
	}

	/**
	 * A new QqLogin is kept for each attempt. When login() returns false the attempt did not
	 * start, so the flag is cleared at once.
	 */
	private void loginWithQq() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			qqLoginHelper = new QqLogin(this);
			qqLoginHelper.setCallback(thirdPartyListener);
			// login
			if (!qqLoginHelper.login()) {
				loginInProgress = false;
			}

		} else {
			Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
			loginInProgress = false;
		}
	}

	/**
	 * Any type other than "qq", "sina" or "weixin" shows no message.
	 */
	private void showLoginCancelled(String thirdPartyType) {
		if ("qq".equals(thirdPartyType)) {
			UiHelper.showToastResAsync(R.string.login_qq_cancle);

		} else if ("sina".equals(thirdPartyType)) {
			UiHelper.showToastResAsync(R.string.login_weibo_cancle);

		} else if ("weixin".equals(thirdPartyType)) {
			UiHelper.showToastResAsync(R.string.login_weixin_cancle);
		}
	}

	/**
	 * Shared by all three platform helpers. The first argument of each callback names the platform
	 * and is matched against "qq", "sina" and "weixin".
	 */
	private ThirdPartyLogin.LoginCallback thirdPartyListener = new ThirdPartyLogin.LoginCallback() {
		@Override
		public void onSuccess(String thirdPartyType, String openId, String token) {
			LogUtils.e("thirdPartyType:" + thirdPartyType + " openid:" + openId);
			// A success that lacks the open id or the token is reported as a cancellation.
			if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
				showLoginCancelled(thirdPartyType);
				loginInProgress = false;

			} else {
				// The flag is cleared as soon as the server login is started, so clicks are
				// accepted again while that request runs.
				loginWithThirdParty(thirdPartyType, token, openId);
				loginInProgress = false;
			}
		}

		@Override
		public void onCancel(String thirdPartyType) {
			LogUtils.e(thirdPartyType);
			showLoginCancelled(thirdPartyType);
			loginInProgress = false;
		}

		@Override
		public void onError(String thirdPartyType) {
			LogUtils.e(thirdPartyType);
			if ("qq".equals(thirdPartyType)) {
				UiHelper.showToastResAsync(R.string.login_qq_fail);
				Analytics.onEvent(StatConstants.BBS_LOGIN_ERROR, thirdPartyLabel, "qq_login_err");
			} else if ("sina".equals(thirdPartyType)) {
				UiHelper.showToastResAsync(R.string.login_weibo_fail);
				Analytics.onEvent(StatConstants.BBS_LOGIN_ERROR, thirdPartyLabel, "sina_login_err");
			} else if ("weixin".equals(thirdPartyType)) {
				UiHelper.showToastResAsync(R.string.login_weixin_fail);
				Analytics.onEvent(StatConstants.BBS_LOGIN_ERROR, thirdPartyLabel, "weixin_login_err");
			}
			loginInProgress = false;
		}
	};


	/**
	 * Exchanges a platform token and open id for a UserInfo. The password path also calls this,
	 * with platform "kk", its server string as the token and an empty open id.
	 */
	private void loginWithThirdParty(final String platform, final String platformToken, final String openId) {


		addSubscription(UserService.getInstance().loginByThirdParty(platform, platformToken, openId, new ErrorSubscriber<UserInfo>() {
			@Override
			public void onNext(UserInfo userInfo) {
				handleUserInfo(userInfo);
			}

			@Override
			public void onCompleted() {
				// The loading dialog is hidden here as well, because the password path showed it
				// and this call is its last step.
				loginInProgress = false;
				getLoading().hide();
			}

			@Override
			public void onError(Throwable e) {
				// Every failure of this request shows the same generic login-failure toast,
				// whatever the cause.
				super.onError(e);
				loginInProgress = false;
				LogUtils.e(e);
				UiHelper.showShortToast(R.string.login_fail);
			}

			public void handleUserInfo(UserInfo userInfo) {

				LogUtils.e(userInfo);
				// A reply with no tokenId counts as a failed login even though the request itself
				// succeeded.
				if (userInfo == null || TextUtils.isEmpty(userInfo.tokenId)) {
					UiHelper.showToastResAsync(R.string.login_biuu_fail);

				} else {
					UiHelper.showToastResAsync(R.string.login_success);
					// The user info is saved before the event is posted, so listeners such as
					// receiveUserInfoBus run after the stored user is in place.
					UserManager.getInstance().saveUserInfo(userInfo);
					UserManager.getInstance().postLoginEvent(userInfo);
					Analytics.setUid(userInfo.userId);
					finish();

				}
			}
		}));
	}


	/**
	 * Logs out the QQ helper if one was created, and the shared WeChat instance in every case;
	 * onDestroy calls it before the superclass.
	 */
	private void cleanUp() {
		if (qqLoginHelper != null) {
			qqLoginHelper.logout();
		}
		WeixinLogin.getInstance().logout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e(requestCode);
		LogUtils.e(resultCode);
		LogUtils.e(data);
		// QQ's login request code; its result goes to the QQ helper's listener.
		if (requestCode == 10101 && qqLoginHelper != null) {
			// The QQ SDK reads this result and reports it to the helper's listener, which then
			// calls thirdPartyListener.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginHelper.getUiListener());
		}
		// Every result is passed to Weibo's static handler whenever that handler is set, whatever
		// the request code.
		if (WeiboLogin.ssoHandler != null) {
			WeiboLogin.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Any returned activity result clears the flag, whether or not a platform callback has
		// fired yet.
		loginInProgress = false;
	}

	@Override
	protected void onDestroy() {
		cleanUp();
		super.onDestroy();
	}

	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The clear button is shown only while the field has text and is removed from layout
			// when the field is empty.
			if (s.length() > 0) {
				passwordCancelButton.setVisibility(View.VISIBLE);
			} else {
				passwordCancelButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 输入框内容改变监听器
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Same rule as for the password field: the clear button is visible only while the
			// phone field has text.
			if (s.length() > 0) {
				phoneCancelButton.setVisibility(View.VISIBLE);
			} else {
				phoneCancelButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 检验输入是否合法
	 */
	private boolean validateInput() {
		// Checks stop at the first failure, and each failure shows its own toast. The phone number
		// must be non-empty with at least 11 characters, with no upper bound or digit check. For
		// example, a 10-character number fails before the password is read, and a 19-character
		// password fails the 6 to 18 range.
		String phoneInput = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(phoneInput)) {
			UiHelper.showToastResAsync(R.string.input_your_phone_number);
		} else if (phoneInput.length() < 11) {
			UiHelper.showToastResAsync(R.string.phone_number_input_error_prompt_text);

		} else {
			// 再判断密码是否合法
			String passwordInput = passwordEditText.getText().toString();
			if (TextUtils.isEmpty(passwordInput)) {
				UiHelper.showToastResAsync(R.string.input_your_password);
			} else {
				if (passwordInput.length() < 6 || passwordInput.length() > 18) {
					UiHelper.showToastResAsync(R.string.input_6_8_number_or_word);
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveUserInfoBus(UserManager.UserEvent event) {
		// Only login events close the screen; events of any other type are ignored.
		if (event.type == UserManager.UserEvent.TYPE_LOGIN) {
			finish();
		}
	}


}
