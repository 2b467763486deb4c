package com.norralix.brand2019.api;

import android.content.Context;

/**
 * Records that the user opened a page (a menu page id, e.g. 21 app, 48 speakers, 57 news), a piece
 * of content on it, or a document (then the id given is the document's). Sent like every
 * interaction, fire-and-forget, through InteractionAPI.
 */
public class AccesPageAPI extends InteractionAPI {

    private int page;

    public AccesPageAPI(Context context, int page) {
        super(context);
        this.page = page;
    }

    public void addInteraction() {
        addInteraction(0, 0, page, "page_access");
    }

    public void addInteractionContent(int content) {
        addInteraction(content, 0, page, "page_content");
    }

    /** The id given to the constructor is the document's. */
    public void addClickDoc() {
        addInteraction(page, 0, 0, "doc_click");
    }
}
