/*
 * Shows one news item as a list: the first row holds its title, date and project name, and each
 * later row a picture, text or both. The item's ID comes from the starting intent. When online it
 * requests NewsDetail, and the reply handler caches the raw text under a per-ID file name before
 * binding the parsed list. Offline, the cached text is sent back through the same handler, so both
 * paths render alike.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torlefen.base.Convert;
import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;
import com.torlefen.data.SailingImage;
import com.torlefen.service.MassService;
import com.torlefen.ui.SJsonAdapter;

public class NewsActivity extends PageActivity {
	/**
	 * Item ID from the intent extra "ID"; it is also part of the cache file name.
	 */
	int spbID = 0;
	SJsonAdapter newsAdp = null;
	SJson json = null;
	String title = "";
	String subTitle = "";
	MassService massService = null;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_news);
		Bundle bundle = getIntent().getExtras();
		spbID = bundle.getInt("ID");
		newsAdp = new SJsonAdapter() {
			@Override
			protected int getInflateID(int id, SJson r) {
				// Row 0 always gets the title layout; later rows get the picture layout whenever
				// the 图片 field exists.
				if (id == 0)
					return R.layout.new_title;
				else if (r.NameAt("图片") != null)
					return R.layout.new_picture;
				else
					return R.layout.new_content;
			}

			@Override
			protected String defaultColumn(int id) {
				return "";
			}

			@Override
			protected void FillContent(int id, View q, ViewGroup gr, SJson r) {
				if (id == 0) {
					// Title and subtitle are kept in fields as well as shown; the subtitle is the
					// formatted publish date, a space, then the project name.
					title = r.NameAt("标题").toString();
					subTitle = FormatDate(DataTypeConv
							.ToDateTime(r.NameAt("发布日期")))
							+ " "
							+ r.NameAt("项目名称").toString();
					TextView tv = (TextView) q.findViewById(R.id.news_title);
					tv.setText(title);
					tv = (TextView) q.findViewById(R.id.news_date);
					tv.setText(subTitle);
					return;
				} else {
					TextView tv = (TextView) q.findViewById(R.id.news_content);
					SJson pic = r.NameAt("图片");
					if (pic != null) {
						// q now points at the photo view, and the row returns early if there is
						// none.
						q = q.findViewById(R.id.news_photo);
						if (q == null)
							return;
						tv.setTextColor(getResources().getColor(R.color.gray));
						SailingImage img = ImageDetail(pic.toString());
						// Only a 32-character md5 loads an image; any exception while adding it is
						// ignored, so the row simply shows no picture.
						if (img.md5.length() == 32) {
							try {
								// Image width is the display width minus 60 px, so 1080 gives
								// 1020.
								int width = getWindowManager()
										.getDefaultDisplay().getWidth() - 60;
								AddRefushImage(q, img.md5, 1, width);
							} catch (Exception e) {
							}
						}
					}
					// pic is reused here to hold the text field.
					pic = r.NameAt("内容");
					if (pic != null) {
						setText(tv, pic.toString());
						// A reused row may carry another row's alignment, so the layout's
						// default comes first.
						tv.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
						pic = r.NameAt("对齐方式");
						// 中 centres the text and 右 right-aligns it; any other or missing value
						// keeps top-start.
						if (pic != null) {
							String al = pic.toString();
							if (al.equals("中")) {
								tv.setGravity(android.view.Gravity.CENTER);
							} else if (al.equals("右")) {
								tv.setGravity(android.view.Gravity.RIGHT);
							}
						}
					}
				}
			}
		};

		massService = new MassService(httpUrl + "MobileService/mobile.asmx") {			
			@SuppressLint("NewApi")
			@Override
			protected void InvokeResult(String function, Object resultData) {
				if (function.equals("NewsDetail")) {
					String result = resultData.toString();
					// Cache the fetched detail for offline viewing
					if (Convert.isNetConnected(NewsActivity.this)) {
						saveFile("NewsDetail." + spbID, result);
					}

					SJson json = new SJson();
					json.Parse(result);
					// A reply with a parse error leaves the list unbound.
					if (json.getErrorMessage().length() == 0) {
						newsAdp.set(NewsActivity.this, json);
						ListView lv = (ListView) findViewById(R.id.news_list);
						lv.setAdapter(newsAdp);
					}
				}
			}
		};
		if (Convert.isNetConnected(this)) {
			massService.NewsDetail(spbID);
		} else {
			// Offline: replay the cached detail through the same result handler
			String str = readFile("NewsDetail." + spbID);
			// With no cached text, nothing is sent and the list stays empty.
			if (str.length() > 0) {
				massService.SendMessage("NewsDetail", str);
			}
		}
	}
}
