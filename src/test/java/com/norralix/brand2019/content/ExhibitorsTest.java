package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.exhibitor.FilterExhibitorActivity;
import com.norralix.brand2019.exhibitor2.DetailExhibitor2Activity;
import com.norralix.brand2019.exhibitor2.DetailExhibitorProductActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class ExhibitorsTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    private MapNorralixActivity main;

    /** From the start to the exhibitors' grid, with its first-open loading chain. */
    private RecyclerView grid() {
        main = app.mainScreen();
        RecyclerView list = app.openMenu("exhibitors").getView().findViewById(R.id.listMapExhibitors);
        app.waitUntil("the exhibitors", () -> list.getAdapter().getItemCount() == 4);
        while (app.nextStarted() != null) ;
        return list;
    }

    /** Exhibitors: grid, filter by category, an exhibitor's page: favourite, logged web link, a product. */
    @Test
    public void exhibitorsFilterDetailFavouriteProduct() {
        RecyclerView list = grid();
        Content.tapMenu(main, R.id.menu_agenda_filter);
        FilterExhibitorActivity filter = app.next(FilterExhibitorActivity.class);
        app.clickText("Digital grid");
        app.click(R.id.agenda_filter_show);
        Content.returnResult(main, filter);
        app.idle(300);
        assertEquals(2, list.getAdapter().getItemCount());
        Content.tapText(app, main, "B04");
        DetailExhibitor2Activity detail = app.next(DetailExhibitor2Activity.class);
        Content.tapMenu(detail, R.id.item_favorite_exhibitor);
        app.waitUntil("the favourite", () -> app.server.store().where("favorites",
                f -> f.get("type").getAsString().equals("exhibitor") && f.get("content").getAsInt() == 502).size() == 1);
        detail.findViewById(R.id.item_exhibitor_web).performClick();
        assertEquals("https://gridsense.example", app.nextStarted().getDataString());
        app.waitUntil("the logged link", () -> app.server.store().where("interactions",
                i -> i.get("interaction_action").getAsString().equals("exh_web") && i.get("id_content").getAsString().equals("502")).size() == 1);
        Content.tapText(app, detail, "Feeder Sensor FS-2");
        DetailExhibitorProductActivity product = app.next(DetailExhibitorProductActivity.class);
        View page = product.getWindow().getDecorView();
        app.waitUntil("the product's category", () -> AppDriver.findText(page, "  Hardware  ") != null);
        assertNotNull(AppDriver.findText(page, "GridSense Cloud"));
    }

    /** An exhibitor that asks for consent: its document opens only once the box is ticked; the lead is kept. */
    @Test
    public void exhibitorConsentBeforeDocument() {
        grid();
        Content.tapText(app, main, "C02");
        DetailExhibitor2Activity detail = app.next(DetailExhibitor2Activity.class);
        Content.tapText(app, detail, "Pit storage datasheet");
        Dialog consent = app.dialog();
        consent.findViewById(R.id.exhibitor_lead_confirm).performClick();
        assertTrue("confirmed without the box ticked", consent.isShowing());
        ((CheckBox) consent.findViewById(R.id.exhibitor_lead_checkbox)).setChecked(true);
        consent.findViewById(R.id.exhibitor_lead_confirm).performClick();
        Intent open = app.nextStarted();
        assertEquals("http://media.events.example/docs/9010.pdf", open.getDataString());
        app.waitUntil("the lead", () -> app.server.store().where("exhibitor_leads", l -> l.get("exhibitor").getAsInt() == 505
                && l.get("user").getAsInt() == 1001).size() == 1);
    }
}
