/*
 * Robolectric tests of the screens around the standings: the news feed, the other-apps list, the
 * replacement prompt, help, the drawer actions and the rating tracker. Network content comes from
 * files written into a TemporaryFolder and served by HostApplication.serve, each URL mapped to a
 * path under the folder root by serve. Started activities are read through the shadow
 * application's getNextStartedActivity, which removes each intent as it returns it, so each check
 * sees the next start not yet read. Stored state is set up and read through the PrefsStore
 * singleton's preferences and editor.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.renvato.liga1.activities.HelpActivity;
import com.renvato.liga1.activities.HelpOverlayActivity;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.NewsActivity;
import com.renvato.liga1.activities.OtherAppsActivity;
import com.renvato.liga1.activities.ReplacementActivity;
import com.renvato.liga1.d.RatingTracker;
import com.renvato.liga1.standings.PrefsStore;

import free.football.country.league.india.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    private static final String PACKAGE = "free.football.country.league.india";
    private static final String STORE_PAGE = "market://details?id=" + PACKAGE;
    /**
     * Base URL of the other-apps list; otherApps.json and the logo names inside it are resolved
     * under it.
     */
    private static final String APPS = "http://apps.example/clients/otherApps/android/liga1/";
    /**
     * Template for a stored or served prompt; %s is filled with true or false for isDismissable,
     * and snoozeDays 3 is what the snooze test counts against.
     */
    private static final String REPLACEMENT = "{\"text\":\"We moved\",\"button\":\"Get it\",\"newAppId\":\"com.example.next\","
            + "\"isDismissable\":%s,\"snoozeDays\":3}";
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes text at root/host/path (the URL without "http://") and serves the folder. */
    private File serve(String url, String text) throws Exception {
        File file = new File(folder.getRoot(), url.substring(7));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The whole root is served again on every call, so files written by earlier calls stay
        // reachable.
        HostApplication.serve(folder.getRoot());
        return file;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent waitStarted() {
        // A one-element array lets the lambda keep the intent it polled; since each read removes
        // the intent, reading again after the wait would get the following one.
        Intent[] next = new Intent[1];
        HostApplication.waitFor(() -> (next[0] = started()) != null);
        return next[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Object logo(ListView list, int row) {
        // A null drawable means the logo has not loaded yet.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.iconImageView)).getDrawable();
    }

    private static PrefsStore prefs() {
        return PrefsStore.getInstance();
    }

    @Test
    public void newsScreenListsEachItemWithOnlyItsOwnTexts() throws Exception {
        // The first item has no description and must show "", not the channel's "All", while the
        // second shows only its own texts.
        serve(RuntimeEnvironment.getApplication().getString(R.string.news_feed_url),
                "<?xml version=\"1.0\"?><rss><channel><title>Liga news</title><link>http://n.example/</link>"
                + "<description>All</description><item><title>Derby won</title><link>http://n.example/1</link></item>"
                + "<item><title>New coach</title><link>http://n.example/2</link><description>Signed today</description></item>"
                + "</channel></rss>");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.newsList);
        HostApplication.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Derby won", text(list.getChildAt(0), R.id.titleTextView));
        assertEquals("", text(list.getChildAt(0), R.id.descTextView));
        assertEquals("New coach", text(list.getChildAt(1), R.id.titleTextView));
        assertEquals("Signed today", text(list.getChildAt(1), R.id.descTextView));

        // The click goes to the row's mainLayout, which opens that item's link in a VIEW intent.
        list.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://n.example/1", page.getDataString());
    }

    @Test
    public void newsScreenIsToldWhenTheFeedIsCutShortOrMissing() throws Exception {
        // The second item never closes its title, so only the first item, parsed before the break,
        // is listed.
        File feed = serve(RuntimeEnvironment.getApplication().getString(R.string.news_feed_url),
                "<?xml version=\"1.0\"?><rss><channel><item><title>Derby won</title></item><item><title>New</item></channel></rss>");
        RecyclerView list = Robolectric.buildActivity(NewsActivity.class).setup().get().findViewById(R.id.newsList);
        HostApplication.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Derby won", text(list.getChildAt(0), R.id.titleTextView));

        // With the file deleted the feed is missing, and the screen still sets an adapter, one
        // with no items.
        feed.delete();
        RecyclerView empty = Robolectric.buildActivity(NewsActivity.class).setup().get().findViewById(R.id.newsList);
        HostApplication.waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    @Test
    public void otherAppsScreenListsAppsWithLogosAndOpensMarket() throws Exception {
        File json = serve(APPS + "otherApps.json", "[{\"title\":\"Cup\",\"description\":\"Cup games\",\"logo\":\"cup.png\","
                + "\"market_url\":\"market://details?id=com.example.cup\"},{\"title\":\"Table\",\"description\":\"Tables\","
                + "\"logo\":\"table.png\",\"market_url\":\"market://details?id=com.example.table\"}]");
        // One sample PNG from HostApplication.SAMPLE_DATA serves as both logos, copied next to the
        // JSON so the relative names resolve.
        File png = new File(HostApplication.SAMPLE_DATA, "api.football.example/logo/small/11/riverside.png");
        Files.copy(png.toPath(), new File(json.getParentFile(), "cup.png").toPath());
        Files.copy(png.toPath(), new File(json.getParentFile(), "table.png").toPath());

        OtherAppsActivity screen = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        HostApplication.waitFor(() -> list.getChildCount() == 2);
        // Once the list arrives, the progress bar is hidden and the list shown.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Table", text(list.getChildAt(1), R.id.titleTextView));
        assertEquals("Tables", text(list.getChildAt(1), R.id.descriptionTextView));
        // the image loader hands out its answers in 100 ms batches
        HostApplication.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return logo(list, 0) != null && logo(list, 1) != null;
        });
        // The request log proves the logo name was resolved against APPS.
        assertTrue(HostApplication.server.getRequests().contains(APPS + "table.png"));

        // Clicking position 1 opens that entry's market_url.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("market://details?id=com.example.table", started().getDataString());
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads; the test compares against a count taken
        // first so queues from elsewhere are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void otherAppsScreenSaysWhenListFailsAndStopsItsQueuesOnDestroy() throws Exception {
        // Serving the empty root makes otherApps.json missing, which must end in a "No connection"
        // toast and a hidden progress bar.
        HostApplication.serve(folder.getRoot());
        long before = volleyThreads();
        ActivityController<OtherAppsActivity> screen = Robolectric.buildActivity(OtherAppsActivity.class).setup();
        HostApplication.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.progress_bar).getVisibility());

        // Destroying the screen must stop its request queues, so the dispatcher count falls back
        // to the count from before.
        screen.pause().stop().destroy();
        HostApplication.waitFor(() -> volleyThreads() <= before);
    }

    @Test
    public void replacementPromptIsFetchedStoredAndShown() throws Exception {
        serve(RuntimeEnvironment.getApplication().getString(R.string.configuration_path) + PACKAGE,
                String.format(REPLACEMENT, "true"));
        Robolectric.buildActivity(Liga1MainActivity.class).setup();
        // The main screen fetches the prompt in the background and then starts
        // ReplacementActivity, so wait for that start.
        Intent intent = waitStarted();
        assertEquals(ReplacementActivity.class.getName(), intent.getComponent().getClassName());
        // The fetched JSON is stored raw under replacement_string.
        assertTrue(prefs().preferences.getString("replacement_string", "").contains("com.example.next"));

        ReplacementActivity prompt = Robolectric.buildActivity(ReplacementActivity.class, intent).setup().get();
        assertEquals("We moved", ((TextView) prompt.findViewById(R.id.replacementText)).getText().toString());
        TextView install = prompt.findViewById(R.id.installButton);
        assertEquals("Get it", install.getText().toString());
        install.performClick();
        assertEquals("market://details?id=com.example.next", started().getDataString());
        // With isDismissable true the close button shows and back finishes the prompt.
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.closeButton).getVisibility());
        prompt.onBackPressed();
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void replacementPromptWithoutDismissHasNoCloseAndIgnoresBack() {
        // Writing the stored string directly lets the prompt build from it with no intent and no
        // fetch.
        prefs().editor.putString("replacement_string", String.format(REPLACEMENT, "false")).commit();
        ReplacementActivity prompt = Robolectric.buildActivity(ReplacementActivity.class).setup().get();
        assertEquals(View.INVISIBLE, prompt.findViewById(R.id.closeButton).getVisibility());
        prompt.onBackPressed();
        assertFalse(prompt.isFinishing());
    }

    @Test
    public void storedReplacementPromptReopensOnlyAfterSnoozeDays() {
        prefs().editor.putString("replacement_string", String.format(REPLACEMENT, "true")).commit();
        // Closing the prompt records its last appearance, so the main screen started right after
        // does not reopen it.
        Robolectric.buildActivity(ReplacementActivity.class).setup().get().findViewById(R.id.closeButton).performClick();
        ActivityController<Liga1MainActivity> main = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        assertNull(started());

        long now = System.currentTimeMillis();
        // One minute short of three days: resuming the main screen must not reopen the prompt.
        prefs().editor.putLong("replacement_last_appearance", now - 3 * DAY + 60000).commit();
        main.pause().resume();
        assertNull(started());

        // One minute past three days: resuming reopens it.
        prefs().editor.putLong("replacement_last_appearance", now - 3 * DAY - 60000).commit();
        main.pause().resume();
        assertEquals(ReplacementActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void helpScreenShowsHelpText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(help.findViewById(R.id.webView) instanceof WebView);
        // HostApplication.texts gathers the text shown under the content view; the message is
        // shown on failure.
        String shown = HostApplication.texts(help.findViewById(android.R.id.content));
        assertTrue(shown, shown.startsWith("The arrows beside the round button"));
    }

    @Test
    public void helpOverlayClosesOnTap() {
        HelpOverlayActivity overlay = Robolectric.buildActivity(HelpOverlayActivity.class).setup().get();
        assertFalse(overlay.isFinishing());
        overlay.findViewById(R.id.helpOverlayLinearLayout).performClick();
        assertTrue(overlay.isFinishing());
    }

    private static void clickDrawerGroup(Liga1MainActivity main, int group) {
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer fills in later; wait for four groups and four laid-out rows before clicking,
        // since group 2 is feedback and group 3 is rating.
        HostApplication.waitFor(() -> drawer.getExpandableListAdapter().getGroupCount() == 4 && drawer.getChildCount() == 4);
        drawer.performItemClick(drawer.getChildAt(group), group, group);
    }

    @Test
    public void drawerFeedbackOpensMailChooser() {
        Liga1MainActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        clickDrawerGroup(main, 2);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback Android - Football League " + PACKAGE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry version name, version code and the device model, each written as a
        // line.
        assertTrue(body, body.contains("Package Version: 1.0\n") && body.contains("Version Code: 1\n")
                && body.contains(android.os.Build.MODEL));
    }

    @Test
    public void drawerRateOpensStorePageOfTheStore() {
        Liga1MainActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        clickDrawerGroup(main, 3);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());

        // Wraps main so that getBoolean reports true for R.bool.is_on_amazon and leaves every
        // other id as it is, which makes openStorePage choose the amzn: URI.
        Context amazon = new ContextWrapper(main) {
            @Override
            public Resources getResources() {
                Resources res = super.getResources();
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.is_on_amazon || super.getBoolean(id);
                    }
                };
            }
        };
        FeedbackHelper.openStorePage(amazon);
        assertEquals("amzn://apps/android?p=" + PACKAGE, started().getDataString());
    }

    @Test
    public void drawerShowsVersionAndOpensPrivacyPage() {
        Liga1MainActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        assertEquals("v. 1.0(1)", ((TextView) main.findViewById(R.id.version_name)).getText().toString());
        main.findViewById(R.id.privacyUrl).performClick();
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.publisher.example/privacy/liga1.html", page.getDataString());
    }

    /** A new tracker, as the next start of the app creates one. */
    private static RatingTracker restartTracker() throws Exception {
        // Clearing the static instance field makes getInstance build a new tracker that reads its
        // state from the preferences again.
        Field instance = RatingTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return RatingTracker.getInstance();
    }

    @Test
    public void ratingOpensStorePageAfterTenVisitsIn30Days() {
        // One visit is already recorded at start; nine more make ten, which do not yet open the
        // store page, and the eleventh does.
        assertEquals(1, prefs().getRatingVisits().size());
        for (int visit = 2; visit <= 10; visit++) {
            RatingTracker.getInstance().recordVisit();
        }
        assertEquals(10, prefs().getRatingVisits().size());
        assertNull(started());

        RatingTracker.getInstance().recordVisit();
        assertEquals(STORE_PAGE, started().getDataString());
    }

    @Test
    public void visitsOlderThan30DaysDropOut() throws Exception {
        // Ten visits 31 days old, with the last replaced by one 29 days old; the new tracker keeps
        // only that one plus the new visit, 2 in all, too few to prompt.
        ArrayList<Long> visits = new ArrayList<Long>();
        for (int i = 0; i < 10; i++) {
            visits.add(System.currentTimeMillis() - 31 * DAY);
        }
        visits.set(9, System.currentTimeMillis() - 29 * DAY);
        prefs().setRatingVisits(visits);
        restartTracker().recordVisit();
        assertNull(started());
        assertEquals(2, prefs().getRatingVisits().size());
    }

    @Test
    public void disabledRatingRecordsNothing() throws Exception {
        // With rating_is_enabled false, eleven visits leave the list at its starting single entry
        // and open nothing.
        prefs().editor.putBoolean("rating_is_enabled", false).commit();
        RatingTracker tracker = restartTracker();
        for (int visit = 0; visit < 11; visit++) {
            tracker.recordVisit();
        }
        assertEquals(1, prefs().getRatingVisits().size());
        assertNull(started());
    }
}
