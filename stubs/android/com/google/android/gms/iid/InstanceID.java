/*
 * Stand-in for play-services-iid's InstanceID, which no registry serves any more.
 *
 * What it does here: Google's token service is not reached. getToken(...) returns a token made on
 * this install: the first call for a sender and scope creates a random UUID string and keeps it
 * in SharedPreferences, and later calls return the same string. IOException is declared, as the
 * callers expect, though this stand-in does not throw it.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID.standin";

    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    /** The token kept for this sender and scope, created on first use. The options are not used. */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
