/*
 * Lists the residential compounds of the current project below a top image pager, and opens
 * VilageActivity for the tapped compound. The data is requested once in onInit. When online,
 * VilageList is fetched from the mobile service. Offline, the text cached under "VilageList." plus
 * prjID is passed to ms under that same function name. InvokeResult parses the text into the
 * vilages table, binds it through mAdapter and saves it while connected. Each row shows a name, an
 * introduction and, when one is given, a photo loaded by its md5.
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

public class FyxxActivity extends MasterActivity {
	MDDataTable vilages=null;
	MDDataTableAdapter mAdapter=null;
	MassService ms=null;
	@Override
	protected void onInit(Bundle savedInstanceState) {		
		setContentView(R.layout.activity_fyxx);
		// The top pager gets a single drawable.
		SetAdPage(R.id.pager, 0.26f, new int[] {R.drawable.topimg02});
		mAdapter=new MDDataTableAdapter(){
			@Override
			protected int getInflateID(MDDataRow r) {
				return R.layout.list_fyxx;
			}
			@Override
			protected void FillContent(int position, View view, ViewGroup parent, MDDataRow r) {
				((TextView)view.findViewById(R.id.list_name)).setText(
					DataTypeConv.ToString(r.getAt("小区名称").getOldValue())
				);
				((TextView)view.findViewById(R.id.list_introduce)).setText(
					DataTypeConv.ToString(r.getAt("小区简介").getOldValue())
				);
				SailingImage imgDetail=ImageDetail(DataTypeConv.ToString(r.getAt("小区图片").getValue()));
				// A photo is loaded only for a 32-character md5, the length of a hex MD5 digest.
				// Any other value leaves the photo view as it was inflated.
				if (imgDetail.md5.length()==32){
                    // The photo width is 72 dp converted to pixels for this screen's density.
                    int width=Convert.dip2px(FyxxActivity.this, 72);
                    AddRefushImage(view.findViewById(R.id.list_photo), imgDetail.md5, 0 , width);
				}
			}			
		};
		ms=new MassService(httpUrl+"MobileService/mobile.asmx"){			
			@SuppressLint("NewApi") 
			@Override
			protected void InvokeResult(String function, Object resultData) {
				if (function.equals("VilageList")){
					String content = resultData.toString();
					if (Convert.isNetConnected(FyxxActivity.this))
						saveFile("VilageList."+prjID, content);			                
					SJson json = new SJson();
					json.Parse(content);
					// A reply that fails to parse leaves the table and list as they were.
					if (json.getErrorMessage().length() == 0) {
						vilages = new MDDataTable();
						vilages.ParseFromJson(json);
						mAdapter.set(FyxxActivity.this, vilages);
						((ListView) findViewById(R.id.list_fyxx)).setAdapter(mAdapter);
						
					}
				}
			}			
		};
		((ListView)findViewById(R.id.list_fyxx)).setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes the rows of vilages directly. The row's 审批表ID
					// becomes the "ID" extra for VilageActivity.
					MDDataRow r=vilages.getRows().get(position);
					Intent intent=new Intent();
					intent.setClass(FyxxActivity.this, VilageActivity.class);
					Bundle bundle =new Bundle();
					int spbid=DataTypeConv.ToInt(r.getAt("审批表ID").getValue());
					bundle.putInt("ID", spbid);
					intent.putExtras(bundle);					
					startActivity(intent);
				}
			}
		);
		// Unlike onResume-driven screens, this load happens only once, when the activity is
		// created.
		if(Convert.isNetConnected(this))
			ms.VilageList(prjID);
		else{
				String content=readFile("VilageList."+prjID);  
				if (content.length()>0)
					ms.SendMessage("VilageList", content);
		}	 		
	}
}
