package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.abstracts.DetailAbstractsActivity;
import com.norralix.brand2019.abstracts.FilterAbstractActivity;
import com.norralix.brand2019.messages.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class AbstractsTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Abstracts: the list, filtered by a category, then one abstract with its document and author's chat. */
    @Test
    public void abstractsFilterDetailDocumentChat() {
        MapNorralixActivity main = app.mainScreen();
        View abstracts = app.openMenu("abstracts").getView();
        RecyclerView list = abstracts.findViewById(R.id.listMapExhibitors);
        app.waitUntil("the abstracts", () -> list.getAdapter().getItemCount() == 3);
        while (app.nextStarted() != null) ;
        Content.tapMenu(main, R.id.menu_agenda_filter);
        FilterAbstractActivity filter = app.next(FilterAbstractActivity.class);
        app.clickText("Posters");
        app.click(R.id.agenda_filter_show);
        Content.returnResult(main, filter);
        app.idle(300);
        assertEquals(2, list.getAdapter().getItemCount());
        Content.tapText(app, main, "Grid-forming inverters in weak grids");
        DetailAbstractsActivity detail = app.next(DetailAbstractsActivity.class);
        View page = detail.getWindow().getDecorView();
        app.waitUntil("the abstract", () -> AppDriver.findText(page, "P01") != null);
        Content.tapText(app, detail, "Poster PDF");
        View sheet = app.dialog().getWindow().getDecorView();
        sheet.findViewById(R.id.bottom_sheet_doc_button).performClick();
        Intent open = app.nextStarted();
        assertEquals("http://media.events.example/docs/9020.pdf", open.getDataString());
        detail.findViewById(R.id.exhibitor_open_chat_button).performClick();
        MessageActivity chat = app.next(MessageActivity.class);
        assertEquals(1003, chat.getIntent().getExtras().getInt("idUser"));
    }
}
