/*
 * Builds league tables and top-scorer lists for one season from lists of teams, rounds, matches
 * and players held in a process-wide singleton. Callers first hand over the lists with setTeams,
 * setRounds, setMatches and setPlayers. The index and link methods then attach Team, Round and
 * Player objects to matches and goal events and group matches by round index.
 * computeStandingsByRound and indexScorersByRound then fill per-round caches, which
 * linkScorersToStandings joins. Each table is rebuilt by replaying finished, non-playoff matches
 * up to a round through applyMatchResult and sorting with tie rules read from the current season.
 * reset drops the per-season lists so another season can be loaded into the same instance.
 */
package com.renvato.liga1.standings;

import android.content.Context;
import android.text.format.DateUtils;

import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.GoalEvent;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Player;
import com.renvato.liga1.model.PlayerStats;
import com.renvato.liga1.model.Round;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.model.TeamStanding;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Only getInstance creates an object, and several methods call getInstance() internally to read
 * the season, so every caller works on the same shared state; only getInstance is synchronized.
 */
public class StandingsManager {

	private static StandingsManager instance;

	/**
	 * Number of distinct round indexes found by indexMatchesByRound; computeStandingsByRound and
	 * indexScorersByRound loop s from 1 to this value, so only round indexes in that range get
	 * cache entries.
	 */
	private int roundCount = 0;

	// collections
	private ArrayList<Match> matches;
	/**
	 * These lists, like matches, are the caller's own lists held by reference; they stay null
	 * until a setter runs and again after reset.
	 */
	private ArrayList<Team> teams;
	private ArrayList<Round> rounds;
	private ArrayList<Player> players;
	
	// current competition setup
	private ArrayList<League> seasons;
	private Competition competition;
	/**
	 * Set only through setSelectedSeason; the table code here reads the season from
	 * getCurrentSeasonId instead.
	 */
	private League selectedSeason;
	/**
	 * Loaded from PrefsStore in loadCurrentLeague and given the computed current season id.
	 */
	private League currentSeason;
	private String leagueName;
	private String seasonName;
	/**
	 * -1 means not yet computed; getCurrentSeasonId stores its result here and returns it on later
	 * calls until loadCurrentLeague sets it back to -1.
	 */
	private int cachedSeasonId = -1;
	/**
	 * Conference value mapped to the number of teams with it, filled by countTeamGroups;
	 * computeStandingsByRound makes one group per key.
	 */
	private HashMap<Integer, Integer> groupSizes;
	private HashMap<Integer, String> groupTitles;

	// data indexed by round
	private HashMap<Integer, ArrayList<Match>> matchesByRound = new HashMap<Integer, ArrayList<Match>>();
	/**
	 * Round index mapped to the table for that round, split into groups such as conferences or
	 * post-season sections.
	 */
	private HashMap<Integer, ArrayList<List<TeamStanding>>> standingsByRound = new HashMap<Integer, ArrayList<List<TeamStanding>>>();
	/**
	 * Round index mapped to scorer totals counted over all rounds up to and including that index.
	 */
	private HashMap<Integer, ArrayList<PlayerStats>> scorersByRound = new HashMap<Integer, ArrayList<PlayerStats>>();

	// mappings
	private HashMap<Integer, ArrayList<Match>> teamMatches = new HashMap<Integer, ArrayList<Match>>();
	private HashMap<Integer, ArrayList<Match>> homeMatches = new HashMap<Integer, ArrayList<Match>>();
	private HashMap<Integer, ArrayList<Match>> awayMatches = new HashMap<Integer, ArrayList<Match>>();
	private HashMap<Integer, ArrayList<Player>> playersByRound = new HashMap<Integer, ArrayList<Player>>();

	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private StandingsManager() {

	}

	/**
	 * Finds the row whose team id equals the given team's id, appending a new row if none exists,
	 * then adds one played game and the result seen from that team's side. Example: for a 2 to 1
	 * home win, the home row gains 3 points, 1 win, 2 goals for and 1 against, and the away row
	 * gains 0 points, 1 loss, 1 goal for and 2 against. Does nothing when the list or team is
	 * null.
	 */
	private void applyMatchResult(ArrayList<TeamStanding> standings, Team team, Match match) {
		if (standings == null || team == null)
			return;

		TeamStanding s = null;
		for (TeamStanding es : standings) {
			if ((es.getTeam() == null) || (es.getTeam().getId() != team.getId())) {
				continue;
			}
			s = es;
			break;
		}

		if (s == null) {
			s = new TeamStanding();
			s.setTeam(team);
			standings.add(s);
		}

		s.addPlayed(1);

		// The side is chosen only by comparing with the home team id, so any team whose id differs
		// is scored from the away side.
		if (team.getId() == match.getHomeTeamId()) {
			s.addPoints((match.getHomeGoals() > match.getAwayGoals()) ? 3
					: (match.getHomeGoals() == match.getAwayGoals()) ? 1 : 0);
			s.addWon((match.getHomeGoals() > match.getAwayGoals()) ? 1 : 0);
			s.addDrawn((match.getHomeGoals() == match.getAwayGoals()) ? 1 : 0);
			s.addLost((match.getHomeGoals() >= match.getAwayGoals()) ? 0 : 1);
			s.addGoalsFor(match.getHomeGoals());
			s.addGoalsAgainst(match.getAwayGoals());
		} else {
			s.addPoints((match.getHomeGoals() > match.getAwayGoals()) ? 0
					: (match.getHomeGoals() == match.getAwayGoals()) ? 1 : 3);
			s.addWon((match.getHomeGoals() < match.getAwayGoals()) ? 1 : 0);
			s.addDrawn((match.getHomeGoals() == match.getAwayGoals()) ? 1 : 0);
			s.addLost((match.getHomeGoals() <= match.getAwayGoals()) ? 0 : 1);
			s.addGoalsFor(match.getAwayGoals());
			s.addGoalsAgainst(match.getHomeGoals());
		}
	}

