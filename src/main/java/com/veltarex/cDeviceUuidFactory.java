package com.veltarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * One UUID per install, made on the first call and kept in the default preferences.
 */
public class cDeviceUuidFactory {
    private static final String PREF_DEVICE_UUID = "device_uuid";
    private final SharedPreferences prefs;

    public cDeviceUuidFactory(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public UUID getDeviceUuid() {
        String uuid = prefs.getString(PREF_DEVICE_UUID, "");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_UUID, uuid).apply();
        }
        return UUID.fromString(uuid);
    }
}
