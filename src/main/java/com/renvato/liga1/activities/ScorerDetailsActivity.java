/*
 * Shows one goal scorer's matches: how many goals the player scored in each, and each result
 * coloured from the point of view of the scorer's team. onCreate reads the scorer id from the
 * intent and looks the player up in StandingsManager. It then counts the player's goals, excluding
 * own goals, into the player's match scores and lists those matches in sorted order. Tapping a row
 * opens MatchDetailsDialogActivity for that match. The toolbar shows the player's name and the
 * team's name and logo, loaded through a Volley queue owned by this activity and stopped in
 * onDestroy.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.f.BitmapLruCache;
import com.renvato.liga1.model.GoalEvent;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Player;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.scheduling.FrequencyCapper;
import com.renvato.liga1.standings.StandingsManager;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScorerDetailsActivity extends BaseActivity {

    // UI
    private ListView listView;
    private Toolbar toolbar;
    /**
     * Built once per onCreate over scorerGoals; it reads the outer scorer field to show goal
     * counts.
     */
    private ScorerGoalsAdapter adapter;

    // Data
    private Player scorer;
    /**
     * The sorted matches, shared by reference with the adapter so that a list position maps to the
     * same Match in getView and in the click listener.
     */
    private ArrayList<Match> scorerGoals;
    /**
     * A value of -1 marks an id missing from the intent extras; the player lookup is skipped in
     * that case.
     */
    private int scorerId;

    // Volley for image loading
    private RequestQueue logoRequestQueue;
    private ImageLoader logoImageLoader;

    /**
     * Must run after scorer and logoImageLoader are set, because it reads both. With no scorer,
     * only the toolbar itself is installed and its labels keep their layout text.
     */
    private void setupToolbar() {
        // Finding the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);

            setSupportActionBar(toolbar);
            NetworkImageView teamIcon = (NetworkImageView) toolbar.findViewById(R.id.teamIcon);
            TextView teamName = (TextView) toolbar.findViewById(R.id.teamName);

            if (scorer != null) {
                TextView playerName = (TextView) findViewById(R.id.titleButton);
                playerName.setText(scorer.getName());

                // The team is looked up by the player's team id; an unknown id leaves the team
                // name and icon unset.
                Team scorerTeam = StandingsManager.getInstance().getTeamById(scorer
                        .getTeamId());

                if (scorerTeam != null) {
                    // Set team name label
                    teamName.setText(scorerTeam.getName());

                    teamIcon.setImageUrl(scorerTeam.getLogoMedium(), logoImageLoader);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly and does not call the superclass's back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scorer_details_activity);

        initAds();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The -1 default applies only when extras exist but lack the key.
            scorerId = extras.getInt("extra_scorer_id", -1);
        }

        if (logoRequestQueue == null) {
            logoRequestQueue = Volley.newRequestQueue(this);
        }

        // Created before setupToolbar, which passes it to the team icon.
        logoImageLoader = new ImageLoader(logoRequestQueue, new BitmapLruCache());

        // Scorer goals list view
        listView = (ListView) findViewById(R.id.scorerGoalsInMatchesList);

        if (scorerId != -1) {
            scorer = StandingsManager.getInstance().getPlayerById(scorerId);

            if (scorer != null) {

                // Each match returned here is scored for this player below.
                List<Match> matches = StandingsManager.getInstance().getMatchesForTie(
                        scorer);
                int counter = 0;
                for (Match currentMatch : matches) {
                    // Reset for each match, so each entry holds that match's own count. A match
                    // where the player did not score is still recorded, with 0.
                    counter = 0;
                    for (GoalEvent currentGoal : currentMatch.getScorers()) {
                        // Own goals are left out even when credited to the player's id. For
                        // example, scorers with ids 7, 7 (own goal) and 9 give a count of 1 for
                        // player 7.
                        if (!currentGoal.isOwnGoal()) {
                            if (scorer.getPlayerId() == currentGoal.getPlayerId()) {
                                counter++;
                            }
                        }
                    }
                    scorer.addMatchScore(currentMatch, counter);
                }

                // The list is built only when StandingsManager has team matches loaded; otherwise
                // the ListView gets no adapter and stays empty.
                if (StandingsManager.getInstance().getTeamMatches() != null) {
                    // Taken from the keys of the match-score map, so the list holds the matches
                    // that were given a count above.
                    scorerGoals = new ArrayList<Match>(scorer.getMatchScores().keySet());

                    // Sorts by Match's natural ordering, so Match must be Comparable.
                    Collections.sort(scorerGoals);

                    adapter = new ScorerGoalsAdapter(this, scorerGoals);

                    if (listView != null) {
                        listView.setAdapter(adapter);

                        // Listener for click on a match the scorer scored in
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position,
                                                    long id) {

                                Match selectedElement = scorerGoals
                                        .get(position);

                                Intent intent = new Intent(
                                        ScorerDetailsActivity.this,
                                        MatchDetailsDialogActivity.class);
                                // The cast requires Match to be Parcelable so it can travel in the
                                // intent.
                                intent.putExtra("selected_match",
                                        (Parcelable) selectedElement);
                                startActivity(intent);
                            }
                        });
                    }
                }

            }
        }

        // Set player name and team in the toolbar
        setupToolbar();

        // Runs on every creation, whether or not the scorer was found.
        FrequencyCapper.getInstance().recordOther();

    }

    @Override
    public void onDestroy() {
        // The queue was created for this activity alone, so it is stopped along with it.
        logoRequestQueue.stop();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    class ScorerGoalsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Match> items;
        private Context context;

        public ScorerGoalsAdapter(Context context, List<Match> items) {
            this.items = items;
            this.context = context;
            // The inflater is fetched from the given context once and reused for every row.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return -1;
            }
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            if (items == null || i >= items.size()) {
                return null;
            }
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            ScorerGoalViewHolder scorerGoalViewHolder = null;

            // A new row gets a holder saved as its tag; a recycled row reuses the holder stored in
            // that tag.
            if (v == null) {
                scorerGoalViewHolder = new ScorerGoalViewHolder();
                // Inflated with no parent, so layout attributes on the row's root element are not
                // applied.
                v = inflater.inflate(R.layout.scorer_goals_list_item, null);

                scorerGoalViewHolder.numberOfGoals = (TextView) v.findViewById(R.id.scorerNumberOfGoals);
                scorerGoalViewHolder.gameWeek = (TextView) v.findViewById(R.id.gameWeekNumber);
                scorerGoalViewHolder.homeName = (TextView) v.findViewById(R.id.homeTeamName);
                scorerGoalViewHolder.awayName = (TextView) v.findViewById(R.id.awayTeamName);

                scorerGoalViewHolder.resultLayout = (LinearLayout) v.findViewById(R.id.matchResultLayout);

                scorerGoalViewHolder.homeScore = (TextView) v.findViewById(R.id.homeTeamScore);
                scorerGoalViewHolder.awayScore = (TextView) v.findViewById(R.id.awayTeamScore);
                v.setTag(scorerGoalViewHolder);
            } else {
                scorerGoalViewHolder = (ScorerGoalViewHolder) convertView.getTag();
            }

            if (items != null && position < items.size()) {
                Match item = items.get(position);

                if (item != null) {

                    int homeGoals = item.getHomeGoals();
                    int awayGoals = item.getAwayGoals();

                    // Number of goals the scorer made in this match
                    if (scorer != null && scorer.getMatchScores() != null && scorer
                            .getMatchScores().containsKey(item)) {
                        // The count comes from the map filled in onCreate for this exact match.
                        scorerGoalViewHolder.numberOfGoals.setText(String.valueOf
                                (scorer.getMatchScores().get(item)));
                    }

                    // Set text game week
                    if (item.getRoundInfo() != null) {
                        // The game week shown is the round number.
                        String roundInfo = String.valueOf(item.getRoundInfo().getNumber());
                        scorerGoalViewHolder.gameWeek.setText(roundInfo);
                    }

                    // Set text for home team
                    if (item.getHomeTeam() != null) {
                        scorerGoalViewHolder.homeName.setText(item.getHomeTeam().getShortName());
                        scorerGoalViewHolder.homeScore.setText(String.valueOf(item.getHomeGoals
                                ()));

                        // The result is judged from the scorer's team. When that team plays at
                        // home, a higher home score is a win, a lower one a loss and an equal one
                        // a draw. For example, 2–1 with the scorer's team at home gives bold
                        // winning colour and the won background. The same score with the scorer's
                        // team away goes to the away branch below and shows as a loss.
                        if (scorer.getTeam().getId() == item.getHomeTeamId()) {
                            if (homeGoals > awayGoals) {
                                scorerGoalViewHolder.homeName.setTypeface(null, Typeface.BOLD);
                                scorerGoalViewHolder.homeName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
                                scorerGoalViewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_won_score));
                            } else if (homeGoals < awayGoals) {
                                scorerGoalViewHolder.homeName.setTypeface(null, Typeface.BOLD);
                                scorerGoalViewHolder.homeName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
                                scorerGoalViewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
                            } else {
                                scorerGoalViewHolder.homeName.setTypeface(null, Typeface.NORMAL);
                                scorerGoalViewHolder.homeName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                                scorerGoalViewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_score));
                            }
                        } else {
                            // The opposing side is drawn plain, and the result background is left
                            // to the branch for the scorer's side.
                            scorerGoalViewHolder.homeName.setTypeface(null, Typeface.NORMAL);
                            scorerGoalViewHolder.homeName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                        }

                    }

                    // Set text for away team
                    if (item.getAwayTeam() != null) {
                        scorerGoalViewHolder.awayName.setText(item.getAwayTeam().getShortName());
                        scorerGoalViewHolder.awayScore.setText(String.valueOf(item
                                .getAwayGoals()));

                        // Mirrors the home branch: with the scorer's team away, more away goals
                        // than home goals means a win.
                        if (scorer.getTeam().getId() == item.getAwayTeamId()) {
                            if (homeGoals < awayGoals) {
                                scorerGoalViewHolder.awayName.setTypeface(null, Typeface.BOLD);
                                scorerGoalViewHolder.awayName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
                                scorerGoalViewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_won_score));
                            } else if (homeGoals > awayGoals) {
                                scorerGoalViewHolder.awayName.setTypeface(null, Typeface.BOLD);
                                scorerGoalViewHolder.awayName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
                                scorerGoalViewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
                            } else {
                                scorerGoalViewHolder.awayName.setTypeface(null, Typeface.NORMAL);
                                scorerGoalViewHolder.awayName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                                scorerGoalViewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_score));
                            }
                        } else {
                            scorerGoalViewHolder.awayName.setTypeface(null, Typeface.NORMAL);
                            scorerGoalViewHolder.awayName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                        }

                    }

                }

                // Set background color for odd lines
                if (position % 2 == 1) {
                    // Rows alternate in shade. Position 3 gives 3 % 2 == 1 and the dashboard
                    // colour; position 4 gives white.
                    v.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
                } else {
                    v.setBackgroundColor(getResources().getColor(R.color.white));
                }
                return v;
            }
            return null;
        }
    }

    /**
     * Holds the seven child views of a goals row, so getView can refill a recycled row without
     * looking them up again.
     */
    static class ScorerGoalViewHolder {
        TextView numberOfGoals;
        TextView gameWeek;
        TextView homeName;
        TextView awayName;
        LinearLayout resultLayout;
        TextView homeScore;
        TextView awayScore;
    }
}