	/**
	 * synchronized so that two threads calling at the same time on first use still share one
	 * instance.
	 */
	public static synchronized StandingsManager getInstance() {

		if (instance == null) {
			instance = new StandingsManager();
		}

		return instance;
	}

	/**
	 * Uses the default Calendar, so midnight is in the device's time zone.
	 */
	private long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Returns the internal map itself, so callers see and can change the cached data until reset
	 * replaces it.
	 */
	public HashMap<Integer, ArrayList<PlayerStats>> getScorersByRound() {
		return scorersByRound;
	}

	/**
	 * Clears the per-season data but leaves competition, seasons, groupSizes, groupTitles,
	 * playersByRound and the cached season id as they are.
	 */
	public void reset() {
		players = null;
		matches = null;
		teams = null;
		rounds = null;
		matchesByRound = new HashMap<Integer, ArrayList<Match>>();
		standingsByRound = new HashMap<Integer, ArrayList<List<TeamStanding>>>();
		scorersByRound = new HashMap<Integer, ArrayList<PlayerStats>>();
		teamMatches = new HashMap<Integer, ArrayList<Match>>();
		homeMatches = new HashMap<Integer, ArrayList<Match>>();
		awayMatches = new HashMap<Integer, ArrayList<Match>>();
		// With roundCount back at 0, the per-round loops do nothing until indexMatchesByRound runs
		// again.
		roundCount = 0;
	}

	public String getLeagueName() {
		return leagueName;
	}

	public String getSeasonName() {
		return seasonName;
	}

	public League getSelectedSeason() {
		return selectedSeason;
	}

	public HashMap<Integer, Integer> getGroupSizes() {
		return groupSizes;
	}

	public League getCurrentSeason() {
		return currentSeason;
	}

	public Competition getLeague() {
		return competition;
	}

	public HashMap<Integer, String> getGroupTitles() {
		return groupTitles;
	}

	public HashMap<Integer, ArrayList<Player>> getPlayersByRound() {
		return playersByRound;
	}

	/**
	 * Linear search returning the first season with this id, or null when seasons is unset or has
	 * no such id.
	 */
	public League getSeasonById(int id) {

		if (seasons == null)
			return null;

		for (League s : seasons) {
			if (s.getId() != id)
				continue;

			return s;
		}

		return null;
	}

	/**
	 * Returns null when matches or teams are unset, or when the round at list position roundNumber
	 * - 1 is a playoff; the check uses list position, not Round.getIndex. Otherwise it starts one
	 * empty row per team and replays counted matches through addMatchesToStandings. venue 2 counts
	 * only home results, venue 3 only away results, and other values count both.
	 */
	public ArrayList<TeamStanding> getStandings(int roundNumber, int venue) {
		// playoff games do not appear in the standings
		if ((matches == null) || (teams == null) || ((rounds != null) && (roundNumber - 1 >= 0)
				&& (roundNumber - 1 < rounds.size()) && (rounds.get(roundNumber - 1).isPlayoff()))) {
			return null;
		}

		final int round = roundNumber;
		final ArrayList<TeamStanding> standings = new ArrayList<TeamStanding>();
		// The comparator reads tie rules from this season, so the current season id must be
		// present in seasons whenever two rows are compared.
		final int selectedSeasonId = getInstance().getCurrentSeasonId();
		final League season = getInstance().getSeasonById(selectedSeasonId);

		for (Team team : teams) {
			TeamStanding standing = new TeamStanding();

			// Placeholder teams get no starting row, but applyMatchResult still appends one if
			// such a team appears in a counted match.
			if (!team.isPlaceholder()) {
				standing.initFromTeam(team);
				standings.add(standing);
			}
		}

		addMatchesToStandings(standings, matches, roundNumber, venue);

		Collections.sort(standings, new Comparator<TeamStanding>() {

			// Orders by points descending, then by the season's tie rule, then goal difference,
			// goals scored and finally team name. In the final regular round with
			// secondTieCriteria 0, teams level on points are ranked by a mini-table built only
			// from their matches against each other up to this round. That branch returns -1 or 1
			// when both teams are in the mini-table, and otherwise goes on to goal difference.
			public int compareStandings(TeamStanding o1, TeamStanding o2) {
				final int secondTieCriteria = season.secondTieCriteria;
				// Example: with 30 regular rounds, round 30 is final and round 29 is not; a count
				// of 0 never marks a round as final.
				final boolean isFinalStandings = (season.getNumberOfRegularRounds() != 0)
						&& (round == season.getNumberOfRegularRounds());

				if (o1.points < o2.points)
					return 1;
				else if (o1.points > o2.points)
					return -1;

				// internal tie criteria (0) only apply to the final standings
				if (isFinalStandings && (secondTieCriteria == 0)) {
					// Points are equal at this step, so this group holds every row level with both
					// o1 and o2, including the two of them.
					ArrayList<TeamStanding> internalStandings = new ArrayList<TeamStanding>();

					// find all teams with the same number of points
					for (TeamStanding ss : standings) {
						if (o1.points != ss.points)
							continue;

						internalStandings.add(ss);
					}

					// collect the matches that include both teams in the same match
					ArrayList<Match> internalMatches = new ArrayList<Match>();
					// A match is kept when both its home and away ids belong to the level group
					// and its round index is not past this round, so both legs between two tied
					// teams are included.
					for (Match m : matches) {
						// exclude matches after this round
						if (m.getRoundInfo().getIndex() > round)
							continue;

						for (TeamStanding s1 : internalStandings) {
							if (m.homeTeamId != s1.team.id)
								continue;

							for (TeamStanding s2 : internalStandings) {
								if (m.awayTeamId != s2.team.id)
									continue;

								internalMatches.add(m);
							}
						}
					}

					ArrayList<TeamStanding> iStandings = new ArrayList<TeamStanding>();

					// iStandings starts empty, so only teams that played a counted match within
					// the group get a row; playoff and unfinished matches are also dropped here.
					addMatchesToStandings(iStandings, internalMatches, round, 0);

					// Positions in the mini-table come from the order MatchComparator gives.
					Collections.sort(iStandings, new MatchComparator());

					// find out the final positions
					int index1 = -1;
					int index2 = -1;
					// An index stays -1 for a team without a mini-table row, and the code then
					// falls through to goal difference.
					for (int i = 0; i < iStandings.size(); ++i) {
						TeamStanding s = iStandings.get(i);
						if (o1.team.getId() == s.team.getId()) {
							index1 = i;
						}

						if (o2.team.getId() == s.team.getId()) {
							index2 = i;
						}
					}

					if ((index1 >= 0) && (index2 >= 0))
						return ((index1 < index2) ? -1 : 1);
				}

				// for lost matches (criteria 2), more ranks higher
				if ((secondTieCriteria == 2)) {
					if (o1.lost < o2.lost) {
						return 1;
					} else if (o1.lost > o2.lost) {
						return -1;
					}
				}

				// the fallback tie-breaker between teams will always be based on goal difference
				if (o1.goalsFor - o1.goalsAgainst < o2.goalsFor - o2.goalsAgainst)
					return 1;
				else if (o1.goalsFor - o1.goalsAgainst > o2.goalsFor - o2.goalsAgainst)
					return -1;

				if (o1.goalsFor < o2.goalsFor)
					return 1;
				else if (o1.goalsFor > o2.goalsFor)
					return -1;

				// last criteria is always alphabetical order
				return o1.team.getName().compareTo(o2.team.getName());
			}

			@Override
			public int compare(TeamStanding o1, TeamStanding o2) {
				return compareStandings(o1, o2);
			}

		});

		return standings;
	}

