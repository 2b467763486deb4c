/*
 * Stand-in for the LinkedIn mobile SDK's ApiResponse, which no registry serves.
 *
 * What it does here: the type of a successful LinkedIn API reply, with the one accessor the app
 * reads. This stand-in never sends a request, so nothing here creates one.
 */
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject responseData;

    ApiResponse(JSONObject responseData) {
        this.responseData = responseData;
    }

    /** The reply body as JSON. */
    public JSONObject getResponseDataAsJson() {
        return responseData;
    }
}
