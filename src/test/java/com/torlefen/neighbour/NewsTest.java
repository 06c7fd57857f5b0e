/*
 * Tests the news screen behind the first home button, its text and picture detail screens, and the
 * FAQ list behind the sixth. It also provides list helpers for HousingTest. Rows are found by
 * their 审批表ID rather than by position: position scans the loaded news rows for the id, row binds
 * that row, and openNews clicks it to reach the detail. click performs an item click on a freshly
 * bound row view and returns the activity it started. The offline test clears the active network
 * and stops the server, then still expects three rows.
 */
package com.torlefen.neighbour;

import static com.torlefen.neighbour.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlefen.data.DataTypeConv;

import org.junit.Test;

/** The news list, news detail, picture news and the FAQ. */
public class NewsTest extends AppTestBase {
    /**
     * Returns only once the adapter is set, so callers can count or bind rows at once.
     */
    static ListView loaded(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The news list's position of that news item. */
    static int position(JDDTActivity news, int spbID) {
        // Index i is read both as a list position and as a row of news.news, so the two must share
        // one order.
        ListView list = loaded(news, R.id.newList);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (DataTypeConv.ToInt(news.news.getRows().get(i).getAt("审批表ID").getValue()) == spbID)
                return i;
        // An ID that is not in the list fails the test here instead of clicking a wrong row.
        throw new AssertionError("no news " + spbID);
    }

    static View row(JDDTActivity news, int spbID) {
        ListView list = news.findViewById(R.id.newList);
        // Asking the adapter with no convertView gives each call its own freshly bound row.
        return list.getAdapter().getView(position(news, spbID), null, list);
    }

    static <T extends Activity> T click(Activity activity, ListView list, int position) throws Exception {
        // performItemClick gets the row view, its position and an id of 0; the screen its listener
        // starts is what follow yields.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return follow(activity);
    }

    static <T extends Activity> T openNews(int spbID) throws Exception {
        JDDTActivity news = open(home(), R.id.btn1);
        int position = position(news, spbID);
        return click(news, news.findViewById(R.id.newList), position);
    }

    static void waitForPicture(View view) {
        // A picture counts as shown only once the view's background is a BitmapDrawable.
        waitFor(() -> view.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void newsListUsesThreeRowLayoutsWithThumbnails() throws Exception {
        JDDTActivity news = open(home(), R.id.btn1);
        assertEquals(3, loaded(news, R.id.newList).getAdapter().getCount());
        // News 301 uses the text-only layout, so neither photo view exists in its row.
        View textOnly = row(news, 301);
        assertEquals("枣林街棚户区改造项目征收范围公告", text(textOnly, R.id.news_title));
        assertNull(textOnly.findViewById(R.id.news_photo));
        assertNull(textOnly.findViewById(R.id.news_photo1));
        View onePhoto = row(news, 302);
        // News 302 uses the one-photo layout: a reply count of 12 and a date line ending in the
        // project name.
        assertEquals("12", text(onePhoto, R.id.news_reply_txt));
        assertTrue(text(onePhoto, R.id.news_date).endsWith(" 枣林街棚户区改造项目"));
        waitForPicture(onePhoto.findViewById(R.id.news_photo));
        View threePhotos = row(news, 303);
        // News 303 uses the three-photo layout; its third photo is the one waited for.
        waitForPicture(threePhotos.findViewById(R.id.news_photo3));
    }

    @Test
    public void newsListOpensTextOrPictureNewsAndShowsOfflineFromItsCache() throws Exception {
        MainActivity main = home();
        JDDTActivity news = open(main, R.id.btn1);
        ListView list = loaded(news, R.id.newList);
        for (int i = 0; i < 3; i++) {
            // Kind 2 must open PictureNewsActivity and any other kind NewsActivity; each detail
            // also gets the row's 审批表ID as its ID extra.
            int type = DataTypeConv.ToInt(news.news.getRows().get(i).getAt("新闻种类ID").getValue());
            Activity detail = click(news, list, i);
            assertEquals(type == 2 ? PictureNewsActivity.class : NewsActivity.class, detail.getClass());
            assertEquals(DataTypeConv.ToInt(news.news.getRows().get(i).getAt("审批表ID").getValue()),
                    detail.getIntent().getExtras().getInt("ID"));
        }

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server stopped there is no live source, so the three rows
        // must come from what the first visit cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        StubServer.stop();
        try {
            JDDTActivity offline = open(main, R.id.btn1);
            assertEquals(3, loaded(offline, R.id.newList).getAdapter().getCount());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void newsDetailShowsTitleMarkupAlignmentAndPictures() throws Exception {
        NewsActivity detail = openNews(301);
        ListView list = loaded(detail, R.id.news_list);
        // News 301's detail has five rows: the title row first, then the content rows.
        assertEquals(5, list.getAdapter().getCount());
        View title = list.getAdapter().getView(0, null, list);
        assertEquals("枣林街棚户区改造项目征收范围公告", text(title, R.id.news_title));
        assertTrue(text(title, R.id.news_date).endsWith(" 枣林街棚户区改造项目"));
        TextView h1 = list.getAdapter().getView(1, null, list).findViewById(R.id.news_content);
        assertEquals("征收范围公告", h1.getText().toString());
        // The heading's six characters carry two RelativeSizeSpan spans, and the heading is
        // centred.
        assertEquals(2, ((Spanned) h1.getText()).getSpans(0, 6, RelativeSizeSpan.class).length);
        assertEquals(Gravity.CENTER, h1.getGravity());
        TextView right = list.getAdapter().getView(4, null, list).findViewById(R.id.news_content);
        // Masking keeps only the horizontal part of the gravity, so vertical flags don't affect
        // the right-alignment check.
        assertEquals(Gravity.RIGHT, right.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        list = loaded(openNews(302), R.id.news_list);
        View picture = list.getAdapter().getView(3, null, list);
        assertEquals("动员大会现场", text(picture, R.id.news_content));
        // A picture's caption must use the gray colour resource.
        assertEquals(context().getResources().getColor(R.color.gray),
                ((TextView) picture.findViewById(R.id.news_content)).getCurrentTextColor());
        waitForPicture(picture.findViewById(R.id.news_photo));
    }

    @Test
    public void pictureNewsTurnsPagesWithTheirText() throws Exception {
        PictureNewsActivity pictures = openNews(303);
        ViewPager pager = pictures.findViewById(R.id.picturepager);
        waitFor(() -> pager.getAdapter() != null);
        // Three pages; the counter and caption start on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", text(pictures.getWindow().getDecorView(), R.id.pageno));
        assertEquals("一号楼主体结构已经封顶", text(pictures.getWindow().getDecorView(), R.id.content));
        // The pager's first child must hold an image before the page is turned.
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        pager.setCurrentItem(1);
        // Turning to index 1 must change the counter to 2/3 and the caption with it.
        waitFor(() -> "2/3".equals(text(pictures.getWindow().getDecorView(), R.id.pageno)));
        assertEquals("小区内部道路正在铺设", text(pictures.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void faqListOpensItsAnswer() throws Exception {
        CjwtActivity faq = open(home(), R.id.btn6);
        ListView list = loaded(faq, R.id.questionList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String question = text(row, R.id.question_title);
        // The date line is a month in 2024 followed by the project name; the pattern lets the
        // month vary.
        assertTrue(text(row, R.id.question_date).matches("2024年0\\d月 枣林街棚户区改造项目"));
        NewsActivity answer = click(faq, list, 0);
        ListView detail = loaded(answer, R.id.news_list);
        // The answer screen's title row repeats the question text from the list row.
        assertEquals(question, text(detail.getAdapter().getView(0, null, detail), R.id.news_title));
    }
}
