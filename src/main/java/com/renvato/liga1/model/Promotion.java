/*
 * Reads the four fields of one promoted app from a JSON object at construction. After that the
 * object only answers getters and never changes.
 */
package com.renvato.liga1.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app listed on the other-apps screen, read from an object of otherApps.json with the keys
 * "title", "description", "logo" (a file name in the folder of otherApps.json) and "market_url".
 */
public class Promotion
{
    private String title;
    private String description;
    private String logo;
    private String marketUrl;

    /**
     * Throws JSONException when one of the four keys is missing.
     */
    public Promotion(JSONObject json) throws JSONException
    {
        // getString converts a non-string value, such as a number, to its text. Only a missing key
        // throws, and then no object is made.
        title = json.getString("title");
        description = json.getString("description");
        logo = json.getString("logo");
        marketUrl = json.getString("market_url");
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getLogo()
    {
        return logo;
    }

    public String getMarketUrl()
    {
        return marketUrl;
    }
}
