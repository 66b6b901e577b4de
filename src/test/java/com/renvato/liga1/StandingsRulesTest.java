/*
 * Checks StandingsManager's round tables and scorer lists on tiny seasons written as JSON text.
 * match() writes one match, and load() wraps matches with teams, players and round settings into a
 * season. load() then parses the season through Competition and League and runs the manager's
 * steps in order. names() and scorers() flatten the results into strings that the assertions
 * compare. The manager comes from getInstance and load() resets it, so each call replaces what an
 * earlier load left in it.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;

import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.GoalEvent;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.PlayerStats;
import com.renvato.liga1.model.TeamStanding;
import com.renvato.liga1.standings.StandingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StandingsManager's tables, fed with small seasons the way the main screen feeds it. */
@RunWith(RobolectricTestRunner.class)
public class StandingsRulesTest {

    /**
     * Indexed by team id minus one, so a season can have at most eight teams; the names are
     * alphabetical in id order, which lets the final tiebreak by name show.
     */
    private static final String[] NAMES = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel"};

    @Test
    public void tableOrdersByPointsGoalDifferenceGoalsAndName() throws Exception {
        // Alpha is +3; Charlie is +2 with 3 scored and Bravo +2 with 2 scored. Delta and Hotel are
        // level on everything and go by name. Golf and Foxtrot are both -2, but Golf scored one.
        // The live 1-1 already gives both sides a point.
        StandingsManager manager = load("", 8, 1, match(1, 1, 5, "3-0"), match(1, 2, 6, "2-0"), match(1, 3, 7, "3-1"),
                match(1, 4, 8, "1-1 live"));
        // Each round maps to a list of tables; before a split there is only one, at index 0.
        List<TeamStanding> table = manager.getStandingsByRound().get(1).get(0);
        assertEquals(Arrays.asList("Alpha 3", "Charlie 3", "Bravo 3", "Delta 1", "Hotel 1", "Golf 0", "Foxtrot 0", "Echo 0"),
                names(table));
    }

    @Test
    public void headToHeadDecidesLevelTeamsOnlyInTheFinalRegularRound() throws Exception {
        String[] matches = {match(1, 1, 2, "1-0"), match(1, 3, 4, "0-0"), match(2, 1, 3, "0-1"), match(2, 2, 4, "5-0"),
                match(3, 1, 4, ""), match(3, 2, 3, "")};
        // Alpha beat Bravo, Bravo has the better goal difference
        List<TeamStanding> last = load("'number_of_regular_rounds':2", 4, 3, matches).getStandingsByRound().get(2).get(0);
        // After round 2 Alpha has 3 points with goal difference 0 and Bravo has 3 with +4; because
        // round 2 is the last regular round, Alpha's 1-0 win over Bravo puts Alpha first.
        assertEquals(Arrays.asList("Charlie 4", "Alpha 3", "Bravo 3", "Delta 1"), names(last));
        List<TeamStanding> notLast = load("'number_of_regular_rounds':3", 4, 3, matches).getStandingsByRound().get(2).get(0);
        // With three regular rounds, round 2 is not the last, so Bravo's +4 beats Alpha's 0.
        assertEquals(Arrays.asList("Charlie 4", "Bravo 3", "Alpha 3", "Delta 1"), names(notLast));
        // level teams that have not met go by goal difference
        List<TeamStanding> unmet = load("'number_of_regular_rounds':1", 4, 1, match(1, 1, 3, "2-0"), match(1, 2, 4, "1-0"))
                .getStandingsByRound().get(1).get(0);
        assertEquals(Arrays.asList("Alpha 3", "Bravo 3", "Delta 0", "Charlie 0"), names(unmet));
    }

