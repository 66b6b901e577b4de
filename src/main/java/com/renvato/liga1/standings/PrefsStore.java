/*
 * Singleton wrapper over one private SharedPreferences file holding the app's flags, a timestamp
 * and lists of longs. Booleans and the long are stored directly. Lists and other Serializable
 * objects go through Java object serialization and Base64 into string values, and come back the
 * same way. Every setter writes through the one shared editor and commits at once, and getters
 * fall back to fixed defaults or null when a key is absent.
 */
package com.renvato.liga1.standings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.renvato.liga1.Liga1Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PrefsStore {
    private static PrefsStore instance;
    /**
     * Public, so other code can read or edit keys outside these methods.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private PrefsStore() {
        preferences = Liga1Application.getInstance().getApplicationContext().
                getSharedPreferences("com.oneandone.mobile.monitoring.prefs.prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * Writes the object graph to bytes, then Base64-encodes them into ASCII text that a string
     * preference can hold; returns null if writing fails, such as when a field is not
     * serializable.
     */
    private static String serialize(Serializable object) {
        String s = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos;

        try {
            oos = new ObjectOutputStream(byteArrayOutputStream);
            oos.writeObject(object);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(output, Base64.DEFAULT);
            b64.write(byteArray);
            b64.close();
            output.close();
            // Base64 output is ASCII, so the default charset decodes it without loss.
            s = new String(output.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Reverses serialize by streaming Base64 decoding into an ObjectInputStream; any failure,
     * including a malformed string or a missing class, yields null.
     */
    private static Object deserialize(String s) {
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new Base64InputStream(new ByteArrayInputStream(
                            s.getBytes()), Base64.DEFAULT));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getObject(String key) {
        String data = preferences.getString(key, null);
        // Follows the same rule as the typed list getters: null when the key is absent or
        // unreadable.
        return  data != null ? deserialize(data) : null;
    }

    /**
     * One key per team, for example id 5 gives "t_5". It defaults to false when unset.
     */
    public void setFollowFlag(int teamId, boolean followed) {
        editor.putBoolean("t_" + teamId, followed);
        // commit writes to storage on the calling thread before returning.
        editor.commit();
    }

    public void setLastCheckTime(long value) {
        editor.putLong("last_check_time", value);
        editor.commit();
    }

    public void putObject(String key, Serializable object) {
        editor.putString(key, serialize(object));
        editor.commit();
    }

    public void setRoundsChanged(ArrayList<Long> arr) {
        editor.putString("num_of_rounds_changed", serialize(arr));
        editor.commit();
    }

    public void setAdsFree(boolean value) {
        editor.putBoolean("is_ads_free", value);
        editor.commit();
    }

    public boolean getFollowFlag(int teamId) {
        return preferences.getBoolean("t_" + teamId, false);
    }

    /**
     * Returns null both when the key is unset and when the stored value cannot be read back as an
     * ArrayList.
     */
    public ArrayList<Long> getRoundsChanged() {
        ArrayList<Long> list = null;
        String data = preferences.getString("num_of_rounds_changed", null);
        Object res = null;
        if (data != null) {
            res = deserialize(data);
            if (res instanceof ArrayList) {
                // Only the list type is checked, not whether its elements are Long.
                list = (ArrayList<Long>) res;
            }
        }
        return list;
    }

    public void setTeamDetails(ArrayList<Long> arr) {
        editor.putString("num_of_team_details", serialize(arr));
        editor.commit();
    }

    public void setFirstFree(boolean value) {
        editor.putBoolean("is_first_free2", value);
        editor.commit();
    }
    public ArrayList<Long> getTeamDetails() {
        ArrayList<Long> list = null;
        String data = preferences.getString("num_of_team_details", null);
        Object res = null;
        if (data != null) {
            res = deserialize(data);
            if (res instanceof ArrayList) {
                list = (ArrayList<Long>) res;
            }
        }
        return list;
    }

    public void setTabsChanged(ArrayList<Long> arr) {
        editor.putString("num_of_tabs_changed", serialize(arr));
        editor.commit();
    }

    public void setNotificationsSet(boolean value) {
        editor.putBoolean("was_notifications_set", value);
        editor.commit();
    }

    public ArrayList<Long> getTabsChanged() {
        ArrayList<Long> list = null;
        String data = preferences.getString("num_of_tabs_changed", null);
        Object res = null;
        if (data != null) {
            res = deserialize(data);
            if (res instanceof ArrayList) {
                list = (ArrayList<Long>) res;
            }
        }
        return list;
    }

    /**
     * RatingTracker stores its visit timestamps here, in milliseconds.
     */
    public void setRatingVisits(ArrayList<Long> arr) {
        editor.putString("rating_num_of_visits", serialize(arr));
        editor.commit();
    }

    public ArrayList<Long> getRatingVisits() {
        ArrayList<Long> list = null;
        String data = preferences.getString("rating_num_of_visits", null);
        Object res = null;
        if (data != null) {
            res = deserialize(data);
            if (res instanceof ArrayList) {
                list = (ArrayList<Long>) res;
            }
        }
        return list;
    }

    public boolean isAdsFree() {
        return preferences.getBoolean("is_ads_free", false);
    }

    public boolean isFirstFree() {
        // Unlike isAdsFree, this defaults to true when the key has never been written.
        return preferences.getBoolean("is_first_free2", true);
    }

    /**
     * Defaults to true; none of this class's setters write this key, so turning it off goes
     * through the public preferences or editor.
     */
    public boolean isRatingEnabled() {
        return preferences.getBoolean("rating_is_enabled", true);
    }

    public boolean areNotificationsSet() {
        return preferences.getBoolean("was_notifications_set", false);
    }

    public long getLastCheckTime() {
        // Returns 0 when never set, for example before the first check is recorded.
        return preferences.getLong("last_check_time", 0);
    }


}
