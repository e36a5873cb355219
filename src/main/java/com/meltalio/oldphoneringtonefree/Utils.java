/*
 * Builds store links and opens them as VIEW intents.
 */
package com.meltalio.oldphoneringtonefree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links: this app's page, and the list of the maker's apps, found by the maker part of the
 * package name.
 */
public class Utils {

	public static void GoogleAllApp(Context context) {
		// Takes the second dot-separated part of the package name and searches the store for that
		// publisher. Example: "a.b.c" gives "b".
		String maker = context.getPackageName().split("\\.")[1];
		open(context, "market://search?q=pub:" + maker);
	}

	public static String getGoolePlayLink(String packageName) {
		return "https://play.google.com/store/apps/details?id=" + packageName;
	}

	public static void openOnGoogleMarket(Context context, String packageName) {
		open(context, "market://details?id=" + packageName);
	}

	private static void open(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// NEW_TASK lets a Context that is not an activity, such as the application's, start the
		// store activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
