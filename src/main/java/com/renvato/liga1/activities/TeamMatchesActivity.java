/*
 * Shows one team: a toolbar with its name, logo and optional rank and points, above a four-tab
 * pager of fragments. The intent extras carry "extra_team_id", "extra_team_position" and
 * "extra_team_points", and a position of 0 means no rank is shown. onCreate creates teamData,
 * finds rankText and pointsText and reads the extras before setupToolbar, which needs all of them;
 * then it sets up ads, the pager and the tab fragments. The four fragment fields are shared by the
 * pager adapter, the page-change listener and createTabFragments, and each of them can overwrite
 * the fields.
 */
package com.renvato.liga1.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.fragments.TeamMatchesFragment;
import com.renvato.liga1.fragments.TeamMatchesListFragment;
import com.renvato.liga1.fragments.TeamMatchesFragment2;
import com.renvato.liga1.fragments.TeamScorersFragment;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.model.TeamStanding;
import com.renvato.liga1.standings.StandingsManager;
import com.renvato.liga1.ui.SlidingTabLayout;

import free.football.country.league.india.R;

public class TeamMatchesActivity extends BaseActivity  {

	private Bundle extras;
	
	/**
	 * Created in onCreate before setupToolbar, which sets its team.
	 */
	TeamStanding teamData;

	// Declaring Your View and Variables

	private ViewPager pager;
	private TeamPagerAdapter pagerAdapter;
	private SlidingTabLayout tabs;

	// Toolbar
    private Toolbar toolbar; 
    NetworkImageView teamIcon;
    TextView teamNameText;
    TextView teamPositionText, teamPointsText, rankText, pointsText;
    
    /**
     * -1 when the extra is absent, which skips the team lookup in setupToolbar.
     */
    private int teamId;
    
    private TeamMatchesFragment2 allMatchesFragment;
    private TeamMatchesListFragment homeMatchesFragment;
    private TeamMatchesFragment awayMatchesFragment;
    private TeamScorersFragment scorersFragment;
    
    /**
     * Must run after onCreate has assigned teamData, rankText, pointsText and extras, since it
     * reads all four.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);           
            
            teamIcon = (NetworkImageView)toolbar.findViewById(R.id.teamIcon);
            
            teamNameText = (TextView)toolbar.findViewById(R.id.teamName);

            teamPositionText = (TextView)findViewById(R.id.teamPositon);
            teamPointsText = (TextView)findViewById(R.id.teamNrPoints);
           
            if(teamId != -1) {
            	Team team = StandingsManager.getInstance().getTeamById(teamId);
            	
            	// setTeam receives whatever the lookup returned, even null.
            	this.teamData.setTeam(team);
            	
            	if(team != null) {
            		teamNameText.setText(team.getName());
            		teamIcon.setImageUrl(team.getLogoMedium(), imageLoader);
            		
            		// A position of 0 means no rank: the labels stay hidden and the toolbar
            		// shrinks to toolbar_team_height_no_rank.
            		if(extras.getInt("extra_team_position", 0) != 0) {
            			
            			rankText.setVisibility(View.VISIBLE);
                        pointsText.setVisibility(View.VISIBLE);
                        
                        teamPositionText.setText(String.valueOf(extras.getInt("extra_team_position", 0)));
                        teamPointsText.setText(String.valueOf(extras.getInt("extra_team_points", 0)));
            		} else {
            			 toolbar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.toolbar_team_height_no_rank);
            		}
            		
            		
            		
            	}
            }

        }
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.team_matches_layout);
	    
	    teamData = new TeamStanding();

	    seasonView = this;
	    
	    rankText = (TextView) findViewById(R.id.rankText);
        pointsText = (TextView) findViewById(R.id.ptsText);
        
        // Hidden until setupToolbar finds a non-zero position.
        rankText.setVisibility(View.INVISIBLE);
        pointsText.setVisibility(View.INVISIBLE);
        
        extras = getIntent().getExtras();

        if(extras !=null){
        	teamId = extras.getInt("extra_team_id", -1);

        	// The same zero rule hides the whole score header.
        	if(extras.getInt("extra_team_position", 0) == 0) {
        		((LinearLayout) findViewById(R.id.teamScoreHeaderLayout)).setVisibility(View.GONE);
        	} else {
        		 ((TextView)findViewById(R.id.teamPositon)).setText(String.valueOf(extras.getInt("extra_team_position", 0)));
                 ((TextView)findViewById(R.id.teamNrPoints)).setText(String.valueOf(extras.getInt("extra_team_points", 0)));
        	}
        }
        
        setupToolbar();
        
        initAds();
        	        
	    setupViewPager();

	    createTabFragments();
	
	}
	
	@Override
    public void onDestroy() {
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

	
	public void setupViewPager() {

        pagerAdapter = new TeamPagerAdapter(getFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        tabs.setViewPager(pager);

        // 4 dp converted to pixels; for example, at density 2.0 the margin is 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Selecting page 0, 1 or 2 refreshes whichever fragment instance the matching field
            // holds at that moment; page 3 is not refreshed.
            @Override
            public void onPageSelected(int position) {                           
            	System.out.println("onClick onPageSelected " + position);
                if (position == 0) {
                    if (allMatchesFragment != null) {
                        allMatchesFragment.refresh();
                    }
                } else if (position == 1) {
                    if (homeMatchesFragment != null) {
                        homeMatchesFragment.refresh();
                    }
                } else if (position == 2) {
                    if (awayMatchesFragment != null) {
                        awayMatchesFragment.refresh();
                    }
                }
            }

        });
    }
	
	public class TeamPagerAdapter extends TabPagerAdapter {
	    /**
	     * Four titles give four pages; every position from 3 on is given a TeamScorersFragment.
	     */
	    private final String[] tabTitles = { getResources().getString(R.string.team_screen_tab1_title), 
	    										getResources().getString(R.string.team_screen_tab2_title), 
	    										getResources().getString(R.string.team_screen_tab3_title), 
	    										getResources().getString(R.string.main_screen_tab3_title)}; 