    @Test
    public void playoffSplitsTheFinalTableAndHalvesPointsRoundingUp() throws Exception {
        StandingsManager manager = load("'number_of_regular_rounds':2,'split_points':1,'number_of_teams_in_playoff':2", 4, 3,
                match(1, 1, 2, "2-0"), match(1, 3, 4, "1-0"), match(2, 1, 3, "1-1"), match(2, 2, 4, "2-0"),
                match(3, 3, 1, "1-0"), match(3, 2, 4, "0-0"));
        // Round 2, the last regular round, is still a single table; the split appears only from
        // round 3.
        assertEquals(1, manager.getStandingsByRound().get(2).size());
        // Alpha and Charlie drew 1-1 with each other, so goal difference (+2 against +1) keeps
        // Alpha first.
        assertEquals(Arrays.asList("Alpha 4", "Charlie 4", "Bravo 3", "Delta 0"), names(manager.getStandingsByRound().get(2).get(0)));
        // 4, 4, 3, 0 become 2, 2, 2, 0, then round 3 is added within each group
        List<List<TeamStanding>> split = manager.getStandingsByRound().get(3);
        assertEquals(2, split.size());
        // Charlie has 2 plus 3 for beating Alpha; Bravo and Delta each add 1 for their 0-0.
        assertEquals(Arrays.asList("Charlie 5", "Alpha 2"), names(split.get(0)));
        assertEquals(Arrays.asList("Bravo 3", "Delta 1"), names(split.get(1)));
        // The split does not reset the played count: Alpha still has three matches.
        assertEquals(3, split.get(0).get(1).getPlayed());
    }

    @Test
    public void scorersCountPenaltiesAndOwnGoalsApart() throws Exception {
        // P11 scores at minute 10 and a penalty at minute 50. P14 of Delta scores an own goal,
        // which match() credits to Charlie. P12's goal is in a match that has not been played.
        String[] matches = {match(1, 1, 2, "2-0", 11, 10, 11, -50), match(1, 3, 4, "1-0", -14, 30),
                match(2, 1, 3, "1-1", 13, 20, 11, 70), match(2, 2, 4, "", 12, 5)};
        StandingsManager manager = load("", 4, 2, matches);
        // goals / penalties / own goals; an own goal is no goal, a match not played counts nothing
        assertEquals(Arrays.asList("P11 2/1/0", "P14 0/0/1"), scorers(manager.getScorersByRound().get(1)));
        assertEquals(Arrays.asList("P11 3/1/0", "P13 1/0/0", "P14 0/0/1"), scorers(manager.getScorersByRound().get(2)));
        // In round 2 Alpha and Charlie lead on 4; Delta (-1) is third, ahead of Bravo (-2), who
        // has no played match in round 2.
        TeamStanding delta = manager.getStandingsByRound().get(2).get(0).get(2);
        assertEquals("Delta 0", names(Collections.singletonList(delta)).get(0));
        // A player's stats follow his own team's row, so Delta holds the own goal even though it
        // counted for Charlie.
        assertEquals(Arrays.asList("P14 0/0/1"), scorers(delta.getPlayerStats()));
        // a round left out of the scorers has no list; the rows of the rounds after it still get theirs
        manager = load("'is_ignored_in_scorers':1", 4, 2, matches);
        assertEquals(null, manager.getScorersByRound().get(1));
        // P14's own goal came in round 1, so the ignored round still feeds the round 2 totals.
        assertEquals(Arrays.asList("P14 0/0/1"), scorers(manager.getStandingsByRound().get(2).get(0).get(2).getPlayerStats()));
    }

    /**
     * A match in the given round; score "2-1" is finished, "1-1 live" live and "" not started. Scorers come in pairs of
     * player and minute: player 10 + team id scores for his team, a negative player an own goal, a negative minute a
     * penalty.
     */
    private static String match(int round, int home, int away, String score, int... scorers) {
        // Splits "1-1 live" into 1, 1 and live; for an empty score the split result is never read.
        String[] goals = score.split("[- ]");
        // The status is 0 when not started, 1 when live and 2 when finished. The date's day is the
        // round number, so only rounds 1 to 9 give a well-formed date.
        StringBuilder out = new StringBuilder("{'id_round':" + round + ",'id_home_team':" + home + ",'id_away_team':" + away
                + ",'date':'2000-01-0" + round + " 15:00','status':" + (score.isEmpty() ? 0 : score.endsWith("live") ? 1 : 2)
                + (score.isEmpty() ? "" : ",'home_goals':" + goals[0] + ",'away_goals':" + goals[1]) + ",'scorers':[");
        for (int i = 0; i < scorers.length; i += 2) {
            // Undoes load()'s numbering, in which team t's only player is 10 + t.
            int team = Math.abs(scorers[i]) - 10;
            // An own goal is credited to the other side: -14 in match 3 v 4 gives team 4, the away
            // side, so id_team is 3.
            out.append(i > 0 ? "," : "").append("{'id_player':" + Math.abs(scorers[i]) + ",'minute':" + Math.abs(scorers[i + 1])
                    + ",'penalty':" + (scorers[i + 1] < 0 ? 1 : 0) + ",'own_goal':" + (scorers[i] < 0 ? 1 : 0)
                    + ",'id_team':" + (scorers[i] > 0 ? team : team == home ? away : home) + "}");
        }
        return out.append("]}").toString();
    }

