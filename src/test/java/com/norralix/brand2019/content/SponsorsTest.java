package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailSponsorActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class SponsorsTest {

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
    public void sponsorsByCategoryOpenDetail() {
        long t0 = System.currentTimeMillis();
        app.mainScreen();
        System.out.println("T main " + (System.currentTimeMillis() - t0));
        View list = app.openMenu("sponsors").getView();
        app.waitUntil("the categories", () -> AppDriver.findText(list, "Gold") != null);
        System.out.println("T gold " + (System.currentTimeMillis() - t0));
        RecyclerView cats = list.findViewById(R.id.listMapSponsors2);
        System.out.println("CATS " + cats.getAdapter().getItemCount());
        View gold = AppDriver.findText(list, "Gold");
        while (!(gold.getParent() instanceof RecyclerView)) gold = (View) gold.getParent();
        RecyclerView logos = gold.findViewById(R.id.item_sponsor_category_sponsors);
        System.out.println("GOLD " + logos.getAdapter().getItemCount());
        logos.getChildAt(0).performClick();
        DetailSponsorActivity detail = app.next(DetailSponsorActivity.class);
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "Battery research lab."));
    }
}
