/*
 * Holds a team's names, logo URLs, penalty count, conference and placeholder flag, parsed from
 * JSON, plus a follow flag that is mirrored in PrefsStore. Logo URLs are built once at parse time
 * from a fixed base, the team id and the file name from JSON. getName, getShortName and
 * getLogoMedium consult the StandingsManager singleton, so it must be available before they are
 * called. Parcel transfer carries only the id, the two names and the two logo URLs.
 */
package com.renvato.liga1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

import com.renvato.liga1.standings.PrefsStore;
import com.renvato.liga1.standings.StandingsManager;

public class Team implements Parcelable, Serializable
{
    public int id;
    private String name;
    private String shortName;
    private String nativeName;
    private String nativeNameShort;
    private String logoSmall;
    private String logoMedium;
    private int penalties;
    private int penaltiesCount;
    private int conference;
    private int placeholder;
    private boolean followed;

    public Team()
    {
    }

    /**
     * Reads in the same order writeToParcel writes; native names, penalties, conference,
     * placeholder and followed keep their defaults.
     */
    private Team(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        shortName = in.readString();
        logoSmall = in.readString();
        logoMedium = in.readString();
    }

    public Team(JSONObject json)
    {
        id = json.optInt("id");
        name = json.optString("name");
        shortName = json.optString("short_name");
        nativeName = json.optString("nativ_name");
        nativeNameShort = json.optString("nativ_name_short");
        // penalties and penaltiesCount both come from the same key; getPenaltiesCount, used by
        // TeamStanding.initFromTeam, reads the second.
        penalties = json.optInt("penalties");
       logoSmall = "http://api.football.example/logo/small/" + id + "/" + json.optString("logo_small");
       logoMedium = "http://api.football.example/logo/medium/" + id + "/" + json.optString("logo_medium");
       penaltiesCount = json.optInt("penalties");
        conference = json.optInt("conference");
        placeholder = json.optInt("is_placeholder_team");

        // The follow state comes from PrefsStore by team id, so it survives re-parsing the league.
        followed = PrefsStore.getInstance().getFollowFlag(id);
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        String lang = Locale.getDefault().getLanguage();
        if (StandingsManager.getInstance().getSeasonName() != null && lang != null)
        {
            return name;
        }

        return name;
    }

    public String getShortName()
    {
        String lang = Locale.getDefault().getLanguage();
        if (StandingsManager.getInstance().getSeasonName() != null && lang != null)
        {
            return shortName;
        }

        return shortName;
    }

    public void setId(int value)
    {
        id = value;
    }

    public void setName(String value)
    {
        name = value;
    }

    public void setFollowed(boolean value)
    {
        // Every call also saves the flag through PrefsStore, including calls from clone and from
        // League's first-load setup.
        followed = value;
        PrefsStore.getInstance().setFollowFlag(getId(), value);
    }

    public void setShortName(String value)
    {
        shortName = value;
    }

    public void setLogoSmall(String value)
    {
        logoSmall = value;
    }

    public void setPenalties(int value)
    {
        penalties = value;
    }

    public String getLogoMedium()
    {
        // Returns an empty string when StandingsManager has no league or its league reports
        // disabled; getLogoUrl returns the small logo without this check.
        if (StandingsManager.getInstance().getLeague() != null && !StandingsManager.getInstance().getLeague().isDisabled())
            return logoMedium;
        else
            return "";
    }

    public String getLogoUrl()
    {
        return logoSmall;
    }

    public void setLogoMedium(String logoMedium)
    {
        this.logoMedium = logoMedium;
    }

    /** This method creates a deep clone of the current Team.
    @return a copy of the current Team.*/
    protected Object clone()
    {
        Team team = new Team();
        team.setName(name);
        team.setShortName(shortName);
        team.setId(id);
        team.setPenalties(penalties);
        team.setLogoSmall(logoSmall);
        team.setLogoMedium(logoMedium);
        // Through setFollowed, cloning also writes the same follow flag back to PrefsStore.
        team.setFollowed(followed);

        return team;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(shortName);
        parcel.writeString(logoSmall);
        parcel.writeString(logoMedium);
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>()
    {
        @Override
        public Team createFromParcel(Parcel in)
        {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size)
        {
            return new Team[size];
        }
    };

    public boolean isFollowed()
    {
        return followed;
    }

    public int getPenaltiesCount()
    {
        return penaltiesCount;
    }

    public int getConference()
    {
        return conference;
    }

    public Boolean isPlaceholder()
    {
        // Only the value 1 counts as a placeholder; the result is a boxed Boolean.
        return placeholder == 1;
    }
}
