/*
 * Resets the library's shared static state and runs a local HTTP server so tests can check what
 * the code posts and downloads. setUp clears the singletons and card fields, empties the recorded
 * lists, mounts external storage, initialises ResourceStrings and starts the server; tearDown
 * stops it, so each setUp needs a matching tearDown. The handler fills reports and ranges on
 * server threads, which a test reads after polling with waitFor or idleUntil.
 */
package com.ixvanor.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A fresh library state for each test, and a server on the stats address (127.0.0.1:8765):
 * /stats records the reports; /file serves BODY, with ranges when asked (?ranges, or ?ranges/T for
 * a total of T); /icon serves a PNG; anything else is 404.
 */
final class TestSupport {
	static final byte[] BODY = new byte[10000];
	/**
	 * Synchronized because the server's threads add to these lists while the test thread reads
	 * them.
	 */
	static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	static {
		for (int i = 0; i < BODY.length; i++) {
			// Gives each offset a known byte so a resumed download can be compared with BODY; for
			// example, i = 9 gives 279, which the cast wraps to 23.
			BODY[i] = (byte) (i * 31);
		}
	}

	static Context setUp() throws Exception {
		for (Class<?> type : new Class<?>[] { DownloadManager.class, FloatingMenu.class,
				DisplayProvider.class, OverlayManager.class, ImageLoader.class }) {
			// Each listed class must declare a static field named instance, or getDeclaredField
			// throws NoSuchFieldException; nulling it makes the next use build a fresh object.
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		AdCardView.activeCard = null;
		AdCardView.gestureHandler = null;
		reports.clear();
		ranges.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		ResourceStrings.init(context);
		startServer();
		return context;
	}

	static void tearDown() {
		// Frees port 8765; without it the next setUp's HttpServer.create fails to bind.
		server.stop(0);
	}

	private static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", TestSupport::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 200;
		byte[] answer = new byte[0];
		if (path.equals("/stats")) {
			reports.add(new String(body, "UTF-8"));
		} else if (path.equals("/file")) {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Expects a header of the form bytes=N-, with 6 being the length of "bytes=":
			// "bytes=4000-" gives from = 4000.
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			answer = BODY;
			String query = exchange.getRequestURI().getQuery();
			// Without a query starting with ranges, the full BODY goes back with status 200
			// whatever the requested offset.
			if (query != null && query.startsWith("ranges")) {
				status = 206;
				answer = java.util.Arrays.copyOfRange(BODY, from, BODY.length);
				exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
				// For ?ranges/12000 the total is "12000"; otherwise it is 10000, so from = 4000
				// gives "bytes 4000-9999/10000".
				String total = query.startsWith("ranges/") ? query.substring(7) : "" + BODY.length;
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + total);
			}
		} else if (path.equals("/icon")) {
			answer = Files.readAllBytes(new File("src/main/vLn/15.png").toPath());
		} else {
			status = 404;
		}
		// A length of -1 tells HttpServer there is no response body, which covers the empty
		// answers for /stats and 404.
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** The views in the window, as the window manager holds them. */
	static List<android.view.View> windowViews(Context context) {
		ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		return windowManager.getViews();
	}

	static void installApp(Context context, String packageName) throws Exception {
		ShadowPackageManager packageManager = Shadow.extract(context.getPackageManager());
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packageManager.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, filter);
	}

	/** Runs the main looper until the condition holds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Idles the main looper on every poll so posted callbacks run between checks.
		waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return condition.getAsBoolean();
		});
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails the test after 10 seconds.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
