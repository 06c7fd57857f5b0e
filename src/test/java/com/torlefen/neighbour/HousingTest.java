/*
 * Opens the housing list from the fourth home button and checks its rows and first thumbnail. It
 * then follows the first offer into its detail screen, checks the three tab adapters and the tab
 * strip titles, and selects the third tab with a click.
 */
package com.torlefen.neighbour;

import static com.torlefen.neighbour.HomeTest.text;
import static com.torlefen.neighbour.NewsTest.loaded;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;

/** The housing list and a housing offer's detail in three tabs. */
public class HousingTest extends AppTestBase {
    @Test
    public void housingListOpensTheDetailWithThreeTabs() throws Exception {
        FyxxActivity offers = open(home(), R.id.btn4);
        // loaded from NewsTest returns only after the adapter is set, so the count below sees the
        // server's rows.
        ListView list = loaded(offers, R.id.list_fyxx);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("和园小区", text(row, R.id.list_name));
        NewsTest.waitForPicture(row.findViewById(R.id.list_photo));

        VilageActivity detail = NewsTest.click(offers, list, 0);
        // The detail gets the offer's ID, 321, as an int extra, which ties the clicked row to the
        // offer it opens.
        assertEquals(321, detail.getIntent().getExtras().getInt("ID"));
        // Only the third adapter is waited on; the counts of the first two are read right after it
        // fills.
        waitFor(() -> detail.vilageAdps[2].getCount() > 0);
        assertEquals(3, detail.vilageAdps[0].getCount());
        assertEquals(1, detail.vilageAdps[1].getCount());
        assertEquals(2, detail.vilageAdps[2].getCount());

        PagerSlidingTabStrip strip = detail.findViewById(R.id.tabs);
        // The strip's first child holds one view per tab, so its children are the tab titles in
        // order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        String[] titles = { "基本介绍", "周边配套", "房型示意" };
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        // Clicking the third tab must move the view pager to page index 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
