/*
 * Schedules local reminder notifications. Each start command drains the static wait_to_push stack,
 * which other code fills along with the static delay and message fields, and posts one Runnable
 * per code on a main-looper Handler. schedule first removes any pending post of the same Runnable,
 * so at most one notice of each kind is pending, and a repeated code restarts its countdown. Delay
 * fields are read when the stack is drained, while match_msg and the freshPushStep fields are read
 * only when the notice fires. Every notice uses one id, so a later notice replaces one still
 * shown, and tapping it opens Game.
 */
package com.lanveria.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lanveria.errenmajiang.R;

import java.util.Stack;

/**
 * 本地推送服务：取出推送队列里的每一项，到时间后发出通知
 */
public class PushService extends Service {
	/**
	 * 待推送队列：1 破产，2 新注，3 定时赛，4 每日登录. Each start of the service takes every
	 * queued code; queuing a code again moves its notice to the new time.
	 */
	public static Stack<Integer> wait_to_push = new Stack<Integer>();
	/** 破产推送延时（秒） */
	public static int bank_delay_time = 0;
	/** 新手五步，0 未完成，其他值已完成；新注推送提醒第一个未完成的步骤，全部完成则不推送 */
	public static int freshPushStep_1 = 0;
	public static int freshPushStep_2 = 0;
	public static int freshPushStep_3 = 0;
	public static int freshPushStep_4 = 0;
	public static int freshPushStep_5 = 0;
	/** 新注推送延时（秒） */
	public static int fresh_delay_time = 0;
	/** 定时赛开始时间（Unix 时间，秒） */
	public static String match_start_time = "";
	/**
	 * Text of the contest notice. It is read when matchPush runs, not when it is scheduled, so a
	 * change made in between still shows.
	 */
	public static String match_msg = "";
	/** 破产推送延时（秒），旧版退出时作为 delayTime 传入 */
	public static int LAST_DELAYTIME = 0;

	/** The id Game cancels on start (AppHandler.executeOnCreate). */
	private static final int NOTIFY_ID = 101695;
	/**
	 * Code 4 always waits a full day from the drain: a drain at 20:00 shows the login reminder at
	 * 20:00 the next day, unless the service is destroyed first.
	 */
	private static final long DAY_MS = 24 * 60 * 60 * 1000L;
	private Handler handler;

	private final Runnable brokePush = new Runnable() {
		public void run() {
			showNotice("您的破产补助已经可以领取了，快回来继续游戏吧！");
		}
	};

	private final Runnable freshPush = new Runnable() {
		public void run() {
			// Steps are checked in order and only the first one still 0 is reported; for example,
			// steps {1,1,0,0,1} give step 3. With all five done, nothing is shown.
			int[] steps = { freshPushStep_1, freshPushStep_2, freshPushStep_3, freshPushStep_4, freshPushStep_5 };
			for (int i = 0; i < steps.length; i++) {
				if (steps[i] == 0) {
					showNotice("新手任务还差第" + (i + 1) + "步，完成即可领取奖励，快回来吧！");
					return;
				}
			}
		}
	};

	private final Runnable matchPush = new Runnable() {
		public void run() {
			showNotice(match_msg);
		}
	};

	private final Runnable everydayPush = new Runnable() {
		public void run() {
			showNotice("今天的登录奖励还没有领取，快回来领取吧！");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The delayTime extra schedules the bankruptcy notice directly, in seconds. A value of 0
		// or a missing extra skips it, and a null intent (a sticky restart) only drains the stack.
		if (intent != null && intent.getIntExtra("delayTime", 0) > 0) {
			schedule(brokePush, intent.getIntExtra("delayTime", 0) * 1000L);
		}
		while (!wait_to_push.empty()) {
			int code = wait_to_push.pop();
			Log.d("PushService", "推送类型：" + code);
			switch (code) {
			case 1:
				schedule(brokePush, bank_delay_time * 1000L);
				break;
			case 2:
				schedule(freshPush, fresh_delay_time * 1000L);
				break;
			case 3:
				// The start time is Unix seconds, so it is scaled to ms and made relative: a start
				// 600 s from now gives a delay of 600000 ms. A time already past gives a negative
				// delay, which the Handler runs at once.
				schedule(matchPush, Long.parseLong(match_start_time) * 1000L - System.currentTimeMillis());
				break;
			case 4:
				schedule(everydayPush, DAY_MS);
				break;
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, but the posted
		// reminders live only in memory.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Drops every pending reminder so none fires after the service is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void schedule(Runnable push, long delayMs) {
		// Removing first keeps a single pending post per Runnable and restarts its delay.
		handler.removeCallbacks(push);
		handler.postDelayed(push, delayMs);
	}

	private void showNotice(String text) {
		// Request code 0 with no flags, so every notice shares this one PendingIntent to Game.
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, Game.class), 0);
		Notification notice = new Notification.Builder(this).setSmallIcon(R.drawable.push)
				.setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setContentIntent(open).setAutoCancel(true).build();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFY_ID, notice);
	}
}
