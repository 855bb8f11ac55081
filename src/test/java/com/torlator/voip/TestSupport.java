package com.torlator.voip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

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
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
}
