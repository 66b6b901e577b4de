/*
 * Holds one round of a league parsed from JSON, deriving a playoff flag from type and a
 * millisecond timestamp from the date string. compareTo orders rounds by the order field, and
 * clone copies a subset of fields into a new Round.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Round implements Serializable, Comparable
{
    private int id;

    private int order;

    private int year;

    private String date;

    private int leagueId;

    private long dateMillis;

    private String leagueName;

    private int index;

    private int type;

    private String number;

    private boolean playoff;

    private boolean ignoredInScorers;

    public Round()
    {
    }

    public Round(JSONObject json)
    {
        id = json.optInt("id");
        order = json.optInt("order");
        // The JSON key uses this exact capitalization.
        leagueId = json.optInt("ID_league");
        leagueName = json.optString("league");
        year = json.optInt("year");
        date = json.optString("date");
        number = json.optString("number");
        type = json.optInt("type");
        // Any nonzero type counts as a playoff round; for example, type 2 gives true.
        playoff = (type != 0);
        ignoredInScorers = (json.optInt("is_ignored_in_scorers") != 0);

        // Parsed in the device's default time zone, so dateMillis is local midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects out-of-range days or months instead of rolling them into the next
        // month.
        sdf.setLenient(false);

        // If parsing fails, dateMillis stays 0, which callers cannot tell apart from a real epoch
        // timestamp.
        try
        {
            Date roundDate = sdf.parse(date);
            this.dateMillis = roundDate.getTime();
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    public int getId()
    {
        return id;
    }

    public int getOrder()
    {
        return order;
    }

    public void setId(int value)
    {
        id = value;
    }

    public void setOrder(int value)
    {
        order = value;
    }

    public void setDate(String value)
    {
        date = value;
    }

    public String getNumber()
    {
        return number;
    }

    public void setLeagueId(int value)
    {
        leagueId = value;
    }

    public void setYear(int value)
    {
        year = value;
    }

    @Override
    public int compareTo(Object object)
    {
        // Ascending by order; ties return 0, and since Collections.sort is stable, tied rounds
        // keep their list order.
        Round round = (Round) object;

        if (this.getOrder() > round.getOrder())
        {
            return +1;
        } else if (this.getOrder() < round.getOrder())
        {
            return -1;
        }

        return 0;
    }

    public void setDateMillis(long dateMillis)
    {
        this.dateMillis = dateMillis;
    }

    public long getDateMillis()
    {
        return dateMillis;
    }

    public void setLeagueName(String leagueName)
    {
        this.leagueName = leagueName;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public boolean isPlayoff()
    {
        return playoff;
    }

    public boolean isIgnoredInScorers()
    {
        return ignoredInScorers;
    }

    /** This method creates a deep clone of the current Round.
    @return a copy of the current Round.*/
    protected Object clone()
    {
        // Only the fields set below are copied; number, type, index and the playoff and scorer
        // flags keep their defaults in the copy.
        Round round = new Round();
        round.setId(id);
        round.setOrder(order);
        round.setLeagueId(leagueId);
        round.setLeagueName(leagueName);
        round.setYear(year);
        round.setDate(date);
        round.setDateMillis(dateMillis);

        return round;
    }
}