	    public TeamPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public int getCount() {
	        return tabTitles.length;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return tabTitles[position];
	    }

	    /**
	     * Creates a new fragment on each call and stores it in the matching field, so the
	     * page-change listener refreshes this instance.
	     */
	    @Override
	    public Fragment getItem(int position) {
	    	
	    	Fragment f = null;

	        if (position == 0) {
	        	allMatchesFragment = TeamMatchesFragment2.newInstance(position);
	        	f = allMatchesFragment;
	        } else if(position == 1){
	        	homeMatchesFragment = TeamMatchesListFragment.newInstance(position);
	        	f = homeMatchesFragment;
	        } else if(position== 2){
	            awayMatchesFragment = TeamMatchesFragment.newInstance(position);
	            f = awayMatchesFragment;            
	        } else {
	        	scorersFragment = TeamScorersFragment.newInstance(position);
	        	f = scorersFragment; 
	        }
	        return f;
	    }  
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Pages are intentionally never destroyed
	    }
	    
		/**
		 * The returned fragment is always the one TabPagerAdapter supplies. The fields are filled
		 * only when null, and then with new instances that are separate from the one returned.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final Fragment fragment = (Fragment) super.instantiateItem(
					container, position);

			if (position == 0) {
				if (allMatchesFragment == null) {
					allMatchesFragment = TeamMatchesFragment2.newInstance(position);
					
				}
			} else if (position == 1) {
				if (homeMatchesFragment == null) {
					homeMatchesFragment = TeamMatchesListFragment.newInstance(position);

				}
			} else if (position == 2) {
				if (awayMatchesFragment == null) {
					awayMatchesFragment = TeamMatchesFragment.newInstance(position);

				}
			}  else {
				if (scorersFragment == null) {
					scorersFragment = TeamScorersFragment.newInstance(position);

				}
			} 
			
			return fragment;
		}
	}

	/**
	 * Overwrites all four fields with new instances; a later getItem call for a page replaces its
	 * field again with the instance it creates.
	 */
	public void createTabFragments() {

		allMatchesFragment = TeamMatchesFragment2.newInstance(0);
		homeMatchesFragment = TeamMatchesListFragment.newInstance(1);
		awayMatchesFragment = TeamMatchesFragment.newInstance(2);
		scorersFragment = TeamScorersFragment.newInstance(3);
		
	}
	
}
