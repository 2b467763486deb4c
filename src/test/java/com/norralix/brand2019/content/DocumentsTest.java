/*
 * Checks the documents and my-documents screens opened from the AppDriver main screen. In the
 * first test, the documents list shows folders and loose documents, a folder opens its own list,
 * and a document opens its file as an intent. The last test swaps the server's
 * meetmap_get_documents handler for an error partway through. This proves the list keeps showing
 * documents stored earlier when a refresh is refused. Each test gets a fresh driver in @Before and
 * stops it in @After.
 */
package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norralix.backend.Action;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.documents.MapDocumentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class DocumentsTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Documents: folders and loose documents; a folder opens its documents, a document its file. */
    @Test
    public void documentsFoldersOpenFolderAndDocument() {
        MapNorralixActivity main = app.mainScreen();
        View docs = app.openMenu("documents").getView();
        app.waitUntil("the folders and the loose documents", () -> AppDriver.findText(docs, "Presentations") != null
                && AppDriver.findText(docs, "Conference programme") != null);
        // "Speaker guidelines" belongs to a folder, so it must not show at the top level, only
        // inside the folder opened below.
        assertNull("a document in a folder is listed loose", AppDriver.findText(docs, "Speaker guidelines"));
        while (app.nextStarted() != null) ;
        app.clickText(main, "Practical information");
        MapDocumentsActivity folder = app.next(MapDocumentsActivity.class);
        app.clickText(folder, "Speaker guidelines");
        // A document opens no screen of its own. It starts an ACTION_VIEW intent on its file's
        // URL.
        Intent open = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://media.events.example/docs/9004.pdf", open.getDataString());
    }

    /** My documents: those given to the account, after the documents and their folders load. */
    @Test
    public void myDocuments() {
        app.mainScreen();
        View mine = app.openMenu("my_documents").getView();
        RecyclerView list = mine.findViewById(R.id.recycler_documents);
        // My documents must list exactly two, one of them "Speaker guidelines", which sits in a
        // folder in the main list.
        app.waitUntil("my documents", () -> list.getAdapter().getItemCount() == 2
                && AppDriver.findText(mine, "Opening keynote slides") != null && AppDriver.findText(mine, "Speaker guidelines") != null);
    }

    /**
     * The speakers' first load stores the event's documents again; the documents list keeps them,
     * also through a pull the server refuses (the session expired).
     */
    @Test
    public void documentsStayListedAfterTheSpeakersLoad() {
        app.mainScreen();
        View docs = app.openMenu("documents").getView();
        app.waitUntil("the documents", () -> AppDriver.findText(docs, "Conference programme") != null);
        RecyclerView speakers = app.openMenu("speakers").getView().findViewById(R.id.recyclerSpeakers);
        // Waiting for all four speakers makes sure their load, which stores the documents again,
        // has finished before the documents list is opened once more.
        app.waitUntil("the speakers", () -> speakers.getAdapter().getItemCount() == 4);
        View again = app.openMenu("documents").getView();
        app.waitUntil("the documents again", () -> AppDriver.findText(again, "Conference programme") != null);
        // From here on every documents request gets an error, so whatever the list shows after the
        // pull can only come from what was stored before.
        app.server.register("meetmap_get_documents", (params, store) -> Action.error("Session expired"));
        SwipeRefreshLayout pull = again.findViewById(R.id.swipeRefreshDocs);
        AppDriver.pull(pull);
        app.waitUntil("the pull answered", () -> !pull.isRefreshing());
        // Once the refresh spinner stops, the idle gives any late list update time to land before
        // the check.
        app.idle(500);
        assertNotNull("the stored documents listed", AppDriver.findText(again, "Conference programme"));
        View mine = app.openMenu("my_documents").getView();
        // My documents must still list the folder's document after the refused refresh.
        app.waitUntil("my documents", () -> AppDriver.findText(mine, "Speaker guidelines") != null);
    }
}