	/**
	 * Before the last regular round, returns the given table as the only group. From then on, adds
	 * results of non-playoff matches after the regular rounds and up to this round into the given
	 * rows, then splits them into sections. The matches list must already be sorted by round
	 * index, as indexMatchesByRound leaves it, because both scans rely on that order.
	 */
	public ArrayList<List<TeamStanding>> buildGroupedStandings(int round, ArrayList<TeamStanding> standings) {
		int selectedSeasonId = getInstance().getCurrentSeasonId();
		League season = getInstance().getSeasonById(selectedSeasonId);
		ArrayList<List<TeamStanding>> groupedItems = new ArrayList<List<TeamStanding>>();

		// we only show grouped standings if this is playoff
		if (round < season.getNumberOfRegularRounds()) {
			groupedItems.add(standings);
			return groupedItems;
		}

		ArrayList<TeamStanding> flatPostStandings = new ArrayList<TeamStanding>();

		int matchIndex = 0;

		// Skips every match inside the regular rounds; the scan also stops early at a match that
		// has no round info.
		while ((matchIndex < matches.size()) && (matches.get(matchIndex).getRoundInfo() != null)
				&& (matches.get(matchIndex).getRoundInfo().getIndex() <= season.getNumberOfRegularRounds())) {
			++matchIndex;
		}

		// Stops at the first playoff match or the first match past the requested round, so later
		// matches are never read.
		while ((matchIndex < matches.size()) && (matches.get(matchIndex).getRoundInfo() != null)
				&& (matches.get(matchIndex).getRoundInfo().getIndex() <= round)
				&& (matches.get(matchIndex).getRoundInfo().getIndex() > season.getNumberOfRegularRounds())
				&& !matches.get(matchIndex).getRoundInfo().isPlayoff()) {
			Match m = matches.get(matchIndex);
			// only consider finished matches
			if ((m.getMatchStatus() == 2) || (m.getMatchStatus() == 1)) {
				Team hTeam = m.getHomeTeam();
				Team aTeam = m.getAwayTeam();

				// Results go into the caller's rows, so the post-season points are added on top of
				// the regular totals.
				applyMatchResult(standings, hTeam, m);
				applyMatchResult(standings, aTeam, m);
			}
			++matchIndex;
		}

		List<TeamStanding> lastGroup;

		if (usesSpecialGroupLayout()) {
			List<TeamStanding> qualification = standings.subList(0, 5);
			Collections.sort(qualification);
			List<TeamStanding> elimination = standings.subList(6, 9);
			Collections.sort(elimination);
			List<TeamStanding> championship = standings.subList(10, 13);
			Collections.sort(championship);
			lastGroup = standings.subList(14, 15);
			Collections.sort(lastGroup);

			groupedItems.add(qualification);
			groupedItems.add(elimination);
			groupedItems.add(championship);
		} else {
			// always sort by score
			List<TeamStanding> qualification = standings.subList(0, season.getNumberOfTeamsInPlayoff());
			Collections.sort(qualification);
			lastGroup = standings.subList(season.getNumberOfTeamsInPlayoff(), standings.size());
			Collections.sort(lastGroup);

			groupedItems.add(qualification);
		}

		// The remaining rows are always the final group, after any earlier sections.
		groupedItems.add(lastGroup);

		return groupedItems;
	}

