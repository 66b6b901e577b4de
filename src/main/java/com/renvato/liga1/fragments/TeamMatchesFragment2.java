/*
 * Shows the fixtures and results of one team as a list. The team id comes from the hosting
 * activity's intent extra, and the matches come from the StandingsManager singleton, looked up by
 * that id. onCreateView builds a MatchesAdapter over that list and sets a click listener that
 * opens MatchDetailsDialogActivity with the tapped Match as a parcelable extra. The adapter reads
 * the fragment's teamId field to style each row from that team's side: winner and loser names, a
 * won, lost or neutral score background, and either the date, a postponed label or the score. The
 * connection callbacks and refresh have empty bodies, so rows come only from what StandingsManager
 * holds when the view is created.
 */
package com.renvato.liga1.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvato.liga1.activities.MatchDetailsDialogActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.standings.StandingsManager;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMatchesFragment2 extends ConnectionFragment { 

	private ListView matchesList;
	/**
	 * Same list the adapter shows, and the click listener indexes into it by row position.
	 */
	private ArrayList<Match> matches;
	
	private TeamMatchesActivity teamActivity;
	
	/**
	 * Stores the pager position in the arguments bundle so it is kept when the fragment is
	 * recreated; onCreate reads it back.
	 */
	public static TeamMatchesFragment2 newInstance(int position){
		
	    TeamMatchesFragment2 teamMatchesFrag = new TeamMatchesFragment2();
	    Bundle args = new Bundle();
	    args.putInt("position", position);
	    teamMatchesFrag.setArguments(args);
	
	    return teamMatchesFrag;
	}

	public void onCreate(Bundle savedInstanceState) {	
	    super.onCreate(savedInstanceState);	    
	    // Copies the position argument into retryCount, a field inherited from ConnectionFragment.
	    retryCount = getArguments().getInt("position");		
	}

	private MatchesAdapter adapter;
	/**
	 * Id of the team whose matches are shown, or -1 when the intent has no extra_team_id, in which
	 * case no adapter is set and the list stays empty. The adapter compares it with each match's
	 * home and away ids to choose the row styling.
	 */
	private int teamId;
	/**
	 * Index of the first match whose status is neither 2 nor 3; it stays 0 when the list is null
	 * or every match has status 2 or 3.
	 */
	private int firstUpcomingIndex;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

		rootView = inflater.inflate(R.layout.team_matches_fragment, container,
				false);
		
		matchesList = (ListView) rootView.findViewById(R.id.teamMatchesList);

		// The cast requires the host to be TeamMatchesActivity; any other host throws
		// ClassCastException here.
		teamActivity = (TeamMatchesActivity) getActivity();
		Bundle extras = teamActivity.getIntent().getExtras();
		
		if(extras != null) {

			teamId = extras.getInt("extra_team_id", -1);			

			if(teamId >= 0) {
				
				if(StandingsManager.getInstance().getTeamMatches() != null) {
				
					// The lookup may give null; the adapter then reports zero rows, so no click
					// can reach the listener.
					this.matches = StandingsManager.getInstance()
							.getTeamMatches().get(teamId);
					
					// first match whose status is neither 2 nor 3 (postponed)
					if(matches != null)
						for(int i = 0; i < matches.size(); i++) {
							
							if(matches.get(i).getMatchStatus() != 2
									&& matches.get(i).getMatchStatus() != 3) { 
								
								firstUpcomingIndex = i;
								break;
							}
						}									
					
					adapter = new MatchesAdapter(getActivity(), matches);
					
					if(matchesList != null) {
					
						matchesList.setAdapter(adapter);
						
						matchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				            @Override
				            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				                
				            	// A row position is the list index because the adapter adds no
				            	// header or extra rows.
				            	Match match = matches.get(position);
				            	
				        		Intent intent = new Intent(teamActivity,
				        				MatchDetailsDialogActivity.class);
				        		// The cast selects the Parcelable overload of putExtra, so Match
				        		// must implement Parcelable or this line throws
				        		// ClassCastException.
				        		intent.putExtra("selected_match", (Parcelable) match);
				        		teamActivity.startActivity(intent);
				            }
				        });
					}
				
				}
			}
		} 
		
		return rootView;
	}	
	
	public void onStart(){ 

		super.onStart();
	}	

	/**
	 * Builds one row per match. Rows are recycled through MatchViewHolder, so getView sets every
	 * colour, typeface, background and visibility it may change on each call rather than relying
	 * on the defaults of a freshly inflated row.
	 */
	class MatchesAdapter extends BaseAdapter {

		private Context context;
		
		private List<Match> matches;
		private LayoutInflater inflater;

		public MatchesAdapter(Context context, List<Match> matches) {
			
			this.matches = matches;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			
			if (matches == null)
				return 0;
			
			return matches.size();
		}

		@Override
		public Object getItem(int position) {
			
			if (matches == null || position >= matches.size())
				return null;
			else
				return matches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			
			MatchViewHolder viewHolder;
			
			// The child views are looked up once per inflated row and cached in its tag; recycled
			// rows reuse them.
			if (convertView == null) {

				viewHolder = new MatchViewHolder();
				vi = inflater.inflate(R.layout.team_matches_list_item, null);

				viewHolder.positionView = (TextView) vi.findViewById(R.id.teamMatchPositon);
				viewHolder.homeTeamName = (TextView) vi.findViewById(R.id.homeTeamName);
				viewHolder.awayTeamName = (TextView) vi.findViewById(R.id.awayTeamName);
				viewHolder.resultLayout = (LinearLayout) vi.findViewById(R.id.matchResultLayout);
				viewHolder.dateLayout = (LinearLayout) vi.findViewById(R.id.matchDateLayout);
				viewHolder.dateText = (TextView) vi.findViewById(R.id.matchDateTextView);
				viewHolder.homeScore = (TextView) vi.findViewById(R.id.homeTeamScore);
				viewHolder.awayScore = (TextView) vi.findViewById(R.id.awayTeamScore);

				vi.setTag(viewHolder);
			} 
			else			
				viewHolder = (MatchViewHolder) vi.getTag();

			int homeTeamGoals;
			int awayTeamGoals;
			
			if (matches == null || position >= matches.size())
				return null;

			Match match = matches.get(position);
			
			viewHolder.positionView.setText(match.getRoundInfo().getNumber());	
			
			// Resources are reachable only while the fragment is attached; when it is detached, a
			// recycled view is returned still showing its previous content.
			if(isAdded()) {
				
				if(match != null) {

					homeTeamGoals = match.getHomeGoals();
					awayTeamGoals = match.getAwayGoals();

					// Score colours are reset on every call because the row may have been used for
					// another match.
					viewHolder.homeScore.setTextColor(getResources().getColor(R.color.custom_dark_grey));
					viewHolder.awayScore.setTextColor(getResources().getColor(R.color.custom_dark_grey));
					
					if(match.getHomeTeam() != null) {

						viewHolder.homeTeamName.setText(match.getHomeTeam().getName());

						// Only the followed team's name is highlighted. For example, with teamId 7
						// at home, a 2-1 win gives the bold winning colour, a 1-2 loss the bold
						// losing colour, and a 1-1 draw normal dark grey; the opponent's name
						// always stays normal.
						if(teamId == match.getHomeTeamId()) {

							if(homeTeamGoals > awayTeamGoals) {													

								viewHolder.homeTeamName.setTypeface(null, Typeface.BOLD);
								viewHolder.homeTeamName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
							}
							else if(homeTeamGoals < awayTeamGoals) {

								viewHolder.homeTeamName.setTypeface(null, Typeface.BOLD);
								viewHolder.homeTeamName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
							}
							else {

								viewHolder.homeTeamName.setTypeface(null, Typeface.NORMAL);								
								viewHolder.homeTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
							}
						}
						else {

							viewHolder.homeTeamName.setTypeface(null, Typeface.NORMAL);
							viewHolder.homeTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
						}
					}

					if(match.getAwayTeam() != null) {
						
						viewHolder.awayTeamName.setText(match.getAwayTeam().getName());
						
						// Mirrors the home case with the comparison reversed: the away team has
						// won at 1-2.
						if(teamId == match.getAwayTeamId()) {

							if(homeTeamGoals < awayTeamGoals) {							

								viewHolder.awayTeamName.setTypeface(null, Typeface.BOLD);
								viewHolder.awayTeamName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
							}
							else if(homeTeamGoals > awayTeamGoals) {

								viewHolder.awayTeamName.setTypeface(null, Typeface.BOLD);
								viewHolder.awayTeamName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
							}
							else {
								
								viewHolder.awayTeamName.setTypeface(null, Typeface.NORMAL);
								viewHolder.awayTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
							}
						}
						else {
							viewHolder.awayTeamName.setTypeface(null, Typeface.NORMAL);
							viewHolder.awayTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
						}
					}		
					
					// setBackground exists from API 16; older versions use setBackgroundDrawable
					// with the same three-way choice.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					
						// Won means the team is at home and has more goals, or away and the home
						// side has fewer; for example, away at 0-3 gives the won background. A
						// draw, or a teamId that matches neither side, falls through to the
						// neutral background.
						if((teamId == match.getHomeTeamId() && homeTeamGoals > awayTeamGoals)
								|| (teamId == match.getAwayTeamId() && homeTeamGoals < awayTeamGoals)) {
							
							viewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_won_score));
						}
						else if((teamId == match.getHomeTeamId() && homeTeamGoals < awayTeamGoals)
									|| (teamId == match.getAwayTeamId() && homeTeamGoals > awayTeamGoals)) {
								
							viewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
						}
						else {
	
							viewHolder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_score));
						}
					}
					else {

						if((teamId == match.getHomeTeamId() && homeTeamGoals > awayTeamGoals)
								|| (teamId == match.getAwayTeamId() && homeTeamGoals < awayTeamGoals)) {
							
							viewHolder.resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edges_won_score));
						}
						else if((teamId == match.getHomeTeamId() && homeTeamGoals < awayTeamGoals)
									|| (teamId == match.getAwayTeamId() && homeTeamGoals > awayTeamGoals)) {
								
							viewHolder.resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
						}
						else {

							viewHolder.resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edges_score));
						}
					}
					
					// status 0: not played yet, show the date
					if(match.getMatchStatus() == 0) {

						viewHolder.resultLayout.setVisibility(View.GONE);
						viewHolder.dateLayout.setVisibility(View.VISIBLE);

						viewHolder.dateText.setText(match.getDisplayDate());
					}
					// status 3: postponed
					else if(match.getMatchStatus() == 3) {

						viewHolder.resultLayout.setVisibility(View.GONE);
						viewHolder.dateLayout.setVisibility(View.VISIBLE);

						viewHolder.dateText.setText(getResources().getString(R.string.match_postponed));
					}
					else {

						// Any other status, including 2, shows the score. Both layouts get an
						// explicit visibility because a recycled row may have hidden either one.
						viewHolder.resultLayout.setVisibility(View.VISIBLE);
						viewHolder.dateLayout.setVisibility(View.GONE);
						
						if (viewHolder.homeScore != null)
							viewHolder.homeScore.setText(String.valueOf(homeTeamGoals));

						if (viewHolder.awayScore != null)
							viewHolder.awayScore.setText(String.valueOf(awayTeamGoals));
					}
				}

				// Rows are striped by position: odd positions such as 1 and 3 get the dashboard
				// colour, even ones white.
				if(position % 2 == 1) 
					vi.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
				else
					vi.setBackgroundColor(getResources().getColor(R.color.white));
			}	

			return vi;
		}
	}

	/**
	 * One holder per inflated row view, stored as that view's tag; being static, it keeps no
	 * reference to the fragment.
	 */
	static class MatchViewHolder {
		
		TextView positionView;
		TextView homeTeamName;
		TextView awayTeamName; 
		LinearLayout resultLayout;
		LinearLayout dateLayout;
		TextView dateText;
		TextView homeScore; 
		TextView awayScore; 
	} 

	@Override
	public void onConnectionError(BEResponseCode err) {
	}

	@Override
	public void onDataReceived(Object data) {
	}

	public void refresh() {
	} 
}
