/*
 * Lists one team's matches taken from StandingsManager.getHomeMatches() and opens
 * MatchDetailsDialogActivity for a tapped row. The team id comes from the host
 * TeamMatchesActivity's intent extras when the view is created. The list is looked up once and
 * shared by the inner MatchAdapter and the item click listener, so a row position indexes the same
 * Match in both. Rows are recycled through ViewHolder tags and shaded by the result seen from
 * teamId. onStart only calls super, and the connection callbacks and refresh have empty bodies, so
 * nothing updates the list later.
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

public class TeamMatchesListFragment extends ConnectionFragment {

	private TeamMatchesActivity teamActivity;
	
	private ListView matchesList;
	
	private MatchAdapter adapter;
	
	/**
	 * This is -1 if the intent carries no team id. getView compares it with each match's home and
	 * away ids.
	 */
	private int teamId;
	
	/**
	 * The list given to the adapter, which the click listener reads by position. It is null until
	 * onCreateView finds the team's list.
	 */
	private ArrayList<Match> matches;
	
	/**
	 * The section number is kept in the arguments Bundle, which Android restores when it
	 * re-creates the fragment.
	 */
	public static TeamMatchesListFragment newInstance(int sectionNumber){

		TeamMatchesListFragment matchesFragment = new TeamMatchesListFragment();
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
		// The host must be a TeamMatchesActivity, or this cast throws ClassCastException.
		teamActivity = ((TeamMatchesActivity)getActivity());
		
		Bundle extras = teamActivity.getIntent().getExtras();
		if(extras != null){
			teamId = extras.getInt("extra_team_id", -1);
			// If the id is missing or StandingsManager has no team matches yet, this block is
			// skipped. The list then has no adapter and shows nothing.
			if(teamId >= 0 && StandingsManager.getInstance().getTeamMatches() != null){
				
				ArrayList<Match> homeMatches = StandingsManager.getInstance().getHomeMatches().get(teamId);
				if(homeMatches != null){
					// Only scans the leading matches; the list is shown unfiltered
					for(int i = 0; i < homeMatches.size() && homeMatches.get(i).getMatchStatus() == 2 && homeMatches.get(i).getMatchStatus() == 3; i++){
					}
				}
					
				matches = homeMatches;
				// homeMatches may be null. getCount then gives 0 and getItem gives null.
				adapter = new MatchAdapter(getActivity(), homeMatches);
				if(matchesList != null) {
					
					matchesList.setAdapter(adapter);
					matchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							// Indexing the fragment's list is correct only because it is the same
							// list the adapter displays.
							Match selectedMatch = matches.get(position);
							Intent intent  = new Intent(teamActivity, MatchDetailsDialogActivity.class);
							// The Match is passed as a Parcelable extra, so the cast fails at tap
							// time if Match does not implement Parcelable.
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
	 * This is an inner class, so it uses the enclosing fragment's teamId, isAdded and
	 * getResources.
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
		
			// Every row reports id 0, and the click handler works from position.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHolder holder;
			// When there is no recycled view, a row is inflated and its children are cached in a
			// ViewHolder set as the view's tag.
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
					 
					 // The styling calls getResources, which throws IllegalStateException if the
					 // fragment is not attached. Detached rows therefore keep whatever styling the
					 // recycled view had.
					 if(isAdded()) {
						 if(match.getHomeTeam() != null) {
						 
							 holder.homeTeamName.setText(match.getHomeTeam().getName());
							 // All three branches reset typeface and colour so that a reused row
							 // never keeps another match's look. Example: teamId 4 at home losing
							 // 0-1 gives bold text in the losing colour, and 2-2 gives normal dark
							 // grey.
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
							 // The away name uses the opposite comparison. With teamId 4 away, 1-2
							 // gives the winning colour, 2-1 gives the losing colour, and equal
							 // goals give normal dark grey.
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
						 // && binds tighter than ||, so each side tests its own team and score
						 // pair. Example: teamId 4 at home winning 3-0 picks the won drawable.
						 // Losing picks the lost drawable. A draw, or a match not involving
						 // teamId, picks the neutral one.
						 if (teamId == match.getHomeTeamId() && homeScoreNum > awayScoreNum || teamId == match.getAwayTeamId() && homeScoreNum < awayScoreNum) {
						 
						     // setBackground is available from API 16 (Jelly Bean). Earlier
						     // versions need setBackgroundDrawable.
						     if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						    	 holder.resultLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edges_won_score));
						     } else {
						    	 holder.resultLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edges_won_score));
						     }
						} else if (teamId == match.getHomeTeamId() && homeScoreNum < awayScoreNum || teamId == match.getAwayTeamId() && homeScoreNum > awayScoreNum){
							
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
					 
					// Status 0 hides the score box and shows the display date, and status 3 shows
					// the postponed string. Any other status shows the goal counts.
					if(match.getMatchStatus() == 0) {
						holder.resultLayout.setVisibility(View.GONE);
						holder.dateLayout.setVisibility(View.VISIBLE);
						holder.dateText.setText(match.getDisplayDate());
					} else if(match.getMatchStatus() == 3){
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
				
				if(isAdded()){
					// The background alternates by position parity. Odd rows use
					// dashboard_bg_color and even rows use white.
					convertView.setBackgroundColor(position % 2 == 1 ? getResources().getColor(R.color.dashboard_bg_color) :  getResources().getColor(R.color.white));
				}
				return convertView;
			}
			// This is returned only for a position past the end of the list.
			return null;
		}

	}
	
	/**
	 * This holds the looked-up child views of one row so that getView can restyle a recycled row
	 * directly.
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
