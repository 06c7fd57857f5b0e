/*
 * Opens the current project's policy page in a WebView with JavaScript on, choosing the project by
 * prjID in the query string and handing navigation to MyWebViewClient.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 政策查询: the project's policy page, links kept inside the WebView.
 */
public class ZccxActivity extends MasterActivity {
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_zccx);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		web.loadUrl(httpUrl + "DemolitionPage/PolicyInfo.aspx?prjid=" + prjID);
		web.setWebViewClient(new MyWebViewClient());
	}
}
