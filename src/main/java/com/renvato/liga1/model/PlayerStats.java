/*
 * Collects one player's goal events in three separate lists (regular, penalty and own goals) and
 * orders players for a scorer table. compareTo ranks by the size of the regular goals list alone,
 * largest first. equals matches on player id, which lets lists find an existing entry for the same
 * player.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Goal, penalty-goal and own-goal lists are created on first add, so their getters return null
 * until then.
 */
public class PlayerStats implements Serializable, Comparable
{
    private Player player;

    private ArrayList<GoalEvent> goals;

    private ArrayList<GoalEvent> penaltyGoals;

    private ArrayList<GoalEvent> ownGoals;

    public Player getPlayer()
    {
        return player;
    }

    public void addGoal(GoalEvent goal)
    {
        if (goals == null)
            goals = new ArrayList<GoalEvent>();

        goals.add(goal);
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    public void setPenaltyGoals(ArrayList<GoalEvent> penaltyGoals)
    {
        this.penaltyGoals = penaltyGoals;
    }

    public ArrayList<GoalEvent> getPenaltyGoals()
    {
        return penaltyGoals;
    }

    public void addPenaltyGoal(GoalEvent penaltyGoal)
    {
        if (penaltyGoals == null)
            penaltyGoals = new ArrayList<GoalEvent>();

        penaltyGoals.add(penaltyGoal);
    }

    public void setGoals(ArrayList<GoalEvent> goals)
    {
        this.goals = goals;
    }

    public ArrayList<GoalEvent> getGoals()
    {
        return goals;
    }

    public void addOwnGoal(GoalEvent ownGoal)
    {
        if (ownGoals == null)
            ownGoals = new ArrayList<GoalEvent>();

        ownGoals.add(ownGoal);
    }

    /**
     * Descending by regular goals: 5 goals against 3 returns -1, so the 5-goal player sorts first.
     * A null list ranks after any non-null list, even an empty one, and penaltyGoals and ownGoals
     * are never consulted.
     */
    public int compareTo(Object object)
    {
        PlayerStats current = (PlayerStats) object;


        if (goals == null && current.getGoals() == null)
            return 0;

        if (goals == null)
            return 1;

        if (current.getGoals() == null)
            return -1;

        if (goals.size() > current.getGoals().size())
        {
            return -1;
        }

        if (goals.size() < current.getGoals().size())
        {
            return +1;
        }

        return 0;
    }

    public ArrayList<GoalEvent> getOwnGoals()
    {
        return ownGoals;
    }


    /**
     * Equality looks only at player ids, so two instances with different goal lists are equal when
     * they belong to the same player; TeamStanding.addPlayerStats relies on this through contains.
     * Both instances need a non-null player.
     */
    public boolean equals(Object object)
    {
        PlayerStats ps = (PlayerStats) object;
        if (ps != null)
        {
            return ps.player.getPlayerId() == player.getPlayerId();
        }

        return false;
    }
}
