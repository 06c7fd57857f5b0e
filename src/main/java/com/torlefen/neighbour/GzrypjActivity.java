/*
 * Lets a household member rate staff, with the evaluation stages stacked as buttons above
 * collapsible lists. The identity check and its settings dialog follow the same rule as the
 * household pages. onResume then fetches JudgeList, or replays the cached copy when offline. Each
 * reply clears R.id.list and calls AddParse for each stage in 评价. AddParse adds a button, a
 * zero-height ListView and a JudgeAdapter built from the 经办人 section, ms, the stage ID and code.
 * Only one list is expanded at a time. It gets height, which is the container height minus the
 * button heights and can be computed only after layout. SubmitJudge replies are shown as a toast.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.torlefen.base.Convert;
import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;
import com.torlefen.service.MassService;
import com.torlefen.ui.DialogHelper;

import java.util.ArrayList;

public class GzrypjActivity  extends MasterActivity{
	Handler handler;
	/**
	 * Pixel height given to the expanded list. It stays 0 until R.id.list has been laid out.
	 */
	int height=0;
	/**
	 * Index in views of the expanded list, or -1 while none is expanded.
	 */
	int currentParse=-1;
	Boolean bFinished=false;
	/**
	 * Each list's index matches the id of the button above it.
	 */
	ArrayList<ListView> views=new ArrayList<ListView>();
	MassService ms=null;
	SJson contents = null; 
	@Override
	protected void onInit(Bundle savedInstanceState) {
		this._name="工作人员评价";
		setContentView(R.layout.activity_gzrypj);
		if (!((code.length()==18||code.length()==15) && cqqkId.length()!=0)){
			// When cqqkId is empty, the user is first asked to choose their household. Otherwise
			// the message asks for the ID number.
			DialogHelper.Confirm(
					this, 
					"提示", 
					cqqkId.length()==0?"先去设置下您是哪个被征收户，如果是本基地的，回来您就可以设置了!":"只有本基地成员才有权利对工作人员进行评价，请设置身份证号码!",
					"去设置", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							intent.setClass(GzrypjActivity.this, YhzxActivity.class);
							startActivity(intent);	
							bFinished=true;
						}
					},
					"返回",
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(
								DialogInterface dialog,
								int which){
							finish();
						}
					});
		}         
		ms=new MassService(httpUrl+"MobileService/mobile.asmx"){			
			@SuppressLint("NewApi") 
			@Override
			protected void InvokeResult(String function, Object resultData) {
				if (function.equals("JudgeList")){
					String content = resultData.toString();
					if (Convert.isNetConnected(GzrypjActivity.this))
						saveFile("JudgeList."+prjID, content);                
					// Kept in a field because AddParse reads the shared 经办人 section from it.
					contents=new SJson();
					contents.Parse(content);
					if (contents.getErrorMessage().length() == 0) {
						SJson judgeList=contents.NameAt("评价");
						// Each stage appends a button and a list, so the set of an earlier
						// JudgeList call, for example on the last resume, is removed first.
						((LinearLayout) findViewById(R.id.list)).removeAllViews();
						views.clear();
						currentParse=-1;
						for(int i=0;i<judgeList.ArrayLength();i++)
							AddParse(judgeList.get(i));
					}
				}else if (function.equals("SubmitJudge")){
					// The reply text is shown as it is, for example a confirmation or an error
					// message.
					Toast toast = Toast.makeText(GzrypjActivity.this, resultData.toString(), Toast.LENGTH_LONG);
					toast.show();
				}
			}			
		};
	}	
	@Override
    protected void onResume() { 
        super.onResume(); 
		if (bFinished){
			if (!((code.length()==18||code.length()==15) && cqqkId.length()!=0)){
				finish();
			}
		}
		// JudgeList is requested on every resume, so the stages are rebuilt each time the screen
		// returns.
		if(Convert.isNetConnected(this))
			ms.JudgeList(prjID,code);
		else{
			String content=readFile("JudgeList."+prjID);  
			if (content.length()>0)
				ms.SendMessage("JudgeList", content);
		}
	}
	/**
	 * Must run after contents is set, because it builds the adapter from contents. A null stage is
	 * skipped and adds nothing.
	 */
	void AddParse(SJson parseJson){
		if (parseJson == null) return;
		LinearLayout ll=(LinearLayout) findViewById(R.id.list);
		Button btn=new Button(this);
		LinearLayout.LayoutParams blp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Convert.dip2px(this, 35));
		btn.setLayoutParams(blp);	
		btn.setBackgroundResource(R.drawable.mp_label);
		btn.setTextSize(14);
		// The id equals this list's index in views, because the list is appended right after. The
		// click handler relies on that to pass the index to SetCurrentItem.
		btn.setId(views.size());
		btn.setText(parseJson.NameAt("评价阶段").toString());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetCurrentItem(v.getId());
			}
		});
		ll.addView(btn);
		ListView view=new ListView(this); 
		// Every list starts collapsed at zero height, and SetCurrentItem gives height to one list
		// only.
		LinearLayout.LayoutParams vlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
		view.setLayoutParams(vlp);
		ll.addView(view);
		views.add(view);
		// Re-measures after each append and expands the newest list. With three stages the third
		// ends up open, provided the layout already has a height.
		InitViewList();
		// The stage ID is read as text and converted, so a non-numeric value depends on how
		// DataTypeConv.ToInt handles it.
		int parseID=DataTypeConv.ToInt(parseJson.NameAt("评价阶段ID").toString());
		JudgeAdapter jap=new JudgeAdapter(contents.NameAt("经办人"),ms,parseID,code);
		jap.set(this, parseJson.NameAt("评价经办人"));
		view.setAdapter(jap);		
		view.setDivider(getResources().getDrawable(R.drawable.divide_gzrypj));
		view.setDividerHeight(30);
		view.setSelection(0);
	}
	void SetCurrentItem(int index){
		// Tapping the stage that is already open does nothing, so a list never collapses by its
		// own button.
		if (index!=currentParse){			
			if (currentParse>=0){
				ListView previous=views.get(currentParse);
				previous.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0));
				previous.setVisibility(View.INVISIBLE);
			}
			ListView selected=views.get(index);
			selected.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height));
			selected.setVisibility(View.VISIBLE);
			currentParse=index;
		}
	}
	void InitViewList(){
		int size=views.size();
		if (size==0)
			return;
		// The height is 0 before the first layout pass. The method then returns, and
		// onWindowFocusChanged calls it again later.
		height=((LinearLayout) findViewById(R.id.list)).getHeight();
		if (height==0)
			return;
		// For example, a 700 px container with 3 stages at 35 dp = 70 px each leaves 700 - 210 =
		// 490 px for the open list.
		height-=(Convert.dip2px(this, 35)*size);
		
		// Always opens the last stage. If that stage is already open, SetCurrentItem changes
		// nothing.
		SetCurrentItem(size-1);
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs after the window is laid out, so a list built before layout gets its height here.
		// Each focus gain also re-opens the last stage.
		InitViewList();
	}	
}
