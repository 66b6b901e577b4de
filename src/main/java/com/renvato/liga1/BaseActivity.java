/*
 * Activity with shared backend loading and ad handling, plus empty hooks (onSeasonLoadFailed,
 * onResultReceived, onSeasonLoaded) for overriding. loadLeague fetches competition 47 over Volley
 * and stores it in StandingsManager and PrefsStore. It then chains to loadSeason, which parses one
 * season into a League, caches it by id and hands it to seasonView.onResultReceived. The banner
 * comes from the Amazon ad SDK or AdMob according to AdConfig's provider; it shows itself on load,
 * and hides on failure or when a subscription broadcast arrives. Interstitials are preloaded in
 * onCreate and shown when ActionDispatcher calls execute, and onDestroy releases the dispatcher,
 * the receivers and both request queues.
 */
package com.renvato.liga1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.activities.AdConfig;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.connectivity.BackendRequest;
import com.renvato.liga1.connectivity.RequestFactory;
import com.renvato.liga1.f.Analytics;
import com.renvato.liga1.f.BitmapLruCache;
import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.League;
import com.renvato.liga1.scheduling.ActionDispatcher;
import com.renvato.liga1.standings.PrefsStore;
import com.renvato.liga1.standings.StandingsManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import free.football.country.league.india.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements ActionDispatcher.Action {

    /**
     * Built in onCreate on requestQueue with a BitmapLruCache and handed out through
     * getImageLoader.
     */
    protected ImageLoader imageLoader;

    /**
     * requestQueue is made in onCreate and backs imageLoader. networkQueue carries the league and
     * season requests and is made lazily by whichever of loadLeague or loadSeason runs first, so
     * it stays null on screens that never load data, which onDestroy allows for.
     */
    protected RequestQueue requestQueue, networkQueue;

    /**
     * The value -1 means "not chosen". currentSeasonId is filled from StandingsManager on the
     * first league load.
     */
    protected int pendingSeasonId = -1;

    protected int pendingLeagueId=-1;

    /**
     * Once set, later loadLeague calls keep this value instead of asking StandingsManager again,
     * so any value assigned here survives reloads.
     */
    protected int currentSeasonId = -1;

    /**
     * Receives every parsed season from loadSeason, including empty ones after a parse error; it
     * has to be assigned before a season response arrives.
     */
    protected  BaseActivity seasonView;

    /**
     * loadInterstitial creates only one of the two interstitials, depending on the provider;
     * execute null-checks whichever it uses.
     */
    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    InterstitialAd amazonInterstitial;


    /**
     * Looked up in initAds and kept GONE until a banner loads; showBanner and onStart use it, so
     * they need initAds to have run.
     */
    public RelativeLayout adBannerLayout;

    private BroadcastReceiver subscriptionReceiver, inventoryReceiver;

    private AdView adMobBanner;
    private AdLayout amazonBanner;
    /**
     * Set true by a banner's failure callback and false by its load callback; onStart retries the
     * banner while it is true.
     */
    private boolean adFailed=false;
    /**
     * Read once, when the AdMob banner view is first created, so changing it later does not resize
     * an existing banner.
     */
    public AdSize adSize=AdSize.BANNER;

    /**
     * Queues one season request for the competition. A parsed result goes to
     * seasonView.onResultReceived, while a null response or network error calls
     * onSeasonLoadFailed. pendingRefresh decides how the cached copy is treated, and values other
     * than 1 and 2 use it as is: loadLeague passing 4 refetches the league but lets this season
     * come from cache.
     */
    public void loadSeason(int competitionId, final int seasonId, final int pendingRefresh) {
        if (networkQueue == null)
            networkQueue = Volley.newRequestQueue(this);

        BackendRequest seasonRequest = RequestFactory.getInstance().createSeasonRequest(competitionId, seasonId, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (response == null) {
                    onSeasonLoadFailed();
                    return;
                }
                JSONObject obj;
                try {
                    obj = new JSONObject((String) response);
                    League league = new League(obj);
                    // The id comes from the requested seasonId, so the result carries the id the
                    // caller asked for whatever the JSON holds.
                    league.setId(seasonId);
                    // Stored under "current_season" plus the id, e.g. "current_season12" for
                    // season 12, the key getCachedSeason reads back.
                    PrefsStore.getInstance().putObject("current_season" + String.valueOf(seasonId), league);
                    seasonView.onResultReceived(league);
                } catch (JSONException e) {
                    League league = new League();
                    league.setId(seasonId);
                    seasonView.onResultReceived(league);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSeasonLoadFailed();
                Analytics.logEvent("Liga1BaseActivity", "[Backend] VolleyError");
            }
        });

        // Drop the cached response: fully expired for 2, soft-expired for 1
        if (pendingRefresh == 2){
            networkQueue.getCache().invalidate(seasonRequest.getCacheKey(), true);
        }
        else if(pendingRefresh == 1) {
            networkQueue.getCache().invalidate(seasonRequest.getCacheKey(), false);
        }
        // Added only after invalidation, so the queue's cache lookup for this request already sees
        // the entry expired.
        networkQueue.add(seasonRequest);

    }

    public void onSeasonLoaded() {
    }

    public void onSeasonLoadFailed() {
    }

    public void onResultReceived(Object res) {
    }

    /**
     * Fetches competition 47, records it and its seasons, then chains a season load with the same
     * pendingRefresh. Modes 2 and 4 fully expire the cached league and 1 soft-expires it; any
     * other value, such as 0, lets both responses come from cache.
     */
    public void loadLeague(final int pendingRefresh) {
        if (networkQueue == null)
            networkQueue = Volley.newRequestQueue(this);

        BackendRequest leagueRequest = RequestFactory.getInstance().createLeagueRequest(47, new Response.Listener(){
            @Override
            public void onResponse(Object response) {
                // A null response ends here: no season is loaded and no failure hook runs.
                if (response == null) {

                    return;
                }
                Analytics.logEvent("Liga1BaseActivity", "[Backend] Get league request successful : " + (String)response);
                JSONObject obj;
                try {
                    obj = new JSONObject((String) response);
                    Competition league = new Competition(obj);
                    // The competition goes to StandingsManager and is also persisted in PrefsStore
                    // under "current_league".
                    StandingsManager.getInstance().setLeague(league);
                    StandingsManager.getInstance().setSeasons(league.getSeasons());
                    PrefsStore.getInstance().putObject("current_league",  league);

                } catch (JSONException e) {
                    // Only printed; the season load below still runs, with StandingsManager
                    // keeping what it held before.
                    e.printStackTrace();
                }
                // The current season is taken from StandingsManager only while none is set: the
                // first call gets it from the league just stored, and later calls reuse it.
                if (currentSeasonId == -1) {
                    currentSeasonId=StandingsManager.getInstance().getCurrentSeasonId();
                }
                // Started from inside the league callback, so the season request is sent only
                // after the league response has been handled.
                loadSeason(47, currentSeasonId, pendingRefresh);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                onSeasonLoadFailed();
                Analytics.logEvent("Liga1BaseActivity", "[Backend] VolleyError");
            }
        });

        if(pendingRefresh == 2 || pendingRefresh == 4)
            networkQueue.getCache().invalidate(leagueRequest.getCacheKey(), true);
        else if(pendingRefresh == 1)
            networkQueue.getCache().invalidate(leagueRequest.getCacheKey(), false);

        networkQueue.add(leagueRequest);
    }

    /**
     * Returns the League that loadSeason stored for this id, with its id set again, or null if
     * none was stored.
     */
    public League getCachedSeason(final int seasonId) {
        League league = (League) PrefsStore.getInstance().getObject("current_season" + String.valueOf(seasonId));
        if (league != null) {
            league.setId(seasonId);
            return league;
        }
        return null;
    }

    public void hideBanner(){
        // Only hides the container; the ad view and its listener stay, so a later successful load
        // shows it again.
        adBannerLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the provider's banner view once, centred in adBannerLayout, and requests a fresh ad
     * on every call. Its listener shows the container on load, and on failure hides it and sets
     * adFailed. Needs initAds to have found adBannerLayout first.
     */
    public void showBanner(){


        // Only the exact string "amazon" picks the Amazon SDK; every other provider value falls to
        // AdMob here, unlike execute, which acts only on "amazon" or "admob".
        if(AdConfig.getInstance().getAdProvider().equals("amazon")){
            if(amazonBanner ==null){
                AdRegistration.setAppKey(AdConfig.getInstance().getBannerId(this));
                AdRegistration.enableLogging(true);
                AdRegistration.enableTesting(true);
                AdLayout amazonAdView=new AdLayout(this, com.amazon.device.ads.AdSize.SIZE_320x50);
                adBannerLayout.addView(amazonAdView);
                amazonBanner =amazonAdView;
                // This cast holds because addView above gave the new view RelativeLayout params;
                // before addView its params would be null.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) amazonAdView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                amazonAdView.setLayoutParams(layoutParams);
                amazonAdView.setListener(new AdListener() {
                    @Override
                    public void onAdExpanded(Ad ad) {


                    }

                    @Override
                    public void onAdFailedToLoad(Ad ad, AdError error) {
                        adBannerLayout.setVisibility(View.GONE);
                        adFailed=true;
                    }

                    @Override
                    public void onAdLoaded(Ad ad, AdProperties adProperties) {
                        adBannerLayout.setVisibility(View.VISIBLE);
                        adFailed=false;
                    }

                    @Override
                    public void onAdCollapsed(Ad ad) {

                    }

                    @Override
                    public void onAdDismissed(Ad ad) {

                    }
                });
            }

            amazonBanner.loadAd();
        }else{
            if(adMobBanner==null) {
                adMobBanner = new AdView(this);

                adMobBanner.setAdSize(adSize);
                adMobBanner.setAdUnitId(AdConfig.getInstance().getBannerId(this));
                adBannerLayout.addView(adMobBanner);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adMobBanner.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                adMobBanner.setLayoutParams(layoutParams);
                adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adBannerLayout.setVisibility(View.GONE);
                        adFailed=true;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adBannerLayout.setVisibility(View.VISIBLE);
                        adFailed=false;
                    }
                });
            }

            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adMobBanner.loadAd(adRequest);
        }

        // The close button is hidden and raised above the banner; tapping it opens
        // SubscribeActivity.
        final Button closeAd=(Button)findViewById(R.id.closeAd);
        closeAd.bringToFront();
        closeAd.setVisibility(View.GONE);
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent subs=new Intent(BaseActivity.this, SubscribeActivity.class);
                startActivity(subs);
            }
        });
    }

    /**
     * Must run after the content view holding adBannerLayout and closeAd is set. The container
     * starts hidden. For users already ad-free nothing else happens; otherwise the inventory
     * receiver is registered and the first banner is requested.
     */
    public void initAds(){
        adBannerLayout=(RelativeLayout) findViewById(R.id.adBannerLayout);

        adBannerLayout.setVisibility(View.GONE);
        if(!PrefsStore.getInstance().isAdsFree()) {

            // Inventory can finish after this screen starts; if it then reports ad-free, the
            // banner already showing is hidden.
            inventoryReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(PrefsStore.getInstance().isAdsFree())
                    {
                        adBannerLayout.setVisibility(View.GONE);
                    }
                }
            };
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(inventoryReceiver,new IntentFilter("intent_inventory_ready"));

            showBanner();
            final Button closeAd=(Button)findViewById(R.id.closeAd);
            closeAd.setVisibility(View.GONE);
            closeAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent subs=new Intent(BaseActivity.this, SubscribeActivity.class);
                    startActivity(subs);
                }
            });

        }
    }

    /**
     * Registers with ActionDispatcher so execute can show the ad, then creates the provider's
     * interstitial and preloads it. Both listeners start a new load once an ad is dismissed or
     * closed, so a later execute usually finds one ready.
     */
    public void loadInterstitial(){
        ActionDispatcher.register(this);
        if(AdConfig.getInstance().getAdProvider().equals("amazon")){

            AdRegistration.setAppKey(AdConfig.getInstance().getBannerId(this));
            AdRegistration.enableLogging(true);
            AdRegistration.enableTesting(true);

            amazonInterstitial=new InterstitialAd(this);
            amazonInterstitial.setListener(new DefaultAdListener(){

                @Override
                public void onAdFailedToLoad(Ad ad,AdError adError){
                    Log.d("Liga1BaseActivity", "failed");
                };
                @Override
                public  void onAdLoaded( Ad ad,AdProperties adProperties){
                    Log.d("Liga1BaseActivity", "onAdLoaded: ");
                };

                @Override
                public void onAdDismissed(Ad ad){
                    amazonInterstitial.loadAd();

                };
            }



            );
            amazonInterstitial.loadAd();
        }
        else{
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);

            adMobInterstitial.setAdUnitId(AdConfig.getInstance().getInterstitialId(this));


            final  com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();

            adMobInterstitial.loadAd(adRequest);

            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {

                    adMobInterstitial.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }
            });
        }
    }

    /**
     * Shows the preloaded interstitial if ready, otherwise starts a load so a later call can show
     * one. Nothing happens if the interstitial was never created or the provider is neither
     * "amazon" nor "admob".
     */
    @Override
    public void execute() {
        if(AdConfig.getInstance().getAdProvider().equals("amazon")) {
            if (amazonInterstitial != null) {
                if (amazonInterstitial.isReady()) {
                    amazonInterstitial.showAd();
                } else {

                    amazonInterstitial.loadAd();
                }
            }
        }
        if(AdConfig.getInstance().getAdProvider().equals("admob")) {
            if (adMobInterstitial != null) {
                if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                } else {
                    final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .build();
                    adMobInterstitial.loadAd(adRequest);
                }
            }
        }

    }

    public class TabPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
        //Set icons for tabs
        private final int[] tabIcons = {
                R.drawable.tab_matches,
                R.drawable.tab_standings,
                R.drawable.tab_scorer
        };

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return null;
        }
        @Override
        public int getCount() {
            return 0;
        }
        /**
         * position must be 0, 1 or 2, matching the three icons; any other index throws
         * ArrayIndexOutOfBoundsException.
         */
        public int getTabIcon(int position){ return tabIcons[position]; }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue must exist before the ImageLoader below wraps it; the interstitial is then
        // requested once per creation.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        loadInterstitial();
    }

    @Override
    public void onDestroy(){
        // The dispatcher and both receivers are released first so no dispatcher call or broadcast
        // reaches this activity after it is gone; then the queues' dispatchers are stopped.
        ActionDispatcher.unregister(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(subscriptionReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(inventoryReceiver);
        requestQueue.stop();
        if (networkQueue != null)
            networkQueue.stop();
        super.onDestroy();
    }

    /**
     * The banner is retried only if the last load failed and the layout is not showing. A load
     * fails only after initAds, so a screen that skips initAds needs no adBannerLayout.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Ad-free users skip the retry altogether.
        if(PrefsStore.getInstance().isAdsFree())
        {

        }
        else if(adFailed ==true && !adBannerLayout.isShown()){
            showBanner();
        }

        // The receiver of the last start is dropped; the new one stays until onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(subscriptionReceiver);
        // Hides the banner when the application announces a bought subscription.
        subscriptionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hideBanner();

            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(subscriptionReceiver,new IntentFilter("intent_bought_subscription"));
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
