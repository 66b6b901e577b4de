/*
 * Keeps the ad provider name and the banner and interstitial ad unit IDs in shared preferences and
 * refreshes them from a remote ads.json at most once every 12 hours. refreshIfStale compares the
 * stored last-check time with the clock, queues an asynchronous fetch, and stamps the time when
 * the request is queued rather than when it answers. The response listener stores the three values
 * together. The getters read the stored values, and when they are absent they fall back to "admob"
 * and to IDs from string resources.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.standings.PrefsStore;

import free.football.country.league.india.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    private static AdConfig instance;

    /**
     * Lazy singleton; synchronized so that two first calls at once still create only one instance.
     */
    static public synchronized AdConfig getInstance() {
        if(instance == null) {
            instance = new AdConfig();
        }

        return instance;
    }

    private void saveLastCheck(long time) {
        PrefsStore.getInstance().editor.putLong("configuration_last_check", time);
        PrefsStore.getInstance().editor.commit();
    }

    /**
     * Returns 0 when no check was ever saved, so the first refreshIfStale call always fetches.
     */
    private long getLastCheck() {
        return PrefsStore.getInstance().preferences.getLong("configuration_last_check", 0);
    }

    private void fetchAdConfig(final Context context) {
        // The file name is appended directly to the configuration_path resource, with no separator
        // added.
        Uri.Builder builder = Uri.parse(context.getString(R.string.configuration_path) + "ads.json").buildUpon();

        JsonObjectRequest req = new JsonObjectRequest(builder.build().toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject object) {
                        if(object != null) {
                            // getString throws if any of the three keys is missing, so nothing is
                            // stored unless all three are present; a partial response never mixes
                            // with older values.
                            try {
                                String provider = object.getString("provider");
                                String banner = object.getString("banner");
                                String interstitial = object.getString("interstitial");

                                PrefsStore.getInstance().editor.putString("ad_provider", provider);
                                PrefsStore.getInstance().editor.putString("ad_banner", banner);
                                PrefsStore.getInstance().editor.putString("ad_interstitial", interstitial);
                                PrefsStore.getInstance().editor.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // Network errors are ignored, so the previously stored values stay in use.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        Liga1Application.getInstance().getRequestQueue().add(req);
    }

    void refreshIfStale(Context context) {
        long lastCheck = 0;

        lastCheck = getLastCheck();
        long time = System.currentTimeMillis();

        // 43200 seconds is 12 hours; for example, a last check of 0 gives a difference far above
        // 43,200,000 ms, so the fetch runs.
        if(time - lastCheck > 43200L * 1000L) { // every 12 hours
            fetchAdConfig(context);
            // Stamped right after queueing, whatever the outcome, so a fetch that fails is not
            // retried until another 12 hours pass.
            saveLastCheck(System.currentTimeMillis());
        }
    }

    public String getAdProvider() {
        String provider = PrefsStore.getInstance().preferences.getString("ad_provider", null);

        if(provider == null) {
            provider = "admob";
        }

        return provider;
    }

    public String getBannerId(Context context) {
        String ad = PrefsStore.getInstance().preferences.getString("ad_banner", null);
        String provider = getAdProvider();
        if(ad == null) {
            // Any provider other than exactly "admob" falls back to amazon_ad_unit; the provider
            // itself defaults to "admob" when unset.
            ad = context.getString(provider.equals("admob") ? R.string.admob_banner_id : R.string.amazon_ad_unit);
        }

        return ad;
    }

    public String getInterstitialId(Context context) {
        String ad = PrefsStore.getInstance().preferences.getString("ad_interstitial", null);
        String provider = getAdProvider();
        if(ad == null) {
            // Same fallback rule as the banner, with the interstitial resource for the "admob"
            // case.
            ad = context.getString(provider.equals("admob") ? R.string.admob_interstitial_id : R.string.amazon_ad_unit);
        }

        return ad;
    }

}
