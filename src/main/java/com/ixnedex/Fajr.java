/*
 * Keeps the application context in a static field and prepares Parse before any screen runs.
 * onCreate stores the context, registers the six model subclasses and then initializes the Parse
 * client with the id, key and server read from string resources. getContext() returns null until
 * onCreate has run.
 */
package com.ixnedex;

import android.app.Application;
import android.content.Context;

import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFFollow;
import com.ixnedex.model.PFNotification;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * The application: holds the context that services, receivers and helpers reach through
 * getContext(), and connects Parse to the server named in res/values/settings.xml.
 */
public class Fajr extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so this static field never holds
        // on to an activity.
        context = getApplicationContext();

        // Registration comes before Parse.initialize, as Parse requires, so query results come
        // back as PFUser, PFTeam and the other model classes rather than plain ParseObject.
        ParseObject.registerSubclass(PFUser.class);
        ParseObject.registerSubclass(PFTeam.class);
        ParseObject.registerSubclass(PFAlarm.class);
        ParseObject.registerSubclass(PFFollow.class);
        ParseObject.registerSubclass(PFPendingUser.class);
        ParseObject.registerSubclass(PFNotification.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
