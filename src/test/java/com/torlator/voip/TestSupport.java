package com.torlator.voip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.portsip.R;

import com.sun.net.httpserver.HttpServer;
import com.torlator.voip.my.LoginActivity;
import com.torlator.voip.my.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import middleware.MiddlewareServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the tests: the middleware replacement, the main looper, started screens. */
public final class TestSupport {
	private static HttpServer middleware;

	private TestSupport() {
	}

	/** Starts the middleware replacement on the app's port once, with fresh data each call. */
	public static void startMiddleware() throws Exception {
		if (middleware != null) {
			middleware.stop(0);
		}
		middleware = MiddlewareServer.start(MiddlewareServer.PORT);
		HttpsURLConnection.setDefaultSSLSocketFactory(MiddlewareServer.sslContext().getSocketFactory());
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until background tasks (AsyncTask, HTTP) have delivered their results. */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		for (int quiet = 0; quiet < 5 && System.nanoTime() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(40);
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			quiet = idle && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Holds the queue that the tasks run on, as a slow network would, until the returned latch is
	 * counted down or 5 s pass; the latch is at zero once the hold ends either way.
	 */
	public static CountDownLatch slowNetwork() {
		CountDownLatch network = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			network.countDown();
		});
		return network;
	}

	/** Waits up to 10 s for the condition, running the main looper meanwhile. */
	public static void await(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the next activity that was asked for, as the system would. */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("not started: " + type.getName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Registers the test account with the engine, as login does, and opens the tab screen. */
	public static MainActivity loginToMain() throws Exception {
		app().getUserAccount().setUsername("+66811111111");
		app().getUserAccount().setPassword("1111");
		app().register();
		await(() -> app().isOnline());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Logs in through a new login screen and opens the tab screen once its tasks are done. */
	public static MainActivity login(String username, String password) throws Exception {
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
	}

	public static MainActivity login(LoginActivity login, String username, String password) throws Exception {
		((EditText) login.findViewById(R.id.txtUsername)).setText(username);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		MainActivity main = startNext(MainActivity.class);
		settle();
		return main;
	}

	/** Chooses a tab as a tap on it does (Robolectric's TabHost keeps the tab views out of the tab widget). */
	public static void openTab(MainActivity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		main.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The More tab's menu, with the tab opened. */
	public static ListView moreList(MainActivity main) {
		openTab(main, 4);
		return app().getMoreFragment().getView().findViewById(R.id.listMore);
	}

	/** The More row whose text starts with the label. */
	private static int moreRow(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(android.R.id.text1)).getText().toString().startsWith(label)) {
				return i;
			}
		}
		throw new AssertionError("no More row " + label);
	}

	/** Taps the More row with the label. */
	public static void clickMoreRow(MainActivity main, String label) {
		ListView list = moreList(main);
		int position = moreRow(list, label);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The unread badge beside the More row with the label. */
	public static TextView moreBadge(MainActivity main, String label) {
		ListView list = moreList(main);
		View row = list.getAdapter().getView(moreRow(list, label), null, list);
		return (TextView) ((ViewGroup) row.findViewById(android.R.id.text1).getParent()).getChildAt(1);
	}

	/** Taps the More row with the label and starts the screen it asks for. */
	public static <T extends Activity> T openFromMore(MainActivity main, int label, Class<T> type) throws Exception {
		clickMoreRow(main, main.getString(label));
		return startNext(type);
	}
}
