/*
 * Sends a share request to one of five channel sharers, picked on each call from a ShareChannel
 * value and built around a weakly held Activity. Resource images are decoded to a Bitmap and then
 * take the bitmap path. URL and bitmap shares pass the title, content, image and target URL to the
 * sharer, while local pictures pass only a file path. The last sharer built stays in shareDelegate
 * so that onActivityResult can hand the platform result back to it. A result therefore has to
 * arrive before the next share call replaces that sharer.
 */
package com.dallevex.biuu.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dallevex.biuu.helper.share.QZoneShareHelper;
import com.dallevex.biuu.helper.share.QqShareHelper;
import com.dallevex.biuu.helper.share.ShareHandler;
import com.dallevex.biuu.helper.share.ShareListener;
import com.dallevex.biuu.helper.share.WeChatSessionSharer;
import com.dallevex.biuu.helper.share.WeChatTimelineSharer;
import com.dallevex.biuu.helper.share.WeiboSharer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 第三方分享的辅助类
 */
public class ShareHelper {
	public static final int SHARE_TITLE_MAX_LENGTH = 32;
	public static final int SHARE_CONTENT_MAX_LENGTH = 45;
	public static final String SHARE_QQ_DIR = "shareqqdir/";// 转到QQ分享的目录
	/**
	 * Held weakly so this helper does not keep the Activity alive after the Activity is finished.
	 */
	private Reference<Activity> activityRef;
	/**
	 * Replaced on every share call and read by onActivityResult, so it always refers to the most
	 * recent share.
	 */
	private ShareHandler shareDelegate;
	/**
	 * Given only to the QQ and QZone sharers in the URL and bitmap paths; the other channels are
	 * built without it.
	 */
	private ShareListener shareListener;

	public ShareHelper(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public ShareHelper(Activity activity, ShareListener shareListener) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.shareListener = shareListener;
	}

	//****************以下的是针对外链接的****************//
	/**
	 * 外链分享，图片为Android资源编码
	 */
	public void shareWithImageResource(ShareChannel shareChannel, String title,
			String content, int resId, String targetUrl) {
		// The decode runs on the calling thread before any sharer is chosen, and the Bitmap then
		// goes through the same channel switch as a direct bitmap share.
		Bitmap bitmap = BitmapFactory.decodeResource(activityRef.get().getResources(),
				resId);
		shareWithBitmap(shareChannel, title, content, bitmap, targetUrl);
	}

	/**
	 * 外链分享，图片为URL
	 * 
	 * @param targetUrl
	 *            内容目标路径
	 */
	public void shareWithImageUrl(ShareChannel shareChannel, String title,
			String content, String imageUrl, String targetUrl) {
		// Every ShareChannel value has a case here, so shareDelegate is always reassigned before
		// shareContent is called.
		switch (shareChannel) {
		case QZONE:
			shareDelegate = new QZoneShareHelper(activityRef.get(), shareListener);
			break;
		case QQ:
			shareDelegate = new QqShareHelper(activityRef.get(), shareListener);
			break;
		case SINA:
			shareDelegate = new WeiboSharer(activityRef.get());
			break;
		case WEIXIN:
			shareDelegate = new WeChatSessionSharer(activityRef.get());
			break;
		case WEIXIN_CIRCLE:
			shareDelegate = new WeChatTimelineSharer(activityRef.get());
			break;
		}
		shareDelegate.shareContent(title, content, imageUrl, targetUrl);
	}

	/**
	 * 外链分享，图片为Bitmap
	 */
	public void shareWithBitmap(ShareChannel shareChannel, String title,
			String content, Bitmap bitmap, String targetUrl) {
		switch (shareChannel) {
		case QZONE:
			shareDelegate = new QZoneShareHelper(activityRef.get(), shareListener);
			break;
		case QQ:
			shareDelegate = new QqShareHelper(activityRef.get(), shareListener);
			break;
		case SINA:
			shareDelegate = new WeiboSharer(activityRef.get());
			break;
		case WEIXIN:
			shareDelegate = new WeChatSessionSharer(activityRef.get());
			break;
		case WEIXIN_CIRCLE:
			shareDelegate = new WeChatTimelineSharer(activityRef.get());
			break;
		}
		shareDelegate.shareContent(title, content, bitmap, targetUrl);
	}

	//*************以下是分享本地图片**********//
	
	public void shareLocalPicture(ShareChannel shareChannel, String filePath) {
		switch (shareChannel) {
		case QZONE:
			// QQ空间不支持分享本地图片
			AppInitHelper.log("shareLocalPicture to QQZone NOT support");
			// Clearing the delegate makes the check below skip the share, and it makes a later
			// onActivityResult do nothing.
			shareDelegate = null;
			break;
		case QQ:
			// Unlike the URL and bitmap paths, this QQ sharer gets no ShareListener, so no
			// listener callbacks are wired for local pictures.
			shareDelegate = new QqShareHelper(activityRef.get());
			break;
		case SINA:
			shareDelegate = new WeiboSharer(activityRef.get());
			break;
		case WEIXIN:
			shareDelegate = new WeChatSessionSharer(activityRef.get());
			break;
		case WEIXIN_CIRCLE:
			shareDelegate = new WeChatTimelineSharer(activityRef.get());
			break;
		default:
			shareDelegate = null;
		}
		if (shareDelegate != null) {
			shareDelegate.shareImage(filePath);
		}
	}
	
	/**
	 * 将分享结果转交给当前的分享实现
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (shareDelegate != null) {
			shareDelegate.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static enum ShareChannel {
		SINA("sina"), QZONE("qzone"), QQ("qq"), WEIXIN("weixin"), WEIXIN_CIRCLE(
				"weixin_circle");

		private String platformName;

		ShareChannel(String platform) {
			this.platformName = platform;
		}

		/**
		 * Returns the lowercase platform string, so WEIXIN_CIRCLE prints as "weixin_circle" in
		 * concatenation or logs, while name() still gives "WEIXIN_CIRCLE".
		 */
		@Override
		public String toString() {
			return platformName;
		}
	}
}
