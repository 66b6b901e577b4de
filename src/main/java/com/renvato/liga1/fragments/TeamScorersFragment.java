/*
 * Lists the goal scorers of one team, followed by an own-goals row and a totals row, using the
 * team id from the hosting TeamMatchesActivity intent. onCreateView finds the team's TeamStanding
 * in the flat standings for the current round, takes its player stats, and sums goals, penalty
 * goals and own goals into fields that the adapter's two extra rows read. ScorersAdapter reports
 * two rows beyond the player list and picks the row kind through getItemViewType.
 * ScorerClickListener opens ScorerDetailsActivity only for player rows that have a player.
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

import com.renvato.liga1.activities.ScorerDetailsActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.model.PlayerStats;
import com.renvato.liga1.model.TeamStanding;
import com.renvato.liga1.standings.StandingsManager;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.List;

public class TeamScorersFragment extends ConnectionFragment { 

	private View view;

	private ListView listView;
	private ScorerClickListener clickListener;
	
	private ScorersAdapter adapter;
	private ArrayList<PlayerStats> scorers;
	
	private TeamMatchesActivity teamActivity;
	private int position;
	
	/**
	 * Filled in onCreateView and read by the adapter's own-goals and totals rows; own goals are
	 * also counted in totalGoals.
	 */
	private int totalGoals;
	private int totalPenaltyGoals;
	private int ownGoals;
	
	private int teamId;
	
	public static TeamScorersFragment newInstance(int position){
		
		TeamScorersFragment teamScorersFrag = new TeamScorersFragment();
	    Bundle args = new Bundle();
	    args.putInt("position", position);
	    teamScorersFrag.setArguments(args);	
	    
	    return teamScorersFrag;
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    position = getArguments().getInt("position");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

		view = inflater.inflate(R.layout.team_scorers_fragment, container, false);

		clickListener = new ScorerClickListener();
		
		listView = (ListView) view.findViewById(R.id.scorersList);
		listView.setOnItemClickListener(clickListener);
		
		// The cast requires the host to be TeamMatchesActivity.
		teamActivity = (TeamMatchesActivity) getActivity();
		Bundle extras = teamActivity.getIntent().getExtras();
				
		if(extras != null) {

			teamId = extras.getInt("extra_team_id", -1);			

			if(teamId >= 0) {

				// getPlayersByRound only gates the lookup; the stats themselves come from the
				// team's entry in the current round's flat standings.
				if(StandingsManager.getInstance().getPlayersByRound() != null) {

					for(TeamStanding ts : StandingsManager.getInstance().getFlatStandings(
							StandingsManager.getInstance().getCurrentRoundNumber())) {

						// The first standing with a matching team id is used; if none matches,
						// scorers is not assigned here and no adapter is set unless it already
						// held a list.
						if(ts.getTeam().getId() == teamId) {

							scorers = ts.getPlayerStats();
							break;
						}
					}

					if(scorers != null) {

						adapter = new ScorersAdapter(getActivity(), scorers);

						// Each sum starts at zero, so a recreated view does not add to old totals.
						// Take goals lists of 3 and 1, penalty goals of 1 and 0, and own goals of 0 and 2.
						// That gives totalGoals 6, totalPenaltyGoals 1 and ownGoals 2. The totals
						// row reads these fields.
						totalGoals = 0;
						totalPenaltyGoals = 0;
						ownGoals = 0;

						for(PlayerStats ps : scorers) {

							if(ps.getGoals() != null)
								totalGoals += ps.getGoals().size();

							if(ps.getPenaltyGoals() != null)
								totalPenaltyGoals += ps.getPenaltyGoals().size();

							// own goals also count towards the team total
							if(ps.getOwnGoals() != null) { 

								ownGoals += ps.getOwnGoals().size();
								totalGoals += ps.getOwnGoals().size();
							}
						}

						if(listView != null) {

							listView.setAdapter(adapter);

						}
					}
				}
			}
		}

		return view;
	} 
	
	public void onStart(){ 

		super.onStart();
	}	
	
	/**
	 * Row count is scorers.size() + 2: player rows from 0 to size-1, own goals at size and totals
	 * at size+1. For example, 4 scorers give 6 rows, with own goals at 4 and totals at 5.
	 */
	class ScorersAdapter extends BaseAdapter {

		private Context context;
		private List<PlayerStats> scorers;
		private LayoutInflater inflater;

		public ScorersAdapter(Context context, List<PlayerStats> ps) {

			this.scorers = ps;
			this.context = context;

			if(context != null)
				inflater = (LayoutInflater) context.getSystemService(Context
						.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			if (scorers == null)
				return -1;
			else
				return scorers.size() + 2;
		}

		@Override
		public Object getItem(int position) {

			// Returns null for the two extra rows because they have no PlayerStats.
			if (scorers == null || position >= scorers.size())
				return null;
			else
				return scorers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 0: player row, 1: own goals row, 2: totals row
		public int getItemViewType(int position) { 
			
			if(scorers != null && position < scorers.size() + 2) {
				
				if(position == scorers.size())
					return 1;
				else if(position == scorers.size() + 1)
					return 2;
				else
					return 0;
			}
			else
				return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			
			View vi = convertView;
			int viewType = getItemViewType(position);
			
			// The inflater is fetched here when the constructor was given a null context and
			// skipped it.
			if (inflater == null)
				inflater = (LayoutInflater) context.getSystemService(Context
						.LAYOUT_INFLATER_SERVICE);			
			
			ScorerViewHolder viewHolder;

			if (convertView == null) {

				// All three row kinds share one layout, so a recycled view can serve any position;
				// each branch below sets the penalty visibility it needs.
				vi = inflater.inflate(R.layout.team_scorer_list_item, parent, false);
				viewHolder = new ScorerViewHolder();

				viewHolder.nameView = (TextView) vi.findViewById(R.id.playersName);
				viewHolder.goalsView = (TextView) vi.findViewById(R.id.playersNumberOfGoals);
				viewHolder.penaltyView = (TextView) vi.findViewById(R.id.playersNumberOfPenaltyGoals);

				vi.setTag(viewHolder);
			} else
				viewHolder = (ScorerViewHolder) vi.getTag();

			if (scorers == null || position >= (scorers.size() + 2))
				return null;

			if(viewType == 1) {
				
				if(isAdded()) {
					
					viewHolder.nameView.setTextColor(getResources().getColor(R.color.custom_light_grey));
					viewHolder.nameView.setText(getResources().getText(R.string.scorers_table_own_goals));
				}
				
				viewHolder.penaltyView.setVisibility(View.INVISIBLE);
				// The own-goals row shows only a count, so the penalty column is hidden.
				viewHolder.goalsView.setText(String.valueOf(ownGoals));
			}				
			else if (viewType == 2) {
				
				viewHolder.penaltyView.setVisibility(View.VISIBLE);
				
				if(isAdded()) {

					viewHolder.nameView.setTextColor(getResources().getColor(R.color.custom_dark_grey));
					viewHolder.nameView.setText(getResources().getText(R.string.scorers_table_total_goals));
				}
				viewHolder.penaltyView.setText(String.valueOf(totalPenaltyGoals));				
				viewHolder.goalsView.setText(String.valueOf(totalGoals));
			}									
			else {	
				
				viewHolder.penaltyView.setVisibility(View.VISIBLE); 

				PlayerStats stats = scorers.get(position);				

				if (stats != null) {

					if(isAdded())
						viewHolder.nameView.setTextColor(getResources().getColor(R.color.custom_dark_grey));

					// Shows the player's goals without own goals; the player rows plus the
					// own-goals row add up to the totals row.
					if(stats.getGoals() != null)
						viewHolder.goalsView.setText(String.valueOf(stats.getGoals().size()));	

					if(stats.getPenaltyGoals() != null)
						viewHolder.penaltyView.setText(String.valueOf(stats.getPenaltyGoals().size()));

					if(stats.getPlayer() != null)
						viewHolder.nameView.setText(stats.getPlayer().getName());
				}					
			}	
			
			if(isAdded()) {
				
				// The totals row always gets the blue background; other rows are striped by
				// position parity.
				if(viewType == 2)
					vi.setBackgroundColor(getResources().getColor(R.color.gradient_blue));
				else if(position % 2 == 1) 
					vi.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
				else
					vi.setBackgroundColor(getResources().getColor(R.color.white));
			}

			return vi;
		}
	}

	class ScorerClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			
			// The activity starts only for player rows that have a player, with the scorer id.
			Intent intent = new Intent(teamActivity,
					ScorerDetailsActivity.class);	
			
			// the own goals and totals rows lie past the end of the list
			if (scorers != null && position < scorers.size() && scorers.get(position).getPlayer() != null) {

				intent.putExtra("extra_scorer_id", scorers.get(position).getPlayer().getPlayerId());
				teamActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Holds the three cached text views of a row, stored as the row view's tag.
	 */
	static class ScorerViewHolder {

		TextView nameView;
		TextView goalsView;
		TextView penaltyView;
	}
}