	/**
	 * Returns matches of the scorer's team in which a goal event carries this player's id; a match
	 * is added once per such goal, so two goals list it twice. Gives an empty list until
	 * indexTeamMatches has filled teamMatches for that team.
	 */
	public ArrayList<Match> getMatchesForTie(Player scorer) {
		ArrayList<Match> tieMatches = new ArrayList<Match>();

		if ((teamMatches != null) && (teamMatches.containsKey(scorer.getTeamId()))) {
			ArrayList<Match> teamMatches = this.teamMatches.get(scorer.getTeamId());
			if ((teamMatches != null) && (teamMatches.size() > 0)) {
				for (Match tm : teamMatches) {
					if ((tm.getScorers() != null) && (tm.getScorers().size() > 0)) {
						for (GoalEvent e : tm.getScorers()) {
							if (e.getPlayerId() == scorer.getPlayerId()) {
								tieMatches.add(tm);
							}
						}
					}
				}
			}
		}

		return tieMatches;
	}

	/**
	 * Reads the stored competition and, when present, takes its seasons, picks the current season
	 * id and loads the stored season under a key that ends with that id. If no competition is
	 * stored, existing state stays as it was.
	 */
	public void loadCurrentLeague() {
		competition = (Competition) PrefsStore.getInstance().getObject("current_league");

		if (competition != null) {
			seasons = competition.getSeasons();
			// Without clearing the cached id first, getCurrentSeasonId would return the previous
			// value instead of choosing from the new seasons.
			cachedSeasonId = -1;
			cachedSeasonId = getCurrentSeasonId();
			currentSeason = (League) PrefsStore.getInstance().getObject("current_season" + String.valueOf(cachedSeasonId));
			if (currentSeason != null)
				currentSeason.setId(cachedSeasonId);
		}
	}

	/**
	 * Copies the team, match, round and player lists by reference onto the first season with this
	 * id, or clears them when season is null; does nothing if seasons is unset or no id matches.
	 */
	public void updateSeason(int seasonId, League season) {
		if (seasons == null)
			return;

		for (int j = 0; j < seasons.size(); ++j) {
			if (seasons.get(j).getId() != seasonId)
				continue;

			if (season == null) {
				seasons.get(j).setTeams(null);
				seasons.get(j).setMatches(null);
				seasons.get(j).setRounds(null);
				seasons.get(j).setPlayers(null);
			} else {
				seasons.get(j).setTeams(season.getTeams());
				seasons.get(j).setMatches(season.getMatches());
				seasons.get(j).setRounds(season.getRounds());
				seasons.get(j).setPlayers(season.getPlayers());
			}
			break;
		}
	}

	/**
	 * Replaces the map on each call with titles for keys 0 to 14 read from the app's string
	 * resources.
	 */
	public void loadGroupTitles(Context context) {
		groupTitles = new HashMap<Integer, String>();
		groupTitles.put(0, context.getResources().getString(R.string.group_a_title));
		groupTitles.put(1, context.getResources().getString(R.string.group_b_title));
		groupTitles.put(2, context.getResources().getString(R.string.group_c_title));
		groupTitles.put(3, context.getResources().getString(R.string.group_d_title));
		groupTitles.put(4, context.getResources().getString(R.string.group_e_title));
		groupTitles.put(5, context.getResources().getString(R.string.group_f_title));
		groupTitles.put(6, context.getResources().getString(R.string.group_g_title));
		groupTitles.put(7, context.getResources().getString(R.string.group_h_title));
		groupTitles.put(8, context.getResources().getString(R.string.group_i_title));
		groupTitles.put(9, context.getResources().getString(R.string.group_j_title));
		groupTitles.put(10, context.getResources().getString(R.string.group_k_title));
		groupTitles.put(11, context.getResources().getString(R.string.group_l_title));
		groupTitles.put(12, context.getResources().getString(R.string.group_m_title));
		groupTitles.put(13, context.getResources().getString(R.string.group_n_title));
		groupTitles.put(14, context.getResources().getString(R.string.group_o_title));
	}

	public void setLeague(Competition competition) {
		this.competition = competition;
	}

