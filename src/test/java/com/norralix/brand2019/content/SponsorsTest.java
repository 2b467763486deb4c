/*
 * Checks the sponsors menu, where categories are rows that each hold a nested list of logos, and
 * sponsors without a category are grouped under the "others" string resource. It opens a sponsor
 * from a category row. It then moves the detail pager to another sponsor, found by its index in
 * the intent's sponsor list, and checks that the page's category and the activity title follow it.
 */
package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailSponsorActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Sponsor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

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

    /**
     * Sponsors grouped by their categories, those of no category under "Others"; a logo opens the
     * sponsor; each sponsor swiped to shows its own category.
     */
    @Test
    public void sponsorsByCategoryOpenDetail() {
        app.mainScreen();
        View list = app.openMenu("sponsors").getView();
        RecyclerView categories = list.findViewById(R.id.listMapSponsors2);
        // Waits on both the 3 category rows and the drawn "others" header, so the grouping is done
        // and not only counted.
        app.waitUntil("the categories", () -> categories.getAdapter().getItemCount() == 3
                && AppDriver.findText(list, list.getContext().getString(R.string.others)) != null);
        View gold = AppDriver.findText(list, "Gold");
        while (!(gold.getParent() instanceof RecyclerView)) gold = (View) gold.getParent();
        RecyclerView logos = gold.findViewById(R.id.item_sponsor_category_sponsors);
        // The first logo of the row opens the detail, whose title is the sponsor's category.
        logos.getChildAt(0).performClick();
        DetailSponsorActivity detail = app.next(DetailSponsorActivity.class);
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "Battery research lab."));
        assertEquals("Gold", detail.getTitle().toString());

        ViewPager pager = detail.findViewById(R.id.viewPagerDetailSponsor);
        ArrayList<Sponsor> sponsors = (ArrayList<Sponsor>) detail.getIntent().getSerializableExtra("listaSponsors");
        // Looks up the sponsor's position in the same list the pager was given; if the name
        // appeared twice the last index would win.
        for (int i = 0; i < sponsors.size(); i++) if (sponsors.get(i).getName().equals("Northwind Storage")) pager.setCurrentItem(i);
        app.idle(200);
        // ViewPager keeps neighbouring pages attached. So the text is climbed to its own page, the
        // pager's direct child, before the category is read from that page alone.
        View page = AppDriver.findText(pager, "Northwind Storage");
        while (page.getParent() != pager) page = (View) page.getParent();
        assertEquals("Others", ((TextView) page.findViewById(R.id.detail_sponsor_category)).getText().toString());
        assertEquals("Others", detail.getTitle().toString());
    }
}
