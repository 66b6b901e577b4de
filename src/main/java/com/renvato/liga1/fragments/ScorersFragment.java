/*
 * Lists scorers with their team, goals and penalty goals in a ListView, followed by an own-goals
 * row and a total row. onDataReceived takes the list, recomputes the three totals that the two
 * summary rows show and attaches a new ScorersAdapter. This works only after onCreateView has
 * created listView; a list that arrives earlier is dropped. Tapping a player row opens
 * ScorerDetailsActivity for that player; taps on the summary rows are ignored.
 */
package com.renvato.liga1.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.ScorerDetailsActivity;
import com.renvato.liga1.model.PlayerStats;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.List;

public class ScorersFragment extends ConnectionFragment {
    private ArrayList<PlayerStats> scorers;
    private int position;
    private ScorersAdapter adapter;
    private ListView listView;
    private Liga1MainActivity mainActivity;
    private ScorerClickListener clickListener;
    /**
     * The totals are rebuilt on every list received and read by the summary rows in getView.
     */
    private int totalPenaltyGoals;
    private int totalGoals;
    private int ownGoals;

    /**
     * The position goes into the arguments Bundle so onCreate can read it back after recreation.
     */
    public static ScorersFragment newInstance(int position) {
        ScorersFragment myFragment = new ScorersFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes creation through newInstance; a fragment without arguments throws here.
        position = args.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scorers_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        clickListener = new ScorerClickListener();
        listView = (ListView) rootView.findViewById(R.id.scorersList);
        listView.setOnItemClickListener(clickListener);
        // Used later for the image loader and to start the details activity.
        mainActivity = (Liga1MainActivity) getActivity();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDataReceived(Object data) {
        // A null payload or one that is not an ArrayList leaves the current list and totals as
        // they were.
        super.onDataReceived(data);
        if (data == null) return;

        if (data instanceof ArrayList) {
            scorers = (ArrayList<PlayerStats>) data;
            adapter = new ScorersAdapter(getActivity(), scorers);
            // The totals start from zero each time, so a repeated list is not counted twice.
            totalGoals = 0;
            totalPenaltyGoals = 0;
            ownGoals = 0;
            // Own goals are counted both in ownGoals and in totalGoals; penalty goals are only
            // counted in totalPenaltyGoals. Goal lists of sizes 5 and 3 plus one own goal give
            // totalGoals 9, ownGoals 1.
            for (PlayerStats stats : scorers) {
                if (stats.getGoals() != null) totalGoals += stats.getGoals().size();
                if (stats.getPenaltyGoals() !=null) totalPenaltyGoals += stats.getPenaltyGoals().size();
                if (stats.getOwnGoals() != null) {
                    ownGoals += stats.getOwnGoals().size();
                    totalGoals += stats.getOwnGoals().size();
                }
            }
            // Without a list view the list is dropped: scorers becomes null, so clicks do nothing
            // and getScorers returns null.
            if (listView != null)
                listView.setAdapter(adapter);
            else
                scorers = null;
        }
    }

    public ArrayList<PlayerStats> getScorers() {
        return scorers;
    }

    /**
     * Cached in each row's tag, so a recycled row skips the findViewById lookups.
     */
    static class ScorerHolder {
        TextView teamNameView;
        TextView playerNameView;
        TextView goalsView;
        NetworkImageView teamLogo;
        TextView penaltyGoalsView;
    }

    class ScorersAdapter extends BaseAdapter {
        private Context context;
        private List<PlayerStats> scorers;

        public ScorersAdapter(Context context, List<PlayerStats> scorers) {
            this.scorers = scorers;
            this.context = context;
            if (context != null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        private LayoutInflater inflater;

        /**
         * Two rows follow the players, own goals then total: 10 players give 12 rows. The adapter
         * is only built from a non-null list in onDataReceived.
         */
        public int getCount() {
            return scorers == null ? -1 : scorers.size() + 2;
        }

        /**
         * The two summary rows have no item and return null.
         */
        public Object getItem(int position) {
            return (scorers == null || position >= scorers.size()) ?
                    null : scorers.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Type 1 is the own-goals row at index scorers.size(), type 2 the total row just after it,
         * and 0 a player. Every type uses the same scorer_list_item layout, so each branch below
         * sets what it shows, since a row may be recycled from another type.
         */
        public int getItemViewType(int position) {
            if (scorers != null && position < scorers.size() + 2) {
                if (position == scorers.size()) {
                    return 1;
                } else if (position == scorers.size() + 1) {
                    return 2;
                }
                return 0;
            }
            return -1;
        }

        public View getView(int position, View convertView, ViewGroup container) {
            int type = getItemViewType(position);

            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            ScorerHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.scorer_list_item, container, false);
                holder = new ScorerHolder();
                holder.teamLogo = (NetworkImageView) convertView.findViewById(R.id.playersTeamLogo);
                holder.teamNameView = (TextView) convertView.findViewById(R.id.playersTeamName);
                holder.playerNameView = (TextView) convertView.findViewById(R.id.playersName);
                holder.goalsView = (TextView) convertView.findViewById(R.id.playersNumberOfGoals);
                holder.penaltyGoalsView = (TextView) convertView.findViewById(R.id.playersNumberOfPenaltyGoals);
                // Overrides the layout's width for the goals column once, when the row is first
                // inflated.
                holder.goalsView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                convertView.setTag(holder);
            } else {
                holder = (ScorerHolder) convertView.getTag();
            }

            // Checked after inflation, so a row out of range returns null.
            if (scorers == null || position >= scorers.size() + 2) return null;

            if (type == 1) {
                //own goals entry
                if (isAdded()) {
                    holder.playerNameView.setTextColor(getResources().getColor(R.color.custom_light_grey));
                    holder.playerNameView.setText(getResources().getText(R.string.scorers_table_own_goals));
                }
                // The own-goals row has no penalty count and no team, so those views are hidden or
                // cleared.
                holder.penaltyGoalsView.setVisibility(View.INVISIBLE);
                holder.goalsView.setText(String.valueOf(ownGoals));
                holder.teamNameView.setText("");
                holder.teamLogo.setVisibility(View.INVISIBLE);
            } else if (type == 2) {
                //total goals entry
                holder.penaltyGoalsView.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    holder.playerNameView.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                    holder.playerNameView.setText(getResources().getText(R.string.scorers_table_total_goals));
                }
                holder.penaltyGoalsView.setText(String.valueOf(totalPenaltyGoals));
                holder.goalsView.setText(String.valueOf(totalGoals));
                holder.teamNameView.setText("");
                holder.teamLogo.setVisibility(View.INVISIBLE);
            } else {
                holder.penaltyGoalsView.setVisibility(View.VISIBLE);
                // A null scorer skips all filling, so a recycled row may still show an earlier
                // player's data.
                PlayerStats scorer = scorers.get(position);
                if (scorer != null) {
                    if (isAdded()) {
                        holder.playerNameView.setTextColor(getResources().getColor(R.color.custom_dark_grey));
                    }
                    // Missing goal or penalty lists show "0" instead of a count.
                    if (scorer.getGoals() != null) {
                        holder.goalsView.setText(String.valueOf(scorer.getGoals().size()));
                    } else {
                        holder.goalsView.setText("0");
                    }

                    if (scorer.getPenaltyGoals() != null) {
                        holder.penaltyGoalsView.setText(String.valueOf(scorer.getPenaltyGoals().size()));
                    } else {
                        holder.penaltyGoalsView.setText("0");
                    }
                    if (scorer.getPlayer() != null) {
                        holder.playerNameView.setText(scorer.getPlayer().getName());
                    } else {
                        holder.playerNameView.setText("");
                    }

                    if (mainActivity != null) {
                        ImageLoader imageLoader = mainActivity.getImageLoader();
                        if (scorer.getPlayer() != null && scorer.getPlayer().getTeam() != null) {
                            holder.teamLogo.setVisibility(View.VISIBLE);
                            String teamLogoSrc = scorer.getPlayer().getTeam().getLogoUrl();
                            // A missing or empty logo URL uses GONE, which frees the space, while
                            // a missing team uses INVISIBLE, which keeps it.
                            if (teamLogoSrc == null || teamLogoSrc.equals(""))
                                holder.teamLogo.setVisibility(View.GONE);
                            else {
                                holder.teamLogo.setVisibility(View.VISIBLE);
                                holder.teamLogo.setImageUrl(teamLogoSrc, imageLoader);
                            }
                        } else {
                            holder.teamLogo.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (scorer.getPlayer() != null && scorer.getPlayer().getTeam() != null) {
                        holder.teamNameView.setText(scorer.getPlayer().getTeam().getName());
                    } else {
                        holder.teamNameView.setText("");
                    }
                }
            }

            // The total row is blue; other rows alternate, position 0 white and position 1
            // dashboard_bg_color, and so on.
            if (isAdded()) {
                convertView.setBackgroundColor(type == 2 ? getResources().getColor(R.color.gradient_blue) :
                        (position % 2 == 1 ? getResources().getColor(R.color.dashboard_bg_color)
                                : getResources().getColor(R.color.white)));
            }
            return convertView;
        }
    }

    /**
     * Positions at or past scorers.size() are the summary rows and do nothing.
     */
    class ScorerClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ((scorers == null)
                    || (position >= scorers.size())) return;
            Intent intent = new Intent(mainActivity, ScorerDetailsActivity.class);
            // A scorer without a player still opens the details activity, but with no
            // "extra_scorer_id" extra.
            if (scorers.get(position).getPlayer() != null) {
                intent.putExtra("extra_scorer_id", scorers.get(position).getPlayer().getPlayerId());
            }
            mainActivity.startActivity(intent);
        }
    }
}
