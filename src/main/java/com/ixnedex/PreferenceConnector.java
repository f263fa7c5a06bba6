package com.ixnedex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the app's "fajr_settings" preferences: the notification switches (the
 * global one under NOTIFICATION_SETTING and one per team, keyed by the team's objectId; true means
 * notifications are on) and the list of chat rooms that have unread messages.
 */
public class PreferenceConnector {

    public static final String PREF_NAME = "fajr_settings";

    /**
     * Key of the global notification switch. Also passed as the preferenceKey extra of the alarm
     * that turns notifications back on.
     */
    public static final String NOTIFICATION_SETTING = "notification_setting";

    private static final String NEW_MESSAGE_ROOMS = "new_message_rooms";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Never null: a new list the caller may change and save back, empty when nothing is stored.
     */
    public static ArrayList<String> getNewMessageRoomsArray(Context context) {
        String json = getPreferences(context).getString(NEW_MESSAGE_ROOMS, null);
        ArrayList<String> rooms = null;
        if (json != null) {
            rooms = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        }
        return rooms != null ? rooms : new ArrayList<String>();
    }

    /**
     * Stored as a JSON array, replacing the saved list.
     */
    public static void saveNewMessageRooms(Context context, List<String> rooms) {
        getPreferences(context).edit().putString(NEW_MESSAGE_ROOMS, new Gson().toJson(rooms)).apply();
    }
}