	public void setSelectedSeason(League season) {
		this.selectedSeason = season;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	/**
	 * Adds rows for each match that is not in a playoff round, has status 1 or 2, and has a round
	 * index no greater than roundIndex. Every match must already carry its Round, as set by
	 * indexMatchesByRound, because getRoundInfo is read without a null check.
	 */
	public void addMatchesToStandings(ArrayList<TeamStanding> standings, ArrayList<Match> matches, int roundIndex,
			int venue) {
		for (Match m : matches) {
			// this is only for regular season
			if (m.getRoundInfo().isPlayoff() ||
					(m.getMatchStatus() != 2 && m.getMatchStatus() != 1)
					||
					// only consider matches from this round or previous round
					(m.getRoundInfo().getIndex() > roundIndex)) {
				continue;
			}

			Team homeTeam = m.getHomeTeam();
			Team awayTeam = m.getAwayTeam();

			// venue 2 counts only home results, venue 3 only away results, and any other value counts
			// both sides.
			if (venue == 2) {
				applyMatchResult(standings, homeTeam, m);
			} else if (venue == 3) {
				applyMatchResult(standings, awayTeam, m);
			} else {
				applyMatchResult(standings, homeTeam, m);
				applyMatchResult(standings, awayTeam, m);
			}
		}
	}

	/**
	 * A null list is ignored and the previous rounds stay. With assignNumbersToRound, each Round
	 * passed in is renumbered from its list position, for example the third becomes index 3.
	 */
	public void setRounds(ArrayList<Round> rounds, boolean assignNumbersToRound) {
		if (rounds == null)
			return;

		// used only when rounds are edited manually
		if (assignNumbersToRound) {
			for (int i = 0; i < rounds.size(); ++i) {
				Round r = rounds.get(i);
				r.setIndex(i + 1);
			}
		}

		this.rounds = rounds;
	}

	/**
	 * Compares against the device's local calendar day.
	 */
	public boolean isToday(long timestamp) {
		return android.text.format.DateUtils.isToday(timestamp);
	}

	/**
	 * Only status 1 counts here, although the table code also treats status 2 as finished; null or
	 * empty input gives false.
	 */
	public boolean hasFinishedMatches(ArrayList<Match> matches) {
		if (matches == null)
			return false;

		boolean foundFinishedMatch = false;

		for (Match m : matches) {
			if (m.getMatchStatus() == 1) {
				foundFinishedMatch = true;
				break;
			}
		}

		return foundFinishedMatch;
	}

	/**
	 * Linear search by round id, unlike getStandings, which selects rounds by list position.
	 */
	public Round getRoundById(int id) {
		if (rounds == null)
			return null;

		for (Round r : rounds) {
			if (r.getId() == id)
				return r;
		}

		return null;
	}

	/**
	 * Makes new rows that keep team, position and highlight but zero all match counts. Rows 0 to 5
	 * keep half their points rounded up (45 becomes 23), row 14 gets 3 and the rest get 0. The
	 * input needs at least 14 rows for the swaps below.
	 */
	public ArrayList<TeamStanding> copyStandingsReset(ArrayList<TeamStanding> standings) {
		ArrayList<TeamStanding> standingsReset = new ArrayList<TeamStanding>();

		for (int i = 0; i < standings.size(); ++i) {
			TeamStanding copy = new TeamStanding();
			copy.setTeam(standings.get(i).getTeam());
			copy.setPosition(standings.get(i).getPosition());
			copy.setHighlighted(standings.get(i).isHighlighted());

			// reset the records while maintaining the team info
			copy.setLost(0);
			copy.setPlayed(0);
			copy.setGoalsFor(0);
			copy.setGoalsAgainst(0);
			copy.setWon(0);
			copy.setDrawn(0);
			if (i < 6) {
				// half points for the top 6
				copy.setPoints((int) Math.ceil(standings.get(i).getPoints() / 2.0f));
			} else if (i == 14) {
				copy.setPoints(3);
			} else {
				copy.setPoints(0);
			}
			standingsReset.add(copy);
		}

		// The swaps run after points are set, so each moved row keeps the points given for its old
		// position.
		Collections.swap(standingsReset, 7, 11);
		Collections.swap(standingsReset, 9, 13);

		return standingsReset;
	}

	public void setSeasonName(String seasonName) {
		this.seasonName = seasonName;
	}

	/**
	 * Window runs from the next local midnight to the one after, both ends inclusive. Example: at
	 * 15:00 on day D it covers D+1 00:00 through D+2 00:00.
	 */
	public boolean isTomorrow(long timestamp) {

		long today = startOfDay(System.currentTimeMillis());
		long tomorrow = today + DateUtils.DAY_IN_MILLIS;

		return (timestamp >= tomorrow && timestamp <= tomorrow + DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * Linear search returning the first team with this id, or null when teams is unset or no team
	 * matches.
	 */
	public Team getTeamById(int id) {
		if (teams == null)
			return null;

		for (Team t : teams) {
			if (t.getId() == id) {
				return t;
			}
		}

		return null;
	}

	/**
	 * Held by reference: indexMatchesByRound sorts this same list and sets team and round objects
	 * on its matches.
	 */
	public void setMatches(ArrayList<Match> matches) {
		this.matches = matches;
	}

	public boolean usesSpecialGroupLayout() {
		return false;
	}

	/**
	 * Window runs from yesterday's local midnight to today's, both ends inclusive, so a timestamp
	 * exactly at today's midnight also passes.
	 */
	public boolean isYesterday(long timestamp) {

		long today = startOfDay(System.currentTimeMillis());
		long yesterday = today - DateUtils.DAY_IN_MILLIS;

		return (timestamp >= yesterday && timestamp <= yesterday + DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * Matches on getPlayerId, the same id that goal events carry.
	 */
	public Player getPlayerById(int id) {
		if (players == null)
			return null;

		for (Player p : players) {
			if (p.getPlayerId() == id) {
				return p;
			}
		}

		return null;
	}

	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}

	public boolean isGroupless() {
		return false;
	}

	/**
	 * Totals are cumulative from the start of the list up to roundIndex, not for that round alone.
	 * The scan stops at the first match with no round info or a later round, so it needs the
	 * sorted order from indexMatchesByRound. Returns null when there are no matches or when the
	 * round at list position roundIndex - 1 is ignored in scorer counts.
	 */
	public ArrayList<PlayerStats> getScorersForRound(int roundIndex) {
		if ((matches == null) || (matches.size() == 0)) {
			return null;
		}

		// some tournaments do not count goals in playoffs / relegation
		// we have to sort that out
		if ((rounds != null) && (roundIndex - 1 >= 0) && (roundIndex - 1 < rounds.size())
				&& (rounds.get(roundIndex - 1).isIgnoredInScorers())) {
			return null;
		}

		ArrayList<PlayerStats> scorersRound = new ArrayList<PlayerStats>();

		for (int i = 0; (i < matches.size()) && (matches.get(i).getRoundInfo() != null)
				&& (matches.get(i).getRoundInfo().getIndex() <= roundIndex); ++i) {
			Match m = matches.get(i);

			// Status 0 matches are skipped, so status 1, 2 and any other value all count here.
			if ((m.getMatchStatus() == 0) || (m.getScorers() == null)
					|| (m.getScorers().size() == 0)) {
				continue;
			}

			for (GoalEvent e : m.getScorers()) {
				PlayerStats pr = null;

				if (scorersRound.size() > 0) {
					for (PlayerStats es : scorersRound) {
						// An event with a null player never matches an existing entry, so each
						// such event gets a row of its own.
						if ((es.getPlayer() != null) && (e.getPlayer() != null)
								&& (es.getPlayer().getPlayerId() == e.getPlayer().getPlayerId()))
							pr = es;
					}
				}

				if (pr == null) {
					PlayerStats ppr = new PlayerStats();
					ppr.setPlayer(e.getPlayer());
					ppr.setGoals(new ArrayList<GoalEvent>());
					ppr.setPenaltyGoals(new ArrayList<GoalEvent>());

					// Own goals go into the list filled by addOwnGoal rather than into the goals. A
					// penalty goal goes into both the goals and the list filled by addPenaltyGoal.
					if (e.isOwnGoal()) {
						ppr.addOwnGoal(e);
					} else {
						ppr.addGoal(e);
						if (e.isPenaltyShot()) {
							ppr.addPenaltyGoal(e);
						}
					}
					scorersRound.add(ppr);
				} else {
					if (e.isOwnGoal()) {
						pr.addOwnGoal(e);
					} else {
						pr.addGoal(e);
						if (e.isPenaltyShot()) {
							pr.addPenaltyGoal(e);
						}
					}
				}
			}
		}

		// The final order comes from PlayerStats' natural ordering.
		Collections.sort(scorersRound);
		return scorersRound;
	}

	/**
	 * Resolves home and away Team and the Round on every match, sorts the list in place, and
	 * stores each run of equal round index in matchesByRound. Teams and rounds must be set first,
	 * and every match needs a Round that getRoundById can find, because its index is read without
	 * a null check.
	 */
	public void indexMatchesByRound() {
		if ((matches == null) || (matches.size() == 0))
			return;

		for (Match m : matches) {
			int homeTeamId = m.getHomeTeamId();
			int awayTeamId = m.getAwayTeamId();
			Team homeTeam = getTeamById(homeTeamId);
			m.setAwayTeam(getTeamById(awayTeamId));
			m.setHomeTeam(homeTeam);
			m.setRoundInfo(getInstance().getRoundById(m.getRoundId()));
		}

		Collections.sort(matches);

		// matches are sorted, so each round is a consecutive run
		int index = 0;
		while (index < matches.size()) {
			int roundIndex = matches.get(index).getRoundInfo().getIndex();
			ArrayList<Match> roundMatches = new ArrayList<Match>();
			for (; (index < matches.size()) && (roundIndex == matches.get(index).getRoundInfo().getIndex()); ++index) {
				roundMatches.add(matches.get(index));
			}
			Collections.sort(roundMatches);
			// A later run with the same round index would replace this entry rather than extend
			// it.
			matchesByRound.put(roundIndex, roundMatches);
		}

		if (matchesByRound != null) {
			// Example: matches spread over round indexes 1 to 34 give a roundCount of 34.
			roundCount = matchesByRound.size();
		}
	}

	public void setSeasons(ArrayList<League> seasons) {
		this.seasons = seasons;
	}

	/**
	 * Venue 0 counts both home and away results.
	 */
	public ArrayList<TeamStanding> getStandingsForRound(int roundNumber) {
		return getStandings(roundNumber, 0);
	}

	/**
	 * Counts teams per conference value, placeholder teams included. Example: conferences 0, 0 and
	 * 1 give {0: 2, 1: 1}. The map is replaced on each call and stays empty when there are no
	 * teams.
	 */
	public void countTeamGroups() {
		groupSizes = new HashMap<Integer, Integer>();
		if ((teams == null) || (teams.size() == 0)) {
			return;
		}

		for (Team team : teams) {
			if (groupSizes.containsKey(team.getConference())) {
				int num = groupSizes.get(team.getConference());
				groupSizes.put(team.getConference(), ++num);
			} else {
				groupSizes.put(team.getConference(), 1);
			}
		}
	}

	public void setPlayers(ArrayList<Player> players) {
		this.players = players;
	}

	public ArrayList<TeamStanding> getFlatStandings(int roundIndex) {
		ArrayList<TeamStanding> flatStandings = new ArrayList<TeamStanding>();
		// A round not in standingsByRound gives an empty list. Groups are joined in their stored
		// order.
		ArrayList<List<TeamStanding>> groupedStandings = standingsByRound.get(roundIndex);
		for (int i = 0; groupedStandings != null && i < groupedStandings.size(); ++i) {
			flatStandings.addAll(groupedStandings.get(i));
		}
		return flatStandings;
	}

	/**
	 * For each round from 1 to roundCount, rounds after a nonzero regular count reuse a freshly
	 * built final regular table. That table may have its points halved and its statistics cleared,
	 * and buildGroupedStandings then adds post-season results to it. Earlier rounds, or all rounds
	 * when the count is 0, are split by conference. This needs indexMatchesByRound and
	 * countTeamGroups to have run and the current season to be present in seasons.
	 */
	public void computeStandingsByRound() {
		int selectedSeasonId = getInstance().getCurrentSeasonId();
		League season = getInstance().getSeasonById(selectedSeasonId);

		for (int s = 1; s <= roundCount; ++s) {
			if (s > season.getNumberOfRegularRounds() && season.getNumberOfRegularRounds() != 0) {
				ArrayList<TeamStanding> finalStandings = getStandingsForRound(season.getNumberOfRegularRounds());

				if (season.isSplitPoints()) {
					for (TeamStanding ts : finalStandings) {
						// Math.ceil rounds halves up, so 45 points become 23 and 44 become 22.
						ts.setPoints((int) Math.ceil(ts.getPoints() / 2.0));
					}
				}

				if (season.ignoreRegularStatistics) {
					for (TeamStanding ts : finalStandings) {
						ts.goalsFor = 0;
						ts.goalsAgainst = 0;
						ts.won = 0;
						ts.lost = 0;
						ts.drawn = 0;
						ts.played = 0;
					}
				}

				if (usesSpecialGroupLayout()) {
					finalStandings = copyStandingsReset(finalStandings);
				}

				// Passing s means post-season results up to this round are added.
				ArrayList<List<TeamStanding>> groupedItems = buildGroupedStandings(s, finalStandings);

				standingsByRound.put(s, groupedItems);
				continue;
			}

			ArrayList<TeamStanding> standings = getStandingsForRound(s);
			ArrayList<TeamStanding> standingsGroup = new ArrayList<TeamStanding>();
			ArrayList<List<TeamStanding>> standingsGrouped = new ArrayList<List<TeamStanding>>();

			// Without groupSizes the whole table is one group; a null table, as for a playoff
			// round, stores an empty group list.
			if (standings == null || groupSizes == null) {
				if (standings != null) {
					standingsGrouped.add(standings);
				}
			} else {
				// HashMap key order is unspecified, so the group order may not follow conference
				// numbers; within a group, rows keep their sorted order.
				for (int conference : groupSizes.keySet()) {
					standingsGroup = new ArrayList<TeamStanding>();
					for (int i = 0; i < standings.size(); ++i) {
						TeamStanding sr = standings.get(i);
						if (sr.getTeam().getConference() != conference)
							continue;

						standingsGroup.add(sr);
					}
					standingsGrouped.add(standingsGroup);
				}
			}
			if (standingsByRound != null) {
				standingsByRound.put(s, standingsGrouped);
			}
		}
	}

	/**
	 * Sets each player's Team from its team id, or null when that id is not among teams.
	 */
	public void linkPlayerTeams() {
		if ((players == null) || (players.size() == 0))
			return;

		for (Player p : players) {
			p.setTeam(getTeamById(p.getTeamId()));
		}
	}

	/**
	 * Sorts each match's goal events in place and attaches their Team and Player, so teams and
	 * players must already be set.
	 */
	public void linkMatchData() {
		if ((matches == null) || (matches.size() == 0))
			return;

		for (Match m : matches) {
			if (m.getScorers() == null)
				continue;

			Collections.sort(m.getScorers());

			for (GoalEvent e : m.getScorers()) {
				if (e == null)
					continue;

				// Teams are looked up in the list that setTeams fills.
				e.setTeam(getTeamById(e.getTeamId()));
				// Players are looked up in the list that setPlayers fills, so it must come first.
				e.setPlayer(getPlayerById(e.getPlayerId()));
			}
		}
	}

	/**
	 * Rounds for which getScorersForRound gives null get no key, so callers must expect gaps.
	 */
	public void indexScorersByRound() {
		for (int s = 1; s <= roundCount; ++s) {
			ArrayList<PlayerStats> srs = getScorersForRound(s);

			if ((srs == null) || (scorersByRound == null))
				continue;

			scorersByRound.put(s, srs);
		}
	}

	/**
	 * For each team, collects matches by home or away id into new lists and replaces that team's
	 * entries; entries for ids no longer in teams stay. matches must be set whenever teams is.
	 */
	public void indexTeamMatches() {
		if (teams == null)
			return;

		for (Team team : teams) {
			int teamId = team.getId();

			ArrayList<Match> teamMatches = new ArrayList<Match>();
			ArrayList<Match> homeMatches = new ArrayList<Match>();
			ArrayList<Match> awayMatches = new ArrayList<Match>();

			for (Match m : matches) {
				if (teamId == m.getHomeTeamId()) {
					teamMatches.add(m);
					homeMatches.add(m);
				} else if (teamId == m.getAwayTeamId()) {
					teamMatches.add(m);
					awayMatches.add(m);
				}
			}

			this.teamMatches.put(teamId, teamMatches);
			this.homeMatches.put(teamId, homeMatches);
			this.awayMatches.put(teamId, awayMatches);
		}
	}

	/**
	 * Returns 0 when no seasons exist, and the cached id if one is set. Otherwise it walks back
	 * from the last season in list order while that season's start is in the future, and falls
	 * back to the first season when all have yet to start. Example: if only the last of three
	 * seasons is in the future, the second is chosen.
	 */
	public int getCurrentSeasonId() {
		if ((seasons == null) || (seasons.size() == 0))
			return 0;

		if (cachedSeasonId != -1) {
			return cachedSeasonId;
		}

		int c = seasons.size() - 1;
		League s = seasons.get(c);

		long now = System.currentTimeMillis();

		// skip seasons that have not started yet
		while (s.getStartMillis() - now > 0) {
			--c;

			if (c < 0) {
				s = seasons.get(0);
				break;
			}

			s = seasons.get(c);
		}

		cachedSeasonId = s.getId();
		return cachedSeasonId;
	}

	/**
	 * Returns 0 with no rounds and 1 with exactly one. Otherwise the first match in list order
	 * played today decides, then the first played tomorrow, and these matches need their Round
	 * set. Failing both, it finds the first pair of consecutive round dates around now and moves
	 * to the later round when its date is under two days away. Example: rounds on day 1 and day 8
	 * give round 2 on day 7 and round 1 on day 3. Past the last date, the last round wins; before
	 * the first, the first.
	 */
	public int getCurrentRoundNumber() {
		if ((rounds == null) || (rounds.size() == 0)) {
			return 0;
		} else if (rounds.size() == 1) {
			return 1;
		}

		if (matches != null) {
			for (int i = 0; i < matches.size(); ++i) {
				Match m = matches.get(i);
				if (m != null && isToday(m.getTimestamp())) {
					return m.getRoundInfo().getIndex();
				}
			}

			for (int i = 0; i < matches.size(); ++i) {
				Match m = matches.get(i);
				if (m != null && isTomorrow(m.getTimestamp())) {
					return m.getRoundInfo().getIndex();
				}
			}
		}

		long now = System.currentTimeMillis();
		final long aDay = 24 * 60 * 60 * 1000;
		final long reassignThresh = 2 * aDay;

		Round currentRound = null;
		Round previousRound = null;

		if (now > rounds.get(0).getDateMillis()) {
			for (int i = 1; i < rounds.size(); ++i) {
				previousRound = rounds.get(i - 1);
				currentRound = rounds.get(i);

				if ((previousRound.getDateMillis() <= now) &&
						(now <= currentRound.getDateMillis())) {
					break;
				}
			}

			if ((currentRound == null) && (previousRound == null)) {
				return 0;
			} else if (currentRound.getDateMillis() - now < reassignThresh) {
				// less than two days before the next round date, consider it instead of the past one
				previousRound = currentRound;
			}
		} else {
			previousRound = rounds.get(0);
		}

		return previousRound.getIndex();
	}

	/**
	 * Chooses the round the same way as getCurrentRoundNumber but returns the Round itself, with
	 * null where that method returns 0.
	 */
	public Round getCurrentRound() {
		if ((rounds == null) || (rounds.size() == 0)) {
			return null;
		} else if (rounds.size() == 1) {
			return rounds.get(0);
		}

		if (matches != null) {
			for (Match m : matches) {
				if (isToday(m.getTimestamp())) {
					return m.getRoundInfo();
				}
			}

			for (Match m : matches) {
				if (isTomorrow(m.getTimestamp())) {
					return m.getRoundInfo();
				}
			}
		}

		long now = System.currentTimeMillis();
		final long aDay = 24 * 60 * 60 * 1000;
		final long reassignThresh = 2 * aDay;

		Round currentRound = null;
		Round previousRound = null;

		if (now > rounds.get(0).getDateMillis()) {
			for (int i = 1; i < rounds.size(); ++i) {
				previousRound = rounds.get(i - 1);
				currentRound = rounds.get(i);

				if ((previousRound.getDateMillis() <= now) &&
						(now <= currentRound.getDateMillis())) {
					break;
				}
			}

			if ((currentRound == null) && (previousRound == null)) {
				return null;
			} else if (currentRound.getDateMillis() - now < reassignThresh) {
				// less than two days before the next round date, consider it instead of the past one
				previousRound = currentRound;
			}
		} else {
			previousRound = rounds.get(0);
		}

		return previousRound;
	}

	/**
	 * Returns 0 when there is no current round.
	 */
	public int getCurrentRoundStage() {
		Round round = getCurrentRound();

		if (round == null)
			return 0;

		return round.getOrder();
	}

	public void linkScorersToStandings() {
		// A round missing scorers or standings is skipped, and HashMap keySet order is
		// unspecified. Each standing row receives every scorer whose player belongs to its team.
		for (int s : standingsByRound.keySet()) {
			ArrayList<PlayerStats> srl = scorersByRound.get(s);
			ArrayList<List<TeamStanding>> lsr = standingsByRound.get(s);

			if (srl == null)
				continue;

			if (lsr == null)
				continue;

			for (int i = 0; i < lsr.size(); ++i) {
				for (TeamStanding sr : lsr.get(i)) {
					for (PlayerStats pr : srl) {
						if (pr.getPlayer() == null)
							continue;

						// Rows must have a team, since the row's team id is read for each scorer.
						if (pr.getPlayer().getTeamId() != sr.getTeam().getId()) {
							continue;
						}

						sr.addPlayerStats(pr);
					}
				}
			}
			standingsByRound.put(s, lsr);
		}
	}

	public ArrayList<Match> getMatches() {
		return matches;
	}

	public ArrayList<Team> getTeams() {
		return teams;
	}

	public HashMap<Integer, ArrayList<Match>> getMatchesByRound() {
		return matchesByRound;
	}

	public int getRoundCount() {
		return roundCount;
	}

	/**
	 * Returns the internal map, so changes made through it alter the cached tables until reset
	 * replaces the map.
	 */
	public HashMap<Integer, ArrayList<List<TeamStanding>>> getStandingsByRound() {
		return standingsByRound;
	}

	public ArrayList<Round> getRounds() {
		return rounds;
	}

	public HashMap<Integer, ArrayList<Match>> getTeamMatches() {
		return teamMatches;
	}

	public HashMap<Integer, ArrayList<Match>> getHomeMatches() {
		return homeMatches;
	}

	public HashMap<Integer, ArrayList<Match>> getAwayMatches() {
		return awayMatches;
	}

	public ArrayList<League> getSeasons() {
		return seasons;
	}
}
