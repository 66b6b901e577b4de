/*
 * Holds one goal as read from JSON (player id, team id, minute, own-goal and penalty flags) plus
 * the linked Player and Team objects. Goals sort by minute, and clone copies them without their
 * links. They travel between screens as Parcelables, and in that form the links do go along.
 */
package com.renvato.liga1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One goal of a match. The team id names the side the goal counts for, so an own goal carries the
 * opponent of the scorer's team. Player and team stay null until StandingsManager.linkMatchData
 * sets them.
 */
public class GoalEvent implements Parcelable, Serializable, Comparable
{
    private int playerId;
    private Player player;
    private int teamId;
    private Team team;
    private int minute;
    private boolean ownGoal;
    private boolean penaltyShot;

    private GoalEvent()
    {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    private GoalEvent(Parcel in)
    {
        // The two booleans travel as ints, with 1 for true, because writeToParcel writes them with
        // writeInt.
        playerId = in.readInt();
        teamId = in.readInt();
        minute = in.readInt();
        ownGoal = (in.readInt() != 0);
        penaltyShot = (in.readInt() != 0);
        // The class loaders let Parcel rebuild Player and Team. A null written for a missing link
        // reads back as null.
        player = in.readParcelable(Player.class.getClassLoader());
        team = in.readParcelable(Team.class.getClassLoader());
    }

    public GoalEvent(JSONObject json)
    {
        // optInt gives 0 and the flags are false for missing keys, so an empty object makes a goal
        // by player 0 for team 0 in minute 0.
        playerId = json.optInt("id_player");
        teamId = json.optInt("id_team");
        minute = json.optInt("minute");
        ownGoal = (json.optInt("own_goal") != 0);
        penaltyShot = (json.optInt("penalty") != 0);
    }

    public int getPlayerId()
    {
        return playerId;
    }

    public Player getPlayer()
    {
        return player;
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    public int getTeamId()
    {
        return teamId;
    }

    public void setTeam(Team team)
    {
        this.team = team;
    }

    public int getMinute()
    {
        return minute;
    }

    public boolean isOwnGoal()
    {
        return ownGoal;
    }

    public boolean isPenaltyShot()
    {
        return penaltyShot;
    }

    /**
     * Ascending by minute.
     */
    @Override
    public int compareTo(Object object)
    {
        // Any other type throws ClassCastException. Goals in minutes 23 and 67 give -1 for the
        // first, so sorting orders them 23, then 67; two goals in the same minute compare as 0.
        GoalEvent goal = (GoalEvent) object;

        if (minute > goal.getMinute())
        {
            return +1;
        } else if (minute < goal.getMinute())
        {
            return -1;
        }

        return 0;
    }

    /** This method creates a copy of the current GoalEvent.
    @return a copy of the current GoalEvent.*/
    protected Object clone()
    {
        // Player and team are left for linkMatchData to set again.
        GoalEvent goal = new GoalEvent();
        goal.playerId = playerId;
        goal.teamId = teamId;
        goal.minute = minute;
        goal.ownGoal = ownGoal;
        goal.penaltyShot = penaltyShot;

        return goal;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // This order must match the Parcel constructor exactly. Inserting a field in only one of
        // the two places shifts every later read.
        parcel.writeInt(playerId);
        parcel.writeInt(teamId);
        parcel.writeInt(minute);
        parcel.writeInt(ownGoal ? 1 : 0);
        parcel.writeInt(penaltyShot ? 1 : 0);
        parcel.writeParcelable(player, flags);
        parcel.writeParcelable(team, flags);
    }

    public static final Parcelable.Creator<GoalEvent> CREATOR = new Parcelable.Creator<GoalEvent>()
    {
        @Override
        public GoalEvent createFromParcel(Parcel in)
        {
            // Parcel readers, such as Match's createTypedArrayList, call this to rebuild each
            // goal.
            return new GoalEvent(in);
        }

        @Override
        public GoalEvent[] newArray(int size)
        {
            return new GoalEvent[size];
        }
    };
}
