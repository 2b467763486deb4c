package com.norralix.brand2019.singleton;

import com.google.gson.Gson;

/** One Gson instance for the whole app. */
public class GsonSingleton {

    private static Gson mInstance;

    public static synchronized Gson getInstance() {
        if (mInstance == null) {
            mInstance = new Gson();
        }
        return mInstance;
    }
}
