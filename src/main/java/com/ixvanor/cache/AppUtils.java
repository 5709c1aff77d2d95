package com.ixvanor.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * Splits on a literal separator. Empty trailing fields are dropped, so "a,b," and "a,b" give
	 * the same two fields and "" gives none. A null text gives null.
	 */
	public static String[] split(String text, String separator) {
		if (text == null) {
			return null;
		}
		String[] fields = text.split(Pattern.quote(separator));
		return fields.length == 1 && fields[0].isEmpty() ? new String[0] : fields;
	}

	public static int dipToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * A stable hex digest (MD5) of the url, or null for a null url.
	 */
	public static String hashUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(LabelCodec.charsetName))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The file for that hash in the app's external cache folder.
	 */
	public static File getCacheFile(Context context, String hash, int size) {
		return new File(context.getExternalCacheDir(), hash);
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Runs the item's action: a link (type 2) is opened; anything else is downloaded, resumably,
	 * into the cache file for its url, with the item as the task's user data.
	 */
	public static void handleAction(Context context, DownloadInfo item) {
		if (item.type == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
			List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (found.size() > 0) {
				intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
			}
			// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			DownloadManager.getInstance(context);
			DownloadTask task = new DownloadTask(item.url, getCacheFile(context, hashUrl(item.url), item.size), 1);
			task.setUserData(item);
			task.resume();
		}
	}
}
