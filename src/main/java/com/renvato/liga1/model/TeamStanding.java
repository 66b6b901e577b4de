/*
 * Accumulates one team's table row (played, won, drawn, lost, points and goals) through add
 * methods, plus display state such as position, label, highlight and qualification. compareTo sets
 * the table order: points, then wins minus draws, then wins, then team name. Player statistics for
 * the team go into a list created on first add, which skips a second entry for a player already
 * present.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamStanding implements Serializable, Comparable
{
    public Team team;
    public int played;
    public int lost;
    public int drawn;
    public int won;
    public int points;
    public int goalsFor;
    public int goalsAgainst;
    private ArrayList<PlayerStats> playerStats;
    private int position;
    private String label;
    private boolean highlighted = false;
    private boolean qualified;

    public Team getTeam()
    {
        return team;
    }

    public void setTeam(Team team)
    {
        this.team = team;
    }

    /**
     * Points start from the team's penalties count rather than zero, and later addPoints calls add
     * on top of it; the other counters are left as they are.
     */
    public void initFromTeam(Team team)
    {
        this.team = team;
        points = team.getPenaltiesCount();
    }

    public void addPlayed(int count)
    {
        this.played += count;
    }

    public void addLost(int count)
    {
        this.lost += count;
    }

    public void addDrawn(int count)
    {
        this.drawn += count;
    }

    public void addWon(int count)
    {
        this.won += count;
    }

    public void addPoints(int points)
    {
        this.points += points;
    }

    public void addGoalsFor(int goals)
    {
        this.goalsFor += goals;
    }

    public void addGoalsAgainst(int goals)
    {
        this.goalsAgainst += goals;
    }

    public int getPosition()
    {
        return position;
    }

    public int getPoints()
    {
        return points;
    }

    public int getPlayed()
    {
        return played;
    }

    public int getWon()
    {
        return won;
    }

    public int getDrawn()
    {
        return drawn;
    }

    public int getLost()
    {
        return lost;
    }

    public int getGoalsFor()
    {
        return goalsFor;
    }

    public int getGoalsAgainst()
    {
        return goalsAgainst;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public void setPlayed(int played)
    {
        this.played = played;
    }

    public void setWon(int won)
    {
        this.won = won;
    }

    public void setDrawn(int drawn)
    {
        this.drawn = drawn;
    }

    public void setLost(int lost)
    {
        this.lost = lost;
    }

    public void setGoalsFor(int goalsFor)
    {
        this.goalsFor = goalsFor;
    }

    public void setGoalsAgainst(int goalsAgainst)
    {
        this.goalsAgainst = goalsAgainst;
    }

    public int compareTo(Object object)
    {
        // Sorts best first: more points returns -1, so that standing comes earlier.
        TeamStanding current = (TeamStanding) object;


        if (points > current.getPoints())
        {
            return -1;
        }

        if (points < current.getPoints())
        {
            return +1;
        }


        // On equal points, wins minus draws decides: 3 wins and 1 draw (10 points) gives 2, which
        // beats 2 wins and 4 draws (also 10 points), which gives -2.
        if (getWon() - getDrawn() > current.getWon() - current.getDrawn())
        {
            return -1;
        }

        if (getWon() - getDrawn() < current.getWon() - current.getDrawn())
        {
            return +1;
        }


        if (getWon() > current.getWon())
        {
            return -1;
        }

        if (getWon() < current.getWon())
        {
            return +1;
        }

        // Last resort: team names ascend under case-sensitive String.compareTo.
        return getTeam().getName().compareTo(current.getTeam().getName());
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public void addPlayerStats(PlayerStats singlePlayerStats)
    {
        if (playerStats == null)
            playerStats = new ArrayList<PlayerStats>();

        // contains uses PlayerStats.equals, so a later entry with the same player id is dropped
        // and the first one is kept.
        if (!playerStats.contains(singlePlayerStats))
            playerStats.add(singlePlayerStats);
    }

    /**
     * Null until the first addPlayerStats call.
     */
    public ArrayList<PlayerStats> getPlayerStats()
    {
        return playerStats;
    }

    public boolean isQualified()
    {
        return qualified;
    }

    public void setQualified(boolean qualified)
    {
        this.qualified = qualified;
    }
}
