package com.lanveria.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.application.Game;
import com.lanveria.entity.page.PopupwindowManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, played for the game under Robolectric as Android and a player's phone would:
 * a mounted card, Wi-Fi, a China Mobile SIM; it runs each activity the game starts that the
 * manifest declares and hands a finished one's result back; it completes the download manager's
 * downloads. With verbose on it prints what a player would see.
 */
public class Phone {
	private final boolean verbose;
	private ActivityController<? extends Activity> game;
	private final Deque<Running> running = new ArrayDeque<Running>();
	/** Every activity intent the game started, in order. */
	public final List<Intent> started = new ArrayList<Intent>();
	/** The last started activity that no declared activity runs (picker, camera, dialer...). */
	private ShadowActivity.IntentForResult lastOutside;
	private Activity lastOutsideRequester;
	private long nextDownload = 0;
	private int nextStartId = 1;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int toastsSeen = 0;
	private boolean gameFinished = false;
	private final Set<Dialog> dialogsSeen = new HashSet<Dialog>();
	private final Set<String> notificationsSeen = new HashSet<String>();
	private final Set<Object> popupsSeen = new HashSet<Object>();
	private int reportsSeen = 0;
	/** Whether the game's window has focus, as the phone last told it. */
	private boolean focused = false;

	private static class Running {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		final Activity requester;

		Running(ActivityController<? extends Activity> controller, int requestCode, Activity requester) {
			this.controller = controller;
			this.requestCode = requestCode;
			this.requester = requester;
		}
	}

