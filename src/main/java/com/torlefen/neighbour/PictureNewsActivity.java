/*
 * Shows one picture news item as a swipeable image pager with a page counter and the text of the
 * current page. onInit reads the item ID from the intent and builds an adapter that puts each
 * bitmap into an ImageView. It also creates a MassService whose "NewsDetail" result handler parses
 * the JSON, fills the adapter and pager, and caches the body to a file while online. When offline,
 * the cached body is handed to ms.SendMessage under the same "NewsDetail" key instead of fetching.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlefen.base.Convert;
import com.torlefen.data.SJson;
import com.torlefen.data.SailingImage;
import com.torlefen.service.MassService;
import com.torlefen.ui.UrlImageAdapter;

/*
 * 功能说明:	
 * 				显示图片新闻
 */
public class PictureNewsActivity extends PageActivity {

	int spbID = 0; // 图片新闻ID的标号
	UrlImageAdapter newsAdp = null; // 图片新闻适配器
	MassService ms = null; // 取图片新闻的WebService服务
	SJson json = null; // 当前新闻的Json数据
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picture_news);

		// 取得新闻的ID并初始化适配器
		spbID = this.getIntent().getExtras().getInt("ID");
		// The adapter downloads from the server address loaded by ReloadConfig, which runs before
		// onInit.
		newsAdp = new UrlImageAdapter(this, httpUrl) {
			
			// 使用ImageView显示图片
			@Override
			protected void showImage(UrlImageAdapter.SetImage img) {
				ImageView iv = (ImageView) img.view;
				iv.setImageBitmap(img.bmp);
			}
			
			// 返回图片项使用的布局
			@Override
			protected int getInflateID(int position, SailingImage image) {
				return R.layout.picturenews_image;
			}
		};

		// 取得图片新闻及其内容
		ms = new MassService(httpUrl + "MobileService/mobile.asmx") {
			@SuppressLint("NewApi")
			@Override
			protected void InvokeResult(String function, Object resultData) {
				// The body is cached before parsing, so a body that fails to parse is still saved
				// and replayed later when offline.
				if (function.equals("NewsDetail")) {
					String body = resultData.toString();
					if (Convert.isNetConnected(PictureNewsActivity.this)) {
						saveFile("NewsDetail." + spbID, body); // 网络数据良好时更新JSON数据
					}
					// json is kept in the field so the page listener can look up each page's text
					// later.
					json = new SJson();
					json.Parse(body); // 如果网络数据异常则跳出
					// Nothing is shown when parsing reports an error; the pager stays without an
					// adapter.
					if (json.getErrorMessage().length() == 0) {
						for (int i = 0; i < json.ArrayLength(); i++) {
							SJson r = json.get(i);
							SJson sub = r.NameAt("图片"); // 取出图片及其内容
							if (sub != null) {
								newsAdp.AddUrlImage(sub.toString());
								// Only the row that adds the first image puts its text on screen
								// at load time; later rows' text appears through onPageSelected.
								if (newsAdp.getCount() == 1) {
									sub = r.NameAt("内容");
									if (sub != null) {
										// 把内容显示在主界面上
										setText((TextView) findViewById(R.id.content), sub.toString()); 
									}
								}
							}
						}
						((TextView)findViewById(R.id.pageno)).setText("1/" + Integer.toString(newsAdp.getCount()));
						// The adapter is attached only after every image URL is added, so the
						// pager sees the full count from the start.
						ViewPager picPager = (ViewPager)findViewById(R.id.picturepager);
						picPager.setAdapter(newsAdp);
						picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
							@Override
							public void onPageScrollStateChanged(int state) {
							}

							@Override
							public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
							}
							
							@Override
							public void onPageSelected(int index){
								//更新显示
								// Row 0 of the detail is its title row, so page index shows row index + 1.
								if (json != null && index + 1 < json.ArrayLength()){
									SJson sub = json.get(index + 1).NameAt("内容");
									if (sub != null) {
										// 把内容显示在主界面上
										setText((TextView) findViewById(R.id.content), sub.toString()); 
									}
								}
								((TextView)findViewById(R.id.pageno)).setText(Integer.toString(index+1) + "/" + Integer.toString(newsAdp.getCount()));
							}
						});
					}
				}
			}
		};

		// 启动线程取得图片新闻及其内容
		if (Convert.isNetConnected(this)) {
			// Online, the detail is fetched fresh; the result arrives through InvokeResult above.
			ms.NewsDetail(spbID);
		} else {
			// readFile returns "" for a missing cache file, so with no network and no cached copy
			// nothing is loaded.
			String body = readFile("NewsDetail." + spbID);
			if (body.length() > 0) {
				ms.SendMessage("NewsDetail", body);
			}
		}
	}
}
