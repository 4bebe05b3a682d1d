/*
 * Shows the signed-in user's portrait, nickname with a gender icon and signature, and routes taps
 * on the profile rows to other screens, external apps or the share dialog. onViewReady draws the
 * header from UserManager's current state, and UserEvent messages on the event bus keep it current
 * after login, profile edits or logout. Every clickable row uses this fragment as its listener,
 * and onClick chooses the action by view id.
 */
package com.dallevex.biuu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.AboutActivity;
import com.dallevex.biuu.activity.GameFavoriteActivity;
import com.dallevex.biuu.common.ActionUtils;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.BorderTransform;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.ShareHelper;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.user.LoginActivity;
import com.dallevex.biuu.user.MineInfoEditActivity;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.view.InviteFriendsDialog;
import com.squareup.picasso.Picasso;

import hermeseventbus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineMainFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout userLayout;

	private LinearLayout myGameButton;

	private LinearLayout shareButton;

	private LinearLayout feedbackButton;

	private LinearLayout aboutButton;

	private LinearLayout guliButton;

	private LinearLayout qqGroupButton;

	private ImageView portraitView;

	private TextView nameView;

	private TextView signatureView;

	private ShareHelper shareHelper;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine_main;
	}

	@Override
	protected void initViews(View contentView) {
		// Registers with the event bus before any view exists, so a user event may arrive at any
		// time after this.
		EventBusHelper.register(this);
		portraitView = findView(R.id.portrait);
		nameView = findView(R.id.name);
		signatureView = findView(R.id.user_signature);
		userLayout = findView(R.id.btn_user_layout);
		myGameButton = findView(R.id.btn_my_game);
		shareButton = findView(R.id.btn_share);
		feedbackButton = findView(R.id.btn_feedback);
		aboutButton = findView(R.id.btn_about);
		guliButton = findView(R.id.btn_guli);
		qqGroupButton = findView(R.id.btn_qq_group);
		shareHelper = new ShareHelper(getActivity());
	}

	/**
	 * Each row shares the onClick handler below.
	 */
	@Override
	protected void initData() {
		aboutButton.setOnClickListener(this);
		guliButton.setOnClickListener(this);
		qqGroupButton.setOnClickListener(this);
		myGameButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		userLayout.setOnClickListener(this);
	}

	@Override
	protected void onViewReady() {
		// Draws the header from the login state at the time the view becomes ready.
		boolean loggedIn = UserManager.getInstance().isLoggedIn();
		refreshUser(loggedIn);
	}

	private void refreshUser(boolean loggedIn) {
		if (loggedIn) {
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			showUserInfo(userInfo);
		} else {
			showLoggedOut();
		}
	}

	/**
	 * Default portrait with the same border transform as the logged-in case, plus the login prompt
	 * texts.
	 */
	private void showLoggedOut() {
		Picasso.with(AppUtils.getAppContext()).load(R.drawable.portrait_default_light)
				.transform(new BorderTransform(0, 1, Color.WHITE)).into(portraitView);
		nameView.setText(R.string.not_login);
		signatureView.setText(R.string.weixin_or_qq_login_tip);
	}

	private void showUserInfo(UserInfo userInfo) {
		// A missing portrait URL shows the default drawable; otherwise the default is the
		// placeholder while the URL loads.
		if (TextUtils.isEmpty(userInfo.portrait)) {
			Picasso.with(AppUtils.getAppContext()).load(R.drawable.portrait_default_light)
					.transform(new BorderTransform(0, 1, Color.WHITE)).into(portraitView);
		} else {
			Picasso.with(AppUtils.getAppContext()).load(userInfo.portrait).placeholder(R.drawable.portrait_default_light)
					.transform(new BorderTransform(0, 1, Color.WHITE)).into(portraitView);
		}
		// Gender 1 adds the male icon and 2 the female icon; any other value shows the plain
		// nickname. A space is appended so that the ImageSpan has a character to replace.
		if (userInfo.gender == 1) {
			SpannableString ss = new SpannableString(userInfo.nickname + " ");
			Drawable maleDrawable = getResources().getDrawable(R.drawable.male);
			maleDrawable.setBounds(0, 0, maleDrawable.getIntrinsicWidth(), maleDrawable.getIntrinsicHeight());
			// The span covers only the appended space. For "Ann" the text is "Ann " with length 4,
			// so the icon sits at [3,4) after the name.
			ss.setSpan(new ImageSpan(maleDrawable, ImageSpan.ALIGN_BASELINE), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameView.setText(ss);
		} else if (userInfo.gender == 2) {
			SpannableString ss = new SpannableString(userInfo.nickname + " ");
			Drawable femaleDrawable = getResources().getDrawable(R.drawable.female);
			femaleDrawable.setBounds(0, 0, femaleDrawable.getIntrinsicWidth(), femaleDrawable.getIntrinsicHeight());
			ss.setSpan(new ImageSpan(femaleDrawable, ImageSpan.ALIGN_BASELINE), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameView.setText(ss);
		} else {
			nameView.setText(userInfo.nickname);
		}
		// An empty or null signature shows the default text.
		if (TextUtils.isEmpty(userInfo.signature)) {
			signatureView.setText(R.string.signature_default);
		} else {
			signatureView.setText(userInfo.signature);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_share:
				showShareDialog();
				break;
			// Signed-in users go to the profile editor and others go to login. The event's type
			// value records which one.
			case R.id.btn_user_layout:
				if (UserManager.getInstance().isLoggedIn()) {
					startActivity(new Intent(AppUtils.getAppContext(), MineInfoEditActivity.class));
					Analytics.onEvent(StatConstants.MINE_PORTRAIT_CLICK, "type", "MineInfoEdit");
				} else {
					startActivity(new Intent(AppUtils.getAppContext(), LoginActivity.class));
					Analytics.onEvent(StatConstants.MINE_PORTRAIT_CLICK, "type", "Login");
				}
				break;
			case R.id.btn_my_game:
				startActivity(new Intent(getActivity(), GameFavoriteActivity.class));
				Analytics.onEvent(StatConstants.MINE_MY_GAME_CLICK);
				break;
			case R.id.btn_feedback:
				ActionUtils.openDefault();
				Analytics.onEvent(StatConstants.MINE_FEEDBACK_CLICK);
				break;
			case R.id.btn_about:
				startActivity(new Intent(AppUtils.getAppContext(), AboutActivity.class));
				Analytics.onEvent(StatConstants.MINE_ABOUT_CLICK);
				break;
			case R.id.btn_guli:
				// The default action opens only when AppUtils.openMarketPage is false. The event is
				// logged either way.
				if (!AppUtils.openMarketPage(AppUtils.getAppContext())) {
					ActionUtils.openDefault();
				}
				Analytics.onEvent(StatConstants.MINE_SUPPORT_US_CLICK);
				break;
			case R.id.btn_qq_group:
				// A toast appears only when no app could open the group link; the event is logged
				// in both cases.
				if (!openQqGroup()) {
					UiHelper.showShortToast(R.string.no_qq_app);
				}
				Analytics.onEvent(StatConstants.MINE_ADD_QQ_GROUP_CLICK);
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveUserInfoBus(UserManager.UserEvent userEvent) {
		// Login and update both redraw from the event's user info; any other type is treated as
		// logged out.
		if (userEvent.type == UserManager.UserEvent.TYPE_LOGIN) {
			showUserInfo(userEvent.userInfo);
		} else if (userEvent.type == UserManager.UserEvent.TYPE_UPDATE) {
			showUserInfo(userEvent.userInfo);
		} else {
			showLoggedOut();
		}
	}

	/**
	 * The intent carries only a data URI, so startActivity throws when no installed app handles
	 * that scheme. The exception is caught and the method returns false.
	 */
	private boolean openQqGroup() {
		boolean success = true;
		String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
				".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
				"EbGkKaNFcN0ogiFhpUFPvATcZ93ky3jx";
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	private void showShareDialog() {
		Context context = AppUtils.getAppContext();
		// Without a network only a toast is shown and the dialog never opens.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			UiHelper.showShortToast(R.string.network_disabled);
			return;
		}
		InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog(getActivity());
		// The dialog reports the chosen channel to shareTo.
		inviteFriendsDialog.setListener(this::shareTo);
		inviteFriendsDialog.show();
	}

	/**
	 * Sends the app name, share text, image resource and share link to the chosen channel, and
	 * logs one event whose type names the channel. A channel not handled here does nothing.
	 */
	void shareTo(ShareHelper.ShareChannel shareChannel) {
		if (shareChannel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
			String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
			String content = AppUtils.getAppContext().getString(R.string.share_content);
			shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image, "http://share.example/app/share/index.html");
			Analytics.onEvent(StatConstants.MINE_INVITATION_FRIEND_CLICK, "type", "weixin_circle");
		} else if (shareChannel == ShareHelper.ShareChannel.WEIXIN) {
			String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
			String content = AppUtils.getAppContext().getString(R.string.share_content);
			shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image, "http://share.example/app/share/index.html");
			Analytics.onEvent(StatConstants.MINE_INVITATION_FRIEND_CLICK, "type", "weixin");
		} else if (shareChannel == ShareHelper.ShareChannel.SINA) {
			String content = AppUtils.getAppContext().getString(R.string.share_content) + "http://share.example/app/share/index.html";
			shareHelper.shareWithImageResource(shareChannel, "", content, R.drawable.share_image, "");
			Analytics.onEvent(StatConstants.MINE_INVITATION_FRIEND_CLICK, "type", "sina");
		} else if (shareChannel == ShareHelper.ShareChannel.QZONE) {
			String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
			String content = AppUtils.getAppContext().getString(R.string.share_content);
			shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image, "http://share.example/app/share/index.html");
			Analytics.onEvent(StatConstants.MINE_INVITATION_FRIEND_CLICK, "type", "qzone");
		} else if (shareChannel == ShareHelper.ShareChannel.QQ) {
			String title = AppUtils.getAppContext().getString(R.string.app_internal_name);
			String content = AppUtils.getAppContext().getString(R.string.share_content);
			shareHelper.shareWithImageResource(shareChannel, title, content, R.drawable.share_image_qq, "http://share.example/app/share/index.html");
			Analytics.onEvent(StatConstants.MINE_INVITATION_FRIEND_CLICK, "type", "qq");
		}
	}
}
