/*
 * Application singleton, stored in instance during onCreate, that holds a shared Volley queue and
 * the billing processor. Startup initialises mobile ads, registers a rating callback, records a
 * visit, starts OneSignal with a notification-open handler and begins billing setup. When setup
 * succeeds, queryInventory asks for the three subscription SKUs. The inventory listener then
 * stores the ad-free flag and prices in PrefsStore and announces them with local broadcasts that
 * BaseActivity listens for.
 */
package com.renvato.liga1;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.d.CallbackDispatcher;
import com.renvato.liga1.d.RatingTracker;
import com.renvato.liga1.util.billing.BillingProcessor;
import com.renvato.liga1.util.billing.BillingResult;
import com.renvato.liga1.util.billing.Inventory;
import com.renvato.liga1.standings.PrefsStore;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Liga1Application extends Application {

	/**
	 * Null until onCreate runs; getInstance returns it unchecked.
	 */
	private static Liga1Application instance;

	private RequestQueue requestQueue;

	BillingProcessor billing;

	public static Liga1Application getInstance() {
		return instance;
	}

	/**
	 * Only existence matters here; the activity list fetched by GET_ACTIVITIES is discarded.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Runs when an inventory query ends. A failed result, a null inventory or missing billing
	 * leaves PrefsStore unchanged and sends no broadcast. Otherwise, owning any of the three SKUs
	 * makes the user ad-free and sends "intent_bought_subscription", and owning none clears the
	 * flag.
	 */
	BillingProcessor.BillingInventoryListener inventoryListener = new BillingProcessor.BillingInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

			if(billing==null) return;;
			if(result.isFailure())return;;;

			if(inventory==null)return;

			PrefsStore prefs =  PrefsStore.getInstance();
			if(inventory.hasPurchase(SubscribeActivity.monthlySku)||inventory.hasPurchase(SubscribeActivity.weeklySku)||inventory.hasPurchase(SubscribeActivity.fullVersionSku)){
				prefs.setAdsFree(true);
				Intent intent = new Intent("intent_bought_subscription");
				LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(intent);
			}
			else
				prefs.setAdsFree(false);

			// Each price has its own try, so a SKU with no details (getSkuDetails giving null, so
			// getPrice throws) only skips that key while the others are still written.
			try {
				prefs.editor.putString("WEEKLY_PRICE", inventory.getSkuDetails(SubscribeActivity.weeklySku).getPrice());
			}
			catch (NullPointerException ex){}
			try {
				prefs.editor.putString("MONTHLY_PRICE", inventory.getSkuDetails(SubscribeActivity.monthlySku).getPrice());
			}
			catch (NullPointerException ex){}
			try {
				String fullVersion=billing.getSkuPrice(getPackageName(), SubscribeActivity.fullVersionSku);
				prefs.editor.putString("FULL_VERSION_PRICE", fullVersion);
			}catch (Exception ex){ }

			// Committed before the broadcast below, so receivers such as BaseActivity's inventory
			// receiver read the updated flag.
			prefs.editor.commit();

			Intent intent = new Intent("intent_inventory_ready");
			LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(intent);



		}
	};

	/**
	 * Does nothing until billing setup has finished; a BillingException from starting the query is
	 * only printed.
	 */
	public void queryInventory(){
		if(!billing.isSetupDone())
			return;
		String skus[]= {SubscribeActivity.monthlySku,SubscribeActivity.weeklySku,SubscribeActivity.fullVersionSku};
		List<String> skuList = new ArrayList<String>();
		Collections.addAll(skuList, skus);
		try {
			billing.queryInventoryAsync(true,null, skuList, inventoryListener);
		} catch (BillingProcessor.BillingException e) {
			e.printStackTrace();
		}
	}

	public BillingProcessor getBilling() {
		return billing;
	}

	/**
	 * Asks the user to rate the app by opening its store page, as the drawer's "rate" does.
	 */
	private static final CallbackDispatcher.Callback ratingCallback = new CallbackDispatcher.Callback() {
		@Override
		public void execute() {
			FeedbackHelper.openStorePage(getInstance());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance works for the callbacks registered below.
		instance = this;

		MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

		requestQueue = Volley.newRequestQueue(this);

		CallbackDispatcher.register(ratingCallback);
		RatingTracker.getInstance().recordVisit();

		OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationOpenHandler()).init();
		String LICENCE_KEY=getString(R.string.licence_key);

		billing=new BillingProcessor(this, LICENCE_KEY);
		// The query is started only on a successful setup; queryInventory would return early
		// otherwise.
		billing.startSetup(new BillingProcessor.BillingInitListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if(result.isSuccess()){
					queryInventory();
				}
			}
		});
	}

	@Override
	public void onTerminate() {
		if (billing != null)
			billing.dispose();
		super.onTerminate();
	}

	/**
	 * Routes an opened notification: a payload naming a package under "app_id_android" launches
	 * that app if installed or opens its store page, and any other notification opens
	 * Liga1MainActivity.
	 */
	private class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
		@Override
		public void notificationOpened(OSNotificationOpenResult result) {

			OSNotificationAction.ActionType actionType = result.action.type;
			JSONObject data = result.notification.payload.additionalData;
			String googlePackageName = null;

			if (data != null) {
				// optString with a null fallback leaves the name null when the key is absent.
				googlePackageName = data.optString("app_id_android", null);
			}

			Intent i = null;

			if (googlePackageName != null && googlePackageName.compareTo("") != 0) {
				if (isPackageInstalled(googlePackageName, getApplicationContext())) {
					// getLaunchIntentForPackage can return null for a package without a launcher
					// activity, in which case nothing is started.
					i = getPackageManager().getLaunchIntentForPackage(googlePackageName);
				}
				else {
					// Starting the store's intent throws when no store app handles it; the store's web
					// page is then started below.
					try {
						i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + googlePackageName));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(i);
						// Cleared after a successful start so the block below does not launch the
						// store a second time.
						i = null;
					} catch (ActivityNotFoundException anfe) {
						i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + googlePackageName));
					}
				}
			}
			else
				i = new Intent(getApplicationContext(), Liga1MainActivity.class);

			if (i != null) {
				// NEW_TASK is required because this starts activities from the application
				// context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		}
	}
}
