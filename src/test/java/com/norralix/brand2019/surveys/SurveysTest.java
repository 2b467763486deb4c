/*
 * Tests the e-survey and survey lists through AppDriver. A closed e-survey must start nothing that
 * names an app screen. An open one loads its web form, with s=7601 in the URL. A survey from the
 * "surveys" entry opens its link as a view intent.
 */
package com.norralix.brand2019.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailESurveyActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The e-surveys, answered in their web form, and the event's external surveys. */
@RunWith(NorralixTestRunner.class)
public class SurveysTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** An open e-survey opens its form, a closed one does not; a survey of the "surveys" entry opens its page. */
    @Test
    public void eSurveysAndSurveys() {
        app.mainScreen();
        RecyclerView esurveys = app.openMenu("esurveys").getView().findViewById(R.id.recycler_esurveys);
        // Both the item count and a known title are awaited, because the adapter fills
        // asynchronously.
        app.waitUntil("three e-surveys", () -> esurveys.getAdapter().getItemCount() == 3
                && AppDriver.findText(esurveys, "Workshop feedback") != null);

        app.clickText("Workshop feedback");
        app.idle(200);
        // Drains every intent started since the click; none may name a component, so no app
        // activity was opened.
        for (Intent next; (next = app.nextStarted()) != null; )
            assertEquals(null, next.getComponent());

        app.clickText("Day one feedback");
        DetailESurveyActivity form = app.next(DetailESurveyActivity.class);
        String url = shadowOf((WebView) form.findViewById(R.id.web_view_esurvey)).getLastLoadedUrl();
        // Only the prefix is checked; the query after "&" is not compared.
        assertTrue(url, url.startsWith("https://eventapp.example/app/embed/surveys/survey.php?s=7601&"));
        // Going back returns to the main screen before the next menu entry is opened.
        app.back();

        RecyclerView surveys = app.openMenu("surveys").getView().findViewById(R.id.recycler_surveys);
        app.waitUntil("two surveys", () -> surveys.getAdapter().getItemCount() == 2
                && AppDriver.findText(surveys, "Speaker ratings") != null);
        app.clickText("Speaker ratings");
        // The page is handed off as an ACTION_VIEW intent carrying the survey's own URL rather
        // than being shown inside the app.
        Intent page = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://openenergy.example/surveys/speakers", page.getDataString());
    }
}
