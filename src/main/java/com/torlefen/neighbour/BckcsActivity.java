/*
 * Shows a four-tab pager of web pages for the current household, after checking the user's
 * identity. The identity check passes only when code is 15 or 18 characters long and cqqkId is
 * non-empty. When it fails, a dialog offers either going to YhzxActivity to set the identity or
 * closing the screen. onResume repeats the check after a visit to YhzxActivity. Each tab is a
 * WebView whose address is httpUrl plus a page path with cqqkId as the query value.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.torlefen.data.SPagerAdapter;
import com.torlefen.ui.DialogHelper;
import com.astuetz.PagerSlidingTabStrip;

public class BckcsActivity extends MasterActivity {
	private PagerSlidingTabStrip mTabs;
	private SPagerAdapter mpa;
	/**
	 * Set only when the user picks the settings button, so onResume re-checks the identity only
	 * after a trip to YhzxActivity.
	 */
	Boolean bFinished=false;
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onInit(Bundle savedInstanceState) {		
		setContentView(R.layout.activity_bckcs);

		// The dialog does not stop onInit, so the pager below is built even while the dialog is
		// open.
		if (!((code.length()==18||code.length()==15) && cqqkId.length()!=0)){
			DialogHelper.Confirm(this, "提示", "只有本基地成员才有权利对工作人员进行评价，请设置身份证号码!",
					"去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							intent.setClass(BckcsActivity.this, YhzxActivity.class);
							startActivity(intent);
							bFinished = true;
						}
					}, "返回", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(
								DialogInterface dialog,
								int which){
							finish();
						}
					});
		}
		// SetViewContent is left empty because every page is a ready-made WebView handed over
		// through AddView.
		mpa = new SPagerAdapter(){
			@Override
			public void SetViewContent(int position, String title, View view) {
			}
		};
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// This one LayoutParams object is shared by all four WebViews.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	
		WebView web=new WebView(this);
		web.setLayoutParams(lp);
		web.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		web.loadUrl(httpUrl+"DemolitionPage/BasicInfo.aspx?cqqkid="+cqqkId);
		web.setWebViewClient(new MyWebViewClient());		
		// Tabs appear in the order of the AddView calls, so this is the first tab.
		mpa.AddView("基本资料", web);
		
		web=new WebView(this);
		web.setLayoutParams(lp);
		web.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		web.loadUrl(httpUrl+"DemolitionPage/ExpensesInfo.aspx?cqqkid="+cqqkId);
		web.setWebViewClient(new MyWebViewClient());		
		mpa.AddView("协议金额", web);		
		
		web=new WebView(this);
		web.setLayoutParams(lp);
		web.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		web.loadUrl(httpUrl+"DemolitionPage/OutsideExpensesInfo.aspx?cqqkid="+cqqkId);
		web.setWebViewClient(new MyWebViewClient());				
		mpa.AddView("其他奖励", web);

		web=new WebView(this);
		web.setLayoutParams(lp);
		web.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		web.loadUrl(httpUrl+"DemolitionPage/ResettlementInfo.aspx?cqqkid="+cqqkId);
		web.setWebViewClient(new MyWebViewClient());				
		mpa.AddView("选房及其他", web);
		
		ViewPager vp=(ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(mpa);
		
		// The strip reads its titles from the adapter, so it is bound only after the pager has its
		// adapter.
		mTabs.setViewPager(vp);
	}
	@Override
    protected void onResume() { 
        super.onResume(); 
		// If the user returns from settings and the identity still fails the check, the screen
		// closes instead of showing pages.
		if (bFinished){
			if (!((code.length()==18||code.length()==15) && cqqkId.length()!=0)){
				finish();
			}
		}
	}
}
