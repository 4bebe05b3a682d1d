/*
 * Sends the daily-active analytics event at most once per calendar day. The time of the last send
 * is kept in a private preferences file. reportActiveIfNeeded compares that stored timestamp with
 * now by year, month and day of month. When a new day has begun, it saves the current time before
 * logging the event.
 */
package com.dallevex.biuu.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;

import java.util.Calendar;
import java.util.Date;

/**
 * 每天启动应用
 */
public class DailyActiveTracker {
	private static final String DAILY_ACTIVE_PREFS = "daily_active";
	private static final String timeKey = "time";

	private final Context context;

	public DailyActiveTracker(Context context) {
		this.context = context;
	}

	public void startTracking() {

	}

	public void stopTracking() {

	}

	public void reportActiveIfNeeded() {
		SharedPreferences prefs = context.getSharedPreferences(DAILY_ACTIVE_PREFS, Context.MODE_PRIVATE);
		long savedTime = prefs.getLong(timeKey, 0);
		// Zero is the getLong default, so it means no time was ever stored, and the first run
		// reports.
		if (savedTime == 0) {
			// 首次安装
			reportActive(prefs);
		} else {
			// 非首次安装
			Date specifiedTime = new Date(savedTime);
			Calendar specifiedBeforeTime = Calendar.getInstance();
			specifiedBeforeTime.setTime(specifiedTime);

			Date currentTime = new Date(System.currentTimeMillis());
			Calendar currentTimeTime = Calendar.getInstance();
			currentTimeTime.setTime(currentTime);

			// Only a current time later than the saved one can trigger a report, so a clock moved
			// backwards sends nothing.
			if (System.currentTimeMillis() > savedTime) {
				// Example: saved 31 Jan, now 1 Feb, so the year is equal and MONTH 1 > 0 fires.
				// Saved 5 Mar 09:00, now 5 Mar 23:00, so all three fields are equal and nothing is
				// sent.
				if (currentTimeTime.get(Calendar.YEAR) > specifiedBeforeTime.get(Calendar.YEAR)) {
					// 升级了一年
					reportActive(prefs);
				} else if (currentTimeTime.get(Calendar.MONTH) > specifiedBeforeTime.get(Calendar.MONTH)) {
					// 升级了一个月
					reportActive(prefs);
				} else if (currentTimeTime.get(Calendar.DATE) > specifiedBeforeTime.get(Calendar.DATE)) {
					// 升级了一天
					reportActive(prefs);
				}
			}
		}
	}

	private void reportActive(SharedPreferences prefs) {
		// Saving first records the time even if the analytics call then throws.
		saveActiveTime(prefs);
		Analytics.onEvent(StatConstants.DAILY_ACTIVE);
	}

	private void saveActiveTime(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(timeKey, System.currentTimeMillis());
		// commit writes synchronously on the calling thread, unlike the apply used in WorkService.
		editor.commit();
	}
}
