/*
 * Holds one league season built from a JSON object: scalar settings such as preliminaries,
 * downgrade, European spots and tie criteria, plus lists of rounds, matches, teams and players,
 * parsed in that order. The JSON constructor also runs a one-time setup guarded by a PrefsStore
 * flag: the first time teams are loaded, it marks every team followed and sends one OneSignal tag
 * per team. The no-argument constructor gives an empty template league that setters and clone fill
 * in. clone builds a deep copy by cloning each round, team, match and player into fresh lists.
 */
package com.renvato.liga1.model;

import com.onesignal.OneSignal;

import com.renvato.liga1.standings.PrefsStore;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class League implements Serializable
{
    private int id;

    private String name;

    private String startDate;

    private long startMillis;

    private int preliminaries;

    private int downgrade;

    private int championsLeagueSpots;

    private int europaLeagueSpots;

    private ArrayList<Round> rounds;

    private ArrayList<Team> teams;

    private ArrayList<Match> matches;

    private ArrayList<Player> players;

    private boolean template;

    /**
     * Public and read straight from JSON; nothing in this class interprets the value.
     */
    public int secondTieCriteria;

    public boolean ignoreRegularStatistics;

    private boolean hasScorers;

    private int numberOfRegularRounds;
    private boolean splitPoints;
    private int numberOfTeamsInPlayoff;

    private int downgradePlayoff;

    public League(JSONObject json)
    {
        // Only this constructor clears the template flag; the no-argument one sets it, and clone
        // copies it.
        template = false;
        // optInt and optString return defaults instead of throwing when a key is missing, so a
        // partial object still yields a League, with 0 for each absent number.
        id = json.optInt("id");
        name = json.optString("league_name");
        startDate = json.optString("start_date");
        championsLeagueSpots = json.optInt("champions_league");
        preliminaries = json.optInt("preliminaries");
        europaLeagueSpots = json.optInt("europa_league");
        downgrade = json.optInt("downgrade");
        downgradePlayoff = json.optInt("downgrade_playoff");
        // Only exactly 1 turns hasScorers on, while the other flags below accept any nonzero
        // value; for example, 2 leaves hasScorers false but would make splitPoints true.
        if (json.optInt("has_scorers") == 1)
            hasScorers = true;

        secondTieCriteria = json.optInt("second_tie_criteria");
        ignoreRegularStatistics = (json.optInt("ignore_regular_statistics_in_playoff") != 0);
        numberOfRegularRounds = json.optInt("number_of_regular_rounds");
        splitPoints = (json.optInt("split_points") != 0);
        numberOfTeamsInPlayoff = json.optInt("number_of_teams_in_playoff");

        JSONArray roundsJson = json.optJSONArray("rounds");

        // Each list stays null, not empty, when its key is missing or its array is empty, so the
        // getters can return null and callers must check.
        if (roundsJson != null && roundsJson.length() > 0)
        {
            rounds = new ArrayList<Round>();
            // One try wraps the whole loop, so a JSONException at entry k stops parsing there and
            // keeps entries 0 to k-1.
            try
            {
                for (int k = 0; k < roundsJson.length(); k++)
                {
                    Round round = new Round(roundsJson.getJSONObject(k));
                    rounds.add(round);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        JSONArray matchesJson = json.optJSONArray("matches");

        if (matchesJson != null && matchesJson.length() > 0)
        {
            matches = new ArrayList<Match>();

            try
            {
                for (int k = 0; k < matchesJson.length(); k++)
                {
                    // Each Match receives this League while it is still being filled: rounds are
                    // set, but teams and players are still null at this point.
                    Match match = new Match(matchesJson.getJSONObject(k), this);
                    matches.add(match);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        JSONArray teamsJson = json.optJSONArray("teams");

        if (teamsJson != null && teamsJson.length() > 0)
        {
            teams = new ArrayList<Team>();

            try
            {
                for (int k = 0; k < teamsJson.length(); k++)
                {
                    Team team = new Team(teamsJson.getJSONObject(k));
                    teams.add(team);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            if (!PrefsStore.getInstance().areNotificationsSet())
            {
                //
                // Harta cu topicurile pentru toate echipele.
                //
                JSONObject topics = new JSONObject();

                for (Team team : teams)
                {
                    try
                    {
                        // Tag key and value are the same string, so team 42 gives the pair "t_42"
                        // to "t_42".
                        topics.put("t_" + team.getId(), "t_" + team.getId());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // setFollowed also saves the flag through PrefsStore, so every team starts out
                    // followed on later loads too.
                    team.setFollowed(true);
                }

                // All tags go out in one call after the loop, not one call per team.
                OneSignal.sendTags(topics);

                PrefsStore.getInstance().setNotificationsSet(true);
            }
        }

        JSONArray playersJson = json.optJSONArray("player");

        if (playersJson != null && playersJson.length() > 0)
        {
            players = new ArrayList<Player>();

            try
            {
                for (int k = 0; k < playersJson.length(); k++)
                {
                    // Each Player looks up its Team through the StandingsManager singleton, not
                    // through the teams list parsed just above.
                    Player player = new Player(playersJson.getJSONObject(k));
                    players.add(player);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves every list null and every number 0; clone and the setters fill it in.
     */
    public League()
    {
        template = true;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public ArrayList<Round> getRounds()
    {
        return rounds;
    }

    public void setId(int value)
    {
        id = value;
    }

    public void setName(String value)
    {
        name = value;
    }

    public void setRounds(ArrayList<Round> value)
    {
        rounds = value;
    }

    public void setTeams(ArrayList<Team> value)
    {
        teams = value;
    }

    public void setMatches(ArrayList<Match> value)
    {
        matches = value;
    }

    public void setPlayers(ArrayList<Player> value)
    {
        this.players = value;
    }

    public ArrayList<Team> getTeams()
    {
        return teams;
    }

    public ArrayList<Match> getMatches()
    {
        return matches;
    }

    public ArrayList<Player> getPlayers()
    {
        return players;
    }

    public boolean hasScorers()
    {
        return hasScorers;
    }

    public boolean isTemplate()
    {
        return template;
    }

    public void setStartDate(String value)
    {
        startDate = value;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartMillis(long value)
    {
        startMillis = value;
    }

    public long getStartMillis()
    {
        return startMillis;
    }

    public void setPreliminaries(int value)
    {
        preliminaries = value;
    }

    public int getPreliminaries()
    {
        return preliminaries;
    }

    public void setDowngrade(int value)
    {
        downgrade = value;
    }

    public int getDowngrade()
    {
        return downgrade;
    }

    public void setChampionsLeagueSpots(int value)
    {
        championsLeagueSpots = value;
    }

    public int getChampionsLeagueSpots()
    {
        return championsLeagueSpots;
    }

    public void setEuropaLeagueSpots(int value)
    {
        europaLeagueSpots = value;
    }

    public int getEuropaLeagueSpots()
    {
        return europaLeagueSpots;
    }

    public int getNumberOfRegularRounds()
    {
        return numberOfRegularRounds;
    }

    public boolean isSplitPoints()
    {
        return splitPoints;
    }

    public int getDowngradePlayoff()
    {
        return downgradePlayoff;
    }

    public int getNumberOfTeamsInPlayoff()
    {
        // When no playoff size is given, half the teams qualify by integer division: 16 teams give
        // 8, and 15 give 7. With no teams loaded, the stored 0 is returned.
        if (numberOfTeamsInPlayoff == 0 && teams != null)
            return teams.size() / 2;

        return numberOfTeamsInPlayoff;
    }

    /** This method creates a deep clone of the current League.
    @return a copy of the current League.   */
    public Object clone()
    {
        // The no-argument constructor sets template to true; the next line replaces it with this
        // league's value.
        League league = new League();
        league.template = template;
        league.secondTieCriteria = secondTieCriteria;
        league.ignoreRegularStatistics = ignoreRegularStatistics;
        league.hasScorers = hasScorers;
        league.numberOfRegularRounds = numberOfRegularRounds;
        league.splitPoints = splitPoints;
        league.numberOfTeamsInPlayoff = numberOfTeamsInPlayoff;
        league.downgradePlayoff = downgradePlayoff;
        league.setId(id);
        league.setName(name);
        league.setStartDate(startDate);
        league.setStartMillis(startMillis);
        league.setPreliminaries(preliminaries);
        league.setDowngrade(downgrade);
        league.setChampionsLeagueSpots(championsLeagueSpots);
        league.setEuropaLeagueSpots(europaLeagueSpots);

        // A null list stays null in the copy instead of becoming an empty list.
        if (rounds != null)
        {
            ArrayList<Round> roundsCopy = new ArrayList<Round>();
            for (Round currentRound : rounds)
            {
                roundsCopy.add((Round) currentRound.clone());
            }

            league.setRounds(roundsCopy);
        }

        if (teams != null)
        {
            ArrayList<Team> teamsCopy = new ArrayList<Team>();
            for (Team currentTeam : teams)
            {
                teamsCopy.add((Team) currentTeam.clone());
            }

            league.setTeams(teamsCopy);
        }

        if (matches != null)
        {
            ArrayList<Match> matchesCopy = new ArrayList<Match>();
            for (Match currentMatch : matches)
            {
                matchesCopy.add((Match) currentMatch.clone());
            }

            league.setMatches(matchesCopy);
        }

        if (players != null)
        {
            ArrayList<Player> playersCopy = new ArrayList<Player>();
            for (Player currentPlayer : players)
            {
                // Each Player clone makes its own Team clone, so a copied player's team is a
                // different object from the matching entry in the copied teams list.
                playersCopy.add((Player) currentPlayer.clone());
            }

            league.setPlayers(playersCopy);
        }

        return league;
    }
}
