/*
 * Shows a list of news items fetched from a configured feed, and opens each item's link when it is
 * tapped. onCreate sets up the RecyclerView and starts a NewsFeedParser with the feed address from
 * resources. The parser hands its result back through onFeedParsed, which switches to the UI
 * thread and calls showNews to install a fresh NewsAdapter. Each row shows a title and a
 * description, and its click listener fires an ACTION_VIEW intent for the item's link.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.f.NewsFeedParser;
import com.renvato.liga1.model.NewsItem;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends Activity {

    private RecyclerView recyclerView;
    /**
     * Kept as a field so the loader stays reachable while it loads; it is given this activity so
     * it can call back into onFeedParsed.
     */
    private NewsFeedParser newsLoader;
    private NewsAdapter adapter;

    /**
     * Takes an Object and casts it to an ArrayList of NewsItem. A null result is ignored and
     * leaves the current list on screen. Each call builds a new adapter instead of updating the
     * old one, so the whole list is replaced.
     */
    public void showNews(Object obj) {
        if (obj != null) {
            adapter = new NewsAdapter((ArrayList<NewsItem>) obj);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Called by the parser on its worker thread; shows the items on the UI thread.
     */
    public void onFeedParsed(final List<NewsItem> items) {
        // showNews changes the RecyclerView, which may only be changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNews(items);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        recyclerView = (RecyclerView) findViewById(R.id.newsList);
        // A layout manager must be set before the list can lay out any rows; this one stacks them
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        newsLoader = new NewsFeedParser(this, getString(R.string.news_feed_url));
        // Loading starts only after recyclerView is ready, because the result ends up in showNews,
        // which uses it.
        newsLoader.load();
    }


    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<NewsItem> items;

        public NewsAdapter(List<NewsItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Guards against null so that an adapter built from a null list shows zero rows.
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only type 0 is ever bound; onCreateViewHolder ignores the type and always builds a
            // NewsViewHolder.
            if (items != null && position < items.size()) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int type = getItemViewType(position);

            NewsItem newsItem = items.get(position);
            if (type == 0) {
                NewsViewHolder holder = (NewsViewHolder) viewHolder;
                holder.titleView.setText(newsItem.getTitle());
                holder.descView.setText(newsItem.getDescription());
                // The listener is replaced each time the holder is rebound, so a recycled row
                // always opens the link of the item it now shows.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(newsItem.getLink()));
                        try {
                            // If no app can handle the link, the tap is logged and otherwise does
                            // nothing.
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Log.d("NewsActivity", anfe.toString());
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Passing false for attachToRoot lets the RecyclerView attach the row itself while
            // still using the parent's layout params.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
            return new NewsViewHolder(itemView);
        }


        public class NewsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layout;
            TextView titleView;
            TextView descView;
            NetworkImageView imageView;

            public NewsViewHolder(View v) {
                super(v);
                layout = (LinearLayout) v.findViewById(R.id.mainLayout);
                titleView = (TextView) v.findViewById(R.id.titleTextView);
                descView = (TextView) v.findViewById(R.id.descTextView);
                imageView = (NetworkImageView) v.findViewById(R.id.newsImage);
            }
        }

    }
}