	/** An alert dialog's buttons by number: 0 positive, 1 negative, 2 neutral. */
	private static final int[] BUTTONS = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };

	/** Component, action, then a data scheme or a MIME type (with a "/"), or nothing. */
	private static final String[][] APPS = {
		{ "com.android.dialer/.Dialer", Intent.ACTION_DIAL, "tel" },
		{ "com.android.mms/.Compose", Intent.ACTION_SENDTO, "smsto" },
		{ "com.android.gallery/.Picker", Intent.ACTION_PICK, "image/*" },
		{ "com.android.camera/.Camera", MediaStore.ACTION_IMAGE_CAPTURE },
		{ "com.android.packageinstaller/.Installer", Intent.ACTION_VIEW, "application/vnd.android.package-archive" },
		{ "com.android.settings/.AppDetails", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package" },
		{ "com.android.settings/.Apps", Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS },
		{ "com.android.browser/.Browser", Intent.ACTION_VIEW, "http" },
		{ "com.android.browser/.Browser", Intent.ACTION_VIEW, "https" },
		{ "com.android.market/.Details", Intent.ACTION_VIEW, "market" },
	};

	private static void installApp(String[] app) {
		IntentFilter filter = new IntentFilter(app[1]);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (app.length > 2 && app[2].contains("/")) {
			try {
				filter.addDataType(app[2]);
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new IllegalArgumentException(e);
			}
		} else if (app.length > 2) {
			filter.addDataScheme(app[2]);
		}
		ComponentName component = ComponentName.unflattenFromString(app[0]);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addActivityIfNotPresent(component);
		shadowOf(pm).addIntentFilterForActivity(component, filter);
	}

	/** Takes an app off the phone: its starts fail from now on. */
	public void uninstall(String packageName) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(packageName);
	}

	public Phone(boolean verbose) {
		this.verbose = verbose;
	}

	/** The card, the network and the download manager, set before the game starts (the SIM is ChinaMobileSim). */
	private void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(downloads);
		// the phone's own apps; a start that none of them or the game takes fails, as on a phone
		shadowOf(app).checkActivities(true);
		for (String[] phoneApp : APPS) {
			installApp(phoneApp);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network("wifi");
	}

	/** Connects the phone to "wifi", "mobile" or "none". */
	private void network(String kind) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", kind.equals("wifi"));
		NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", kind.equals("mobile"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(kind.equals("wifi") ? wifi : kind.equals("mobile") ? mobile : null);
	}

	private static NetworkInfo networkInfo(int type, String name, boolean connected) {
		NetworkInfo info = connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED);
		// as a phone names them
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** The network changes to "wifi", "mobile" or "none", and the phone says so to the apps. */
	public void switchNetwork(String kind) {
		network(kind);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	/** Prepares the phone, then launches the game (with intent; the launcher's when null) and lets it settle. */
	public ActivityController<Game> launch(Intent intent) {
		prepare();
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class, intent);
		game = controller;
		controller.setup();
		settle();
		return controller;
	}

	/** Lets the main looper run, with the phone's part, until nothing more happens. */
	public void settle() {
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = runStarted() | finishRunning() | runServices() | completeDownloads() | focus();
			report();
			if (!changed) {
				return;
			}
		}
	}

	/** Runs the started activities that the manifest declares; keeps the others as outside. */
	private boolean runStarted() {
		List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		ShadowActivity any = shadowOf(game.get());
		while ((next = any.getNextStartedActivityForResult()) != null) {
			starts.add(0, next);
		}
		for (ShadowActivity.IntentForResult start : starts) {
			Intent intent = start.intent;
			started.add(intent);
			Activity requester = running.isEmpty() ? game.get() : running.peek().controller.get();
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			String name = info == null || info.activityInfo == null ? null : info.activityInfo.name;
			Class<?> cls = null;
			try {
				cls = name == null ? null : Class.forName(name);
			} catch (ClassNotFoundException e) {
				cls = null;
			}
			print("activity: " + (cls != null ? name : describe(intent)) + " " + extras(intent));
			if (cls == null || !Activity.class.isAssignableFrom(cls)) {
				lastOutside = start;
				lastOutsideRequester = requester;
				continue;
			}
			if (running.isEmpty() && !game.get().isFinishing()) {
				game.pause();
			}
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
			running.push(new Running(controller, start.requestCode, requester));
			controller.setup();
		}
		return !starts.isEmpty();
	}

	/** Hands the result of each finished activity back to the one that asked for it. */
	private boolean finishRunning() {
		boolean changed = false;
		while (!running.isEmpty() && running.peek().controller.get().isFinishing()) {
			Running top = running.pop();
			Activity activity = top.controller.get();
			ShadowActivity shadow = shadowOf(activity);
			top.controller.pause().stop().destroy();
			if (running.isEmpty() && !game.get().isFinishing()) {
				game.resume();
			}
			if (top.requestCode >= 0 && top.requester != null) {
				shadowOf(top.requester).callOnActivityResult(top.requestCode, shadow.getResultCode(), shadow.getResultIntent());
			}
			changed = true;
		}
		return changed;
	}

	/** The popup window shown last, while it shows. */
	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The game's window has focus while nothing is over it: no activity, dialog or popup. Tells each change. */
	private boolean focus() {
		boolean free = !game.get().isFinishing() && running.isEmpty() && lastOutside == null && topDialog() == null && popup() == null;
		if (free == focused) {
			return false;
		}
		focused = free;
		game.get().onWindowFocusChanged(free);
		return true;
	}

	/** The top activity: the last one the phone runs, else the game. */
	public Activity top() {
		return running.isEmpty() ? game.get() : running.peek().controller.get();
	}

	/** The started activity that a result goes to from outside (picker, camera...), or null. */
	public Intent outside() {
		return running.isEmpty() && lastOutside != null ? lastOutside.intent : null;
	}

	/** Finishes the last started activity with a result: a running one, or one from outside. */
	public void finish(int resultCode, Intent data) {
		if (!running.isEmpty()) {
			Activity activity = running.peek().controller.get();
			activity.setResult(resultCode, data);
			activity.finish();
		} else if (lastOutside != null) {
			Activity requester = lastOutsideRequester;
			int requestCode = lastOutside.requestCode;
			lastOutside = null;
			if (requestCode >= 0 && requester != null) {
				shadowOf(requester).callOnActivityResult(requestCode, resultCode, data);
			}
		}
		settle();
	}

	/** Runs each service the game started: one instance a service, a start command each time. */
	private boolean runServices() {
		Application app = RuntimeEnvironment.getApplication();
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null || info.serviceInfo == null) {
				continue;
			}
			ServiceController<? extends Service> service = services.get(info.serviceInfo.name);
			try {
				if (service == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
					service = Robolectric.buildService(cls, intent).create();
					services.put(info.serviceInfo.name, service);
				}
			} catch (ClassNotFoundException e) {
				continue;
			}
			service.withIntent(intent).startCommand(0, nextStartId++);
			changed = true;
		}
		return changed;
	}

	/** Fetches each queued download to its destination and tells the app it is complete. */
	private boolean completeDownloads() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		boolean changed = false;
		DownloadManager.Request request;
		while ((request = shadow.getRequest(nextDownload)) != null) {
			ShadowDownloadManager.ShadowRequest req = shadowOf(request);
			File dest = req.getDestination() != null ? new File(req.getDestination().getPath())
					: new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), req.getUri().getLastPathSegment());
			int status = DownloadManager.STATUS_SUCCESSFUL;
			try (InputStream in = new URL(req.getUri().toString()).openStream()) {
				dest.getParentFile().mkdirs();
				Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				req.setBytesSoFar(dest.length());
				req.setTotalSize(dest.length());
			} catch (Exception e) {
				status = DownloadManager.STATUS_FAILED;
			}
			req.setStatus(status);
			print("download: " + req.getUri() + " -> " + dest + (status == DownloadManager.STATUS_SUCCESSFUL ? "" : " (failed)"));
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload));
			nextDownload++;
			changed = true;
		}
		return changed;
	}

	/** Presses a key on the dialog or activity on top. */
	public void pressKey(int keyCode) {
		Dialog dialog = topDialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		PopupWindow popup = popup();
		if (dialog == null && running.isEmpty() && popup != null && popup.isFocusable()) {
			// a focusable popup takes the keys; back closes it, as its window does on a phone
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				popup.dismiss();
			}
			settle();
			return;
		}
		// straight to the window's key callbacks (a focused web view here would swallow the key)
		KeyEvent.Callback target = dialog != null ? dialog : top();
		if (target != null) {
			KeyEvent.DispatcherState state = (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView().getKeyDispatcherState();
			down.dispatch(target, state, target);
			up.dispatch(target, state, target);
		}
		settle();
	}

	/**
	 * Presses item n of the dialog on top, or its button n (0 positive, 1 negative, 2 neutral);
	 * with no dialog and a popup on the game, the popup's n-th clickable view.
	 */
	public void click(int n) {
		Dialog dialog = topDialog();
		List<View> views = dialog == null && running.isEmpty() && popup() != null ? clickables(popup().getContentView(), new ArrayList<View>()) : null;
		if (views != null && n < views.size()) {
			views.get(n).performClick();
		} else if (dialog instanceof AlertDialog) {
			ShadowAlertDialog shadow = Shadow.extract(dialog);
			if (((AlertDialog) dialog).getListView() != null) {
				shadow.clickOnItem(n);
			} else {
				((AlertDialog) dialog).getButton(BUTTONS[n]).performClick();
			}
		}
		settle();
	}

	/** The visible clickable views under view, in layout order; a web view's page is not looked into. */
	private static List<View> clickables(View view, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (view.isClickable() && !(view instanceof WebView)) {
			found.add(view);
		}
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickables(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** The web view of the page on top: the top dialog's, else a popup's on the game, else the top activity's. */
	private WebView page() {
		Dialog dialog = topDialog();
		View root = dialog != null ? dialog.getWindow().getDecorView()
				: running.isEmpty() && popup() != null ? popup().getContentView() : top().getWindow().getDecorView();
		return find(root, WebView.class);
	}

	/** The first view of that class under root, depth first, or null. */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap on a link to url in the page on top: its client may take it, else the page loads it. */
	public void tap(String url) {
		WebView web = page();
		WebViewClient client = web == null ? null : shadowOf(web).getWebViewClient();
		if (web != null && (client == null || !client.shouldOverrideUrlLoading(web, url))) {
			web.loadUrl(url);
		}
		settle();
	}

	/**
	 * The page's script calls method of the interface the game added under name, with text (none
	 * when text is empty), as a page's script may: only a method marked as a JavascriptInterface,
	 * on the web view's own bridge thread, as on a device. Returns what it gives back.
	 */
	public Object js(String name, String method, String text) throws Exception {
		WebView web = page();
		Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(name);
		Object answer = null;
		for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() == (text.isEmpty() ? 0 : 1)) {
				m.setAccessible(true);
				FutureTask<Object> call = new FutureTask<Object>(() -> text.isEmpty() ? m.invoke(bridge) : m.invoke(bridge, text));
				new Thread(call, "JavaBridge").start();
				answer = call.get();
			}
		}
		settle();
		return answer;
	}

	/** The newest dialog still showing over the top activity. */
	public Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Context owner = dialogs.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** Prints what is new on the screen since the last report. */
	private void report() {
		if (!verbose) {
			return;
		}
		if (game.get().isFinishing() && !gameFinished) {
			gameFinished = true;
			print("finished: " + game.get().getClass().getName());
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			print("toast: " + toastText(toasts.get(toastsSeen)));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialogsSeen.add(dialog)) {
				print("dialog: " + describe(dialog));
			}
		}
		List<String> reports = MobclickAgent.reports();
		for (; reportsSeen < reports.size(); reportsSeen++) {
			print("analytics: " + reports.get(reportsSeen));
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Bundle extras = n.extras;
			String line = "notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(Notification.EXTRA_TEXT);
			if (notificationsSeen.add(line + n.when)) {
				print(line);
			}
		}
		for (Object popup : PopupwindowManager.getPopupwindowManager().getPopups().values()) {
			if (popupsSeen.add(popup)) {
				StringBuilder choices = new StringBuilder();
				List<View> views = popup() == null ? new ArrayList<View>() : clickables(popup().getContentView(), new ArrayList<View>());
				for (int i = 0; i < views.size(); i++) {
					View view = views.get(i);
					choices.append(" [").append(i).append("] ").append(view instanceof TextView ? ((TextView) view).getText() : "");
				}
				print("popup: " + popup.getClass().getSimpleName() + (choices.length() > 0 ? " |" + choices : ""));
			}
		}
		popupsSeen.retainAll(PopupwindowManager.getPopupwindowManager().getPopups().values());
	}

	static String toastText(Toast toast) {
		return ReflectionHelpers.getField(Shadow.extract(toast), "text");
	}

	static String describe(Dialog dialog) {
		if (!(dialog instanceof AlertDialog) || dialog.getClass() != AlertDialog.class) {
			return dialog.getClass().getSimpleName();
		}
		ShadowAlertDialog shadow = Shadow.extract(dialog);
		StringBuilder choices = new StringBuilder();
		CharSequence[] items = ((AlertDialog) dialog).getListView() == null ? null : shadow.getItems();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				choices.append("[").append(i).append("] ").append(items[i]).append(" ");
			}
		} else {
			for (int i = 0; i < BUTTONS.length; i++) {
				Button button = ((AlertDialog) dialog).getButton(BUTTONS[i]);
				if (button != null && button.getText().length() > 0) {
					choices.append("[").append(i).append("] ").append(button.getText()).append(" ");
				}
			}
		}
		return shadow.getTitle() + " | " + shadow.getMessage() + " | " + choices.toString().trim();
	}

	private static String describe(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
	}

	private static String extras(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return "{}";
		}
		StringBuilder text = new StringBuilder("{");
		for (String key : new java.util.TreeSet<String>(extras.keySet())) {
			text.append(text.length() > 1 ? ", " : "").append(key).append("=").append(extras.get(key));
		}
		return text.append("}").toString();
	}

	private void print(String line) {
		if (verbose) {
			System.out.println(line);
		}
	}
}
