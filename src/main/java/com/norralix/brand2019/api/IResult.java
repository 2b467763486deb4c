/*
 * Callback contract for the API classes. Each request reports success with its tag and the raw
 * response text, or failure with its tag and the VolleyError.
 */
package com.norralix.brand2019.api;

import com.android.volley.VolleyError;

import org.json.JSONException;

public interface IResult {
    void notifySuccess(final String tag, String response) throws JSONException;
    void notifyError(final String tag, VolleyError error);
}
