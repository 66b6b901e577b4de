/*
 * Drives the main screen, and the screens it opens, against the local server answering under API.
 * Data is the sample season 126 of competition 47, or edited copies written to a temporary folder.
 * Helpers find pager pages by the fragment tag the pager adapter uses, flatten rows to text, count
 * requests per path, and serve or store edited JSON. Most tests begin with startQuiet so the live
 * match's refresh does not interfere. Screens reached by a tap are opened with open, which parcels
 * the intent first, so extras that cannot be parcelled fail the test.
 */
package com.renvato.liga1;

import static com.renvato.liga1.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.MatchDetailsDialogActivity;
import com.renvato.liga1.activities.ScorerDetailsActivity;
import com.renvato.liga1.activities.SelectStageDialogActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.standings.PrefsStore;

import free.football.country.league.india.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The league screens against the local server, each reached from the main screen as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LeagueScreensTest {

    /**
     * Every expected request URL starts with this; requests(path) compares whole URLs against API
     * + path.
     */
    private static final String API = "http://api.football.example/";

    /**
     * The list view id of each main tab, indexed by pager position.
     */
    private static final int[] LISTS = {R.id.resultsList, R.id.rankingsList, R.id.scorersList};

    /**
     * A fresh folder for each test; put and serveCopy write edited responses into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The main screen under test, set by start and by tests that build it themselves; the helpers
     * read from it.
     */
    private Liga1MainActivity main;

    @Test
    public void startShowsStoredSeasonThenLoadsCurrentSeason() throws Exception {
        JSONObject stored = sample("season/126");
        JSONArray rounds = stored.getJSONArray("rounds");
        // Renaming the rounds S1, S2, ... separates the sources by label: "Round S3" can only come
        // from the store and "Round 3" only from the server.
        for (int i = 0; i < rounds.length(); i++) {
            rounds.getJSONObject(i).put("number", "S" + (i + 1));
        }
        store(stored);
        // Only created: the stored season's label must show before the rest of the lifecycle runs
        // and the served season replaces it.
        ActivityController<Liga1MainActivity> controller = Robolectric.buildActivity(Liga1MainActivity.class).create();
        main = controller.get();
        waitFor(() -> label().equals("Round S3"));
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> label().equals("Round 3") && rows(0).size() == 3);
        List<String> requests = HostApplication.server.getRequests();
        // indexOf gives each URL's first request, so the competition must be asked for before the
        // season.
        assertTrue(requests.indexOf(API + "competition/47") < requests.indexOf(API + "season/126"));
        assertTrue(row(0, 0).matches("Atletico Riverside 1 - 0 .* Dinamo Hills"));
        // 67' is the minute of round 3's evening match, which is live in the unchanged sample.
        assertTrue(row(0, 2).matches("Olimpia Bay 1 - 1 67' .* Union Harbor"));
        tab(1);
        waitFor(() -> rows(1).size() == 8);
        // Row 0 is the column header, so row 1 is first place.
        assertEquals("1 Atletico Riverside 3 2 0 1 4 - 2 (2) 6", row(1, 1));
        // The asterisk marks the team with a points deduction, which leaves it on -1.
        assertEquals("6 Olimpia Bay* 3 0 2 1 3 - 5 (-2) -1", row(1, 6));
        tab(2);
        waitFor(() -> rows(2).size() == 12);
        assertEquals("Lucas Moreau Union Harbor 0 3", row(2, 0));
    }

    @Test
    public void roundButtonsStepAndWrapAndPickerChoosesRound() throws Exception {
        startQuiet();
        // Two steps left from round 3 reach round 1.
        click(R.id.buttonLeft);
        click(R.id.buttonLeft);
        assertEquals("Round 1", label());
        waitFor(() -> row(0, 0).matches("Atletico Riverside 2 - 0 .* Olimpia Bay"));
        // Left from the first round wraps to the last, round 7, and right from there wraps back to
        // round 1.
        click(R.id.buttonLeft);
        assertEquals("Round 7", label());
        waitFor(() -> rows(0).size() == 2 && row(0, 1).matches("Rapid Valley .* Union Harbor"));
        click(R.id.buttonRight);
        assertEquals("Round 1", label());

        View picker = main.findViewById(R.id.layout_stage_select);
        click(R.id.stage_button);
        assertTrue(picker.isShown());
        ((NumberPicker) main.findViewById(R.id.stage_picker)).setValue(4);
        click(R.id.selectStageButton);
        assertEquals("Round 5", label());
        assertFalse(picker.isShown());
        waitFor(() -> rows(0).size() == 3 && row(0, 0).matches("Atletico Riverside .* Union Harbor"));

        click(R.id.stage_button);
        // The first back only closes the open picker and keeps the screen; the second finishes it.
        main.onBackPressed();
        assertFalse(picker.isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void retryAndSwipeReloadFromServer() throws Exception {
        // The empty temporary folder has no responses, so every API request fails.
        HostApplication.serve(tmp.getRoot());
        start();
        waitFor(() -> requests("competition/47") == 1 && !refreshing(0));
        // The label shown when no competition could be loaded.
        assertEquals("No information available", label());
        tab(1);
        tab(0);
        View noConnection = page(main, 0).findViewById(R.id.noConnectionLayout);
        assertEquals(View.VISIBLE, noConnection.getVisibility());

        // The folder now holds the data, with round 3's evening match finished at 1-1.
        serveCopy(2, 1);
        page(main, 0).findViewById(R.id.retryButton).performClick();
        // The retry shows the spinner at once, before the load ends.
        assertTrue(refreshing(0));
        waitFor(() -> !refreshing(0) && row(0, 2).matches("Olimpia Bay 1 - 1 .* Union Harbor"));
        assertEquals(View.GONE, noConnection.getVisibility());

        // the season is cached for five minutes; the swipe drops it and asks again
        serveCopy(2, 2);
        swipe();
        waitFor(() -> !refreshing(0) && row(0, 2).matches("Olimpia Bay 2 - 1 .* Union Harbor"));
        // One season request from the retry and one from the swipe.
        assertEquals(2, requests("season/126"));
    }

    @Test
    public void liveRoundStartsAutoRefreshAndQuietRoundStopsIt() throws Exception {
        // The unchanged sample has round 3's evening match live.
        start();
        // the timer's first run reloads the season at once
        waitFor(() -> requests("season/126") == 2);
        assertTrue(timerRunning());
        // Switching to another root starts a new server whose log begins empty, so one request is
        // expected after the refresh.
        serveCopy(2, 1);
        main.refresh();
        // [^']* admits no minute mark, so the match now shows as finished and the round is no
        // longer live.
        waitFor(() -> requests("season/126") == 1 && row(0, 2).matches("Olimpia Bay 1 - 1 [^']*"));
        assertFalse(timerRunning());
    }

    @Test
    public void autoRefreshStopsWhilePausedAndStartsAgainOnResume() throws Exception {
        ActivityController<Liga1MainActivity> controller = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        main = controller.get();
        // A live round: the start's load plus the timer's first run make two requests.
        waitFor(() -> requests("season/126") == 2);
        // Pausing stops the timer at once; resuming starts it, and its first run makes the third
        // request.
        controller.pause();
        assertFalse(timerRunning());
        controller.resume();
        assertTrue(timerRunning());
        waitFor(() -> requests("season/126") == 3);
        // a load that ends while the screen is paused starts the timer again; closing the screen stops it
        controller.pause();
        main.refresh();
        waitFor(this::timerRunning);
        controller.stop().destroy();
        // Destroying the screen leaves the timer stopped.
        assertFalse(timerRunning());
    }

    @Test
    public void recreatedScreenFillsItsRestoredTabs() throws Exception {
        serveCopy(2, 1);
        ActivityController<Liga1MainActivity> controller = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> label().equals("Round 3") && rows(0).size() == 3);
        // A recreated screen must fill the pages the pager restores, and a tab shown only later
        // must still fill.
        main = controller.recreate().get();
        waitFor(() -> label().equals("Round 3") && rows(0).size() == 3);
        tab(1);
        waitFor(() -> rows(1).size() == 8);
    }

    @Test
    public void drawerWithoutSeasonOrTeamsSendsFeedback() throws Exception {
        // With nothing served there is no season and no teams, and the drawer still offers
        // feedback.
        HostApplication.serve(tmp.getRoot());
        start();
        waitFor(() -> requests("competition/47") == 1 && !refreshing(0));
        tapDrawer("Send feedback");
        // Feedback goes out through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void serverErrorKeepsStoredDataAndHidesSpinners() throws Exception {
        // The quiet season is stored and the competition served, but no season file, so every
        // season request fails.
        store(season(2, 1));
        put("competition/47", sample("competition/47"));
        HostApplication.serve(tmp.getRoot());
        start();
        // The failed first request still leaves the stored rows on screen.
        waitFor(() -> requests("season/126") == 1 && rows(0).size() == 3);
        swipe();
        assertTrue(refreshing(0));
        // The second failed request keeps the stored label and rows and ends the spinner.
        waitFor(() -> requests("season/126") == 2 && !refreshing(0));
        assertEquals("Round 3", label());
        assertTrue(row(0, 0).matches("Atletico Riverside 1 - 0 .* Dinamo Hills"));
        // The standings tab's spinner must not be left running either.
        assertFalse(refreshing(1));
    }

    @Test
    public void newMainScreenTakesTheNewestSeasonOfTheStoredLeague() throws Exception {
        JSONObject older = sample("competition/47");
        // Dropping the second entry leaves an older season as the stored league's newest, so the
        // first screen shows that season's round.
        older.getJSONArray("seasons").remove(1);
        PrefsStore.getInstance().putObject("current_league", new Competition(older));
        start();
        waitFor(() -> row(0, 0).matches("Union Harbor 1 - 0 .* Dinamo Hills"));
        // the league loaded meanwhile, with season 126, is the stored one now
        start();
        waitFor(() -> row(0, 0).matches("Atletico Riverside 1 - 0 .* Dinamo Hills"));
    }

    @Test
    public void drawerSwitchesSeasonFiltersTeamsAndOpensTeam() throws Exception {
        startQuiet();
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // Group 0 holds the seasons; expanding it makes their rows exist for tapDrawer.
        drawer.expandGroup(0);
        tapDrawer("Liga 1 2025/26");
        waitFor(() -> row(0, 0).matches("Union Harbor 1 - 0 .* Dinamo Hills"));
        // Switching to another season makes exactly one request for it.
        assertEquals(1, requests("season/125"));

        // back to the season already loaded: no new request
        drawer.expandGroup(0);
        tapDrawer("Liga 1 2026/27");
        waitFor(() -> row(0, 0).matches("Atletico Riverside 1 - 0 .* Dinamo Hills"));
        // The season already loaded is reused: its request count stays at one.
        assertEquals(1, requests("season/126"));

        ((SearchView) main.findViewById(R.id.search)).setQuery("HIL", false);
        assertEquals(1, drawer.getExpandableListAdapter().getChildrenCount(1));
        tapDrawer("Dinamo Hills");
        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamMatchesActivity.class.getName(), team.getComponent().getClassName());
        // The tap opens that team's matches screen with its id.
        assertEquals(14, team.getIntExtra("extra_team_id", 0));
    }

    @Test
    public void standingsShowZonesGroupsAndPenaltyFooter() throws Exception {
        startQuiet();
        tab(1);
        waitFor(() -> rows(1).size() == 8);
        assertEquals("Team P W D L Goals +/- Pts", row(1, 0));
        // The footer names the team with a deduction and the points taken off.
        assertEquals("*Olimpia Bay      -3p", row(1, 7));
        // before the split the playoff places (3) and the rest have their own colours
        for (int position = 1; position <= 6; position++) {
            // Rows 1 to 6 match positions 1 to 6 because row 0 is the header.
            View badge = list(1).getChildAt(position).findViewById(R.id.rankingPositonLayout);
            assertEquals(position <= 3 ? R.drawable.bg_rank_pos_champ_league_qualifications : R.drawable.bg_rank_pos_pre_last_teams,
                    shadowOf(badge.getBackground()).getCreatedFromResId());
        }

        for (int i = 0; i < 3; i++) {
            // Three steps right from round 3 reach round 6, past the split.
            click(R.id.buttonRight);
        }
        assertEquals("Round 6", label());
        // while the new tables are made off the UI thread, a row shown opens its own team
        FutureTask<Void> made = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(made);
        made.get();
        list(1).getChildAt(4).findViewById(R.id.mainLayout).performClick();
        assertEquals(15, shadowOf(main).getNextStartedActivity().getIntExtra("extra_team_id", 0));
        // Nine rows after the split: each group has a header and three teams, then the footer.
        waitFor(() -> rows(1).size() == 9);
        // halved points, rounded up; one group holds the first three, one the rest
        assertEquals(row(1, 0), row(1, 4));
        // Halved points round up: 6 gives 3, 5 gives 3, and -1 gives 0; positions start again at 1
        // in the second group.
        assertEquals("1 Atletico Riverside 3 2 0 1 4 - 2 (2) 3", row(1, 1));
        assertEquals("2 Union Harbor 3 1 2 0 5 - 2 (3) 3", row(1, 2));
        assertEquals("1 FC Lakeside 3 1 0 2 2 - 4 (-2) 2", row(1, 5));
        assertEquals("3 Olimpia Bay* 3 0 2 1 3 - 5 (-2) 0", row(1, 7));
        assertEquals("*Olimpia Bay      -3p", row(1, 8));
        list(1).getChildAt(7).findViewById(R.id.mainLayout).performClick();
        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals(16, team.getIntExtra("extra_team_id", 0));
        // The team screen gets the position within the group and the halved points.
        assertEquals(3, team.getIntExtra("extra_team_position", 0));
        assertEquals(0, team.getIntExtra("extra_team_points", -1));
    }

    @Test
    public void matchDetailsShowTeamsScoreOddsScorersAndVideo() throws Exception {
        startQuiet();
        // The first match of round 3.
        list(0).getChildAt(0).findViewById(R.id.matchResultLayout).performClick();
        MatchDetailsDialogActivity popup = open(MatchDetailsDialogActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Atletico Riverside 1 0 Dinamo Hills 1.95 3.30 3.90", text(popup, R.id.homeTeamName, R.id.homeTeamScore,
                R.id.awayTeamScore, R.id.awayTeamName, R.id.homeOddView, R.id.drawOddView, R.id.awayOddView));
        // The date text ends with the kickoff time.
        assertTrue(text(popup, R.id.matchPastDateTextView).endsWith("15:00"));
        assertEquals(Arrays.asList("61' Mihai Ionescu"), rows(popup.findViewById(R.id.scorersListView)));
        assertEquals(R.drawable.goal, icon(popup, 0, R.id.rezumeGoalHomeImage));
        TextView link = popup.findViewById(R.id.rezumatVideo);
        assertEquals("Watch video", link.getText().toString());
        assertEquals("https://www.youtube.com/watch?v=Liga1Sample", link.getUrls()[0].getURL());
        View thumbnail = popup.findViewById(R.id.videoThumbnail);
        // The thumbnail's image is also fetched through the local server, which logs its URL.
        waitFor(() -> thumbnail.isShown() && HostApplication.server.getRequests().contains("http://img.youtube.com/vi/Liga1Sample/0.jpg"));
        thumbnail.performClick();
        assertEquals("https://www.youtube.com/watch?v=Liga1Sample", shadowOf(popup).getNextStartedActivity().getDataString());

        // Round 2, whose second match has a penalty and an own goal.
        click(R.id.buttonLeft);
        waitFor(() -> row(0, 1).startsWith("Olimpia Bay 2 - 2"));
        list(0).getChildAt(1).findViewById(R.id.matchResultLayout).performClick();
        popup = open(MatchDetailsDialogActivity.class, shadowOf(main).getNextStartedActivity());
        // home goals left, away goals right; (P) marks the penalty, the icon the own goal
        assertEquals(Arrays.asList("12' Ionut Lazar", "44' Samuel Osei (P)", "Victor Dumitru 50'", "Ionut Lazar 71'"),
                rows(popup.findViewById(R.id.scorersListView)));
        assertEquals(R.drawable.goal, icon(popup, 2, R.id.rezumeGoalAwayImage));
        assertEquals(R.drawable.own_goal, icon(popup, 3, R.id.rezumeGoalAwayImage));
        // A match without a video hides the thumbnail.
        assertEquals(View.GONE, popup.findViewById(R.id.videoThumbnail).getVisibility());
    }

    @Test
    public void teamScreenShowsHeaderTabsAndOpensMatchAndScorer() throws Exception {
        startQuiet();
        tab(1);
        waitFor(() -> rows(1).size() == 8);
        // Standings row 2 is the second place team.
        list(1).getChildAt(2).findViewById(R.id.mainLayout).performClick();
        TeamMatchesActivity team = open(TeamMatchesActivity.class, shadowOf(main).getNextStartedActivity());
        // Name, position 2 and 5 points.
        assertEquals("Union Harbor 2 5", text(team, R.id.teamName, R.id.teamPositon, R.id.teamNrPoints));
        assertEquals(View.VISIBLE, team.findViewById(R.id.rankText).getVisibility());
        waitFor(() -> HostApplication.server.getRequests().contains(API + "logo/medium/12/harbor.png"));

        List<List<String>> tabs = new ArrayList<List<String>>();
        for (int i = 0; i < 4; i++) {
            int page = i;
            // Pages 0 to 2 hold match lists and page 3 the team's scorers.
            int id = i == 3 ? R.id.scorersList : R.id.teamMatchesList;
            ((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(page);
            waitFor(() -> list(team, page, id) != null && list(team, page, id).getChildCount() > 0);
            tabs.add(rows(list(team, page, id)));
        }
        List<String> all = tabs.get(0);
        assertEquals(Arrays.asList("1 Union Harbor 1 - 1 Rapid Valley", "2 Union Harbor 3 - 0 FC Lakeside",
                "3 Olimpia Bay 1 - 1 Union Harbor", "4 Dinamo Hills Postponed Union Harbor",
                "5 Atletico Riverside 10.03 15:00 Union Harbor", "6 Union Harbor 17.03 17:30 Atletico Riverside",
                "7 Rapid Valley 24.03 20:00 Union Harbor"), all);
        // Page 1 keeps the home matches and page 2 the away ones, each in round order.
        assertEquals(Arrays.asList(all.get(0), all.get(1), all.get(5)), tabs.get(1));
        assertEquals(Arrays.asList(all.get(2), all.get(3), all.get(4), all.get(6)), tabs.get(2));
        assertEquals(Arrays.asList("Lucas Moreau 0 3", "Daniel Stan 1 2", "Own goals 0", "Total goals 1 5"), tabs.get(3));

        ListView matches = (ListView) list(team, 0, R.id.teamMatchesList);
        // Row 1 is round 2, with home team 12 against away team 13.
        matches.performItemClick(matches.getChildAt(1), 1, 0);
        Match match = shadowOf(team).getNextStartedActivity().getParcelableExtra("selected_match");
        assertEquals(12, match.getHomeTeamId());
        assertEquals(13, match.getAwayTeamId());
        ListView scorers = (ListView) list(team, 3, R.id.scorersList);
        scorers.performItemClick(scorers.getChildAt(1), 1, 0);
        Intent scorer = shadowOf(team).getNextStartedActivity();
        assertEquals(ScorerDetailsActivity.class.getName(), scorer.getComponent().getClassName());
        assertEquals(104, scorer.getIntExtra("extra_scorer_id", 0));
        // the own goals and totals rows have no scorer to show
        scorers.performItemClick(scorers.getChildAt(2), 2, 0);
        scorers.performItemClick(scorers.getChildAt(3), 3, 0);
        assertNull(shadowOf(team).getNextStartedActivity());
    }

    @Test
    public void teamScreenBeforeSeasonLoadsShowsEmptyTabs() {
        // as when the system restores the team screen in a new process
        TeamMatchesActivity team = open(TeamMatchesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamMatchesActivity.class).putExtra("extra_team_id", 11));
        ((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> list(team, 2, R.id.teamMatchesList) != null);
        assertEquals(0, ((ListView) list(team, 2, R.id.teamMatchesList)).getCount());
        ((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> list(team, 3, R.id.scorersList) != null);
        assertEquals(0, ((ListView) list(team, 3, R.id.scorersList)).getCount());
    }

    @Test
    public void scorersTotalsAndScorerDetailsOpenMatch() throws Exception {
        startQuiet();
        tab(2);
        waitFor(() -> rows(2).size() == 12);
        // Ten scorer rows come first, then the own goals and totals rows.
        assertEquals("Own goals 2", row(2, 10));
        assertEquals("Total goals 3 20", row(2, 11));
        ListView scorers = (ListView) list(2);
        // The first row is the top scorer.
        scorers.performItemClick(scorers.getChildAt(0), 0, 0);
        ScorerDetailsActivity details = open(ScorerDetailsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Lucas Moreau Union Harbor", text(details, R.id.titleButton, R.id.teamName));
        ListView goals = details.findViewById(R.id.scorerGoalsInMatchesList);
        // Two rows, one per match in which the scorer scored.
        waitFor(() -> goals.getChildCount() == 2);
        // round, teams, score and the scorer's goals in that match
        assertEquals(Arrays.asList("1 HAR 1 - 1 VAL 1", "2 HAR 3 - 0 LAK 2"), rows(goals));
        goals.performItemClick(goals.getChildAt(1), 1, 0);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(MatchDetailsDialogActivity.class.getName(), intent.getComponent().getClassName());
        Match match = intent.getParcelableExtra("selected_match");
        assertEquals(12, match.getHomeTeamId());
        assertEquals(13, match.getAwayTeamId());
    }

    @Test
    public void recycledRowOfUndatedMatchShowsLiveMinute() throws Exception {
        JSONObject season = season(2, 1);
        // round 4: Atletico Riverside - FC Lakeside live, Rapid Valley - Olimpia Bay without a date
        season.getJSONArray("matches").getJSONObject(9).put("status", 1).put("live_minute", "12");
        season.getJSONArray("matches").getJSONObject(11).remove("date");
        serveCopy(season);
        start();
        waitFor(() -> rows(0).size() == 3);
        click(R.id.stage_button);
        ((NumberPicker) main.findViewById(R.id.stage_picker)).setValue(3);
        click(R.id.selectStageButton);
        // The undated match shows only the team names and is the first row.
        waitFor(() -> row(0, 0).equals("Rapid Valley Olimpia Bay"));
        // a row made for the undated match, then recycled for the live one
        RecyclerView.Adapter adapter = ((RecyclerView) list(0)).getAdapter();
        // One holder bound to the undated row and then to the live one must show the minute, so
        // nothing set by the first bind may hide it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(0), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertTrue(HostApplication.texts(holder.itemView).contains("12'"));
    }

    @Test
    public void stageGridReturnsChosenRound() throws Exception {
        startQuiet();
        // Current round 3 goes in, so the third button is marked current.
        Intent request = new Intent(main, SelectStageDialogActivity.class).putExtra("current_stage", 3);
        main.startActivityForResult(request, 400);
        // The intent started for result, parcelled and opened as the dialog.
        SelectStageDialogActivity dialog = open(SelectStageDialogActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ViewGroup grid = dialog.findViewById(R.id.selectStageGridLayout);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), rows(grid));
        assertEquals(R.drawable.select_stage_current_button_selector,
                shadowOf(grid.getChildAt(2).findViewById(R.id.gridButton).getBackground()).getCreatedFromResId());
        // The fifth button returns round 5 and closes the dialog.
        grid.getChildAt(4).findViewById(R.id.gridButton).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(5, result.getIntExtra("current_stage", 0));
        // The result goes back to the main screen, which moves to round 5.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Round 5", label());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void stageGridShowsLongRoundNamesSmallerAndShortOnesAtFullSize() throws Exception {
        JSONObject season = season(2, 1);
        // Round 7 gets a long name.
        season.getJSONArray("rounds").getJSONObject(6).put("number", "Final");
        serveCopy(season);
        start();
        waitFor(() -> label().equals("Round 3"));
        AbsListView grid = open(SelectStageDialogActivity.class, new Intent(main, SelectStageDialogActivity.class))
                .findViewById(R.id.selectStageGridLayout);
        // A delta of 0 demands the exact dimension.
        assertEquals(main.getResources().getDimension(R.dimen.select_stage_grid_long_text_size), size(grid.getChildAt(6)), 0);
        // round 7's button, recycled for round 1, gets round 1's size
        assertEquals(size(grid.getChildAt(0)), size(grid.getAdapter().getView(0, grid.getChildAt(6), grid)), 0);
    }

    private static float size(View stage) {
        return ((TextView) stage.findViewById(R.id.gridButton)).getTextSize();
    }

    private void start() {
        main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
    }

    /** Starts on the sample data with round 3's live match finished, so no 30-second reload comes in between. */
    private void startQuiet() throws Exception {
        serveCopy(2, 1);
        start();
        // Waits until round 3 shows its three rows.
        waitFor(() -> label().equals("Round 3") && rows(0).size() == 3);
    }

    /** Starts the screen from the intent as it arrives in another process, parcelled. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A write and read through a parcel, as an intent makes between processes.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T activity = Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Runs the main-thread work the screen's setup posted.
        waitFor(() -> true);
        return activity;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String label() {
        return text(main, R.id.stage_button);
    }

    private void tab(int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        // Waits only until the page's list exists, not until it has rows.
        waitFor(() -> list(position) != null);
    }

    private static View page(Activity activity, int position) {
        // The tag FragmentPagerAdapter gives each page, "android:switcher:" + pager id + ":" +
        // position; null before that page is made.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return fragment == null ? null : fragment.getView();
    }

    private static ViewGroup list(Activity activity, int page, int id) {
        View view = page(activity, page);
        return view == null ? null : view.findViewById(id);
    }

    private ViewGroup list(int tab) {
        return list(main, tab, LISTS[tab]);
    }

    private List<String> rows(int tab) {
        // An empty list before the page exists, so waits can poll without null checks.
        return list(tab) == null ? new ArrayList<String>() : rows(list(tab));
    }

    private String row(int tab, int index) {
        List<String> rows = rows(tab);
        // "" past the end, so waits with matches or equals keep polling instead of throwing.
        return index < rows.size() ? rows.get(index) : "";
    }

    /** The texts of each row, ads left out. */
    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = HostApplication.texts(list.getChildAt(i));
            // Rows whose text starts with "AdChoices" are ads.
            if (!text.startsWith("AdChoices")) {
                rows.add(text);
            }
        }
        return rows;
    }

    private static String text(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // The texts of the given views joined with single spaces.
            out.append(out.length() > 0 ? " " : "").append(((TextView) activity.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static int icon(Activity popup, int row, int id) {
        View goal = ((ViewGroup) popup.findViewById(R.id.scorersListView)).getChildAt(row).findViewById(id);
        // The resource id the shown drawable was made from.
        return shadowOf(((ImageView) goal).getDrawable()).getCreatedFromResId();
    }

    private boolean refreshing(int tab) {
        return ((SwipeRefreshLayout) page(main, tab).findViewById(R.id.swipe_layout)).isRefreshing();
    }

    /** What a pull on the matches list does: the layout shows its spinner and calls the app's listener. */
    private void swipe() throws Exception {
        SwipeRefreshLayout swipe = page(main, 0).findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly does what the end of a pull does without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private void tapDrawer(String text) {
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer rows can appear only after loads finish, so this waits for the text.
        waitFor(() -> find(drawer, text) != null);
        View row = find(drawer, text);
        // Position from the row view and id from the adapter, as a real tap passes them.
        int position = drawer.getPositionForView(row);
        drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
    }

    /** The last row with that text (a season's name heads its group too). */
    private static View find(ViewGroup list, String text) {
        // Searched from the end, so a season's child row wins over the group header with the same
        // name.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (HostApplication.texts(list.getChildAt(i)).equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private boolean timerRunning() {
        try {
            // The main screen's private timerRunning flag, read by reflection.
            Field field = Liga1MainActivity.class.getDeclaredField("timerRunning");
            field.setAccessible(true);
            return field.getBoolean(main);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long requests(String path) {
        // Counts exact URL matches in the current server's log, which starts empty whenever serve
        // switches roots.
        return HostApplication.server.getRequests().stream().filter(url -> url.equals(API + path)).count();
    }

    private static JSONObject sample(String path) throws Exception {
        // Sample files lie under SAMPLE_DATA/<host>/<path>, the layout the server answers from.
        File file = new File(HostApplication.SAMPLE_DATA, "api.football.example/" + path);
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Leaves the season in the app's store, as an earlier run of the app does. */
    private static void store(JSONObject season) throws Exception {
        League league = new League(season);
        // The id is set to 126 to match the key current_season126.
        league.setId(126);
        // The competition is stored too, so the screen knows which league the season belongs to.
        PrefsStore.getInstance().putObject("current_league", new Competition(sample("competition/47")));
        PrefsStore.getInstance().putObject("current_season126", league);
    }

    private void put(String path, JSONObject json) throws Exception {
        File file = new File(tmp.getRoot(), "api.football.example/" + path);
        // Creates the folders for nested paths such as season/126.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the competition and its seasons, season 126 as season(status, homeGoals) gives it. */
    private void serveCopy(int status, int homeGoals) throws Exception {
        serveCopy(season(status, homeGoals));
    }

    private void serveCopy(JSONObject season) throws Exception {
        put("competition/47", sample("competition/47"));
        put("season/125", sample("season/125"));
        put("season/126", season);
        // Serving the same folder again keeps the running server and its log; a switch from
        // another root starts a new one.
        HostApplication.serve(tmp.getRoot());
    }

    /** The sample season in which the evening match of round 3 (live, 1-1) has the given status and home goals. */
    private static JSONObject season(int status, int homeGoals) throws Exception {
        JSONObject season = sample("season/126");
        JSONArray matches = season.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            // Match 2609 is round 3's evening match.
            if (matches.getJSONObject(i).getInt("id") == 2609) {
                matches.getJSONObject(i).put("status", status).put("home_goals", homeGoals);
            }
        }
        return season;
    }
}
