/*
 * Shows a record's detail on three tabbed pages; the record's ID comes from the intent extra "ID".
 * Each page has its own VilageAdapter, which is filled from the part of the detail JSON named
 * after that page's title. When online, the detail is requested from the mobile service at httpUrl
 * and cached in the file "VilageDetail.<ID>". When offline, the cached text is passed to the same
 * result handler through ms.SendMessage. If parsing reports no error, SetAllContent is asked to
 * fill all the pages.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.torlefen.base.Convert;
import com.torlefen.data.SJson;
import com.torlefen.data.SPagerAdapter;
import com.torlefen.service.MassService;
import com.astuetz.PagerSlidingTabStrip;

public class VilageActivity extends PageActivity {

	private PagerSlidingTabStrip mTabs;
	private SPagerAdapter mpa;
	MassService ms = null;
	int spbID = 0;
	SJson json = null;
	/**
	 * One adapter per page, indexed by page position.
	 */
	VilageAdapter[] vilageAdps = null;
	
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vilage);

		spbID = getIntent().getExtras().getInt("ID");
		
		vilageAdps = new VilageAdapter[3];
		vilageAdps[0] = new VilageAdapter(this);
		vilageAdps[1] = new VilageAdapter(this);
		vilageAdps[2] = new VilageAdapter(this);

		mpa = new SPagerAdapter(){
			@Override
			public void SetViewContent(int position, String title, View view) {
				if(json != null){
					// The key order matches the order of AddView below, so page position picks
					// both the JSON part and the adapter.
					String[] key = {"基本介绍","周边配套","房型示意"}; 
					SJson subJson = json.NameAt(key[position]);
					// A detail without this key leaves the page's list without an adapter.
					if(subJson != null ){
						vilageAdps[position].set(VilageActivity.this, subJson);
						ListView lv = (ListView) view.findViewById(R.id.vilage_list);
						lv.setAdapter( vilageAdps[position] );
					}
				}
			}		
		}; 
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		LayoutInflater lf = LayoutInflater.from(this);
            mpa.AddView("基本介绍", lf.inflate(R.layout.page_vilage,null));
            mpa.AddView("周边配套", lf.inflate(R.layout.page_vilage,null));
            mpa.AddView("房型示意", lf.inflate(R.layout.page_vilage,null));

		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(mpa);

        mTabs.setViewPager(vp);
        mTabs.setTypeface(null, Typeface.NORMAL);
		
		ms = new MassService(httpUrl+"MobileService/mobile.asmx") {
			@SuppressLint("NewApi")
			protected void InvokeResult(String function, Object resultData) {
				if(function.equals("VilageDetail")){
					String content = resultData.toString();
					// Replayed offline content also comes through here, but it is only written to
					// the cache when the device is connected.
					if(Convert.isNetConnected(VilageActivity.this))
						saveFile("VilageDetail."+spbID, content);
					json = new SJson();
					json.Parse(content);
					if(json.getErrorMessage().length() == 0){
						mpa.SetAllContent();
					}
				}
			}
		};

		if(Convert.isNetConnected(this))
			ms.VilageDetail(spbID);
		else{
			// An empty or missing cache sends nothing, so the pages stay empty.
			String content = readFile("VilageDetail."+spbID);
			if(content.length() > 0)
				ms.SendMessage("VilageDetail", content);
		}
	}
}
