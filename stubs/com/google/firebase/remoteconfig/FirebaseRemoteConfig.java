/*
 * Stand-in for Firebase Remote Config (Google's server can't be had here): it holds the defaults
 * the app sets from its defaults XML and answers them; a fetch completes at once with no server
 * values, so the activated config is the defaults.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads the defaults map: entry elements, each with a key and a value. */
    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Remote Config defaults " + resourceId, e);
        }
    }

    public Info getInfo() {
        return new Info();
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(null);
    }

    public boolean activateFetched() {
        return false;
    }

    /**
     * Only "true" in any case is true here; Firebase also takes 1, t, yes, y and on.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(defaults.get(key));
    }

    /**
     * A value that is not a number throws here; Firebase answers 0 instead.
     */
    public double getDouble(String key) {
        String value = defaults.get(key);
        return value == null ? 0 : Double.parseDouble(value);
    }

    public class Info {
        public FirebaseRemoteConfigSettings getConfigSettings() {
            return settings;
        }
    }
}
