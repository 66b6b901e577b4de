/*
 * Shows the details of one match passed in the launching intent's extras under "selected_match".
 * onCreate reads the match, fills the toolbar header with teams, logos, scores and a relative
 * date, then sets the video link, the odds and one row per goal. When the match has a video URL,
 * an 11-character id is pulled from it and a background task sends a request for that id, then
 * shows a thumbnail and play icon that open the video URL. Unless the user is ads-free, a native
 * ad preloader fills an ad card when its ad is ready, and a banner size is set before initAds.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.advertising.NativeAdListener;
import com.renvato.liga1.advertising.NativeAdPreloader;
import com.renvato.liga1.f.ImageScaler;
import com.renvato.liga1.model.GoalEvent;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.scheduling.FrequencyCapper;
import com.renvato.liga1.standings.PrefsStore;
import com.google.android.gms.ads.AdSize;

import free.football.country.league.india.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchDetailsDialogActivity extends BaseActivity {

    private Toolbar toolbar;
    private NetworkImageView videoThumbnailView;
    private ImageView videoPlayIcon;
    /**
     * Read from the intent in onCreate; null when there are no extras or no such key, in which
     * case the header, video, odds and scorers keep their layout defaults.
     */
    private Match match;
    private LinearLayout scorersLayout;

    /**
     * Made visible only when an ad arrives. It is assigned in onCreate before setupAdViews,
     * because populateNativeAd uses it.
     */
    private CardView adCardLayout;
    private RelativeLayout nativeAdLayout;
    /**
     * Created for the first ad and kept, so later ads reuse it.
     */
    private AdChoicesView adChoicesView;

    private TextView adTitle;
    private TextView adBody;
    private ImageView adIcon;
    private Button adCallButton;
    private ImageView adBackground;
    private RelativeLayout adDetailsLayout;
    private NativeAdPreloader nativeAdLoader;

    // Returns the first 11-character group of a YouTube link, or "" if none matches
    private String extractYoutubeId(String url) {
        // Group 8 is the text after a matched prefix, up to a '#', '&' or '?'. Because the leading
        // .* is greedy, the prefix that matches is the last one in the URL: for
        // youtu.be/abcdefghijk it is the final '/', so group 8 is abcdefghijk, 11 characters.
        String pattern = "^.*((youtu.be"+ "\\/)" + "|(\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))v?=?([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        try {
            Matcher matcher = compiledPattern.matcher(url);
            if (matcher.matches()) {
                int groupCount = matcher.groupCount();
                // Groups are checked in order, and the first non-null group of exactly 11
                // characters wins; an id of any other length, or no match, gives an empty string.
                for (int i = 1; i <= groupCount; i++) {
                    String group = matcher.group(i);
                    if (group != null) {
                        if (group.length() == 11) {
                            return group;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called from the preloader's listener. It shows the ad card and details, then fills them with
     * the ad's bitmaps and texts. The background view's size is read before its bitmap is set, and
     * on low-density screens ImageScaler.scale receives that earlier size.
     */
    private void populateNativeAd(NativeAd nativeAd, Bitmap iconBitmap, Bitmap coverPhotoBitmap) {
        adCardLayout.setVisibility(View.VISIBLE);
        adDetailsLayout.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        int adImageViewWidth = adBackground.getWidth();
        int adImageViewHeight = adBackground.getHeight();

        adBackground.setImageBitmap(coverPhotoBitmap);
        if (density == DisplayMetrics.DENSITY_LOW) { // ldpi devices
            ImageScaler.scale(adImageViewWidth, adImageViewHeight, adBackground);
        }

        adIcon.setImageBitmap(iconBitmap);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        adCallButton.setText(nativeAd.getAdCallToAction());

        // Registers the ad layout with the ad SDK so taps on it are handled as ad clicks.
        nativeAd.registerViewForInteraction(nativeAdLayout);

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nativeAdLayout.addView(adChoicesView, lp);
        }
    }

    /**
     * Looks up the ad views, hides the details until an ad arrives, and starts the preloader whose
     * callback fills them. Called only when the user is not ads-free.
     */
    private void setupAdViews() {
        nativeAdLayout = (RelativeLayout) this.findViewById(R.id.native_ad_layout);

        adIcon = (ImageView) this.findViewById(R.id.ad_imageview_icon);

        adTitle = (TextView) this.findViewById(R.id.ad_textview_title);
        adBody = (TextView) this.findViewById(R.id.ad_textview_content);
        adCallButton = (Button) this.findViewById(R.id.ad_button_ads);
        adDetailsLayout = (RelativeLayout) this.findViewById(R.id.ad_layout_details);
        adBackground = (ImageView) this.findViewById(R.id.ad_imageview_background);

        adDetailsLayout.setVisibility(View.GONE);

        nativeAdLoader = new NativeAdPreloader(this, getResources().getString(R.string.facebook_native_ad),
                new NativeAdListener() {
                    @Override
                    public void onNativeAdReady(NativeAd nativeAd, Bitmap iconBitmap, Bitmap coverPhotoBitmap) {
                        populateNativeAd(nativeAd, iconBitmap, coverPhotoBitmap);
                    }
                });
    }


    /**
     * Adds one row per goal to scorersLayout in list order without clearing it, so calling it
     * twice lists each goal twice. A null scorer list adds nothing.
     */
    public void showScorers(final Match m) {
        List<GoalEvent> scorers = m.getScorers();
        if (scorers == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (GoalEvent event : scorers) {
            View child;
            TextView homePlayerName;
            TextView homeGoalMinute;
            ImageView goalIcon;
            TextView homeGoalPenaltySign;
            Drawable goalDrawable;

            // A goal whose team id equals the home team id goes in the home layout; every other
            // goal goes in the away layout.
            if (event.getTeamId() == m.getHomeTeamId()) {
                child = inflater.inflate(R.layout.rezume_home_scorer_list_item, null);
                homePlayerName = (TextView) child.findViewById(R.id.rezumeScorerHomeName);
                homeGoalMinute = (TextView) child.findViewById(R.id.rezumeGoalHomeMinute);
                goalIcon = (ImageView) child.findViewById(R.id.rezumeGoalHomeImage);
                homeGoalPenaltySign = (TextView) child.findViewById(R.id.rezumeGoalHomePenaltySign);

                // A goal with no player keeps the name text from the inflated layout.
                if (event.getPlayer() != null) {
                    homePlayerName.setText(event.getPlayer().getName());
                }

                // The minute is shown with an apostrophe, so 45 becomes 45'.
                homeGoalMinute.setText(event.getMinute() + "'");
                // For an own goal the penalty sign keeps its layout default and the own-goal icon
                // is used; otherwise the sign is shown only for penalties.
                if (!event.isOwnGoal()) {
                    if (event.isPenaltyShot()) {
                        homeGoalPenaltySign.setVisibility(View.VISIBLE);
                    } else {
                        homeGoalPenaltySign.setVisibility(View.GONE);
                    }

                    goalDrawable = getResources().getDrawable(R.drawable.goal);
                } else {
                    goalDrawable = getResources().getDrawable(R.drawable.own_goal);
                }
            } else {
                child = inflater.inflate(R.layout.rezume_away_scorer_list_item, null);

                TextView awayPlayerName = (TextView) child.findViewById(R.id.rezumeScorerAwayName);
                TextView awayGoalMinute = (TextView) child.findViewById(R.id.rezumeGoalAwayMinute);
                goalIcon = (ImageView) child.findViewById(R.id.rezumeGoalAwayImage);
                TextView awayGoalPenaltySign = (TextView) child.findViewById(R.id.rezumeGoalAwayPenaltySign);

                // Same rules as the home branch, applied to the away layout's views.
                if (event.getPlayer() != null) {
                    awayPlayerName.setText(event.getPlayer().getName());
                }

                awayGoalMinute.setText(event.getMinute() + "'");
                if (!event.isOwnGoal()) {
                    if (event.isPenaltyShot()) {
                        awayGoalPenaltySign.setVisibility(View.VISIBLE);
                    } else {
                        awayGoalPenaltySign.setVisibility(View.GONE);
                    }

                    goalDrawable = getResources().getDrawable(R.drawable.goal);
                } else {
                    goalDrawable = getResources().getDrawable(R.drawable.own_goal);

                }
            }

            goalIcon.setImageDrawable(goalDrawable);
            scorersLayout.addView(child);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rezume_popup_layout);

        // The match must be read before bindMatchHeader, which fills the header from it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            match = extras.getParcelable("selected_match");
        }

        bindMatchHeader();

        videoThumbnailView = (NetworkImageView) this.findViewById(R.id.videoThumbnail);
        videoPlayIcon = (ImageView)this.findViewById(R.id.videoPlayIcon);
        // scorersLayout is looked up here, before showScorers runs further down.
        scorersLayout = (LinearLayout)this.findViewById(R.id.scorersListView);
        TextView watchVideo = (TextView)this.findViewById(R.id.rezumatVideo);
        // LinkMovementMethod lets the HTML anchor set below open the video URL when it is tapped.
        watchVideo.setMovementMethod(LinkMovementMethod.getInstance());

        // A tap on the link also marks the FrequencyCapper limit as reached.
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrequencyCapper.getInstance().setLimitReached(true);
            }
        });

        TextView homeOdd = (TextView) findViewById(R.id.homeOddView);
        TextView drawOdd = (TextView) findViewById(R.id.drawOddView);
        TextView awayOdd = (TextView) findViewById(R.id.awayOddView);

        String linkText = this.getResources().getString(R.string.rezumat_video);

        if (match != null) {
            // A null or empty URL keeps the layout's link text and starts no thumbnail task.
            if (match.getVideoUrl() != null && match.getVideoUrl().compareTo("") != 0) {
                watchVideo.setText(Html.fromHtml("<a href=\"" + match.getVideoUrl() + "\">" + linkText + "</a>"));

                String videoId = "";
                videoId = extractYoutubeId(match.getVideoUrl());

                // Starts the thumbnail task with the extracted id, which is empty when no
                // 11-character part was found.
                new YoutubeThumbnailTask(videoId).execute(new Void[0]);
            }

            homeOdd.setText(match.getHomeOdd());
            drawOdd.setText(match.getDrawOdd());
            awayOdd.setText(match.getAwayOdd());

            showScorers(match);
        }

        // Looked up before setupAdViews so the ad callback can show the card.
        adCardLayout = (CardView) this.findViewById(R.id.cardAdLayout);
        if (!PrefsStore.getInstance().isAdsFree()) {
            this.setupAdViews();
        }
        // Recorded each time the screen opens, whether or not the user is ads-free.
        FrequencyCapper.getInstance().recordExtra();

        // adSize is inherited from BaseActivity and is set just before initAds, which runs as the
        // last step.
        adSize = AdSize.MEDIUM_RECTANGLE;

        super.initAds();
    }

    /**
     * Raw AsyncTask: doInBackground runs checkVideoExists off the main thread, and onPostExecute
     * passes its Integer result to showThumbnail on the main thread.
     */
    private class YoutubeThumbnailTask extends AsyncTask {
        private String videoId;

        YoutubeThumbnailTask(String videoId) {
            this.videoId = videoId;
        }

        /**
         * Sends a GET request for the id and returns the HTTP status code, or 0 when the URL is
         * malformed or the request fails; the finally block disconnects the connection whenever
         * one was opened.
         */
        protected Integer checkVideoExists(Void... params) {
            int responseCode = 0;

            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://gdata.youtube.com/feeds/api/videos/" + videoId);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Only this connection stops following redirects.
                connection.setInstanceFollowRedirects(false);
                connection.connect();

                responseCode = connection.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return responseCode;
        }

        /**
         * Shows the thumbnail view, loads the image for videoId through the inherited imageLoader,
         * makes a tap open the match's video URL in any app that handles it, and shows the play
         * icon.
         */
        protected void showThumbnail(Integer responseCode) {
            super.onPostExecute(responseCode);

            videoThumbnailView.setVisibility(View.VISIBLE);
            final String thumbnailPath = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
            videoThumbnailView.setImageUrl(thumbnailPath, imageLoader);
            videoThumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(match.getVideoUrl())));
                }
            });

            videoPlayIcon.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkVideoExists((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showThumbnail((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fills the toolbar header from match. Nothing happens when the layout has no toolbar; with no
     * match, only the title color and the action bar are set.
     */
    public void bindMatchHeader() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            this.setSupportActionBar(toolbar);

            NetworkImageView homeTeamLogo = (NetworkImageView) toolbar.findViewById(R.id.homeTeamLogo);
            TextView homeTeamName = (TextView) toolbar.findViewById(R.id.homeTeamName);
            TextView homeTeamScore = (TextView) toolbar.findViewById(R.id.homeTeamScore);

            NetworkImageView awayTeamLogo = (NetworkImageView) toolbar.findViewById(R.id.awayTeamLogo);
            TextView awayTeamName = (TextView) toolbar.findViewById(R.id.awayTeamName);
            TextView awayTeamScore = (TextView) toolbar.findViewById(R.id.awayTeamScore);

            TextView date = (TextView) toolbar.findViewById(R.id.matchPastDateTextView);

            if (match != null) {
                String relativeDateText = match.getRelativeDateText(this);

                date.setText(relativeDateText);

                // A negative goal count leaves that score text as it is.
                if (match.getHomeGoals() >= 0) {
                    homeTeamScore.setText(String.valueOf(match.getHomeGoals()));
                }

                if (match.getAwayGoals() >= 0) {
                    awayTeamScore.setText(String.valueOf(match.getAwayGoals()));
                }

                // A missing team leaves its name and logo unset.
                if (match.getHomeTeam() != null) {
                    homeTeamName.setText(match.getHomeTeam().getName());
                    homeTeamLogo.setImageUrl(match.getHomeTeam().getLogoMedium(), imageLoader);
                }

                if (match.getAwayTeam() != null) {
                    awayTeamName.setText(match.getAwayTeam().getName());
                    awayTeamLogo.setImageUrl(match.getAwayTeam().getLogoMedium(), imageLoader);
                }
            }
        }
    }


}
