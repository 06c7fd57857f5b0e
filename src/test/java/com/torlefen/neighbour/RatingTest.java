/*
 * Covers the user centre that takes an ID card number, the staff rating screen behind the third
 * home button and the compensation pages behind the fifth. Both screens first show an identity
 * dialog. userCentre checks its message, presses its positive button and returns the user centre;
 * save types a number and presses save. Once the owner's number is saved, household 3001 and its
 * contact address land in settings, and both screens load that household's data.
 */
package com.torlefen.neighbour;

import static com.torlefen.neighbour.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torlefen.data.SJson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Staff rating, the compensation pages and the user centre. */
public class RatingTest extends AppTestBase {
    static final String OWNER = "110102197503150012"; // 张三, owner of household 3001 in project 3

    /** The screen's identity dialog: 去设置 opens the user centre. */
    static YhzxActivity userCentre(Activity screen, String message) throws Exception {
        // Takes the newest alert, so it must run while the screen's identity dialog is still the
        // latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return follow(screen);
    }

    static void save(YhzxActivity centre, String code) {
        ((EditText) centre.findViewById(R.id.user_code)).setText(code);
        centre.findViewById(R.id.save).performClick();
    }

    static void waitForToast(String text) {
        // Passes when the latest toast shows exactly this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userCentreRefusesAShortIdAndFindsTheHousehold() throws Exception {
        YhzxActivity centre = userCentre(open(home(), R.id.btn3), "先去设置下您是哪个被征收户，如果是本基地的，回来您就可以设置了!");
        assertEquals("张三", text(centre.getWindow().getDecorView(), R.id.user_name));
        assertEquals("13800000001", text(centre.getWindow().getDecorView(), R.id.user_mobile));
        // Ten digits fail the 15-or-18 rule, and the owner's number already in settings stays.
        save(centre, "1101021975");
        waitForToast("身份证号码必须是15位或18位!");
        assertEquals(OWNER, settings().getString("身份证", ""));

        // An 18-digit number with no household is still stored, but the household id is set to an
        // empty string; the default x would show if the key were missing.
        save(centre, "110102200001010011");
        waitForToast("本项目中没有该身份证号的被征收户!");
        assertEquals("110102200001010011", settings().getString("身份证", ""));
        assertEquals("", settings().getString("产权情况ID", "x"));

        save(centre, OWNER);
        // The owner's number brings back household 3001; the wait is on settings because the
        // lookup finishes later.
        waitFor(() -> "3001".equals(settings().getString("产权情况ID", "")));
        assertEquals("枣林街12号3单元201室", settings().getString("联系地址", ""));
    }

    static LinearLayout stages(MainActivity main) throws Exception {
        GzrypjActivity rating = open(main, R.id.btn3);
        LinearLayout stages = rating.findViewById(R.id.list);
        // Four children are expected: two stages, each a Button followed by a ListView of its
        // handlers, as the reads below show.
        waitFor(() -> stages.getChildCount() == 4);
        return stages;
    }

    @Test
    public void ratingShowsStagesAndASubmittedScoreComesBackReadOnly() throws Exception {
        MainActivity main = home();
        save(userCentre(open(main, R.id.btn3), "先去设置下您是哪个被征收户，如果是本基地的，回来您就可以设置了!"), OWNER);
        waitFor(() -> "3001".equals(settings().getString("产权情况ID", "")));
        AlertDialog identity = ShadowAlertDialog.getLatestAlertDialog();

        LinearLayout stages = stages(main);
        // Opening rating again after the save must show no new dialog, so the latest alert is
        // still the same object.
        assertSame(identity, ShadowAlertDialog.getLatestAlertDialog());
        GzrypjActivity rating = (GzrypjActivity) stages.getContext();
        SJson loaded = rating.contents;
        rating.onResume(); // as when the user comes back to the screen
        // A reload replaces contents with a new object, so a changed reference marks that it has
        // finished.
        waitFor(() -> rating.contents != loaded);
        assertEquals(4, stages.getChildCount()); // the reloaded stages replace the old ones
        assertEquals("入户调查", ((Button) stages.getChildAt(0)).getText().toString());
        assertEquals("签约交房", ((Button) stages.getChildAt(2)).getText().toString());
        ListView handlers = (ListView) stages.getChildAt(1);
        assertEquals(2, handlers.getAdapter().getCount());
        View row = handlers.getAdapter().getView(0, null, handlers);
        assertEquals("刘芳", text(row, R.id.list_xm));
        assertNotNull(((ImageView) row.findViewById(R.id.list_ryzp)).getDrawable());

        // After a tap on star 3, star 3 shows star_2 and star 4 shows star_1: stars up to the
        // tapped one take one image and the rest the other.
        row.findViewById(R.id.list_start3).performClick();
        handlers.getAdapter().getView(1, null, handlers); // another row bound later keeps its own score
        assertEquals(R.drawable.star_2, shadowOf(((ImageButton) row.findViewById(R.id.list_start3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_1, shadowOf(((ImageButton) row.findViewById(R.id.list_start4)).getDrawable()).getCreatedFromResId());
        ((EditText) row.findViewById(R.id.list_pj)).setText("很耐心");
        row.findViewById(5301).performClick(); // the submit button carries its 经办人产权情况ID
        waitForToast("评价成功!");

        // Reopening rating reloads from the server: the submitted comment comes back in a disabled
        // field, submit is hidden and star 4 is still star_1.
        stages = stages(main);
        handlers = (ListView) stages.getChildAt(1);
        row = handlers.getAdapter().getView(0, null, handlers);
        assertEquals("很耐心", text(row, R.id.list_pj));
        assertFalse(row.findViewById(R.id.list_pj).isEnabled());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.submit).getVisibility());
        assertEquals(R.drawable.star_1, shadowOf(((ImageButton) row.findViewById(R.id.list_start4)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void compensationPagesOfTheHousehold() throws Exception {
        MainActivity main = home();
        save(userCentre(open(main, R.id.btn5), "只有本基地成员才有权利对工作人员进行评价，请设置身份证号码!"), OWNER);
        waitFor(() -> "3001".equals(settings().getString("产权情况ID", "")));

        BckcsActivity pages = open(main, R.id.btn5);
        ViewPager pager = pages.findViewById(R.id.viewpager);
        // With page 0 current, a limit of 3 keeps pages 1 to 3 alive as well, so the pager can
        // hold all four children.
        pager.setOffscreenPageLimit(3);
        waitFor(() -> pager.getChildCount() == 4);
        // A set is compared because the pager's child order need not be its page order.
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < 4; i++)
            urls.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
        String base = "http://127.0.0.1:8088/DemolitionPage/";
        // Each page URL passes cqqkid=3001, the household saved above.
        assertEquals(Set.of(base + "BasicInfo.aspx?cqqkid=3001", base + "ExpensesInfo.aspx?cqqkid=3001",
                base + "OutsideExpensesInfo.aspx?cqqkid=3001", base + "ResettlementInfo.aspx?cqqkid=3001"), urls);
        assertEquals("协议金额", pager.getAdapter().getPageTitle(1));
        // The shadow WebView does not render, so the page is fetched directly and must carry the
        // household's address.
        String page = new String(new URL(base + "BasicInfo.aspx?cqqkid=3001").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("枣林街12号3单元201室"));
    }
}
