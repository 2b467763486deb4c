package com.norralix.brand2019.singleton;

import android.content.Context;

import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;

/**
 * The event's dynamic fields with the user's values, read once from the preferences
 * (PreferencesNorralix.getDynamicFields). Setting mInstance to null makes the next call read
 * them again, e.g. after a change of event.
 */
public class DynamicFieldsSingleton {

    public static ArrayList<Join> mInstance;

    public static synchronized ArrayList<Join> getInstance(Context context) {
        if (mInstance == null) {
            ArrayList<Join> joins = PreferencesNorralix.getDynamicFields(context);
            mInstance = joins != null ? joins : new ArrayList<Join>();
        }
        return mInstance;
    }
}
