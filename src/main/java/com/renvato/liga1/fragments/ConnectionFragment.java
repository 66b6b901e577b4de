/*
 * Base for screens that load data through the host activity, showing a no-connection panel and a
 * pull-to-refresh spinner. The retry button and the swipe gesture both call
 * Liga1MainActivity.refresh(). A subclass must inflate rootView before calling onCreateView here,
 * because the views are looked up inside it. The refreshing flag remembers a spinner request made
 * before the views exist, so onCreateView can show it once they are created. onConnectionError and
 * onDataReceived only toggle the panel, and subclasses extend them.
 */
package com.renvato.liga1.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.connectivity.BEResponseCode;

import free.football.country.league.india.R;

public class ConnectionFragment extends Fragment {

    private LinearLayout noConnectionLayout;
    private Button retryButton;
    private SwipeRefreshLayout swipeLayout;
    Liga1MainActivity activity;
    protected View rootView;
    protected int retryCount;
    private boolean refreshing;

    /**
     * The flag makes repeated calls do nothing until hideRefreshing clears it. If the layout does
     * not exist yet, only the flag is set, and onCreateView shows the spinner later.
     */
    public void showRefreshing() {
        if (!refreshing) {
            refreshing = true;
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(true);
            }
        }
    }

    public void onConnectionError(BEResponseCode errorCode) {
        setNoConnectionVisible(true);
    }

    public void onDataReceived(Object object) {
        setNoConnectionVisible(false);
    }

    /**
     * The null check lets results or errors arrive before onCreateView without failing; they are
     * then simply not shown.
     */
    public void setNoConnectionVisible(boolean visible) {
        if (noConnectionLayout != null) {
            noConnectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideRefreshing() {
        refreshing = false;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is Liga1MainActivity; any other host throws ClassCastException
        // here.
        activity = (Liga1MainActivity)getActivity();

        // rootView is inflated by the subclass before this is called
        noConnectionLayout = (LinearLayout)rootView.findViewById(R.id.noConnectionLayout);

        retryButton = (Button)rootView.findViewById(R.id.retryButton);
        // Retry starts the spinner itself, while the swipe listener below does not, because
        // SwipeRefreshLayout already shows its indicator while the user is pulling.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity != null) {
                    showRefreshing();
                    activity.refresh();
                }
            }
        });

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (activity != null) {
                    activity.refresh();
                }
            }
        });

        // The call is posted so it runs after the view is attached and laid out. This restores a
        // spinner that was requested before the layout existed.
        if (refreshing) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
        }

        // The base Fragment returns null here, so subclasses ignore this value and return their
        // own rootView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