    /** Loads the season as Liga1MainActivity.onResultReceived and its RefreshTask do; round 1 gets the settings too. */
    private static StandingsManager load(String settings, int teams, int rounds, String... matches) throws Exception {
        // Round id, order and number are all r; the settings go on round 1 only.
        StringBuilder season = new StringBuilder("{'id':1,'rounds':[");
        for (int r = 1; r <= rounds; r++) {
            season.append(r > 1 ? "," : "").append("{'id':" + r + ",'order':" + r + ",'number':'" + r + "','date':'2000-01-0" + r + "'"
                    + (r == 1 && !settings.isEmpty() ? "," + settings : "") + "}");
        }
        season.append("],'teams':[");
        for (int t = 1; t <= teams; t++) {
            season.append(t > 1 ? "," : "").append("{'id':" + t + ",'name':'" + NAMES[t - 1] + "'}");
        }
        season.append("],'player':[");
        for (int t = 1; t <= teams; t++) {
            season.append(t > 1 ? "," : "").append("{'id':" + (10 + t) + ",'name':'P" + (10 + t) + "','id_team':" + t + "}");
        }
        season.append("],'matches':[").append(String.join(",", matches)).append("]}");

        StandingsManager manager = StandingsManager.getInstance();
        manager.reset();
        // The settings are also copied onto the competition's season, with a comma before them
        // only when there are any.
        Competition competition = new Competition(json("{'seasons':[{'id':1,'start_date':'2000-01-01'" + (settings.isEmpty() ? "" : ",")
                + settings + "}]}"));
        manager.setLeague(competition);
        manager.setSeasons(competition.getSeasons());
        League league = new League(json(season.toString()));
        manager.setTeams(league.getTeams());
        manager.setMatches(league.getMatches());
        Collections.sort(league.getRounds());
        manager.setRounds(league.getRounds(), true);
        manager.setPlayers(league.getPlayers());
        // Later steps read what earlier ones built; linkScorersToStandings runs last, before the
        // rows' getPlayerStats are read in the scorer test.
        manager.countTeamGroups();
        manager.indexMatchesByRound();
        manager.computeStandingsByRound();
        manager.indexTeamMatches();
        manager.linkPlayerTeams();
        manager.linkMatchData();
        manager.indexScorersByRound();
        manager.linkScorersToStandings();
        return manager;
    }

    private static JSONObject json(String text) throws Exception {
        // Lets the test JSON use single quotes; as a result, a name containing an apostrophe would
        // break the text.
        return new JSONObject(text.replace('\'', '"'));
    }

    private static List<String> names(List<TeamStanding> table) {
        List<String> names = new ArrayList<String>();
        for (TeamStanding row : table) {
            names.add(row.getTeam().getName() + " " + row.getPoints());
        }
        return names;
    }

    private static List<String> scorers(List<PlayerStats> scorers) {
        List<String> out = new ArrayList<String>();
        for (PlayerStats s : scorers) {
            // Format "name goals/penalties/own goals"; P11's round-1 line reads 2/1/0 because the
            // penalty also counts among the goals.
            out.add(s.getPlayer().getName() + " " + size(s.getGoals()) + "/" + size(s.getPenaltyGoals()) + "/" + size(s.getOwnGoals()));
        }
        return out;
    }

    private static int size(List<GoalEvent> goals) {
        // A null list counts as 0.
        return goals == null ? 0 : goals.size();
    }
}
