/*
 * Shows a list of promoted apps, downloaded as a JSON array, and opens each app's market link when
 * it is tapped. onCreate connects the ListView to an adapter that reads the activity's items field
 * directly, then queues a Volley request. A successful response replaces items with parsed
 * Promotion objects and refreshes the adapter; a failure hides the spinner and shows a toast.
 * Icons load through a separate request queue and an ImageLoader, and both queues are stopped in
 * onDestroy. Row views are recycled through a holder stored in each view's tag.
 */
package com.renvato.liga1.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.f.BitmapLruCache;
import com.renvato.liga1.model.Promotion;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ProgressBar progressBar;
    private OtherAppsAdapter adapter;
    /**
     * Shared by the adapter, the response listener and onItemClick. When a response arrives it is
     * replaced, not appended to.
     */
    private List<Promotion> items;
    /**
     * Two queues keep the single list request apart from the many icon requests; both are created
     * in onCreate and stopped in onDestroy.
     */
    private RequestQueue appsRequestQueue;
    private ImageLoader iconLoader;
    private RequestQueue imageRequestQueue;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_other_apps);
        initAds();

        listView = (ListView) findViewById(R.id.listView);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);

        // The adapter must exist before the request is queued, because the response listener calls
        // notifyDataSetChanged on it. Its constructor also makes sure items is non-null before the
        // ListView asks for a count.
        adapter = new OtherAppsAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (appsRequestQueue == null) {
            appsRequestQueue = Volley.newRequestQueue(this);
        }

        if (imageRequestQueue == null) {
            imageRequestQueue = Volley.newRequestQueue(this);
        }

        // The ImageLoader checks the cache passed in before sending an icon request through
        // imageRequestQueue, so rows scrolled back into view can reuse a bitmap that was already
        // loaded.
        iconLoader = new ImageLoader(imageRequestQueue, new BitmapLruCache());

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://apps.example/clients/otherApps/android/liga1/otherApps.json", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray aResponse) {
                if (aResponse != null) {
                    // Sized to the array length. Because the adapter reads this field, assigning
                    // the new list is enough for the next refresh to show it.
                    items = new ArrayList<Promotion>(aResponse.length());

                    for (int i = 0; i < aResponse.length(); i++) {
                        // A malformed element is logged and skipped, so one bad entry does not
                        // drop the rest of the list.
                        try {
                            JSONObject jsonObject = aResponse.getJSONObject(i);
                            Promotion item = new Promotion(jsonObject);
                            items.add(item);
                            progressBar.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError aError) {
                // The list keeps whatever it held before, which is empty on a first load.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(OtherAppsActivity.this, R.string.no_connection, Toast.LENGTH_LONG).show();
            }
        });

        appsRequestQueue.add(jsonArrayRequest);
    }


    @Override
    public void onDestroy() {
        // Both queues were created with Volley.newRequestQueue for this activity alone, so they
        // are stopped along with it.
        appsRequestQueue.stop();
        imageRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position matches the index in items, because the adapter draws its rows
        // from that same list.
        Promotion item = items.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(item.getMarketUrl()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.d("OtherAppsActivity", anfe.toString());
        }
    }

    /**
     * Caches the three child views of a row so a recycled view skips the findViewById lookups.
     */
    private static class OtherAppsViewHolder {
        NetworkImageView icon;
        TextView title;
        TextView description;
    }

    private class OtherAppsAdapter extends BaseAdapter {

        private OtherAppsAdapter() {
            if (items == null) {
                items = new ArrayList<Promotion>(0);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int aPosition) {
            // A position out of range returns null instead of throwing.
            if (aPosition < 0 || aPosition >= items.size()) {
                return null;
            }
            return items.get(aPosition);
        }

        @Override
        public long getItemId(int aPosition) {
            // Positions double as ids, so an id names a different app once the list is replaced.
            return aPosition;
        }

        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {

            OtherAppsViewHolder viewHolder = null;
            // A new view gets a new holder stored as its tag; a recycled view already carries one
            // from an earlier call.
            if (aConvertView == null) {
                aConvertView = View.inflate(OtherAppsActivity.this, R.layout.element_other_app, null);
                viewHolder = new OtherAppsViewHolder();
                viewHolder.icon = (NetworkImageView) aConvertView.findViewById(R.id.iconImageView);
                viewHolder.title = (TextView) aConvertView.findViewById(R.id.titleTextView);
                viewHolder.description = (TextView) aConvertView.findViewById(R.id.descriptionTextView);
                aConvertView.setTag(viewHolder);
            } else {
                viewHolder = (OtherAppsViewHolder) aConvertView.getTag();
            }

            Promotion item = items.get(aPosition);
            // Logo values are relative names, appended to the same base path that the list itself
            // is fetched from.
            viewHolder.icon.setImageUrl("http://apps.example/clients/otherApps/android/liga1/" + item.getLogo(), iconLoader);
            viewHolder.title.setText(item.getTitle());
            viewHolder.description.setText(item.getDescription());
            return aConvertView;
        }

    }
}
