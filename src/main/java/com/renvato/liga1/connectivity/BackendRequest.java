/*
 * Volley request that returns the raw response body as a String and decides how long it is cached.
 * GET responses are cached for the fixed duration passed to the constructor; other methods keep
 * whatever the server's cache headers give.
 */
package com.renvato.liga1.connectivity;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.renvato.liga1.f.Analytics;

import java.util.HashMap;
import java.util.Map;

public class BackendRequest extends JsonRequest {
	private int cacheDuration;

	public BackendRequest(int method, String url, String requestBody, Response.Listener listener,
			Response.ErrorListener errorListener, int cacheDuration) {
		super(method, url, requestBody, listener, errorListener);
		this.cacheDuration = cacheDuration;
	}

	@Override
	protected Response<?> parseNetworkResponse(NetworkResponse response) {
		if (response == null)
			return null;
		// Decodes with the platform default charset.
		String data = new String(response.data);
		Cache.Entry cacheEntry;

		if (getMethod() != Request.Method.GET) {
			Analytics.log("--- BE Request ! DON'T CACHE !");
			cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
		} else {
			Analytics.logDebug("--- BE Request ! Use Cache");
			cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
			if (cacheEntry == null)
				cacheEntry = new Cache.Entry();
			cacheEntry.data = response.data;
			// For example, a cacheDuration of 60000 keeps the entry fresh for one minute after
			// parsing; softTtl equals ttl, so there is no stale-but-usable period.
			cacheEntry.softTtl = cacheEntry.ttl = System.currentTimeMillis() + this.cacheDuration;
		}
		return Response.success(data, cacheEntry);
	}

	@Override
	public Map<String, String> getHeaders() {
		// A new map is built on each call, so Accept is the only header sent.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		return headers;
	}

	public int compareTo(Object another) {
		return super.compareTo((Request) another);
	}
}
