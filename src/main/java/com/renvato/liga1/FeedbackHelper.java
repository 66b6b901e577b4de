/*
 * Builds two support intents: a feedback email draft prefilled with device and build details, sent
 * through a chooser, and a store page for this package. The store link uses Google Play or Amazon
 * depending on the is_on_amazon resource.
 */
package com.renvato.liga1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import free.football.country.league.india.R;

import java.util.Locale;

public class FeedbackHelper {

	/**
	 * If the package lookup fails, name, version and code stay null; StringBuilder writes them as
	 * "null" in the body, while the subject simply drops the package name.
	 */
	public static void sendFeedbackEmail(Context context) {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		String packageName = null;
		String packageVersion = null;
		String versionCode = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			packageName = info.packageName;
			packageVersion = info.versionName;
			versionCode = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// ACTION_SENDTO with mailto data keeps the chooser to apps that handle email.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		Uri data = Uri.fromParts("mailto", "feedback@app.example", null);
		emailIntent.setData(data);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Android - " + context.getString(R.string.app_name) + " " + (packageName == null ? "" : packageName));

		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("Android SDK: ")
				.append(android.os.Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")\n");

		messageBuilder.append("Device Model: ")
				.append(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n");

		messageBuilder.append("Display language: ")
				.append(Locale.getDefault().getLanguage())
				.append("\n");

		messageBuilder.append("Package Name: ")
				.append(packageName)
				.append("\n");

		messageBuilder.append("Package Version: ")
				.append(packageVersion)
				.append("\n");
		messageBuilder.append("Version Code: ")
				.append(versionCode)
				.append("\n");
		messageBuilder.append("========================= \n\n");

		emailIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());
		context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	public static void openStorePage(final Context context) {
		try {
			final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets a non-activity context start it, as Liga1Application's rating callback
			// does with the application itself.
			storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(!context.getResources().getBoolean(R.bool.is_on_amazon)) {
				storeIntent.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getApplicationInfo().packageName));
			}
			else {
				storeIntent.setData(Uri.parse("amzn://apps/android?p=" + context.getApplicationContext().getApplicationInfo().packageName));
			}
			context.startActivity(storeIntent);
		} catch (final ActivityNotFoundException e) {
			// No store app installed that can open the link
		}
	}
}
