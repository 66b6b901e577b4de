/*
 * Drives the main screen, which shows the matches, standings and scorers of one round of a season
 * in three swipeable tabs, with a side drawer that lists seasons and teams and holds feedback,
 * rating and subscription actions. A season arrives in onResultReceived. When it carries its
 * teams, they are stored with its matches, rounds and players in the StandingsManager singleton,
 * and RefreshTask derives the per-round maps on a background thread. RefreshTask's onPostExecute
 * then picks the current round, switches a 30-second auto-refresh timer on or off and calls
 * onSeasonLoaded, which hands that round's data to the three fragments. The field currentStage, a
 * 1-based round number where zero or less means no round, is shared by the arrow buttons, the
 * stage picker, the tab listener and the pager adapter. onCreate must set up the toolbar, pager
 * and drawer before the first season is pushed, because those steps create the views the later
 * calls write to.
 */
package com.renvato.liga1.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.FeedbackHelper;
import com.renvato.liga1.advertising.AdSlot;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.fragments.RankingFragment;
import com.renvato.liga1.fragments.ResultsFragment;
import com.renvato.liga1.fragments.ScorersFragment;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Round;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.scheduling.FrequencyCapper;
import com.renvato.liga1.standings.PrefsStore;
import com.renvato.liga1.standings.StandingsManager;
import com.renvato.liga1.ui.SlidingTabLayout;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Liga1MainActivity extends BaseActivity {

    protected static boolean timerAllowed;

    private static AdSlot adSlot = new AdSlot() {
    };
    /**
     * Maps each drawer group title to its icon resource. Titles are the keys, so two groups with
     * equal titles would share one entry.
     */
    public static HashMap<String, Integer> drawerGroupIcons;
    /**
     * Created on the first startAutoRefresh. After stopAutoRefresh cancels it, scheduling on it
     * throws IllegalStateException, which startAutoRefresh handles by replacing it.
     */
    private Timer refreshTimer;
    /**
     * 1-based number of the shown round, used as the key into the by-round maps of
     * StandingsManager. It is set to -1 when no season data is loaded, and onSeasonLoaded then
     * shows the no-information label.
     */
    private int currentStage;
    /**
     * Takes the round chosen after the last background computation. It is written only in
     * RefreshTask.onPostExecute.
     */
    private int previousStage;
    /**
     * Season id that the auto-refresh timer passes to loadSeason on each tick.
     */
    private int loadedSeasonId;
    /**
     * Tells startAutoRefresh not to schedule a second repeating task on the same timer.
     */
    private boolean timerRunning = false;
    /**
     * Set in onPause from timerRunning, so that onResume restarts the timer only if it was running
     * before the pause.
     */
    private boolean refreshOnResume = false;
    /**
     * Group titles in display order: an optional season group, an optional team group, then
     * feedback and rate. The position arithmetic in onGroupClick depends on this order.
     */
    private List<String> drawerTitles;
    /**
     * Children per group title. Season groups hold League objects and team groups hold Team
     * objects, which onChildClick tells apart with instanceof.
     */
    private HashMap<String, List<Object>> drawerChildren;
    private ExpandableMenuAdapter drawerAdapter;
    private ExpandableListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    private ViewPager pager;

    private SlidingTabLayout tabs;
    private StagePagerAdapter pagerAdapter;

    private com.readystatesoftware.systembartint.SystemBarTintManager actionHelper;

    private Button stageButton;

    private ImageButton buttonLeft;

    private ImageButton buttonRight;

    private RelativeLayout stageSelectLayout;

    private ImageButton selectStageButton;

    private Animation slideInAnimation;

    private Animation slideOutAnimation;

    /**
     * Its value is a 0-based index into the round list, so round currentStage sits at value
     * currentStage - 1.
     */
    private NumberPicker stagePicker;

    /**
     * The three tab fragments are first made by createFragments. They are then replaced in
     * instantiateItem by the instances the FragmentManager actually attaches.
     */
    private RankingFragment standingsFragment;

    private ResultsFragment matchesFragment;

    private ScorersFragment scorersFragment;


    private Toolbar toolbar;

    private Drawable homeIcon = null;

    /**
     * Installs the toolbar as the action bar and wires its notifications button to open
     * ActivateNotificationsDialogActivity. If the layout has no toolbar, nothing is wired and the
     * field stays null; setupDrawer later passes that field to the drawer toggle.
     */
    private void setupToolbar() {
        this.toolbar = ((Toolbar) this.findViewById(R.id.toolbar));
        if (this.toolbar != null) {
            this.toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(this.toolbar);
            ((ImageButton) this.toolbar.findViewById(R.id.notifcations_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Liga1MainActivity.this, ActivateNotificationsDialogActivity.class);
                    Liga1MainActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds the three-tab pager and its sliding tab strip, fills each tab's fragment lazily when
     * it is selected, and wires the round header: the stage button opens the picker, and the left
     * and right arrows step through the rounds.
     */
    private void setupViewPager() {
        actionHelper = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        actionHelper.setStatusBarTintEnabled(true);

        pagerAdapter = new StagePagerAdapter(getFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabView(R.layout.custom_tab_text_layout, R.id.tabTile);

        // Setting the color for the tabs
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.white));

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        // Setting Page Margin between fragments
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(size);
        // Opens on tab 0, the matches tab.
        pager.setCurrentItem(0);
        // On each tab selection, an empty fragment is filled from StandingsManager. A fragment
        // that already has data only has its refresh indicator hidden.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("onClick onPageSelected " + position);
                // The matches tab takes the season's full match list here, not the by-round map
                // that onSeasonLoaded uses.
                if (position==0) {
                    if (matchesFragment != null && (matchesFragment.getMatches() == null || matchesFragment.getMatches().size() == 0)) {
                        if (StandingsManager.getInstance().getMatches() != null && StandingsManager.getInstance().getMatches().size() > 0) {
                            matchesFragment.onDataReceived(StandingsManager.getInstance().getMatches());
                        } else {
                            // No matches are held at all, so the tab shows the
                            // service-not-available state instead of an empty list.
                            matchesFragment.onConnectionError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                        }
                        matchesFragment.hideRefreshing();
                    }else if(matchesFragment != null) {
                        matchesFragment.hideRefreshing();
                    }
                } else if(position==1){
                    if (standingsFragment != null && (standingsFragment.getItems() == null || standingsFragment.getItems().size() == 0)) {
                        standingsFragment.onDataReceived(StandingsManager.getInstance().getStandingsByRound().get(currentStage));
                    }else if(standingsFragment != null) {
                        standingsFragment.hideRefreshing();
                    }
                } else if(position==2){
                    if (scorersFragment != null && (scorersFragment.getScorers() == null || scorersFragment.getScorers().size() == 0)) {
                        // Scorers are looked up for the current round. A null entry leaves the
                        // list unfilled and calls setNoConnectionVisible(false).
                        if(StandingsManager.getInstance().getScorersByRound().get(currentStage) != null) {
                            scorersFragment.onDataReceived(StandingsManager.getInstance().getScorersByRound().get(currentStage));
                        }else {
                            scorersFragment.setNoConnectionVisible(false);
                        }
                    }else if(scorersFragment != null){
                        scorersFragment.hideRefreshing();
                    }
                }
                // Every tab selection, whether or not data was loaded, is recorded with
                // FrequencyCapper as a secondary event.
                FrequencyCapper.getInstance().recordSecondary();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        LinearLayout headerBar = (LinearLayout) findViewById(R.id.headerBar);

        buttonLeft = (ImageButton) headerBar.findViewById(R.id.buttonLeft);
        buttonRight = (ImageButton) headerBar.findViewById(R.id.buttonRight);

        stageSelectLayout = (RelativeLayout) findViewById(R.id.layout_stage_select);
        stagePicker = (NumberPicker) findViewById(R.id.stage_picker);
        selectStageButton = (ImageButton) findViewById(R.id.selectStageButton);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);

        stageButton = ((Button) headerBar.findViewById(R.id.stage_button));
        stageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only once rounds are known; before that, a tap on the stage
                // button does nothing.
                if(StandingsManager.getInstance().getRoundCount() > 0) {
                    toggleStagePicker();
                }
            }
        });

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStage(false);
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStage(true);
            }
        });
    }

    /**
     * Finds the drawer views, builds the menu, and connects the search box to the drawer adapter's
     * child filter. It also installs the drawer toggle and the group and child click handlers. The
     * handlers read the drawerAdapter field at click time, so they keep working after
     * setupDrawerMenu replaces the adapter.
     */
    private void setupDrawer() {
        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        setupDrawerMenu();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) findViewById(R.id.search);

        //get the AutoCompleteTextView
        int textViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = (TextView) searchView.findViewById(textViewID);
        searchTextView.setTextColor(Color.WHITE);
        searchTextView.setHintTextColor(Color.WHITE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // Submitting and typing both refilter the children, so the list follows each keystroke.
        // Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                drawerAdapter.filterChildren(query);
                expandFirstGroup();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                drawerAdapter.filterChildren(query);
                expandFirstGroup();
                return false;
            }
        });
        // Closing the search passes an empty query to the filter and expands group 1 again.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                drawerAdapter.filterChildren("");
                expandFirstGroup();
                return false;
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
            R.string.drawer_open,
            R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // The toggle is registered as the drawer listener so that it tracks the drawer's open and
        // closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Only groups without children act on a tap. Positions are counted as if the season
                // and team groups sat at 0 and 1, which makes feedback 2 and rate 3 also when
                // either group is missing.
                int position = groupPosition + 4 - drawerTitles.size();
                // Groups with children expand or collapse on a tap and trigger no action here.
                if(drawerAdapter.getChildrenCount(groupPosition)==0) {
                    if(position==2) {
                        FeedbackHelper.sendFeedbackEmail(Liga1MainActivity.this);
                    } else if(position==3) {
                        FeedbackHelper.openStorePage(Liga1MainActivity.this);
                    } else if(position==4) {
                        if (PrefsStore.getInstance().isAdsFree()) {
                            Toast.makeText(Liga1MainActivity.this, "Congratulations! You are a premium user. ", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(Liga1MainActivity.this, SubscribeActivity.class));
                        }
                    }
                }
                // Returning false lets the list apply its default expand or collapse behavior to
                // the group.
                return false;
            }
        });
        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Only a child of a group that currently has children is acted on; the
                // FrequencyCapper call below runs for every child tap.
                if(drawerAdapter.getChildrenCount(groupPosition)>0) {
                    Object child = drawerAdapter.getChild(groupPosition, childPosition);
                    if(child instanceof League) {
                        // The tapped League is matched to a season in StandingsManager by name,
                        // ignoring case. The first match is loaded through onResultReceived.
                        for(League season : StandingsManager.getInstance().getSeasons()) {
                            if(season.getName().toLowerCase().compareTo(((League)child).getName().toLowerCase()) == 0) {
                                onResultReceived(season);
                                break;
                            }
                        }
                    } else if(child instanceof Team) {
                        Team team = (Team) child;
                        // seasonView launches the team screen with request code 401.
                        // onActivityResult here acts only on 400, so returning from the team
                        // screen does not change the round.
                        Intent intent = new Intent(seasonView, TeamMatchesActivity.class);
                        intent.putExtra("extra_team_id", team.getId());
                        seasonView.startActivityForResult(intent, 401);
                    }
                }
                FrequencyCapper.getInstance().recordTertiary();
                return false;
            }
        });
     }

    /**
     * Expands the group at position 1 of the list. With both optional groups present, that is the
     * team group.
     */
    private void expandFirstGroup() {
        drawerList.expandGroup(1);
    }

    @Override
    public void onResultReceived(Object result) {
        if(result != null) {
            if(!(result instanceof League)) {
                return;
            }
            League season = (League) result;
            if(!season.isTemplate()) {
                if(season.getTeams() == null) {
                    League cachedSeason = getCachedSeason(season.getId());
                    // seasonView is set to this activity in onCreate, so this call reenters
                    // onResultReceived with the cached copy. A null copy takes the reset path.
                    seasonView.onResultReceived(cachedSeason);
                    if(cachedSeason == null || cachedSeason.getTeams() == null) {
                        // Neither the passed season nor its cached copy has teams, so a spinner is
                        // shown on the visible tab while loadSeason fetches this season.
                        refreshVisibleFragment();
                        loadSeason(47, season.getId(), 2);
                    }
                    return;
                }
                season.hasScorers();
                StandingsManager.getInstance().setTeams(season.getTeams());
                StandingsManager.getInstance().setMatches(season.getMatches());
                // Rounds are sorted before they are stored, so that the picker labels and list
                // positions follow Round's natural order.
                Collections.sort(season.getRounds());
                StandingsManager.getInstance().setRounds(season.getRounds(), true);
                StandingsManager.getInstance().setPlayers(season.getPlayers());
                new Liga1MainActivity.RefreshTask(this, season).execute();
                return;
            }
            StandingsManager.getInstance().reset();
            StandingsManager.getInstance().updateSeason(season.getId(), season);
            // Sets -1 as the round number, so onSeasonLoaded shows the no-information label and
            // the fragments get null data.
            currentStage = -1;
            onSeasonLoaded();
            loadedSeasonId = season.getId();
            StandingsManager.getInstance().setSelectedSeason(StandingsManager.getInstance().getSeasonById(season.getId()));
        } else {
            StandingsManager.getInstance().reset();
            // A null season resets the manager under id 0 and shows empty tabs.
            StandingsManager.getInstance().updateSeason(0, null);
            currentStage = -1;
            onSeasonLoaded();
        }
        setupDrawerMenu();
    }

    /**
     * Steps the round forward or back and wraps around the range 1..roundCount. With 38 rounds,
     * going next from 38 gives 1, and going back from 1 gives 38. With zero rounds, either
     * direction from -1 gives 0, which still shows the no-information label. With 38 rounds, going
     * next from -1 gives 0, and a second press gives 1.
     */
    public void changeStage(boolean isNext) {
        if (isNext) {
            if (this.currentStage >= StandingsManager.getInstance().getRoundCount()) {
                if (StandingsManager.getInstance().getRoundCount() > 0) {
                    this.currentStage = 1;
                }
            } else {
                this.currentStage += 1;
            }
        } else {
            // Going back from any round at or below 1, including 0 and -1, jumps to the last
            // round, or to 0 when there are no rounds.
            this.currentStage = this.currentStage > 1 ? this.currentStage - 1 : StandingsManager.getInstance().getRoundCount();
        }
        FrequencyCapper.getInstance().recordPrimary();
        onSeasonLoaded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 400) {
                if (data != null) {
                    // If the result carries no current_stage extra, the round stays as it was, and
                    // the labels and fragments are still refreshed.
                    this.currentStage = data.getIntExtra("current_stage", this.currentStage);
                    onSeasonLoaded();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open stage picker. Only when the picker is hidden does it leave the
        // screen.
        if (this.stageSelectLayout.isShown()) {
            this.stageSelectLayout.startAnimation(this.slideOutAnimation);
            this.stageSelectLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle needs configuration changes forwarded so that its icon stays in sync.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Lays out the screen and shows a season before any network load. seasonView must be set
     * before onResultReceived, which calls back through it. The pager and drawer must exist before
     * fragments and data reach them. pauseFragments shows spinners on all three tabs until data
     * arrives. The cached current season is then displayed, and loadLeague(4) requests fresh data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        seasonView = this;

        setupToolbar();
        // The first-free flag is cleared on the first launch that finds it set.
        if(PrefsStore.getInstance().isFirstFree()) {
            PrefsStore.getInstance().setFirstFree(false);
        }
        setupViewPager();
        setupDrawer();
        createFragments();

        initAds();
        pauseFragments();

        StandingsManager.getInstance().loadCurrentLeague();
        onResultReceived(StandingsManager.getInstance().getCurrentSeason());
        loadLeague(4);
    }

    @Override
    public void onDestroy() {
        // A load that ended while the screen was paused may have started the timer again.
        stopAutoRefresh();
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Only the presence of the force_refresh key matters; its value is not read. It triggers
        // the same league load that onCreate starts.
        if (extras != null && extras.containsKey("force_refresh")) {
            loadLeague(4);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The auto-refresh stops while the screen is paused; onResume starts it again.
        this.refreshOnResume = this.timerRunning;
        stopAutoRefresh();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState must run after the activity's state is restored so that the toggle shows the
        // drawer's actual state.
        this.drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SubscribeActivity.showPromptIfDue(this, 14L);
        ReplacementActivity.checkReplacement(this);
        AdConfig.getInstance().refreshIfStale(this);
        // The timer is restarted only if onPause found it running. A timer that RefreshTask
        // switched off stays off.
        if (this.refreshOnResume) {
            startAutoRefresh();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSeasonLoadFailed() {
        if (this.standingsFragment != null) {
            this.standingsFragment.hideRefreshing();
        }
        if (this.matchesFragment != null) {
            this.matchesFragment.hideRefreshing();
        }
        if (this.scorersFragment != null) {
            this.scorersFragment.hideRefreshing();
        }
    }

    /**
     * Updates the stage button label and feeds each fragment the data held for currentStage. The
     * maps are keyed by round number, so for currentStage -1 or 0 the lookups give whatever those
     * keys hold, usually null.
     */
    @Override
    public void onSeasonLoaded() {
        if (this.currentStage <= 0) {
            this.stageButton.setText(getResources().getText(R.string.no_information_available));
        } else {
            this.stagePicker.setValue(this.currentStage - 1);
            // When the round list is missing or currentStage lies outside it, the label falls back
            // to the stage title plus the raw number, for example round 40 of 38.
            if (StandingsManager.getInstance().getRounds() == null || this.currentStage - 1 < 0 || this.currentStage - 1 >= StandingsManager.getInstance().getRounds().size()) {
                this.stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + this.currentStage);
            } else {
                Round round = StandingsManager.getInstance().getRounds().get(this.currentStage-1);
                // Round numbers of up to two characters, such as 7, get the stage title in front.
                // Longer round names are shown on their own.
                if(round.getNumber().length()<=2) {
                    this.stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + round.getNumber());
                } else {
                    this.stageButton.setText(round.getNumber());
                }
            }
        }

        // Without a by-round map, each fragment gets null directly instead of a lookup.
        if (StandingsManager.getInstance().getMatchesByRound() != null) {
            this.matchesFragment.onDataReceived(StandingsManager.getInstance().getMatchesByRound().get(this.currentStage));
        } else {
            this.matchesFragment.onDataReceived(null);
        }

        if (StandingsManager.getInstance().getStandingsByRound() != null) {
            this.standingsFragment.onDataReceived(StandingsManager.getInstance().getStandingsByRound().get(this.currentStage));
        } else {
            this.standingsFragment.onDataReceived(null);
        }

        if (StandingsManager.getInstance().getScorersByRound() != null) {
            this.scorersFragment.onDataReceived(StandingsManager.getInstance().getScorersByRound().get(this.currentStage));
        } else {
            this.scorersFragment.onDataReceived(null);
        }
    }

    /**
     * Supplies the three tab fragments in the order matches, standings, scorers. It reuses the
     * activity's fragment fields instead of making new ones, and it never destroys a page, so all
     * three stay attached while the activity lives.
     */
    public class StagePagerAdapter extends TabPagerAdapter {

        /**
         * getCount comes from this array. The titles, tabIconSelectors and the positions in getItem must
         * stay in the same order: matches, standings, scorers.
         */
        private final String[] tabTitles = new String[]{getResources().getString(R.string.main_screen_tab1_title), getResources().getString(R.string.main_screen_tab2_title), getResources().getString(R.string.main_screen_tab3_title)};

        private final int[] tabIconSelectors = new int[]{R.drawable.tab_matches_selector, R.drawable.tab_standings_selector, R.drawable.tab_scorer_selector};

        public StagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a fragment only when the activity field for that position is still null.
         * Otherwise it returns the existing one. Any position other than 0 or 1 gets the scorers
         * fragment.
         */
        @Override
        public android.app.Fragment getItem(int position) {
            System.out.println("DEBUG getItem " + position);
            if (position == 0) {
                if (matchesFragment == null) {
                    matchesFragment = ResultsFragment.newInstance(position);
                }
                return matchesFragment;
            } else if (position == 1) {
                if (standingsFragment == null) {
                    standingsFragment = RankingFragment.newInstance(position);
                }
                return standingsFragment;
            } else {
                if (scorersFragment == null) {
                    scorersFragment = ScorersFragment.newInstance(position);
                }
                return scorersFragment;
            }

        }

        @Override
        public int getTabIcon(int position) {
            // The position must be 0, 1 or 2; any other value goes past the end of the array.
            return this.tabIconSelectors[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // fragments are kept alive instead of being destroyed
        }

        @Override
        public int getCount() {
            return this.tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment returned is the one the FragmentManager supplies, after a recreation the
            // restored one. The activity's fragment fields take it, so data reaches the shown tabs.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            System.out.println("DEBUG instantiateItem " + position);
            if (position == 0) {
                matchesFragment = (ResultsFragment) createdFragment;
            } else if (position == 1) {
                standingsFragment = (RankingFragment) createdFragment;
                // An empty standings fragment is filled with the current round's standings when
                // that round has at least one entry.
                if(standingsFragment.getItems() == null || standingsFragment.getItems().size()==0){
                    System.out.println("DEBUG instantiateItem 1 " + position);
                    if(StandingsManager.getInstance().getStandingsByRound().get(currentStage) != null && StandingsManager.getInstance().getStandingsByRound().get(currentStage).size()>0) {
                        standingsFragment.onDataReceived(StandingsManager.getInstance().getStandingsByRound().get(Liga1MainActivity.this.currentStage));
                        System.out.println("DEBUG instantiateItem 2 " + position);
                    }
                }
            } else {
                scorersFragment = (ScorersFragment) createdFragment;
                // An empty scorers fragment is filled with the current round's scorers when that
                // round has at least one entry. The matches tab is not filled here; onPageSelected
                // and onSeasonLoaded fill it.
                if(scorersFragment.getScorers() == null || scorersFragment.getScorers().size()==0){
                    System.out.println("DEBUG instantiateItem 1 " + position);
                    if(StandingsManager.getInstance().getScorersByRound().get(currentStage) != null && StandingsManager.getInstance().getScorersByRound().get(currentStage).size()>0) {
                        scorersFragment.onDataReceived(StandingsManager.getInstance().getScorersByRound().get(Liga1MainActivity.this.currentStage));
                        System.out.println("DEBUG instantiateItem 2 " + position);
                    }
                }
            }
            return createdFragment;
        }

    }


    /**
     * The index passed to each newInstance matches its tab position in StagePagerAdapter.
     */
    public void createFragments() {
        standingsFragment = RankingFragment.newInstance(1);
        scorersFragment = ScorersFragment.newInstance(2);
        matchesFragment = ResultsFragment.newInstance(0);
    }

    /**
     * isShown is also false when any ancestor view is hidden, and in that case this call shows the
     * picker layout. Showing sets the layout visible before the slide-in, and hiding starts the
     * slide-out before setting it gone.
     */
    public void toggleStagePicker() {
        if (!this.stageSelectLayout.isShown()) {
            this.stageSelectLayout.setVisibility(View.VISIBLE);
            this.stageSelectLayout.startAnimation(this.slideInAnimation);
        } else {
            this.stageSelectLayout.startAnimation(this.slideOutAnimation);
            this.stageSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the stage picker with one label per round, using the same two-character rule as
     * onSeasonLoaded, and wires its confirm button. It does nothing while no rounds are known, so
     * the picker keeps its previous labels.
     */
    private void setupStagePicker() {
        if(StandingsManager.getInstance().getRounds() != null && StandingsManager.getInstance().getRounds().size() > 0) {
            String[] stageLabels = new String[StandingsManager.getInstance().getRounds().size()];
            for (int i = 0; i < StandingsManager.getInstance().getRounds().size(); i++) {
                if(StandingsManager.getInstance().getRounds().get(i).getNumber().length()<=2) {
                    stageLabels[i] = getResources().getString(R.string.main_screen_stage_title) + " " + StandingsManager.getInstance().getRounds().get(i).getNumber();
                } else {
                    stageLabels[i] = StandingsManager.getInstance().getRounds().get(i).getNumber();
                }
            }
            // NumberPicker requires the displayed labels to cover maxValue - minValue + 1 entries.
            // The old labels are cleared before the range changes and the new ones are set after
            // it. With 12 rounds the range is 0..11 and stageLabels has 12 entries.
            this.stagePicker.setDisplayedValues(null);
            this.stagePicker.setMaxValue(StandingsManager.getInstance().getRounds().size() - 1);
            this.stagePicker.setMinValue(0);
            this.stagePicker.setValue(currentStage-1);
            this.stagePicker.setDisplayedValues(stageLabels);
            // Blocking descendant focus stops the picker's inner text field from taking keyboard
            // input, so a value can only be chosen by scrolling.
            this.stagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            this.stagePicker.setWrapSelectorWheel(false);

            this.stagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    System.out.println("");
                }
            });
            this.selectStageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = stagePicker.getValue();
                    // The new round number comes from the Round's own index, not from the picker
                    // value plus one. For picker value 4 it is whatever getIndex returns for the
                    // fifth sorted round.
                    currentStage =  StandingsManager.getInstance().getRounds().get(index).getIndex();
                    onSeasonLoaded();
                    toggleStagePicker();
                }
            });
        }
    }


    //    League teams refreshers
    // ----------------------------------------
    public void setupDrawerMenu() {
        drawerTitles = new ArrayList<String>();
        drawerChildren = new HashMap<String, List<Object>>();

        // drawerGroupIcons is static and maps each group title to its icon. It is rebuilt on every call
        // together with the group list.
        drawerGroupIcons = new HashMap<String, Integer>();
        League selectedSeason = StandingsManager.getInstance().getSelectedSeason();
        if(selectedSeason!=null) {
            drawerTitles.add(selectedSeason.getName());
            drawerGroupIcons.put(selectedSeason.getName(), R.drawable.ic_achievement_selector);
        }

        if(StandingsManager.getInstance().getTeams()!=null) {
            drawerTitles.add(this.getResources().getString(R.string.drawer_team_title));
            drawerGroupIcons.put(this.getResources().getString(R.string.drawer_team_title), R.drawable.ic_ball_selector);
        }
        drawerTitles.add(this.getResources().getString(R.string.welcome_activity_action_send_feedback));
        drawerGroupIcons.put(this.getResources().getString(R.string.welcome_activity_action_send_feedback), R.drawable.ic_send_selector);
        drawerTitles.add(this.getResources().getString(R.string.welcome_activity_action_rate));
        drawerGroupIcons.put(this.getResources().getString(R.string.welcome_activity_action_rate), R.drawable.ic_star_selector);
        PrefsStore.getInstance().isAdsFree();

        TextView privacy = (TextView)findViewById(R.id.privacyUrl);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page in a browser through an ACTION_VIEW intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/privacy/liga1.html"));
                startActivity(browserIntent);
            }
        });

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView versionTxt = (TextView)findViewById(R.id.version_name);
            // Shows the version name followed by the version code in parentheses.
            versionTxt.setText("v. "+version+"("+pInfo.versionCode+")");
        } catch (PackageManager.NameNotFoundException e) {
            // The package looks up its own info, so this path just logs the exception and leaves
            // the label unchanged.
            e.printStackTrace();
        }

        if(StandingsManager.getInstance().getSelectedSeason()!=null) {
            List<Object> seasonItems = new ArrayList<Object>();
            if (StandingsManager.getInstance().getSeasons() != null) {
                for (int index = 0; index < StandingsManager.getInstance().getSeasons().size(); index++) {
                    if (StandingsManager.getInstance().getSeasons().get(index) != null) {
                        seasonItems.add(StandingsManager.getInstance().getSeasons().get(index));
                    }
                }
            }
            // Index 0 holds the season title here, because it was added first under the same
            // non-null check. Null entries in the season list are left out.
            drawerChildren.put(drawerTitles.get(0), seasonItems);
        }
        if(StandingsManager.getInstance().getTeams()!=null) {
            List<Object> teamItems = new ArrayList<Object>();
            for (int index = 0; index < StandingsManager.getInstance().getTeams().size(); index++) {
                // Null entries in the team list are left out of the drawer.
                if (StandingsManager.getInstance().getTeams().get(index) != null) {
                    teamItems.add(StandingsManager.getInstance().getTeams().get(index));
                }
            }
            drawerChildren.put(drawerTitles.get(1), teamItems);
        }

        // A new adapter replaces the old one on every call, so any filter typed into the search
        // box is not carried over.
        drawerAdapter = new ExpandableMenuAdapter(this, drawerTitles, drawerChildren);
        this.drawerList.setAdapter(drawerAdapter);
    }


    // ----------------------------------------
    public void refresh() {
        // Requests the league load with argument 2, while onCreate and onNewIntent use 4.
        loadLeague(2);
    }

    /**
     * Shows the refresh indicator on every fragment that exists.
     */
    public void pauseFragments() {
        if (this.standingsFragment != null) {
            this.standingsFragment.showRefreshing();
        }
        if (this.matchesFragment != null) {
            this.matchesFragment.showRefreshing();
        }
        if (this.scorersFragment != null) {
            this.scorersFragment.showRefreshing();
        }
    }

    /**
     * Shows the indicator on only one fragment: the first visible one, checked in the order
     * standings, matches, scorers.
     */
    public void refreshVisibleFragment() {
        if (this.standingsFragment != null && this.standingsFragment.isVisible()) {
            this.standingsFragment.showRefreshing();
        } else if (this.matchesFragment != null && this.matchesFragment.isVisible()) {
            this.matchesFragment.showRefreshing();
        } else if(this.scorersFragment != null && this.scorersFragment.isVisible()) {
            this.scorersFragment.showRefreshing();
        }
    }

    /**
     * Schedules loadSeason for loadedSeasonId right away and then every 30000 ms. Timer tasks run
     * on the timer's own thread, so each tick is posted to the UI thread. If a task is already
     * scheduled, nothing new is scheduled.
     */
    public void startAutoRefresh() {
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
        }
        if (!this.timerRunning) {
            try {
                this.refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Liga1MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadSeason(47, Liga1MainActivity.this.loadedSeasonId, 2);
                            }
                        });
                    }
                }, 0L, 30000L);
            } catch (IllegalStateException e) {
                // the previous timer was cancelled, so a new one is needed
                this.refreshTimer = new Timer();
                this.refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Liga1MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadSeason(47, Liga1MainActivity.this.loadedSeasonId, 2);
                            }
                        });
                    }
                }, 0L, 30000L);
            }
        }
        // The flag is set even when no new task was scheduled because the timer was already
        // running.
        this.timerRunning = true;
    }

    public void stopAutoRefresh() {
        // cancel() leaves the cancelled Timer in the field. The next startAutoRefresh hits
        // IllegalStateException on it and replaces it.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.timerRunning = false;
    }

    /**
     * Builds the per-round data for a season that onResultReceived has already stored in
     * StandingsManager, then updates the screen on the UI thread.
     */
    class RefreshTask extends AsyncTask {

        private Liga1MainActivity activity;

        private League season;

        public RefreshTask(Liga1MainActivity activity, League season) {
            this.activity = activity;
            this.season = season;
        }

        /**
         * The StandingsManager steps run off the UI thread in this fixed sequence over the teams,
         * matches, rounds and players stored just before execute(). The season is registered under
         * its id last.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            StandingsManager.getInstance().countTeamGroups();
            StandingsManager.getInstance().indexMatchesByRound();
            StandingsManager.getInstance().computeStandingsByRound();
            StandingsManager.getInstance().indexTeamMatches();
            StandingsManager.getInstance().linkPlayerTeams();
            StandingsManager.getInstance().linkMatchData();
            StandingsManager.getInstance().indexScorersByRound();
            StandingsManager.getInstance().linkScorersToStandings();
            StandingsManager.getInstance().updateSeason(season.getId(), season);
            return null;
        }

        /**
         * Runs on the UI thread once the maps are built. It clears all spinners, moves to the
         * manager's current round, and runs the timer only while hasFinishedMatches holds for that
         * round's matches. It then refreshes the labels and fragments, the selected season, the
         * drawer and the stage picker, in that order.
         */
        @Override
        protected void onPostExecute(Object result) {
            onSeasonLoadFailed();
            // The round is chosen by StandingsManager, so a round the user picked before this
            // refresh is replaced.
            currentStage = StandingsManager.getInstance().getCurrentRoundNumber();
            if (StandingsManager.getInstance().hasFinishedMatches(StandingsManager.getInstance().getMatchesByRound().get(currentStage))) {
                startAutoRefresh();
            } else {
                stopAutoRefresh();
            }
            previousStage = currentStage;
            loadedSeasonId = season.getId();
            onSeasonLoaded();
            StandingsManager.getInstance().setSelectedSeason(StandingsManager.getInstance().getSeasonById(season.getId()));
            setupDrawerMenu();
            setupStagePicker();
        }
    }
}
