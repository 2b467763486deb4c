package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.exhibitor.FilterExhibitorActivity;
import com.norralix.brand2019.exhibitor2.DetailExhibitor2Activity;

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

    @Test
    public void exhibitorsGridFilterDetail() {
        MapNorralixActivity main = app.mainScreen();
        View grid = app.openMenu("exhibitors").getView();
        RecyclerView list = grid.findViewById(R.id.listMapExhibitors);
        app.waitUntil("the exhibitors", () -> list.getAdapter().getItemCount() == 3);
        while (app.nextStarted() != null) ;
        Content.tapMenu(main, R.id.menu_agenda_filter);
        FilterExhibitorActivity filter = app.next(FilterExhibitorActivity.class);
        app.clickText("Digital grid");
        app.click(R.id.agenda_filter_show);
        Content.returnResult(main, filter);
        app.idle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        Content.tapText(app, main, "B04");
        DetailExhibitor2Activity detail = app.next(DetailExhibitor2Activity.class);
        app.idle(2000);
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "GridSense"));
    }
}
