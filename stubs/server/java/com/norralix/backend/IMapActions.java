// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The event's interactive maps, each with its image and points, in the order they are shown.
package com.norralix.backend;

import java.util.Map;

public final class IMapActions {
    private IMapActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("imap_get_all", (p, s) -> {
            Action.user(p, s);
            return Action.results(EventActions.withoutEvent(s.ofEvent("imaps", EventActions.event(p))));
        });
    }
}
