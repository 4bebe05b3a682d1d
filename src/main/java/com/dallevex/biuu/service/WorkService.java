/*
 * Unbound background Service that does app housekeeping when it is created. It logs daily activity
 * and fetches the online white-host config into ConfigStore. On an IO thread, it checks whether
 * the device gets system shortcuts. It also runs once-a-day reports and logs the network type.
 * Each start command rereads the shortcut game ids into AppConfig, unless a read is already in
 * flight, as tracked by the collecting flag, which is touched only on the main thread. The host
 * request is the only subscription kept, and onDestroy cancels it.
 */
package com.dallevex.biuu.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.ConfigStore;
import com.dallevex.biuu.common.NetworkUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.shortcut.ShortcutHelper;
import com.dallevex.biuu.shortcut.ShortcutReader;
import com.dallevex.biuu.report.Analytics;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.bean.OnlineConfigBean;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.rx.RxUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkService extends Service {
	/**
	 * A separate preferences file from DailyActiveTracker's uses the same key name, so the two
	 * timestamps never overwrite each other.
	 */
	private static final String dailyPrefsName = "daily_things";
	private static final String timeKey = "time";
	private final String whiteHostKey = "white_host";

	private DailyActiveTracker dailyActive;

	/**
	 * Kept so that a repeat fetch or onDestroy can cancel the config request while it is in
	 * flight.
	 */
	private Subscription hostSubscription;
	/**
	 * True while a shortcut id read is running. It stops onStartCommand from starting a second
	 * read.
	 */
	private boolean collecting;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// This service is started, not bound, and returning null refuses any binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dailyActive = new DailyActiveTracker(this);
		dailyActive.startTracking();
		dailyActive.reportActiveIfNeeded();

		fetchOnlineWhiteHosts();
		loadShortcutAllowed();
		scheduleDailyThings();
		reportNetwork();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!collecting) {
			loadShortcutGameIds();
		}
		// The base class decides the restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

	private void fetchOnlineWhiteHosts() {
		// Cancels any earlier request first, so only one config callback can store hosts.
		RxUtils.unsubscribe(hostSubscription);
		hostSubscription = GameService.getInstanceWithClass(MainApi.class)
				.getOnlineConfig(whiteHostKey, new Observer<OnlineConfigBean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(OnlineConfigBean onlineConfigBean) {
						handleConfig(onlineConfigBean);
					}

					void handleConfig(OnlineConfigBean bean) {
						// A null bean or an empty value leaves the stored hosts unchanged. Errors
						// are ignored too, so the last stored value survives.
						if (bean == null) {
							return;
						}
						String hosts = bean.getValue();
						if (TextUtils.isEmpty(hosts)) {
							return;
						}
						ConfigStore.Entry entry = new ConfigStore.Entry();
						// Stored under its own key, which differs from the whiteHostKey used to
						// request it.
						entry.key = "online_white_hosts";
						entry.value = hosts;
						ConfigStore.save(entry);
					}
				});
	}

	private void loadShortcutAllowed() {
		Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				// No onCompleted follows, so only onNext matters. If the check throws, onError
				// ignores it and the current flag value stays.
				subscriber.onNext(ShortcutHelper.isSpecialDevice());
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(Boolean allowed) {
				setShortcutAllowed(allowed);
			}

			private void setShortcutAllowed(Boolean enabled) {
				AppConfig.systemShortcutAllowed = enabled;
			}
		});
	}

	private void loadShortcutGameIds() {
		// Set before subscribing, so a start command that arrives in the meantime skips the read.
		collecting = true;
		Observable.create(new Observable.OnSubscribe<List<String>>() {
			@Override
			public void call(Subscriber<? super List<String>> subscriber) {
				Context context = AppUtils.getAppContext();
				// Runs on an IO thread because of subscribeOn. observeOn moves the result to the
				// main thread before it touches AppConfig.
				subscriber.onNext(ShortcutReader.loadGameIds(context));
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {
			@Override
			public void onCompleted() {
				// Both terminal callbacks clear the flag so the next start command can read again.
				// An error leaves the old id list in place.
				collecting = false;
			}

			@Override
			public void onError(Throwable e) {
				collecting = false;
			}

			@Override
			public void onNext(List<String> gameIds) {
				setShortcutGameIds(gameIds);
			}

			private void setShortcutGameIds(List<String> list) {
				AppConfig.shortcutGameIds = list;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only the host request. The shortcut reads are not tracked.
		RxUtils.unsubscribe(hostSubscription);
		dailyActive.stopTracking();
	}

	private void scheduleDailyThings() {
		SharedPreferences prefs = getSharedPreferences(dailyPrefsName, Context.MODE_PRIVATE);
		long dailyTime = prefs.getLong(timeKey, 0);
		// Uses the same day rules as DailyActiveTracker: zero means the first launch, so the tasks
		// run.
		if (dailyTime == 0) {
			// 首次启动
			runDailyTasks(prefs);
		} else {
			// 非首次启动
			Date specifiedTime = new Date(dailyTime);
			Calendar specifiedBeforeTime = Calendar.getInstance();
			specifiedBeforeTime.setTime(specifiedTime);

			Date currentTime = new Date(System.currentTimeMillis());
			Calendar currentTimeTime = Calendar.getInstance();
			currentTimeTime.setTime(currentTime);

			if (System.currentTimeMillis() > dailyTime) {
				// Example: last run 31 Dec, now 1 Jan, so YEAR is larger and the tasks run again
				// even though MONTH and DATE are smaller.
				if (currentTimeTime.get(Calendar.YEAR) > specifiedBeforeTime.get(Calendar.YEAR)) {
					// 升级了一年
					runDailyTasks(prefs);
				} else if (currentTimeTime.get(Calendar.MONTH) > specifiedBeforeTime.get(Calendar.MONTH)) {
					// 升级了一个月
					runDailyTasks(prefs);
				} else if (currentTimeTime.get(Calendar.DATE) > specifiedBeforeTime.get(Calendar.DATE)) {
					// 升级了一天
					runDailyTasks(prefs);
				}
			}
		}
	}

	private void runDailyTasks(SharedPreferences prefs) {
		PackageInfoReporter.reportPackageInfo(this);
		reportChannel();
		reportCpuInfo();
		// The time is saved last, so if a report throws, the tasks run again on the next create.
		saveDailyTime(prefs);
	}

	@SuppressLint("NewApi")
	private void reportCpuInfo() {
		String cpuInfo;
		// SUPPORTED_ABIS requires API 21, hence the SuppressLint. Older devices report CPU_ABI
		// plus CPU_ABI2 instead. The newer branch joins every ABI with a trailing space, for
		// example "arm64-v8a armeabi-v7a ".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cpuInfo = Build.CPU_ABI + "(" + Build.CPU_ABI2 + ") ";
		}else {
			cpuInfo = "";
			for (String abi : Build.SUPPORTED_ABIS) {
				cpuInfo += abi;
				cpuInfo += " ";
			}
		}
		Analytics.onEvent(StatConstants.MACHINE_CPU, StatConstants.MACHINE_CPU_KEY, cpuInfo);
	}

	private void reportChannel() {
		String channel = AppUtils.getChannel(this);
		Analytics.onEvent(StatConstants.PACKAGE_CHANNEL, StatConstants.PACKAGE_CHANNEL_KEY, channel);
	}

	private void saveDailyTime(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(timeKey, System.currentTimeMillis());
		// apply updates memory at once but writes to disk asynchronously, so a process killed
		// right after may lose the timestamp.
		editor.apply();
	}

	private void reportNetwork() {
		int type = NetworkUtils.getNetworkType(this);
		Analytics.onEvent(StatConstants.NETWORK_TYPE, StatConstants.NETWORK_TYPE_KEY, String.valueOf(type));
		// The mobile subtype is reported only on a mobile connection. Every other type sends just
		// the one event.
		if (type == ConnectivityManager.TYPE_MOBILE) {
			int mobileType = NetworkUtils.getMobileNetworkType(this);
			Analytics.onEvent(StatConstants.NETWORK_MOBILE_TYPE, StatConstants.NETWORK_MOBILE_TYPE_KEY, String.valueOf(mobileType));
		}
	}
}
