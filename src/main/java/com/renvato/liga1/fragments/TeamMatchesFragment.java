/*
 * Shows one team's matches from the list StandingsManager.getAwayMatches() holds for that team,
 * and opens MatchDetailsDialogActivity when a row is tapped. onCreateView reads the team id from
 * the host TeamMatchesActivity's intent and looks the list up once. It hands that same list to the
 * inner MatchAdapter and to the click listener, so a row position indexes both. The adapter reuses
 * row views through ViewHolder tags and styles each row by comparing goals from the side of
 * teamId. The connection callbacks and refresh have empty bodies, so the list is not reloaded
 * after the view is built.
 */
package com.renvato.liga1.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

public class TeamMatchesFragment extends ConnectionFragment {

	private TeamMatchesActivity teamActivity;
	
	private ListView matchesList;
	
	private MatchAdapter adapter;
	
	/**
	 * Holds -1 when the intent has no "extra_team_id". MatchAdapter also reads it to decide which
	 * side of a match gets highlighted.
	 */
	private int teamId;
	
	/**
	 * The same list the adapter shows, which onItemClick indexes by row position. It stays null
	 * when the lookup in onCreateView is skipped.
	 */
	private ArrayList<Match> matches;
	
	/**
	 * The section number goes into the arguments Bundle so that it survives re-creation of the
	 * fragment. onCreate reads it back under the same key.
	 */
	public static TeamMatchesFragment newInstance(int sectionNumber){

		TeamMatchesFragment matchesFragment = new TeamMatchesFragment();
		Bundle args = new Bundle();
		args.putInt("position", sectionNumber);
		matchesFragment.setArguments(args);
		return matchesFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		retryCount = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.team_matches_fragment, container, false);
		matchesList = (ListView) rootView.findViewById(R.id.teamMatchesList);
		// The cast throws ClassCastException if any other activity hosts this fragment.
		teamActivity = ((TeamMatchesActivity)getActivity());
		Bundle extras = teamActivity.getIntent().getExtras();
		if(extras != null){
			teamId = extras.getInt("extra_team_id", -1);
			// The team's list is read only when a valid id arrived and StandingsManager already
			// has team matches. Otherwise no adapter is set and the ListView stays empty.
			if( teamId >= 0 && StandingsManager.getInstance().getTeamMatches() != null) {
				
				ArrayList<Match> awayMatches = StandingsManager.getInstance().getAwayMatches().get(teamId);
				if(awayMatches != null){
					// Only scans the leading matches; the list is shown unfiltered
					for(int i = 0; i < awayMatches.size() && awayMatches.get(i).getMatchStatus() == 2 && awayMatches.get(i).getMatchStatus() == 3; i++){
					}
				}
				
				matches = awayMatches;
				// The lookup may give null. The adapter tolerates that, because getCount then
				// reports 0 rows.
				adapter = new MatchAdapter(getActivity(), awayMatches);
				
				if(matchesList != null) {
					
					matchesList.setAdapter(adapter);
					matchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							// The position maps straight onto matches because the adapter shows
							// this same list with no headers.
							Match selectedMatch = matches.get(position);
							Intent intent  = new Intent(teamActivity, MatchDetailsDialogActivity.class);
							// The cast means Match must implement Parcelable. If it does not,
							// tapping a row throws ClassCastException.
							intent.putExtra("selected_match", (Parcelable) selectedMatch);
							
							teamActivity.startActivity(intent);
						}
					});
				}
			}
		}
		return rootView;
	}
	
	@Override
	public void onStart() {

		super.onStart();
		
	}
	
	@Override
	public void onDataReceived(Object msg) {
		
	}
	
	@Override
	public void onConnectionError(BEResponseCode errCode) {
	
			
	}
	
	public void refresh() {

	}
	
	/**
	 * This class is not static, so getView can call the fragment's isAdded and getResources and
	 * can read teamId.
	 */
	class MatchAdapter extends BaseAdapter {

		private Context context;
		private List<Match> matches;
		private LayoutInflater inflater;
		
		public MatchAdapter(Context context, List<Match> matches) {
		
			super();
			this.matches = matches;
			this.context = context;
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
		
			return matches == null ? 0 : matches.size();
		}
		
		@Override
		public Object getItem(int position) {
		
			if(matches != null && position < matches.size()) {
				return matches.get(position);
			}
			
			return null;
		}
		
		@Override
		public long getItemId(int position) {
		
			// Every row reports id 0. onItemClick relies on the position instead.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHolder holder;
			// A new row is inflated only when the ListView has no view to recycle. Its child views
			// are cached in a ViewHolder tag, so reused rows skip findViewById.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.team_matches_list_item, null);
				holder.positionText = (TextView) convertView.findViewById(R.id.teamMatchPositon);
				holder.homeTeamName = (TextView) convertView.findViewById(R.id.homeTeamName);
				holder.awayTeamName = (TextView) convertView.findViewById(R.id.awayTeamName);
				holder.resultLayout = (LinearLayout) convertView.findViewById(R.id.matchResultLayout);
				holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.matchDateLayout);
				holder.dateText = (TextView) convertView.findViewById(R.id.matchDateTextView);
				holder.homeScore = (TextView)convertView.findViewById(R.id.homeTeamScore);
				holder.awayScore = (TextView)convertView.findViewById(R.id.awayTeamScore);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(matches != null && position < matches.size() ){
				Match match = matches.get(position);
				holder.positionText.setText(match.getRoundInfo().getNumber());
				if(match != null) {
					
					 int awayScoreNum = match.getAwayGoals();
					 int homeScoreNum = match.getHomeGoals();
					 // getResources on a Fragment that is not attached throws
					 // IllegalStateException. This guard skips all team styling for rows built
					 // after the fragment is detached.
					 if(isAdded()) {
						 
						 if(match.getHomeTeam() != null){
						 	 
							 holder.homeTeamName.setText(match.getHomeTeam().getName());
							 // Each branch sets both typeface and colour because a recycled row
							 // keeps the previous match's styling. Example: teamId 7 playing at
							 // home and winning 2-1 gives bold text in the winning colour. At 1-1
							 // it gives normal dark grey. When another team is at home, this name
							 // is always normal dark grey.
							 if(teamId == match.getHomeTeamId()) {
								 
								 if(homeScoreNum > awayScoreNum) {
								 
									 holder.homeTeamName.setTypeface(null, Typeface.BOLD);
									 holder.homeTeamName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
								 } else if(homeScoreNum < awayScoreNum) {
									 holder.homeTeamName.setTypeface(null, Typeface.BOLD);
									 holder.homeTeamName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
								 } else {
	
									 holder.homeTeamName.setTypeface(null, Typeface.NORMAL);
									 holder.homeTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
								 }
							 } else {
								 
								 holder.homeTeamName.setTypeface(null, Typeface.NORMAL);
								 holder.homeTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
							 }
						 }
						 
						 if(match.getAwayTeam() != null) {
	
							 holder.awayTeamName.setText(match.getAwayTeam().getName());
							 // This mirrors the home-side rule with the comparison reversed. With
							 // teamId 7 away, a 0-2 score gives bold text in the winning colour
							 // and 3-1 gives bold text in the losing colour.
							 if(teamId == match.getAwayTeamId()){
								 
								 if(homeScoreNum < awayScoreNum) {
								 
									 holder.awayTeamName.setTypeface(null, Typeface.BOLD);
									 holder.awayTeamName.setTextColor(getResources().getColor(R.color.team_matches_winning_team_color));
								 } else if(homeScoreNum > awayScoreNum) {
									 holder.awayTeamName.setTypeface(null, Typeface.BOLD);
									 holder.awayTeamName.setTextColor(getResources().getColor(R.color.team_matches_losing_team_color));
								 } else {
								 
									 holder.awayTeamName.setTypeface(null, Typeface.NORMAL);
									 holder.awayTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
								 }
							 } else {
							 
								 holder.awayTeamName.setTypeface(null, Typeface.NORMAL);
								 holder.awayTeamName.setTextColor(getResources().getColor(R.color.custom_dark_grey));
							 }
						 }
						 
						 final int sdk = android.os.Build.VERSION.SDK_INT;
						 // The score box gets a won, lost or neutral background from teamId's view
						 // of the match. Example: teamId 7 away at 1-3 matches the first test, so
						 // it gets the won drawable. A draw, or a match where teamId plays neither
						 // side, falls through to the neutral drawable.
						 if ((teamId == match.getHomeTeamId() && homeScoreNum > awayScoreNum) || (teamId == match.getAwayTeamId() && homeScoreNum < awayScoreNum)) {
							 
						     // View.setBackground exists only from API 16 (Jelly Bean). Older
						     // devices use the deprecated setBackgroundDrawable.
						     if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						    	 holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_won_score));
						     } else {
						    	 holder.resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edges_won_score));
						     }
						} else if ((teamId == match.getHomeTeamId() && homeScoreNum < awayScoreNum) || (teamId == match.getAwayTeamId() && homeScoreNum > awayScoreNum)){
							
							if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
						     } else {
						    	 holder.resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edges_lost_score));
						     }
						} else {
							
							if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_score));
						     } else {
						    	 holder.resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edges_score));
						     }
						}
					 }
					 
					// Status 0 shows the display date instead of the score and status 3 shows the
					// postponed text. Every other status shows the two goal counts.
					if(match.getMatchStatus() == 0) {
						holder.resultLayout.setVisibility(View.GONE);
						holder.dateLayout.setVisibility(View.VISIBLE);
						holder.dateText.setText(match.getDisplayDate());
					} else if(match.getMatchStatus() == 3) {
						holder.resultLayout.setVisibility(View.GONE);
						holder.dateLayout.setVisibility(View.VISIBLE);
						holder.dateText.setText(getResources().getString(
								R.string.match_postponed));
					} else {
						holder.resultLayout.setVisibility(View.VISIBLE);
						holder.dateLayout.setVisibility(View.GONE);
						if(holder.homeScore != null){
							holder.homeScore.setText(String.valueOf(homeScoreNum));
						}
						if(holder.awayScore !=null){
							holder.awayScore.setText(String.valueOf(awayScoreNum));
						}
					}
				}
				
				if(isAdded()) {
					// Odd positions get dashboard_bg_color and even positions get white. For
					// example, rows 0, 1 and 2 come out white, tinted and white.
					convertView.setBackgroundColor(position % 2 == 1 ? getResources().getColor(R.color.dashboard_bg_color) :  getResources().getColor(R.color.white));
				}
				return convertView;
			}
			// This is reached only when the position lies beyond the list.
			return null;
		}

	}
	
	/**
	 * These are the cached child views of one row, stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView positionText;
		TextView homeTeamName;
		TextView awayTeamName;
		LinearLayout resultLayout;
		LinearLayout dateLayout;
		TextView dateText;
		TextView homeScore;
		TextView awayScore;
	}

}
