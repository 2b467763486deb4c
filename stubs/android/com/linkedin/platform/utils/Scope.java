/*
 * Stand-in for the LinkedIn mobile SDK's Scope, which no registry serves.
 *
 * What it does here: names the LinkedIn permissions the app asks for (basic profile and email
 * address) and groups them with build(...). LISessionManager.init(...) accepts it but cannot
 * sign in, so the permissions are only kept, never requested.
 */
package com.linkedin.platform.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Scope {

    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String R_EMAILADDRESS = "r_emailaddress";

    private final List<String> permissions;

    private Scope(List<String> permissions) {
        this.permissions = Collections.unmodifiableList(permissions);
    }

    public static Scope build(String... permissions) {
        return new Scope(new ArrayList<String>(Arrays.asList(permissions)));
    }

    /** The permission names, separated by spaces. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String p : permissions) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
