/*
 * Shows a league standings table in a RecyclerView, built from group header rows, team rows
 * coloured by zone, footer rows for teams with penalty points, and an optional native ad as the
 * final row. onDataReceived passes a list of team groups to RankingLoadTask, which flattens them
 * into one row list using the league, round and group titles from StandingsManager, and sets the
 * zone counts through updateZones. onPostExecute hands that list and the groups to the fragment
 * and installs a new RankingAdapter. Adapter positions, group offsets and in-group ranks are all
 * indexes into this flattened list. Ads arrive through the NativeAdPreloader callback into
 * bindNativeAd, which fills the single holder the adapter uses for the ad row.
 */
package com.renvato.liga1.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.advertising.NativeAdListener;
import com.renvato.liga1.advertising.NativeAdPreloader;
import com.renvato.liga1.f.ImageScaler;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.TeamStanding;
import com.renvato.liga1.scheduling.FrequencyCapper;
import com.renvato.liga1.standings.PrefsStore;
import com.renvato.liga1.standings.StandingsManager;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingFragment extends ConnectionFragment {

    private RecyclerView recyclerView;
    private int position;
    private RankingAdapter adapter;
    /**
     * Flattened rows in display order: each group's header followed by its teams, then all penalty
     * footers. It is null until a load completes.
     */
    private ArrayList<TeamStanding> items;
    /**
     * The groups as received, parallel to the headers in items; getGroupOffset and
     * getPositionInGroup walk it.
     */
    private ArrayList<List<TeamStanding>> groups;
    private ArrayList<TeamStanding> penaltyFooters;
    private ArrayList<TeamStanding> groupHeaders;
    private Liga1MainActivity liga1Activity;
    private League league;
    /**
     * The zone counts are row counts compared against absolute adapter positions in
     * onBindViewHolder, headers included. updateZones sets them.
     */
    private int championZoneCount;
    private int qualifyZoneCount;
    private int europaZoneCount;
    private int lastZoneCount;
    private int preLastZoneCount;

    private NativeAdPreloader adManager;
    /**
     * A single holder that is reused: the adapter returns this same object for the ad row instead
     * of inflating a new view.
     */
    private NativeAdViewHolder adHolder;
    /**
     * When true, the adapter reports one extra row for the ad.
     */
    private boolean adsVisible = false;

    /**
     * The position goes into the arguments bundle so it is still available when the system
     * recreates the fragment; onCreate reads it back.
     */
    public static RankingFragment newInstance(int position) {

        RankingFragment fragment = new RankingFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    private void bindNativeAd(NativeAd nativeAd, Bitmap icon, Bitmap image) {

        // The ad callback can arrive after the fragment is detached, when getActivity() and
        // getResources() are no longer usable, so the ad is dropped.
        if (!isAdded()) {
            return;
        }

        // The ad view is inflated once. Later ads rebind the same views.
        if (adHolder == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_native_ad_results, null, false);
            adHolder = new NativeAdViewHolder(view);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        // These are the current laid-out size of the image view. They are 0 while the freshly
        // inflated view has not been laid out, and ImageScaler.scale receives them as they are.
        int width = adHolder.mainImage.getWidth();
        int height = adHolder.mainImage.getHeight();

        adHolder.mainImage.setImageBitmap(image);
        if (density == DisplayMetrics.DENSITY_LOW) {
            ImageScaler.scale(width, height, adHolder.mainImage);
        }

        adHolder.icon.setImageBitmap(icon);
        adHolder.title.setText(nativeAd.getAdTitle());
        adHolder.body.setText(nativeAd.getAdBody());
        adHolder.callButton.setText(nativeAd.getAdCallToAction());

        // The whole ad layout is registered, so taps anywhere in it count as ad interactions.
        nativeAd.registerViewForInteraction(adHolder.mainLayout);
        // The AdChoicesView is created only on the first bind, so rebinding later ads does not
        // stack more of them into adLayout.
        if (adHolder.adChoicesView == null) {
            adHolder.adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                       ViewGroup.LayoutParams.MATCH_PARENT);
            adHolder.adLayout.addView(adHolder.adChoicesView, layoutParams);
        }

        // This runs last so the ad row appears only once its views are filled, and only for users
        // who are not ads-free; setAdsVisible refreshes the adapter.
        setAdsVisible(!PrefsStore.getInstance().isAdsFree());
    }

    @Override
    public void onDataReceived(Object result) {

        // The no-connection panel is hidden even for a null result.
        super.onDataReceived(result);

        if (result == null) {
            return;
        }

        // Only list results start a load; any other object only hides the panel. The spinner stays
        // on until onPostExecute calls hideRefreshing.
        if (result instanceof ArrayList) {
            showRefreshing();

            new RankingLoadTask(result).execute();
        }
    }

    /**
     * Headers are TeamStanding rows marked qualified, which the adapter draws as header rows.
     * Labels go by index: the fourth group and any later one all get the relegation label. The
     * rows go into the given items; groupHeaders must already exist.
     */
    public void populateGroups(ArrayList<List<TeamStanding>> groups, ArrayList<TeamStanding> items) {

        for (int i = 0; i < groups.size(); i++) {
            TeamStanding groupStanding = new TeamStanding();
            groupStanding.setQualified(true);
            groupStanding.setLabel(i == 0 ? "Play-Off I"
                                   : i == 1 ? "Play-Off II Group A"
                                   : i == 2 ? "Play-Off II Group B"
                                   : "Play-Off III (Relegation)");
            groupHeaders.add(groupStanding);
            // The header goes in before its group's teams, which is the layout getGroupOffset and
            // getPositionInGroup assume.
            items.add(groupStanding);
            items.addAll(groups.get(i));
        }
    }

    /**
     * Turns an adapter position into a rank within its group. For example, with groups of 6 and 4
     * teams, group 1's header is at getGroupOffset(1) = 7 and its teams are at 8 to 11, so
     * position 9 gives rank 2. Positions in group 0, whose header is at 0, fall through the loop
     * and are already their rank. With no rows or a single group, the position is returned
     * unchanged.
     */
    public int getPositionInGroup(int pos) {

        if (items == null || groups.size() == 1) {
            return pos;
        }
        for (int i = 1; i < groups.size(); i++) {
            int groupOffset = getGroupOffset(i);
            int groupEnd = groups.get(i).size() + groupOffset;
            // The lower bound is exclusive so the header row itself is never given a rank.
            if (pos > groupOffset && pos <= groupEnd) {
                return pos - groupOffset;
            }
        }
        return pos;
    }

    /**
     * getItemCount depends on this flag, so the whole list is refreshed to add or drop the ad row.
     */
    public void setAdsVisible(boolean adsVisible) {

        this.adsVisible = adsVisible;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // index of the group's header row: teams of the previous groups plus their headers
    public int getGroupOffset(int groupIndex) {

        // Example with groups of 6 and 4 teams: group 0 gives 0, and group 1 gives 6 + 1 = 7.
        int offset = 0;
        if (groupIndex > 0) {
            for (int i = 0; i < groupIndex; i++) {
                offset += groups.get(i).size();
            }
        }
        return offset + groupIndex;
    }

    /**
     * This is the live list used by the adapter, not a copy. It is null before the first load and
     * after a load that finished with no view.
     */
    public ArrayList<TeamStanding> getItems() {

        return items;
    }

    /**
     * Requires league to be set, which the load task does before calling this. In the special
     * group layout, counts are set only before the regular rounds end and otherwise keep their
     * previous values; the other branch reads the round stage from StandingsManager instead of
     * currentRound. During that regular phase, the top playoff teams are marked as qualifying and
     * the rest as pre-last. For example, 10 teams with 6 in the playoff give qualify 6 and
     * pre-last 4, so in one group of 11 rows, positions 1 to 6 and 7 to 10 are coloured that way.
     */
    public void updateZones(int currentRound) {

        if (StandingsManager.getInstance().usesSpecialGroupLayout()) {
            if (league.getNumberOfRegularRounds() != 0) {
                if (currentRound < league.getNumberOfRegularRounds()) {
                    championZoneCount = 6;
                    qualifyZoneCount = 0;
                    europaZoneCount = 8;
                    preLastZoneCount = 2;
                    lastZoneCount = 0;
                }
            }
        } else {
            if (league.getNumberOfRegularRounds() != 0) {
                if (StandingsManager.getInstance().getCurrentRoundStage() < league.getNumberOfRegularRounds()) {
                    championZoneCount = 0;
                    qualifyZoneCount = league.getNumberOfTeamsInPlayoff();
                    europaZoneCount = 0;
                    lastZoneCount = 0;
                    if (league.getTeams() != null) {
                        preLastZoneCount = league.getTeams().size() - league.getNumberOfTeamsInPlayoff();
                    }
                } else {
                    championZoneCount = league.getChampionsLeagueSpots();
                    qualifyZoneCount = league.getPreliminaries();
                    europaZoneCount = league.getEuropaLeagueSpots();
                    preLastZoneCount = league.getDowngradePlayoff();
                    lastZoneCount = league.getDowngrade();
                }
            } else {
                // A league without a regular-round count always uses its continental and
                // relegation spot counts.
                championZoneCount = league.getChampionsLeagueSpots();
                qualifyZoneCount = league.getPreliminaries();
                europaZoneCount = league.getEuropaLeagueSpots();
                preLastZoneCount = league.getDowngradePlayoff();
                lastZoneCount = league.getDowngrade();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.out.println("DEBUG onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments, getArguments() returns null
        // and this throws.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be inflated before the super call, because ConnectionFragment looks up the
        // panel, button and swipe layout inside it.
        rootView = inflater.inflate(R.layout.ranking_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rankingsList);
        // A grid with one span lays the rows out as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        liga1Activity = (Liga1MainActivity) getActivity();

        // A new preloader is made each time the view is created. Its ready callback feeds
        // bindNativeAd, which can run at any later time.
        adManager = new NativeAdPreloader(getActivity(), getResources().getString(R.string.facebook_native_ad),
                                          new NativeAdListener() {
                                              @Override
                                              public void onNativeAdReady(NativeAd nativeAd, Bitmap icon, Bitmap image) {
                                                  RankingFragment.this.bindNativeAd(nativeAd, icon, image);
                                              }
                                          });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Wraps the native ad layout. adChoicesView starts null and is created once by bindNativeAd.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mainLayout;
        public ImageView icon;
        public TextView title;
        public TextView body;
        public ImageView mainImage;
        public Button callButton;
        public LinearLayout adLayout;
        public AdChoicesView adChoicesView;

        public NativeAdViewHolder(View view) {
            super(view);

            mainLayout = (RelativeLayout) view.findViewById(R.id.ad_layout_main);
            icon = (ImageView) view.findViewById(R.id.ad_imageview_icon);
            title = (TextView) view.findViewById(R.id.ad_textview_title);
            body = (TextView) view.findViewById(R.id.ad_textview_content);
            mainImage = (ImageView) view.findViewById(R.id.ad_imageview_main);
            callButton = (Button) view.findViewById(R.id.ad_button_call);
            adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        }
    }

    /**
     * doInBackground builds the table off the UI thread in the task's own items, groups and
     * penaltyFooters, so the rows shown meanwhile keep theirs. It writes the fragment's league,
     * groupHeaders (which no row reads) and zones there too, since the zones read StandingsManager,
     * which the main screen's RefreshTask rewrites on the same serial executor. onPostExecute, on
     * the UI thread, hands the rows to the fragment and builds the adapter.
     */
    class RankingLoadTask extends AsyncTask {

        private Object data;
        private ArrayList<TeamStanding> items;
        private ArrayList<List<TeamStanding>> groups;
        private ArrayList<TeamStanding> penaltyFooters;

        /**
         * The raw result is kept as is and is cast in doInBackground.
         */
        RankingLoadTask(Object data) {

            this.data = data;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // New lists are used on each run, so a load never changes the rows the current adapter
            // is showing.
            items = new ArrayList<TeamStanding>();
            // The cast is unchecked: elements that are not lists of TeamStanding only fail later
            // when used.
            groups = (ArrayList<List<TeamStanding>>) data;
            // With no groups, items stays empty; onPostExecute still runs, installs an empty
            // adapter and stops the spinner.
            if (groups == null || groups.size() == 0) {
                return null;
            }

            int currentSeasonId = StandingsManager.getInstance().getCurrentSeasonId();

            // league must be non-null from here on, since the layout check below and updateZones
            // read its round counts.
            league = StandingsManager.getInstance().getSeasonById(currentSeasonId);

            int round = StandingsManager.getInstance().getCurrentRoundNumber();

            groupHeaders = new ArrayList<TeamStanding>();

            // In the playoff phase of the special layout, the fixed Play-Off labels are used
            // instead of the titles from StandingsManager.
            if (StandingsManager.getInstance().usesSpecialGroupLayout() &&
                round >= league.getNumberOfRegularRounds()) {
                populateGroups(groups, items);
            } else {
                HashMap<Integer, Integer> groupsSize = StandingsManager.getInstance().getGroupSizes();
                // With zero or one group size, one shared header object is added before every
                // group, labelled with the team column title. Labels are set only while the
                // fragment is attached, because getResources needs a host.
                if (groupsSize == null || groupsSize.size() == 0 || groupsSize.size() == 1) { // list
                    TeamStanding groupStanding = new TeamStanding();
                    groupStanding.setQualified(true);
                    if (isAdded()) {
                        groupStanding.setLabel(getResources().getString(R.string.ranking_table_column_team));
                    }
                    for (int i = 0; i < groups.size(); i++) {
                        groupHeaders.add(groupStanding);
                        items.add(groupStanding);
                        items.addAll(groups.get(i));
                    }
                } else {
                    // The header count follows the size map, not the groups. The i < groups.size()
                    // guard leaves extra headers without teams when the map has more entries than
                    // there are groups.
                    int totalGroups = groupsSize.size();
                    for (int i = 0; i < totalGroups; i++) {
                        TeamStanding groupStanding = new TeamStanding();
                        groupStanding.setQualified(true);
                        if (isAdded()) {
                            // In groupless mode, the first header gets the east title and every
                            // later one the west title.
                            if (StandingsManager.getInstance().isGroupless()) {
                                String text = i == 0 ? getResources().getString(R.string.group_east_title)
                                                     : getResources().getString(R.string.group_west_title);
                                groupStanding.setLabel(text);
                            } else {
                                StandingsManager.getInstance().loadGroupTitles(getActivity());
                                if (StandingsManager.getInstance().getGroupTitles() != null) {
                                    // Titles are looked up by group index, so the list needs an
                                    // entry for each entry in the size map.
                                    groupStanding.setLabel(StandingsManager.getInstance().getGroupTitles().get(i));
                                }
                            }
                        }
                        groupHeaders.add(groupStanding);
                        items.add(groupStanding);
                        if (i < groups.size()) {
                            items.addAll(groups.get(i));
                        }
                    }
                }
            }

            // footer rows for teams with penalty points, one per team
            penaltyFooters = new ArrayList<TeamStanding>();
            TeamStanding cur;
            for (int i = 0; i < items.size(); i++) {
                cur = items.get(i);
                // Header rows are qualified and are skipped, as are rows without a team.
                if (!cur.isQualified() && cur.getTeam() != null &&
                    cur.getTeam().getPenaltiesCount() != 0) {
                    TeamStanding footerStanding = new TeamStanding();
                    footerStanding.setHighlighted(true);
                    footerStanding.setTeam(cur.getTeam());
                    // Footers are de-duplicated by team id, so a team listed in several groups
                    // gets one footer, taken from its first row.
                    if (penaltyFooters.size() != 0) {
                        boolean found = false;
                        for (TeamStanding auxStanding : penaltyFooters) {
                            if (auxStanding.getTeam().getId() == footerStanding.getTeam().getId()) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            continue;
                        }
                    }
                    penaltyFooters.add(footerStanding);
                }
            }
            // Footers go last, so they are the final penaltyFooters.size() rows. The adapter relies
            // on this to count the bottom zones up from the last team row.
            items.addAll(penaltyFooters);
            // The round argument only matters for the special group layout; the other branch reads
            // the round stage itself.
            updateZones(round);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Rows and groups are swapped in together on the UI thread, so getPositionInGroup
            // never pairs new rows with old groups.
            RankingFragment.this.items = items;
            RankingFragment.this.groups = groups;
            RankingFragment.this.penaltyFooters = penaltyFooters;
            // A new adapter is built for each load; it shares the same list object the fragment
            // now holds.
            adapter = new RankingAdapter(items);
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            } else {
                // With no view to show the rows, items is cleared so that getItems and the click
                // handlers see no data.
                RankingFragment.this.items = null;
            }

            // The spinner stops whether or not the rows were shown.
            hideRefreshing();
        }
    }

    private class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This is the same list object as the fragment's items after the load that created this
         * adapter.
         */
        private List<TeamStanding> items;

        public RankingAdapter(List<TeamStanding> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {

            // For example, 13 rows with ads shown give 14 items, and the last one is the ad.
            return adsVisible ? (items != null ? (items.size() + 1) : 0)
                   : items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {

            // the row after the last item holds the native ad
            if (position == items.size()) {
                // The ad row; bindNativeAd fills it, not onBindViewHolder.
                return 3;
            } else if (items == null || position >= items.size()) {
                // Positions beyond the rows fall back to -1, which onCreateViewHolder treats as a
                // team row.
                return -1;
            } else if (items.get(position).isHighlighted()) {
                // Highlighted rows are the penalty footers. They are checked before headers
                // because footers are never marked qualified.
                return 1;
            } else if (items.get(position).isQualified()) {
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The ad row ends here because its position equals items.size().
            if (items == null || position >= items.size()) {
                return;
            }

            int itemType = getItemViewType(position);
            TeamStanding item = items.get(position);

            if (itemType == 2) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.titleText.setText(item.getLabel());
            } else if (itemType == 0) {
                RankingViewHolder rankingViewHolder = (RankingViewHolder) holder;

                // The row's rank within its group is shown, not its adapter position.
                rankingViewHolder.positionText.setText(String.valueOf(getPositionInGroup(position)));
                rankingViewHolder.positionLayout.setVisibility(View.VISIBLE);

                // Footer rows sit at the end of the list, so their count is subtracted to measure
                // the bottom zones up from the last team row.
                int penalties = 0;
                if (penaltyFooters != null && penaltyFooters.size() > 0) {
                    penalties = penaltyFooters.size();
                }

                if (isAdded()) {
                    // The checks run top-down and the first match wins. For example, with 13 rows,
                    // 2 footers, lastZoneCount 2 and preLastZoneCount 2, positions 9 and 10 get
                    // the last-teams colour and 7 and 8 the pre-last colour.
                    if (position <= championZoneCount) {
                        rankingViewHolder.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_champ_league));
                    } else if (position > championZoneCount && position <= championZoneCount + qualifyZoneCount) {
                        rankingViewHolder.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_champ_league_qualifications));
                    } else if (position > championZoneCount + qualifyZoneCount && position <= championZoneCount + qualifyZoneCount + europaZoneCount) {
                        rankingViewHolder.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_europa_league));
                    } else if (position >= (items.size() - penalties - lastZoneCount)) {
                        rankingViewHolder.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_last_teams));
                    } else if (position >= (items.size() - penalties - lastZoneCount - preLastZoneCount)) {
                        rankingViewHolder.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_pre_last_teams));
                    } else {
                        rankingViewHolder.positionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rank_pos_default));
                    }
                }

                // Logos load through the activity's Volley ImageLoader only when the activity
                // reference was set in onCreateView.
                if (liga1Activity != null) {
                    ImageLoader loader = liga1Activity.getImageLoader();
                    rankingViewHolder.teamLogo.setImageUrl(item.getTeam().getLogoUrl(), loader);
                }
                // The asterisk links this row to the penalty footer below the table.
                if (item.getTeam().getPenaltiesCount() != 0) {
                    rankingViewHolder.teamName.setText(item.getTeam().getName() + "*");
                } else {
                    rankingViewHolder.teamName.setText(item.getTeam().getName());
                }
                rankingViewHolder.matchesText.setText(String.valueOf(item.getPlayed()));
                rankingViewHolder.winsText.setText(String.valueOf(item.getWon()));
                rankingViewHolder.drawsText.setText(String.valueOf(item.getDrawn()));
                rankingViewHolder.lossesText.setText(String.valueOf(item.getLost()));
                rankingViewHolder.goalsText.setText(item.getGoalsFor() + " - " + item.getGoalsAgainst());
                rankingViewHolder.goalDiffText.setText("("
                                                       + String.valueOf(item.getGoalsFor() - item.getGoalsAgainst())
                                                       + ")");
                rankingViewHolder.pointsText.setText(String.valueOf(item.getPoints()));

                int sdk = Build.VERSION.SDK_INT;
                if (isAdded()) {
                    // setBackground exists only from API 16, so older devices use the older
                    // setBackgroundDrawable.
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN){
                        // Row shading alternates by absolute adapter position, so header rows
                        // shift the pattern.
                        if (position % 2 == 1) {
                            rankingViewHolder.rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_list_item_selector));
                        } else {
                            rankingViewHolder.rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_list_item_pare_selector));
                        }
                    } else {
                        if (position % 2 == 1) {
                            rankingViewHolder.rowLayout.setBackground(getResources().getDrawable(R.drawable.custom_list_item_selector));
                        } else {
                            rankingViewHolder.rowLayout.setBackground(getResources().getDrawable(R.drawable.custom_list_item_pare_selector));
                        }
                    }
                }

                // The handler reads the row at the bound position from the fragment's current
                // list. The extras are added only for team rows, but the activity is started
                // either way, with request code 401, and the tap is recorded with FrequencyCapper.
                rankingViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(liga1Activity, TeamMatchesActivity.class);
                        List<TeamStanding> items = RankingFragment.this.items;
                        if (items != null) {
                            if (!items.get(position).isHighlighted() && !items.get(position).isQualified() && items.get(position).getTeam() != null) {
                                intent.putExtra("extra_team_id", items.get(position).getTeam().getId());
                                intent.putExtra("extra_team_position", getPositionInGroup(position));
                                intent.putExtra("extra_team_matches", items.get(position).getPlayed());
                                intent.putExtra("extra_team_victories", items.get(position).getLost());
                                intent.putExtra("extra_team_loses", items.get(position).getGoalsAgainst());
                                intent.putExtra("extra_team_draws", items.get(position).getGoalsFor());
                                intent.putExtra("extra_team_scored_goals", items.get(position).getWon());
                                intent.putExtra("extra_team_rec_goals", items.get(position).getDrawn());
                                intent.putExtra("extra_team_points", items.get(position).getPoints());
                            }
                        }
                        liga1Activity.startActivityForResult(intent, 401);
                        FrequencyCapper.getInstance().recordTertiary();
                    }
                });

                if (position % 2 == 1) {
                    rankingViewHolder.rowLayout.setBackgroundResource(R.drawable.custom_list_item_selector);
                } else {
                    rankingViewHolder.rowLayout.setBackgroundResource(R.drawable.custom_list_item_pare_selector);
                }
            } else {
                // Footer rows reuse RankingViewHolder with the penalty layout and hide the
                // position cell. For example, a team with 3 penalty points reads as "*Name"
                // followed by spaces and "3p".
                RankingViewHolder rankingViewHolder = (RankingViewHolder) holder;

                rankingViewHolder.positionLayout.setVisibility(View.GONE);

                rankingViewHolder.teamName.setText("*" + item.getTeam().getName() + "      " +
                                                   item.getTeam().getPenaltiesCount() + "p");

                // Without a host, getResources cannot be used, so the footer keeps its layout's
                // default background.
                if (!isAdded()) {
                    return;
                }
                rankingViewHolder.rowLayout.setBackgroundColor(getResources().getColor(R.color.ranking_footer_bg_color));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;

            // View types map to layouts: 2 is a header, 1 a penalty footer, 3 the ad, and anything
            // else a team row.
            if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ranking_list_header_item, parent, false);
                viewHolder = new HeaderViewHolder(v);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ranking_list_penalty_item, parent, false);
                viewHolder = new RankingViewHolder(v);
            } else if (viewType == 3){
                // The shared holder is returned as is. bindNativeAd creates adHolder before it
                // calls setAdsVisible, so the ad row it turns on has a holder.
                viewHolder = adHolder;
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ranking_list_item, parent, false);
                viewHolder = new RankingViewHolder(v);
            }
            return viewHolder;
        }

        /**
         * The header layout reuses the rankingTeamName id for its title text.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;

            public HeaderViewHolder(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.rankingTeamName);
            }
        }

        /**
         * Used for both team rows and penalty footers. Footer binding only touches positionLayout,
         * teamName and rowLayout.
         */
        public class RankingViewHolder extends RecyclerView.ViewHolder {

            LinearLayout positionLayout;
            LinearLayout rowLayout;
            TextView positionText;
            NetworkImageView teamLogo;
            TextView teamName;
            TextView matchesText;
            TextView winsText;
            TextView drawsText;
            TextView lossesText;
            TextView goalsText;
            TextView goalDiffText;
            TextView pointsText;

            public RankingViewHolder(View v) {

                super(v);
                rowLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
                positionText = (TextView) v.findViewById(R.id.rankingPositon);
                positionLayout = (LinearLayout) v.findViewById(R.id.rankingPositonLayout);
                teamLogo = (NetworkImageView) v.findViewById(R.id.rankingTeamLogo);
                teamName = (TextView) v.findViewById(R.id.rankingTeamName);
                matchesText = (TextView) v.findViewById(R.id.rankingTeamNrOfMatches);
                winsText = (TextView) v.findViewById(R.id.rankingMatchesWon);
                drawsText = (TextView) v.findViewById(R.id.rankingTeamMatchesEqual);
                lossesText = (TextView) v.findViewById(R.id.rankingTeamMatchesLost);
                goalsText = (TextView) v.findViewById(R.id.rankingTeamGoals);
                goalDiffText = (TextView) v.findViewById(R.id.rankingTeamGoalsDif);
                pointsText = (TextView) v.findViewById(R.id.rankingTeamNrPoints);
            }
        }
    }
}
