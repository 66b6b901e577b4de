/*
 * Shows a league's matches in a one-column RecyclerView and, when a native ad has loaded and the
 * user is not ads-free, one ad row after the last match. Match lists come in through
 * onDataReceived; a list that arrives before the view exists is kept in matches, and onCreateView
 * attaches it. NativeAdPreloader hands a ready ad to bindNativeAd, which fills a single AdHolder
 * kept in a field and then calls setAdsVisible. setAdsVisible sets showAds, which getItemCount,
 * getItemViewType and onCreateViewHolder all read to decide whether the extra row exists. Each
 * match row shows one of three layouts by match status, and its parts open the team's matches or
 * the match details.
 */
package com.renvato.liga1.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.renvato.liga1.activities.MatchDetailsDialogActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.advertising.NativeAdListener;
import com.renvato.liga1.advertising.NativeAdPreloader;
import com.renvato.liga1.f.ImageScaler;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.scheduling.FrequencyCapper;
import com.renvato.liga1.standings.PrefsStore;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.List;

public class ResultsFragment extends ConnectionFragment {
    /**
     * Last list received in onDataReceived; onCreateView builds the adapter from it when the data
     * came before the view.
     */
    private ArrayList<Match> matches;
    private int position;
    private Liga1MainActivity mainActivity;
    private int screenWidth;
    private int screenHeight;
    private RecyclerView resultsList;
    private ResultsAdapter adapter;
    private NativeAdPreloader adLoader;
    /**
     * The one ad row view, built lazily by bindNativeAd and handed back by onCreateViewHolder for
     * view type 1 instead of inflating a new view.
     */
    private AdHolder adHolder;
    /**
     * When true, the adapter shows one extra row after the matches; set through setAdsVisible.
     */
    private boolean showAds = false;

    /**
     * The position goes into the arguments Bundle so onCreate can read it back, also after the
     * system recreates the fragment.
     */
    public static ResultsFragment newInstance(int position) {
        ResultsFragment myFragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        position = args.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.results_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);


        resultsList = (RecyclerView) rootView.findViewById(R.id.resultsList);
        // use a grid layout manager with one column

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
        resultsList.setLayoutManager(glm);
        // matches is non-null here only if onDataReceived ran before the view existed; otherwise
        // onDataReceived attaches the adapter later.
        if (matches != null) {
            adapter = new ResultsAdapter(matches);
            resultsList.setAdapter(adapter);
        }

        mainActivity = (Liga1MainActivity) getActivity();
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // A new preloader is made for each view creation; its listener passes the ad with its icon
        // and cover bitmaps to bindNativeAd.
        adLoader = new NativeAdPreloader(getActivity(), getResources().getString(R.string.facebook_native_ad),
                new NativeAdListener() {
                    @Override
                    public void onNativeAdReady(NativeAd ad, Bitmap icon, Bitmap coverImage) {
                        bindNativeAd(ad, icon, coverImage);
                    }
                }
        );

