/*
 * Shows a single-screen prompt, described by a JSON configuration fetched from the server, that
 * points users to a different app in the market. checkReplacement decides whether to show it. With
 * no stored configuration it calls fetchReplacement, which stores the response in preferences and
 * opens this activity. Otherwise it opens the prompt again once the snooze period since the last
 * showing has passed. onCreate records the showing time, reads the prompt's settings from the
 * stored JSON, and sets up the close and install buttons.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.standings.PrefsStore;

import free.football.country.league.india.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementActivity extends AppCompatActivity {

	Context activity;


	static void checkReplacement(Context context) {
		if (PrefsStore.getInstance().preferences.getString("replacement_string", null) == null) {
			// fetch
			fetchReplacement(context);
		} else {
			// Both values default to 0, so a prompt with no recorded appearance or snooze is shown
			// on every check.
			long lastAppearance = PrefsStore.getInstance().preferences.getLong("replacement_last_appearance", 0);
			long snoozeInterval = PrefsStore.getInstance().preferences.getLong("replacement_snooze_interval", 0);

			// snooze interval is stored in days, timestamps in milliseconds
			if (System.currentTimeMillis() - lastAppearance > snoozeInterval * 24 * 60 * 60 * 1000L) {
				// show
				Intent intent = new Intent(context, ReplacementActivity.class);
				// For example, snoozeDays of 3 gives 3 × 86,400,000 = 259,200,000 ms, so a prompt
				// last shown at time T appears again on the first check after T plus three days.
				context.startActivity(intent);
			}
		}
	}

	static void fetchReplacement(final Context context) {
		// The configuration address is the resource prefix followed directly by this app's package
		// name.
		Uri.Builder uri = Uri.parse(context.getString(R.string.configuration_path) + context.getPackageName()).buildUpon();
		JsonObjectRequest req = new JsonObjectRequest(uri.build().toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							// The whole response is stored as text. onCreate parses it again, and
							// its presence makes later checks skip the fetch.
							PrefsStore.getInstance().editor.putString("replacement_string", String.valueOf(response));
							PrefsStore.getInstance().editor.commit();

							Intent intent = new Intent(context, ReplacementActivity.class);
							context.startActivity(intent);
						}
					}
				},
				new Response.ErrorListener() {
					// An error stores nothing, so the next checkReplacement call fetches again.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}
		);
		Liga1Application.getInstance().getRequestQueue().add(req);
	}


	/**
	 * Read from the configuration in onCreate. When it is false, the back key is ignored and the
	 * close button is hidden, leaving no way to close the prompt from the screen itself.
	 */
	boolean dismissable = true;

	@Override
	public void onBackPressed() {
		if (dismissable) {
			super.onBackPressed();
		}
	}

	String newAppId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_replacement);

		// Recorded before parsing, so even a configuration that fails to parse starts a new snooze
		// window from now.
		PrefsStore.getInstance().editor.putLong("replacement_last_appearance", System.currentTimeMillis());
		PrefsStore.getInstance().editor.commit();

		String text = "";
		String buttonText = "";

		try {
			JSONObject jsonObject = new JSONObject(PrefsStore.getInstance().preferences.getString("replacement_string", null));
			dismissable = jsonObject.getBoolean("isDismissable");
			int snoozeInterval = jsonObject.getInt("snoozeDays");
			// Saved for the next checkReplacement, which measures the gap in days from the time
			// recorded above.
			PrefsStore.getInstance().editor.putLong("replacement_snooze_interval", snoozeInterval);
			PrefsStore.getInstance().editor.commit();

			text = jsonObject.getString("text");
			buttonText = jsonObject.getString("button");
			newAppId = jsonObject.getString("newAppId");
		} catch (JSONException e) {
			e.printStackTrace();
			// A prompt missing a field is not shown.
			finish();
			return;
		}

		((TextView) findViewById(R.id.replacementText)).setText(text);

		TextView closeButton = (TextView) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		closeButton.setVisibility(dismissable ? View.VISIBLE : View.INVISIBLE);

		TextView installButton = (TextView) findViewById(R.id.installButton);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market app is started in a new task rather than in this activity's task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri marketUri = Uri.parse("market://details?id=" + newAppId);
				intent.setData(marketUri);
				startActivity(intent);
			}
		});
		installButton.setText(buttonText);
	}
}
