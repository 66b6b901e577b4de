/*
 * Downloads an XML news feed on a background thread, pull-parses it into NewsItem objects and
 * hands the list to NewsActivity.onFeedParsed. load opens the connection and builds the parser,
 * and parseFeed walks the events. parseFeed reports to the activity at the end or on failure, then
 * clears loading. These reports run on the worker thread, not the caller's.
 */
package com.renvato.liga1.f;

import com.renvato.liga1.activities.NewsActivity;
import com.renvato.liga1.model.NewsItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsFeedParser {

    private String titleTag = "title";
    private String linkTag = "link";
    private String descriptionTag = "description";

    private NewsActivity activity;
    private XmlPullParserFactory parserFactory;
    private List<NewsItem> items;

    private String url = null;
    /**
     * Volatile so that threads other than the worker see it turn false after onFeedParsed.
     */
    public volatile boolean loading = true;

    public NewsFeedParser(NewsActivity activity, String url) {
        this.url = url;
        this.items = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Fetches and parses on a new thread. When fetching or parsing fails, onFeedParsed gets the
     * items read so far.
     */
    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL urlPath = new URL(NewsFeedParser.this.url);
                    HttpURLConnection conn = (HttpURLConnection) urlPath.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream stream = conn.getInputStream();
                    parserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = parserFactory.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser detect the charset from the stream.
                    parser.setInput(stream, null);
                    parseFeed(parser);
                    stream.close();
                } catch (Exception e) {
                    // Reached when connecting, reading the stream or creating the parser throws;
                    // items then holds whatever was collected, usually nothing.
                    activity.onFeedParsed(items);
                    loading = false;
                }
            }
        }).start();
    }

    public void parseFeed(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            // Holds the latest TEXT event, which is read at the next END_TAG of title, link or
            // description.
            String currentText = null;
            NewsItem feedItem = new NewsItem();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events. It is only dereferenced on START_TAG and
                // END_TAG, where it is set.
                String eltName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each item starts a fresh NewsItem, so the channel's own elements before
                        // the first item fill none.
                        if (eltName.equals("item")) {
                            feedItem = new NewsItem();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (eltName.equals("title")) {
                            // For example, <title>Match report</title> gives a TEXT event that
                            // sets currentText, and the title END_TAG then stores it as the item's
                            // title.
                            titleTag = currentText;
                            feedItem.setTitle(titleTag);
                        } else if (eltName.equals("link")) {
                            linkTag = currentText;
                            feedItem.setLink(linkTag);
                        } else if (eltName.equals("description")) {
                            descriptionTag = currentText;
                            feedItem.setDescription(descriptionTag);
                        } else if (eltName.equals("item")) {
                            // An item is added only when its closing tag is seen, so an item cut
                            // off by an error is left out.
                            items.add(feedItem);
                            feedItem = new NewsItem();
                        }
                        break;
                }
                eventType = parser.next();
            }
            // loading is cleared only after the activity has the list.
            activity.onFeedParsed(items);
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
            activity.onFeedParsed(items);
            loading = false;
        }
    }
}
