package com.renvato.liga1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Goal, assist and card lists are created on first add, so their getters return null until then.
 */
public class PlayerStats implements Serializable, Comparable
{
    private Player player;

    private ArrayList<GoalEvent> goals;

    private ArrayList<GoalEvent> assists;

    private ArrayList<GoalEvent> cards;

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

    public void setAssists(ArrayList<GoalEvent> assists)
    {
        this.assists = assists;
    }

    public ArrayList<GoalEvent> getAssists()
    {
        return assists;
    }

    public void addAssist(GoalEvent assist)
    {
        if (assists == null)
            assists = new ArrayList<GoalEvent>();

        assists.add(assist);
    }

    public void setGoals(ArrayList<GoalEvent> goals)
    {
        this.goals = goals;
    }

    public ArrayList<GoalEvent> getGoals()
    {
        return goals;
    }

    public void addCard(GoalEvent card)
    {
        if (cards == null)
            cards = new ArrayList<GoalEvent>();

        cards.add(card);
    }

    public int compareTo(Object object)
    {
        PlayerStats current = (PlayerStats) object;


        if (goals == null && current.getGoals() == null)
            return 0;

        if (goals == null)
            return 1;

        if (current.getGoals() == null)
            return -1;

        // More goals sort first; equal counts compare as 0.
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

    public ArrayList<GoalEvent> getCards()
    {
        return cards;
    }


    /**
     * Equality is by player id, which lets TeamStanding.addPlayerStats skip a second entry for the
     * same player.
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
