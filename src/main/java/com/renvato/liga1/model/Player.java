/*
 * Represents a scorer, with id, name and team id read from JSON; the Team object is resolved
 * through the StandingsManager singleton when the player is built. addMatchScore keeps goals per
 * match in a map keyed by Match. Parcel transfer carries only id, name and team id, in that order.
 */
package com.renvato.liga1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import com.renvato.liga1.standings.StandingsManager;

public class Player implements Parcelable, Serializable
{
    private int playerId;
    private String name;
    private int teamId;
    private HashMap<Match, Integer> matchScores;

    private Team team;

    /**
     * Reads fields in the same order writeToParcel writes them. matchScores stays null here until
     * addMatchScore creates it.
     */
    private Player(Parcel in)
    {
        playerId = in.readInt();
        name = in.readString();
        teamId = in.readInt();
    }

    public Player()
    {
        matchScores = new HashMap<Match, Integer>();
    }

    public Player(JSONObject json)
    {
        playerId = json.optInt("id");
        name = json.optString("name");
        teamId = json.optInt("id_team");
        // The lookup happens once, at construction; the team is not refreshed if the manager's
        // data changes later.
        team = StandingsManager.getInstance().getTeamById(teamId);

        matchScores = new HashMap<>();
    }

    public int getPlayerId()
    {
        return playerId;
    }

    public String getName()
    {
        return name;
    }

    public int getTeamId()
    {
        return teamId;
    }

    public Team getTeam()
    {
        return team;
    }

    public HashMap<Match, Integer> getMatchScores()
    {
        return matchScores;
    }

    public void setPlayerId(int playerId)
    {
        this.playerId = playerId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTeamId(int teamId)
    {
        this.teamId = teamId;
    }

    public void addMatchScore(Match match, int goals)
    {
        if (matchScores == null)
            matchScores = new HashMap<Match, Integer>();

        // A second score for an equal Match key replaces the first instead of adding to it.
        matchScores.put(match, goals);
    }

    public void setTeam(Team team)
    {
        this.team = team;
    }

    /** This method creates a deep clone of the current Player.
    @return a copy of the current Player.*/
    protected Object clone()
    {
        // The copy starts with the empty score map from the no-argument constructor; the team, if
        // any, is cloned rather than shared.
        Player player = new Player();
        player.setPlayerId(playerId);
        player.setName(name);
        player.setTeamId(teamId);

        if (team != null)
            player.setTeam((Team) team.clone());

        return player;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(playerId);
        parcel.writeString(name);
        parcel.writeInt(teamId);
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>()
    {
        @Override
        public Player createFromParcel(Parcel in)
        {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size)
        {
            return new Player[size];
        }
    };
}
