/*
 * Shows the news list of the current project, where each row's layout and images depend on its
 * news kind. onInit builds a row adapter, a MassService whose InvokeResult turns a "NewsList"
 * reply into an MDDataTable bound to the list, and a click handler that opens a detail screen for
 * the tapped row. When online it requests the list and caches each reply in a file named after
 * prjID. When offline it hands that cached text to the service under the same "NewsList" name.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlefen.base.Convert;
import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;
import com.torlefen.data.SailingImage;
import com.torlefen.data.modifydata.MDDataRow;
import com.torlefen.data.modifydata.MDDataTable;
import com.torlefen.service.MassService;
import com.torlefen.ui.MDDataTableAdapter;

import java.util.Date;

public class JDDTActivity extends MasterActivity {
    MDDataTable news = null;
    MDDataTableAdapter newsAdapter = null;
    MassService massService = null;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // The ad pager's height is 0.26 of the screen width, and it shows one fixed image.
        setContentView(R.layout.activity_jddt);
        SetAdPage(R.id.pager, 0.26f, new int[]{R.drawable.topimg01});
        newsAdapter = new MDDataTableAdapter() {
            @SuppressLint("NewApi")
            protected void FillContent(int position, View view, ViewGroup parent, MDDataRow r) {
                // The kind value decides which photo views are filled, so it has to match the
                // layout that getInflateID chose for the same row, or the photo ids will not be in
                // the view.
                int newsID = DataTypeConv.ToInt(r.getAt("新闻种类ID").getValue());
                String title = DataTypeConv.ToString(r.getAt("标题").getValue());
                Date pdate = (Date) r.getAt("发布日期").getValue();
                // The second line of a row is the formatted publish date, a space, then the
                // project name.
                String date = FormatDate(pdate) + " " + DataTypeConv.ToString(r.getAt("项目名称").getValue());
                int reply = DataTypeConv.ToInt(r.getAt("回复数").getValue());
                ((TextView) view.findViewById(R.id.news_title)).setText(title);
                ((TextView) view.findViewById(R.id.news_date)).setText(date);
                ((TextView) view.findViewById(R.id.news_reply_txt)).setText(Integer.toString(reply));
                if (newsID == 1) {
                    // A kind-1 row has one thumbnail, loaded at 72 dp converted to pixels.
                    int width = Convert.dip2px(JDDTActivity.this, 72);
                    SailingImage imgDetail = ImageDetail(DataTypeConv.ToString(r.getAt("标题图片").getValue()));
                    // An image is requested only when its md5 is exactly 32 characters; an empty
                    // or short value leaves the photo view untouched.
                    if (imgDetail.md5.length() == 32) {
                        AddRefushImage(view.findViewById(R.id.news_photo), imgDetail.md5, 0, width);
                    }
                } else if (newsID == 2) {
                    int[] ids = {R.id.news_photo1, R.id.news_photo2, R.id.news_photo3};
                    // The image field of a kind-2 row holds several entries separated by ';'. Only
                    // the first three are used: "a;b" fills news_photo1 and news_photo2 and leaves
                    // news_photo3 untouched.
                    String[] imgsArray = DataTypeConv.ToString(r.getAt("标题图片").getValue()).split(";");
                    for (int i = 0; i < 3 && i < imgsArray.length; i++) {
                        SailingImage imgDetail = ImageDetail(imgsArray[i]);
                        if (imgDetail.md5.length() == 32) {
                            try {
                                // Three photos share the screen width minus 60 pixels. On a
                                // 1080-pixel display each gets (1080 - 60) / 3 = 340. The empty
                                // catch lets one failed image skip only itself.
                                int width = (getWindowManager().getDefaultDisplay().getWidth() - 60) / 3;
                                AddRefushImage(view.findViewById(ids[i]), imgDetail.md5, 1, width);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            protected int getInflateID(MDDataRow r) {
                int newsID = DataTypeConv.ToInt(r.getAt("新闻种类ID").getValue());
                // Kind 1 gives list_news1, kind 2 gives list_news2, and any other kind gives
                // list_news3, which FillContent fills with no photos.
                return (newsID == 1) ? R.layout.list_news1 : ((newsID == 2) ? R.layout.list_news2 : R.layout.list_news3);
            }
        };

        // The endpoint is built from the inherited httpUrl, so it follows whichever server is
        // configured.
        massService = new MassService(httpUrl + "MobileService/mobile.asmx") {
            @SuppressLint("NewApi")
            @Override
            protected void InvokeResult(String function, Object resultData) {
                if (function.equals("NewsList")) {
                    String content = resultData.toString();
                    // The cache is overwritten only while a network is present, so the file holds
                    // the last reply fetched online.
                    if (Convert.isNetConnected(JDDTActivity.this)) {
                        saveFile("NewsList." + prjID, content);
                    }
                    SJson json = new SJson();
                    json.Parse(content);
                    // An empty error message means the reply parsed; otherwise the list keeps
                    // whatever it showed before.
                    if (json.getErrorMessage().length() == 0) {
                        news = new MDDataTable();
                        news.ParseFromJson(json);
                        newsAdapter.set(JDDTActivity.this, news);
                        ((ListView) findViewById(R.id.newList)).setAdapter(newsAdapter);
                    }
                }
            }
        };
        ((ListView) findViewById(R.id.newList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The position is used straight as an index into news, so list order must match
                // table row order.
                MDDataRow r = news.getRows().get(position);
                Intent intent = new Intent();
                int newsID = DataTypeConv.ToInt(r.getAt("新闻种类ID").getValue());
                // Kind 2 opens PictureNewsActivity and every other kind opens NewsActivity. Both
                // receive the row's "审批表ID" as the "ID" extra, not the news kind.
                intent.setClass(JDDTActivity.this, newsID == 2 ? PictureNewsActivity.class : NewsActivity.class);
                Bundle bundle = new Bundle();
                int spbid = DataTypeConv.ToInt(r.getAt("审批表ID").getValue());
                bundle.putInt("ID", spbid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Offline with an empty cache, nothing is sent and the list stays empty.
        if (Convert.isNetConnected(this)) {
            massService.NewsList(prjID);
        } else {
            String content = readFile("NewsList." + prjID);
            if (content.length() > 0) {
                massService.SendMessage("NewsList", content);
            }
        }
    }
}
