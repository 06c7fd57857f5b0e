/*
 * Drives the home screen through Robolectric and checks three things. The first test reads the
 * project sign-up figures, the notice list and the turning banner pager. The second checks that
 * each of the six home buttons starts its own activity. The third checks that the policy screen
 * loads its page from the local server on port 8088 and closes on back. Each check waits for views
 * that fill in after the screen is created before asserting.
 */
package com.torlefen.neighbour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlefen.data.SJson;

import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Home, the policy page and the back button. */
public class HomeTest extends AppTestBase {
    /**
     * Other test classes share this through static import; a missing id gives a
     * NullPointerException, and an id of a view that is not a TextView gives a ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheProjectFiguresNoticesAndTurningBanners() throws Exception {
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        // The figures fill in after the screen is shown, so the wait on a non-empty total comes
        // before any figure is read.
        waitFor(() -> text(root, R.id.qy_zzs).length() > 0);
        assertEquals("枣林街棚户区改造项目签约情况", text(root, R.id.qy_label));
        assertEquals("5", text(root, R.id.qy_zzs));
        assertEquals("3", text(root, R.id.qy_qyzs));
        // The expected rate agrees with the two counts above: 3 of 5 is 60 percent, written with
        // two decimals.
        assertEquals("60.00", text(root, R.id.qy_qyl));

        ListView notices = main.findViewById(R.id.noticelist);
        waitFor(() -> notices.getAdapter() != null);
        assertEquals(3, notices.getAdapter().getCount());
        // Binding row 0 by hand with no convertView gives a fresh row to read, whether or not the
        // list has laid itself out.
        View row = notices.getAdapter().getView(0, null, notices);
        assertEquals("和园小区安置房选房顺序号已公布，请到指挥部查询", text(row, R.id.notice_title));
        assertEquals("2024/04/18", text(row, R.id.notice_date));

        ViewPager banners = main.findViewById(R.id.pager);
        assertEquals(3, banners.getAdapter().getCount());
        // Waiting for item 1 checks that the banners turn without any touch.
        waitFor(() -> banners.getCurrentItem() == 1);

        SJson ads = new SJson(); // an ad whose image cannot be fetched leaves the built-in banners
        ads.Parse("[{\"图像\":\"" + "ab".repeat(16) + "\",\"链接\":\"\"}]");
        main.SetAdPage(R.id.pager, ads);
        waitFor(() -> banners.getAdapter().getCount() == 6);
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        MainActivity main = home();
        int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6 };
        Class<?>[] screens = { JDDTActivity.class, ZccxActivity.class, GzrypjActivity.class, FyxxActivity.class,
                BckcsActivity.class, CjwtActivity.class };
        // The two arrays pair by index, so a new button needs its activity class at the same
        // position in screens.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue of started
            // activities, so each pass checks only the click just made.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void policyShowsTheProjectsPageAndBackCloses() throws Exception {
        ZccxActivity policy = open(home(), R.id.btn2);
        // prjid=3 is the current project the login stored for the registered device, as LoginTest
        // checks.
        String url = "http://127.0.0.1:8088/DemolitionPage/PolicyInfo.aspx?prjid=3";
        assertEquals(url, shadowOf((android.webkit.WebView) policy.findViewById(R.id.web)).getLastLoadedUrl());
        // The shadow WebView only records the URL, so the page is fetched directly to check that
        // the server serves the policy text.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("按期签约搬迁奖励办法"));

        policy.findViewById(R.id.back).performClick();
        assertTrue(policy.isFinishing());
    }
}
