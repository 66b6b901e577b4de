/*
 * Builds GET requests for one competition or one season. Each request is a BackendRequest whose
 * URL is the backend base plus a path, and each gets its own cache duration. Callers share the
 * single instance.
 */
package com.renvato.liga1.connectivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.renvato.liga1.Liga1Application;

import free.football.country.league.india.R;

/**
 * Builds the GET requests to the football data server, whose base address is the backend_url
 * string resource.
 */
public class RequestFactory {
	/** Cache duration of a competition response in milliseconds: one hour. */
	private static final int LEAGUE_CACHE_DURATION = 60 * 60 * 1000;

	/** Cache duration of a season response in milliseconds: five minutes. */
	private static final int SEASON_CACHE_DURATION = 5 * 60 * 1000;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static RequestFactory instance;

	private RequestFactory() {
	}

	/**
	 * Synchronized, so two threads calling at once cannot create two instances.
	 */
	public static synchronized RequestFactory getInstance() {
		if (instance == null) {
			instance = new RequestFactory();
		}
		return instance;
	}

	private String getBaseUrl() {
		// Read on every request. The path is appended directly, so the resource has to end with a
		// slash to give, for example, base/competition/47.
		return Liga1Application.getInstance().getString(R.string.backend_url);
	}

	/**
	 * Requests the competition with its list of seasons, e.g. base + "competition/47".
	 */
	public BackendRequest createLeagueRequest(int leagueId, Response.Listener listener,
			Response.ErrorListener errorListener) {
		return new BackendRequest(Request.Method.GET, getBaseUrl() + "competition/" + leagueId, null, listener,
				errorListener, LEAGUE_CACHE_DURATION);
	}

	/**
	 * Requests one season with its rounds, teams, matches and players, e.g. base + "season/1002".
	 * The server knows seasons by id alone, so competitionId is not sent.
	 */
	public BackendRequest createSeasonRequest(int competitionId, int seasonId, Response.Listener listener,
			Response.ErrorListener errorListener) {
		return new BackendRequest(Request.Method.GET, getBaseUrl() + "season/" + seasonId, null, listener,
				errorListener, SEASON_CACHE_DURATION);
	}
}
