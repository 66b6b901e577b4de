/*
 * Parses a competition object from JSON into its disabled flag and a list of season Leagues. Each
 * season is given a start time in milliseconds, parsed from its start_date.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A competition and its seasons, in the order of the JSON (oldest first). The seasons hold only
 * id, name and start until their own data is loaded.
 */
public class Competition implements Serializable
{
    private ArrayList<League> seasons;

    private boolean disabled;

    public Competition(JSONObject json)
    {
        // Any non-zero value disables the competition; 0 or a missing key means it is enabled.
        disabled = (json.optInt("is_disabled") != 0);
        seasons = new ArrayList<League>();

        JSONArray seasonsJson = json.optJSONArray("seasons");

        if (seasonsJson != null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Strict parsing, so a value such as month 13 fails instead of rolling over into the
            // next year.
            sdf.setLenient(false);

            try
            {
                for (int k = 0; k < seasonsJson.length(); k++)
                {
                    // A JSONException on any entry ends the loop. Seasons read before it are kept
                    // and the rest are dropped.
                    League season = new League(seasonsJson.getJSONObject(k));

                    // The start time that getCurrentSeasonId compares is midnight of start_date in
                    // the device's time zone, as for rounds. A bad date leaves it at 0.
                    try
                    {
                        season.setStartMillis(sdf.parse(season.getStartDate()).getTime());
                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    }

                    seasons.add(season);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<League> getSeasons()
    {
        // Returns the live list rather than a copy, so changes made by the caller change this
        // competition.
        return seasons;
    }

    public boolean isDisabled()
    {
        return disabled;
    }
}
