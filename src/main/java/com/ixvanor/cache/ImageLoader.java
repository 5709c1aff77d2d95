package com.ixvanor.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from its cache file, downloading the file first when it is not there yet.
 */
class ImageLoader {
	private static ImageLoader instance;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/** Keys whose download is under way, so that one image is fetched once at a time. */
	private final Set<String> loading = new HashSet<String>();

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * The listener, when given, runs on the main thread once the image is shown.
	 */
	void load(final ImageView view, final String url, final String key, final File file,
			final Runnable listener, ImageType type) {
		if (file == null) {
			return;
		}
		if (file.exists()) {
			show(view, file, listener);
			return;
		}
		synchronized (this.loading) {
			if (url == null || !this.loading.add(key)) {
				return;
			}
		}
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean fetched = fetch(url, file);
				synchronized (loading) {
					loading.remove(key);
				}
				if (fetched) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							show(view, file, listener);
						}
					});
				}
			}
		});
	}

	private void show(ImageView view, File file, Runnable listener) {
		Drawable drawable = BitmapCache.loadDrawable(this.context, file.getPath());
		if (drawable != null) {
			view.setImageDrawable(drawable);
			if (listener != null) {
				listener.run();
			}
		}
	}

	/**
	 * Writes the body into a sibling file first, so a broken download never stands as the image.
	 */
	private static boolean fetch(String url, File file) {
		File partial = new File(file.getPath() + ResourceLoader.getString(81));
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(partial);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return partial.renameTo(file);
		} catch (Exception e) {
			partial.delete();
			return false;
		}
	}
}