        return rootView;
    }

    /**
     * Does nothing if either argument is null; the match is sent to the dialog activity under
     * "selected_match" as a Parcelable, so Match must implement Parcelable or the cast throws
     * ClassCastException.
     */
    private void openMatchDetails(Activity activity, float animationCenterX, float animationCenterY, Match match) {
        if (activity == null || match == null) return;
        Intent intent = new Intent(activity, MatchDetailsDialogActivity.class);
        intent.putExtra("selected_match", (Parcelable) match);
        activity.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Looks up every view of a results_card_list_item row once, so binding a recycled row needs no
     * further findViewById calls.
     */
    public class MatchHolder extends RecyclerView.ViewHolder {

        LinearLayout homeTeamLayout;
        LinearLayout awayTeamLayout;
        TextView homeTeamName;
        TextView awayTeamName;

        LinearLayout matchResultLayout;
        LinearLayout matchDateLayout;
        LinearLayout matchLiveMinuteLayout;

        TextView matchDateText;
        TextView matchPastDateText;
        TextView matchLiveDateText;
        TextView homeTeamScore;
        TextView awayTeamScore;
        TextView homeTeamLiveScore;
        TextView awayTeamLiveScore;

        NetworkImageView homeTeamLogo;
        NetworkImageView awayTeamLogo;

        TextView matchTvPostText;
        TextView matchPostponedText;
        TextView matchLiveMinuteText;

        ImageView matchLiveAnimation;

        public MatchHolder(View itemView) {
            super(itemView);

            homeTeamLayout = (LinearLayout) itemView.findViewById(R.id.homeTeamLayout);
            awayTeamLayout = (LinearLayout) itemView.findViewById(R.id.awayTeamLayout);
            homeTeamName = (TextView) itemView.findViewById(R.id.homeTeamName);
            awayTeamName = (TextView) itemView.findViewById(R.id.awayTeamName);

            matchResultLayout = (LinearLayout) itemView.findViewById(R.id.matchResultLayout);
            matchDateLayout = (LinearLayout) itemView.findViewById(R.id.matchDateLayout);
            matchLiveMinuteLayout = (LinearLayout) itemView.findViewById(R.id.matchLiveMinuteLayout);
            matchDateText = (TextView) itemView.findViewById(R.id.matchDateTextView);
            matchPastDateText = (TextView) itemView.findViewById(R.id.matchPastDateTextView);
            matchLiveDateText = (TextView) itemView.findViewById(R.id.matchLiveDateTextView);

            homeTeamScore = (TextView) itemView.findViewById(R.id.homeTeamScore);
            awayTeamScore = (TextView) itemView.findViewById(R.id.awayTeamScore);
            homeTeamLiveScore = (TextView) itemView.findViewById(R.id.homeTeamLiveScore);
            awayTeamLiveScore = (TextView) itemView.findViewById(R.id.awayTeamLiveScore);

            homeTeamLogo = (NetworkImageView) itemView.findViewById(R.id.homeTeamLogo);
            awayTeamLogo = (NetworkImageView) itemView.findViewById(R.id.awayTeamLogo);

            matchTvPostText = (TextView) itemView.findViewById(R.id.matchTvPostTextView);
            matchPostponedText = (TextView) itemView.findViewById(R.id.matchPostponedTextView);

            matchLiveMinuteText = (TextView) itemView.findViewById(R.id.matchLiveMinuteTextView);

            matchLiveAnimation = (ImageView) itemView.findViewById(R.id.matchLiveAnimation);
        }

    }

    /**
     * Views of the view_native_ad_results layout; adChoicesView is not looked up in the layout but
     * created once in bindNativeAd and added to adContainer.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mainLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView bodyView;
        public LinearLayout adContainer;
        public ImageView mainImageView;
        public Button callToActionButton;
        public AdChoicesView adChoicesView;

        public AdHolder(View view) {
            super(view);

            mainLayout = (RelativeLayout) view.findViewById(R.id.ad_layout_main);

            iconView = (ImageView) view.findViewById(R.id.ad_imageview_icon);
            titleView = (TextView) view.findViewById(R.id.ad_textview_title);
            bodyView = (TextView) view.findViewById(R.id.ad_textview_content);
            mainImageView = (ImageView) view.findViewById(R.id.ad_imageview_main);
            callToActionButton = (Button) view.findViewById(R.id.ad_button_call);

            adContainer = (LinearLayout) view.findViewById(R.id.ad_layout);
        }

    }

    /**
     * Returns at once when the fragment is not attached, since resources and the activity are
     * needed below. Otherwise it builds the holder on first use, fills it from the ad and shows
     * the ad row unless the user is ads-free.
     */
    private void bindNativeAd(NativeAd ad, Bitmap adIconBitmap, Bitmap adImageBitmap) {
        if (!isAdded()) return;

        if (adHolder == null) {
            // Inflated without a parent, so the view can later be added to whichever list asks for
            // the ad row.
            adHolder = new AdHolder(LayoutInflater.from(getActivity()).inflate(R.layout.view_native_ad_results, null, false));
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pixelDensity = metrics.densityDpi;

        // Read before the new bitmap is set; a view that has not yet been laid out reports 0 for
        // both.
        int width = adHolder.mainImageView.getWidth();
        int height = adHolder.mainImageView.getHeight();

        adHolder.mainImageView.setImageBitmap(adImageBitmap);
        // Only on low-density screens is the image scaled to the size read above.
        if (pixelDensity == DisplayMetrics.DENSITY_LOW) {
            ImageScaler.scale(width, height, adHolder.mainImageView);
        }
        adHolder.iconView.setImageBitmap(adIconBitmap);
        adHolder.titleView.setText(ad.getAdTitle());
        adHolder.bodyView.setText(ad.getAdBody());
        adHolder.callToActionButton.setText(ad.getAdCallToAction());

        // The whole main layout is registered with the ad, so taps anywhere on it go to the ad.
        ad.registerViewForInteraction(adHolder.mainLayout);

        // Created only once per holder, so binding a later ad does not add a second AdChoices view
        // to the container.
        if (adHolder.adChoicesView == null) {
            adHolder.adChoicesView = new AdChoicesView(getActivity(), ad, true);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adHolder.adContainer.addView(adHolder.adChoicesView, params);
        }

        // Goes through setAdsVisible so the adapter is told the item count may have changed by
        // one.
        setAdsVisible(!PrefsStore.getInstance().isAdsFree());
    }

    /**
     * Two view types: the default type 0 for matches and 1 for the ad row, which is always the
     * last position.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Match> matches;

        public ResultsAdapter(List<Match> matches) {
            this.matches = matches;
        }

        @Override
        public int getItemCount() {
            // With ads the ad takes one extra row after the matches: 10 matches give 11 rows, the
            // ad at index 10. A null list gives 0 rows even with ads.
            if (showAds) {
                return matches != null ? matches.size() + 1 : 0;
            }
            return matches != null ? matches.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Reached only when getItemCount is above 0, so matches is not null here; the ad sits
            // at index matches.size().
            if (showAds && position == matches.size()) {
                return 1;
            }

            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The ad row does not inflate a view. It returns the holder built in bindNativeAd, whose
            // view first leaves a list of an earlier view of this fragment.
            if (showAds && viewType == 1) {
                // A view can have only one parent, so the shared ad view is detached first; adding
                // it to a second parent would throw IllegalStateException.
                if (adHolder.itemView.getParent() != null) {
                    ((ViewGroup) adHolder.itemView.getParent()).removeView(adHolder.itemView);
                }
                return adHolder;
            }

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.results_card_list_item, parent, false);
            return new MatchHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
            // The ad row is already filled in bindNativeAd, so there is nothing to bind here.
            if (showAds && position == matches.size()) {
                return;
            }

            if (!(_holder instanceof MatchHolder)) return;
            MatchHolder holder = (MatchHolder) _holder;

            // Guards against a null list or a stale position after the list was replaced.
            if (matches == null || position >= matches.size()) return;

            final Match match = matches.get(position);
            if (match == null) return;

            int homeTeamGoals = match.getHomeGoals();
            int awayTeamGoals = match.getAwayGoals();

            // The team screen is started by the main activity with request code 401, so its result
            // goes to the activity, not to this fragment.
            holder.homeTeamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mainActivity, TeamMatchesActivity.class);
                    intent.putExtra("extra_team_id", match.getHomeTeam().getId());
                    mainActivity.startActivityForResult(intent, 401);
                    FrequencyCapper.getInstance().recordTertiary();
                }
            });

            holder.awayTeamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mainActivity, TeamMatchesActivity.class);
                    intent.putExtra("extra_team_id", match.getAwayTeam().getId());
                    mainActivity.startActivityForResult(intent, 401);
                    FrequencyCapper.getInstance().recordTertiary();
                }
            });

            // Computed at bind time and captured by the listeners below: at position 3 with a 120
            // px result layout relativeHeight is 360, and a 300 px width gives halfResultWidth
            // 150. A row not yet laid out gives 0 for both.
            final int relativeHeight = position * holder.matchResultLayout.getHeight();
            final int halfResultWidth = holder.matchResultLayout.getWidth() / 2;

            // View.getPivotX exists only from Honeycomb on, so older devices pass the precomputed
            // half width instead; on both paths the result, live and date layouts open the same
            // details screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                holder.matchResultLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMatchDetails(mainActivity, view.getPivotX(), relativeHeight, match);
                    }
                });
                holder.matchLiveMinuteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMatchDetails(mainActivity, view.getPivotX(), relativeHeight, match);
                    }
                });
                holder.matchDateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMatchDetails(mainActivity, view.getPivotX(), relativeHeight, match);
                    }
                });
            } else {
                holder.matchResultLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMatchDetails(mainActivity, halfResultWidth, relativeHeight, match);
                    }
                });

                holder.matchLiveMinuteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMatchDetails(mainActivity, halfResultWidth, relativeHeight, match);
                    }
                });

                holder.matchDateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMatchDetails(mainActivity, halfResultWidth, relativeHeight, match);
                    }
                });
            }

            // Only the winner's name is bold: 2-1 makes home bold and away normal, a draw leaves
            // both normal. NORMAL is set again because recycled holders may still be bold.
            if (match.getHomeTeam() != null) {
                holder.homeTeamName.setText(match.getHomeTeam().getName());
                if (homeTeamGoals > awayTeamGoals)
                    holder.homeTeamName.setTypeface(null, Typeface.BOLD);
                else
                    holder.homeTeamName.setTypeface(null, Typeface.NORMAL);
            }

            if (match.getAwayTeam() != null) {
                holder.awayTeamName.setText(match.getAwayTeam().getName());
                if (homeTeamGoals < awayTeamGoals)
                    holder.awayTeamName.setTypeface(null, Typeface.BOLD);
                else
                    holder.awayTeamName.setTypeface(null, Typeface.NORMAL);
            }

            // Status 1 shows only the live layout, status 2 only the result layout, and any other
            // value only the date layout; each branch sets all three visibilities because holders
            // are recycled.
            if (match.getMatchStatus() == 1) {
                holder.matchResultLayout.setVisibility(LinearLayout.GONE);
                holder.matchDateLayout.setVisibility(LinearLayout.GONE);
                holder.matchLiveMinuteLayout.setVisibility(LinearLayout.VISIBLE);

                //set live date
                holder.matchLiveDateText.setText(match.getRelativeDateText(mainActivity));
                //set home team live score
                if (holder.homeTeamLiveScore != null) {
                    holder.homeTeamLiveScore.setText(String.valueOf(homeTeamGoals));
                }
                //set away team live score
                if (holder.awayTeamLiveScore != null) {
                    holder.awayTeamLiveScore.setText(String.valueOf(awayTeamGoals));
                }
                //set live minute
                holder.matchLiveMinuteText.setText(match.getLiveMinute() + '\'');
                holder.matchLiveMinuteText.setVisibility(LinearLayout.VISIBLE);

                // The live_animation background is cast to AnimationDrawable, so that drawable
                // must be a frame animation; start runs it while the row is shown.
                holder.matchLiveAnimation.setBackgroundResource(R.drawable.live_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) holder.matchLiveAnimation.getBackground();
                if (frameAnimation != null) {
                    frameAnimation.start();
                }
            } else if (match.getMatchStatus() == 2) {
                holder.matchResultLayout.setVisibility(LinearLayout.VISIBLE);
                holder.matchDateLayout.setVisibility(LinearLayout.GONE);
                holder.matchLiveMinuteLayout.setVisibility(LinearLayout.GONE);

                //set past date
                holder.matchPastDateText.setText(match.getRelativeDateText(mainActivity));
                //set home team score
                if (holder.homeTeamScore != null) {
                    holder.homeTeamScore.setText(String.valueOf(homeTeamGoals));
                }
                //set away team score
                if (holder.awayTeamScore != null) {
                    holder.awayTeamScore.setText(String.valueOf(awayTeamGoals));
                }
            } else {
                holder.matchResultLayout.setVisibility(LinearLayout.GONE);
                holder.matchDateLayout.setVisibility(LinearLayout.VISIBLE);
                holder.matchLiveMinuteLayout.setVisibility(LinearLayout.GONE);

                //set date
                holder.matchDateText.setText(match.getRelativeDateText(mainActivity));
                holder.matchTvPostText.setText(match.getTvPost());
                // && binds tighter than ||, so the date text is replaced by the live minute when
                // kickoff is past, status is 3 and the minute is non-empty, or whenever the
                // display date is null or empty. With an empty display date this happens for any
                // status, and a null minute then clears the text.
                if ((match.getTimestamp() - System.currentTimeMillis() < 0)
                        && (match.getMatchStatus() == 3)
                        && (match.getLiveMinute() != null) && (match.getLiveMinute().length() != 0)
                        || (match.getDisplayDate() == null)
                        || (match.getDisplayDate().length() == 0)) {
                    holder.matchDateText.setText(match.getLiveMinute());
                    holder.matchLiveMinuteText.setVisibility(LinearLayout.GONE);
                }

                // INVISIBLE keeps the postponed label's space in the row while hiding it.
                holder.matchPostponedText.setVisibility(LinearLayout.INVISIBLE);
            }


            // Logos load through the activity's shared Volley ImageLoader; NetworkImageView drops
            // its earlier request when the row gets a new URL.
            if (mainActivity != null) {
                ImageLoader imageLoader = mainActivity.getImageLoader();
                if (match.getHomeTeam() != null)
                    holder.homeTeamLogo.setImageUrl(match.getHomeTeam().getLogoUrl(), imageLoader);
                if (match.getAwayTeam() != null)
                    holder.awayTeamLogo.setImageUrl(match.getAwayTeam().getLogoUrl(), imageLoader);
            }
        }
    }

    /**
     * Rebinds the whole list because the ad row is added or removed, which changes the item count
     * by one.
     */
    public void setAdsVisible(boolean visible) {
        showAds = visible;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    @Override
    public void onDataReceived(Object data) {
        super.onDataReceived(data);
        if (!isAdded()) {
            // A list that arrives before the pager adds this page, such as the stored season's,
            // is kept for onCreateView.
            if (data instanceof ArrayList) {
                matches = (ArrayList<Match>) data;
            }
            return;
        }

        // A null payload shows an empty list through an adapter with a null list, whose item count
        // is 0; the matches field keeps its earlier value.
        if (data == null) {
            adapter = new ResultsAdapter(null);
            if (resultsList != null) resultsList.setAdapter(adapter);
            return;
        }

        // Payloads that are not an ArrayList are ignored, leaving the current list on screen.
        if (data instanceof ArrayList) {
            matches = (ArrayList<Match>) data;

            // Without the list view yet, onCreateView shows the list.
            adapter = new ResultsAdapter(matches);
            if (resultsList != null) resultsList.setAdapter(adapter);
        }
    }
}
