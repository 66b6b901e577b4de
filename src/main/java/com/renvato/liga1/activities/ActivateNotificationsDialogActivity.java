/*
 * Lets the user choose which teams to get push notifications for. onCreate builds the toolbar, a
 * Volley image loader for logos, a one-column RecyclerView and a native ad preloader, then takes
 * the team list from StandingsManager; without teams it stops before attaching an adapter. Taps on
 * a row or on the select-all button flip each Team's followed flag in place, and the adapter reads
 * those flags when it draws a row's icon. Leaving through the toolbar back button or the system
 * back key sends the flags to OneSignal as tags. When adEnabled is true, a native ad row sits at
 * position 4 and later team rows shift down by one.
 */
package com.renvato.liga1.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.advertising.NativeAdListener;
import com.renvato.liga1.advertising.NativeAdPreloader;
import com.renvato.liga1.f.BitmapLruCache;
import com.renvato.liga1.f.ImageScaler;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.standings.PrefsStore;
import com.renvato.liga1.standings.StandingsManager;
import com.google.android.gms.ads.AdSize;
import com.onesignal.OneSignal;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateNotificationsDialogActivity extends BaseActivity{

    private RecyclerView notificationsList;
    /**
     * Team list from StandingsManager. The adapter and the select-all button change followed flags
     * on these objects, and saveNotificationSettings reads them back. Null when no standings are
     * available.
     */
    private ArrayList<Team> teams;
    private NotificationsAdapter adapter;

    private ImageLoader logoImageLoader;
    private ImageButton selectAllButton;

    /**
     * Feeds logoImageLoader for every team logo; it is stopped in onDestroy.
     */
    private RequestQueue logoRequestQueue;

    /**
     * Switches the adapter to a layout with one extra ad row at position 4; getItemCount,
     * getItemViewType, onCreateViewHolder and onBindViewHolder all check it.
     */
    private boolean adEnabled = false;
    /**
     * Created lazily by populateNativeAd and handed out by onCreateViewHolder for the ad row, so a
     * single ad view is reused.
     */
    private NativeAdViewHolder nativeAdHolder;
    private NativeAdPreloader nativeAdLoader;

    /**
     * Grid with a span count of 1, so rows stack in a single column; getSpanSize returns 1 for
     * every position, the ad row included.
     */
    private RecyclerView.LayoutManager createLayoutManager(){
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adEnabled && adapter.getItemViewType(position) == 1){
                }

                return 1;
            }
        });
        return layoutManager;
    }

    /**
     * Caches the views of the native ad layout; adChoicesView starts null and is added by
     * populateNativeAd when the first ad arrives.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout mainLayout;
        public ImageView iconImage;
        public TextView titleText;
        public TextView bodyText;
        public ImageView mainImage;
        public Button callToActionButton;
        public LinearLayout adLayout;
        public AdChoicesView adChoicesView;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.ad_layout_main);
            this.iconImage = (ImageView) itemView.findViewById(R.id.ad_imageview_icon);
            this.titleText = (TextView) itemView.findViewById(R.id.ad_textview_title);
            this.bodyText = (TextView) itemView.findViewById(R.id.ad_textview_content);
            this.mainImage = (ImageView) itemView.findViewById(R.id.ad_imageview_main);
            this.callToActionButton = (Button) itemView.findViewById(R.id.ad_button_call);
            this.adLayout = (LinearLayout)itemView.findViewById(R.id.ad_layout);
        }
    }

    /**
     * Called from the preloader's listener once an ad and its bitmaps are ready. Inflates the ad
     * view once, with no parent, and reuses it for later ads. The cover view's size is read before
     * its bitmap is set, and on low-density screens ImageScaler.scale receives that earlier size.
     */
    private void populateNativeAd(NativeAd nativeAd, Bitmap iconBitmap, Bitmap coverPhotoBitmap){
        if(nativeAdHolder == null){
            nativeAdHolder = new NativeAdViewHolder(LayoutInflater.from(this).inflate(R.layout.view_native_ad_results, null, false));
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        int coverWidth = nativeAdHolder.mainImage.getWidth();
        int coverHeight = nativeAdHolder.mainImage.getHeight();
        nativeAdHolder.mainImage.setImageBitmap(coverPhotoBitmap);
        if(density == DisplayMetrics.DENSITY_LOW){ // ldpi devices
            ImageScaler.scale(coverWidth, coverHeight, nativeAdHolder.mainImage);
        }

        nativeAdHolder.iconImage.setImageBitmap(iconBitmap);
        nativeAdHolder.titleText.setText(nativeAd.getAdTitle());
        nativeAdHolder.bodyText.setText(nativeAd.getAdBody());
        nativeAdHolder.callToActionButton.setText(nativeAd.getAdCallToAction());
        // Registers the whole ad layout with the ad SDK so taps on it are handled as ad clicks.
        nativeAd.registerViewForInteraction(nativeAdHolder.mainLayout);

        // The AdChoices view is added only once; later ads reuse it, so no second one is stacked
        // into adLayout.
        if (nativeAdHolder.adChoicesView == null) {
            nativeAdHolder.adChoicesView = new AdChoicesView(this, nativeAd, true);
            RelativeLayout.LayoutParams adChoicesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            nativeAdHolder.adLayout.addView(nativeAdHolder.adChoicesView, adChoicesParams);
        }
    }

    /**
     * Wires the toolbar's back and select-all buttons, then installs the toolbar as the action
     * bar. If the layout has no toolbar, none of these listeners are set.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            Button backButton = (Button) toolbar.findViewById(R.id.button_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags are sent before finishing, just as in onBackPressed, so both ways out
                    // save the choices.
                    saveNotificationSettings();
                    finish();
                }
            });

            // The button starts unselected whatever the teams' flags are, so the first tap follows
            // every team.
            selectAllButton = (ImageButton)findViewById(R.id.checkAll);
            selectAllButton.setSelected(false);
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teams == null) {
                        return;
                    }
                    boolean selectAll = true;
                    // Unselected means follow all. For example, with three teams a first tap marks
                    // all three followed and selects the button, and a second tap clears all
                    // three.
                    if (!selectAllButton.isSelected()){
                        for (Team team:teams) {
                            team.setFollowed(true);
                        }
                        selectAll = true;
                    }else{
                        for (Team team:teams) {
                            team.setFollowed(false);
                        }
                        selectAll = false;
                    }

                    // A full refresh is needed because every row's flag changed, and bound rows
                    // otherwise update their icon only on their own tap.
                    adapter.notifyDataSetChanged();
                    selectAllButton.setSelected(selectAll);
                }
            });

            this.setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onBackPressed() {
        // Tags go out first, before the default handling finishes the activity.
        saveNotificationSettings();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Stops this activity's logo request queue before teardown.
        logoRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_teams_to_notify_layout);

        setupToolbar();

        PrefsStore.getInstance().isAdsFree();

        // The queue is made once per instance; logoImageLoader pairs it with an in-memory
        // BitmapLruCache for logos.
        if(logoRequestQueue == null){
            logoRequestQueue = Volley.newRequestQueue(this);
        }

        logoImageLoader = new ImageLoader(logoRequestQueue, new BitmapLruCache());

        notificationsList = (RecyclerView)findViewById(R.id.notif_recycler_view);
        if(notificationsList != null){
            notificationsList.setLayoutManager(createLayoutManager());
        }

        // The preloader fetches a native ad for the configured placement id and calls
        // populateNativeAd when the ad and its bitmaps are ready.
        nativeAdLoader = new NativeAdPreloader(this,getResources().getString(R.string.facebook_native_ad),
                new NativeAdListener() {
                    @Override
                    public void onNativeAdReady(NativeAd nativeAd, Bitmap iconBitmap, Bitmap coverPhotoBitmap) {
                        populateNativeAd(nativeAd, iconBitmap, coverPhotoBitmap);
                    }
                });

        this.teams = StandingsManager.getInstance().getTeams();

        // Without teams the activity stops here, so no adapter is attached and initAds is not
        // called.
        if(this.teams == null){
            return;
        }

        setupAdapter();

        // adSize is inherited from BaseActivity and is set just before initAds runs.
        adSize = AdSize.LARGE_BANNER;

        super.initAds();
    }

    /**
     * Adapter over the team list with an optional ad row. It binds each Team's name, logo and
     * followed icon, and a tap on a row toggles that Team's flag.
     */
    private class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Team> items;

        public class TeamViewHolder extends RecyclerView.ViewHolder{

            private NetworkImageView teamLogo;
            private TextView teamName;
            private LinearLayout rootLayout;
            private ImageView notifIcon;

            public TeamViewHolder(View itemView) {
                super(itemView);

                teamLogo = (NetworkImageView)itemView.findViewById(R.id.notifTeamLogo);
                teamName = (TextView)itemView.findViewById(R.id.notifTeamName);
                rootLayout = (LinearLayout)itemView.findViewById(R.id.rootLayout);
                notifIcon = (ImageView)itemView.findViewById(R.id.notif_icon);
            }
        }

        /**
         * Keeps the list reference as passed, so flag changes on its Team objects are the ones the
         * activity later saves.
         */
        public NotificationsAdapter(List<Team> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            if (adEnabled && viewType == 1) {
                return nativeAdHolder;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notif_card_item_2, parent, false);
                return new TeamViewHolder(view);
            }
        }

        @Override
        public int getItemCount() {
            if (adEnabled) {
                return (items != null) ? items.size() + 1 : 0;
            } else {
                return (items != null) ? items.size() : 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            int newViewType = super.getItemViewType(position);

            if (adEnabled && position == 4) {
                newViewType = 1;
            }

            return newViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

            if (adEnabled && position == 4) {
                return;
            }

            if (adEnabled && position > 4) {
                position--;
            }

            final Team team = items.get(position);
            final TeamViewHolder teamHolder = (TeamViewHolder) holder;
            teamHolder.teamName.setText(team.getName());

            if(team.isFollowed()){
                teamHolder.notifIcon.setVisibility(View.VISIBLE);
            }else{
                teamHolder.notifIcon.setVisibility(View.INVISIBLE);
            }

            teamHolder.teamLogo.setImageUrl(team.getLogoMedium(), logoImageLoader);

            if(teamHolder.rootLayout != null){
                teamHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the shared Team and updates only this row's icon,
                        // without notifying the adapter.
                        team.setFollowed(!team.isFollowed());

                        if(team.isFollowed()){
                            teamHolder.notifIcon.setVisibility(View.VISIBLE);
                        }else{
                            teamHolder.notifIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            // Stripes use the team index after the ad shift: odd indexes get the dashboard color
            // and even ones white, so index 3 is tinted and index 4 is white.
            if(position % 2 == 1){
                teamHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
            }else{
                teamHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread, as it is when called
     * from onCreate.
     */
    public void setupAdapter(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new NotificationsAdapter(teams);
                notificationsList.setAdapter(adapter);
            }
        });
    }

    /**
     * Builds one OneSignal tag per team, keyed by "t_" plus the team id.
     */
    public void saveNotificationSettings(){
        // Without standings there are no teams, and nothing to send.
        if (this.teams == null) {
            return;
        }
        JSONObject notificationsTags = new JSONObject();

        // A followed team gets its own key as the value, so id 7 becomes t_7 = t_7; an unfollowed
        // team gets an empty value. Each put has its own try, so a failing team is logged and the
        // remaining teams are still tagged.
        for (Team t: this.teams) {
            try{
                if (t.isFollowed()){
                    notificationsTags.put("t_"+t.getId(), "t_"+t.getId());
                }else{
                    notificationsTags.put("t_"+t.getId(), "");
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        // All tags are sent together in a single call.
        OneSignal.sendTags(notificationsTags);
    }
}
