/*
 * Test application that readies each Robolectric test before the app's real start runs. It stops
 * the refresh timers of main screens left by earlier tests and records new ones, resets static
 * state of app classes, the store service, OneSignal and AdView, serves the sample data, and makes
 * the billing service bindable and resolvable. Tests also use its helpers: waitFor, which pumps
 * the main looper until a condition holds or 15 seconds pass, and texts, which flattens a view's
 * visible text into one string.
 */
package com.renvato.liga1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;
import com.renvato.liga1.activities.Liga1MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric (robolectric.properties names this application): before the
 * app starts it clears what earlier tests left in the app's static singletons, makes the store's
 * billing service stand-in reachable, and serves stubs/data on the local server. The main
 * screens of earlier tests get their 30-second refresh timers stopped, which outlive them.
 */
public class HostApplication extends Liga1Application {

    public static final File SAMPLE_DATA = new File("stubs/data");

    /**
     * The running server; tests read its request log through getRequests.
     */
    public static LocalServer server;

    /**
     * The root the running server answers from, so serve can tell whether a restart is needed.
     */
    private static File servedRoot;

    /**
     * Static so it outlives one test's application object and reaches the next one's onCreate.
     */
    private static final List<Liga1MainActivity> mainScreens = new ArrayList<Liga1MainActivity>();

    @Override
    public void onCreate() {
        // Runs on the new test's application, so every screen in the list belongs to an earlier
        // test.
        for (Liga1MainActivity screen : mainScreens) {
            screen.stopAutoRefresh();
        }
        mainScreens.clear();
        // Records every main screen created from now on, for the next test's onCreate to stop.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof Liga1MainActivity) {
                    mainScreens.add((Liga1MainActivity) activity);
                }
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        // Done before super.onCreate so the app's startup builds its singletons afresh.
        clearStatics();
        StoreBillingService.reset();
        OneSignal.reset();
        AdView.failLoads = false;
        // Every test starts on the sample data; a test that serves another root keeps it until the
        // next onCreate switches back.
        serve(SAMPLE_DATA);

        // The service is bound once, and its binder is handed to any bindService call for this
        // component.
        IBinder binder = Robolectric.setupService(StoreBillingService.class).onBind(new Intent(StoreBillingService.ACTION_BIND));
        ComponentName component = new ComponentName(StoreBillingService.STORE_PACKAGE, StoreBillingService.class.getName());
        shadowOf(this).setComponentNameAndServiceForBindService(component, binder);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        // Without this resolve info a package manager query for the bind intent finds no service;
        // BillingTest removes it to make setup fail.
        shadowOf(getPackageManager()).addResolveInfoForIntent(
                new Intent(StoreBillingService.ACTION_BIND).setPackage(StoreBillingService.STORE_PACKAGE), info);

        // Runs last, so the app's own start sees cleared state, a running server and a reachable
        // store.
        super.onCreate();
    }

    /** Answers every http:// request from root (root/host/path) from now on. */
    public static void serve(File root) {
        try {
            // Same root: the running server and its request log are kept.
            if (server != null && root.equals(servedRoot)) {
                return;
            }
            if (server != null) {
                // The old server is stopped before one for the new root starts.
                server.stop();
            }
            server = LocalServer.start(root);
            servedRoot = root;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while background loads go on. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline 15,000 ms from now, checked before each idle so a condition that never holds
        // fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 15 s");
            }
            // Idling runs work posted to the main looper; the short sleep lets background loads go
            // on between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs what the last step posted; with a condition that is already true, the
        // call amounts to this single idle, which tests use to flush the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the view's visible TextViews, in layout order, separated by spaces. */
    public static String texts(View view) {
        // A view that is not VISIBLE gives "" and its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        // The loop condition fails at once for a view that is neither a TextView nor a group, so
        // such a view gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // A space goes only between two non-empty parts; children "A", "" and "B" give "A B".
            out.append(out.length() > 0 && !text.isEmpty() ? " " : "").append(text);
        }
        return out.toString();
    }

    /** Singletons and registries of the app outlive a test in Robolectric's class loader. */
    private static void clearStatics() {
        String[] singletons = {"com.renvato.liga1.standings.PrefsStore", "com.renvato.liga1.standings.StandingsManager",
                "com.renvato.liga1.d.RatingTracker", "com.renvato.liga1.activities.AdConfig",
                "com.renvato.liga1.scheduling.FrequencyCapper", "com.renvato.liga1.connectivity.RequestFactory"};
        try {
            for (String name : singletons) {
                // Each named class keeps its singleton in a static field named instance, which is
                // set to null so nothing from an earlier test stays reachable through it.
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            for (String[] list : new String[][]{{"com.renvato.liga1.d.CallbackDispatcher", "callbacks"},
                    {"com.renvato.liga1.scheduling.ActionDispatcher", "actions"}}) {
                // These two static collections are emptied rather than replaced.
                Field field = Class.forName(list[0]).getDeclaredField(list[1]);
                field.setAccessible(true);
                ((Collection<?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed class or field fails the application start at once.
            throw new IllegalStateException(e);
        }
    }
}
