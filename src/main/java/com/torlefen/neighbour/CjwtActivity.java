/*
 * Lists questions for the current project and opens one in NewsActivity when it is tapped. Every
 * onResume either asks ms for QuestList or, when there is no network, passes the text cached under
 * "QuestList." plus prjID to ms under the same function name. InvokeResult saves fresh text while
 * online, parses it into the questions table and binds that table to the list through
 * questionAdapter. The click handler reads rows from that same table, so the list and the table
 * must stay in step.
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
import com.torlefen.data.modifydata.MDDataRow;
import com.torlefen.data.modifydata.MDDataTable;
import com.torlefen.service.MassService;
import com.torlefen.ui.MDDataTableAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CjwtActivity extends MasterActivity {
	Boolean bFinished=false;
	/**
	 * Replaced by each successfully parsed QuestList reply. It stays null until the first reply,
	 * and the click handler reads it.
	 */
	MDDataTable questions=null;
	MDDataTableAdapter questionAdapter=null;
	MassService ms=null;
	@Override
	protected void onInit(Bundle savedInstanceState) {		
		setContentView(R.layout.activity_cjwt);
		questionAdapter=new MDDataTableAdapter(){
			@SuppressLint({"NewApi","SimpleDateFormat"}) 
			@Override
			protected void FillContent(int position, View view, ViewGroup parent, MDDataRow r) {
				String title=DataTypeConv.ToString(r.getAt("标题").getValue());
				// The cast requires the 发布日期 cell to hold a Date. The line below shows it as year
				// and month followed by the project name.
				Date pdate=(Date)r.getAt("发布日期").getValue();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月");
				String date=sdf.format(pdate) + " " +  DataTypeConv.ToString(r.getAt("项目名称").getValue());				
				((TextView)view.findViewById(R.id.question_title)).setText(title);
				((TextView)view.findViewById(R.id.question_date)).setText(date);
			}
			@Override
			protected int getInflateID(MDDataRow r) {
				return R.layout.list_question;
			}			
		};			
		ms=new MassService(httpUrl+"MobileService/mobile.asmx"){			
			@SuppressLint("NewApi") 
			@Override
			protected void InvokeResult(String function, Object resultData) {
				// Only QuestList replies are handled; any other function name is ignored.
				if (function.equals("QuestList")){
					String content = resultData.toString();
					// Writing only while connected means the cache always holds the last text that
					// arrived online, which the offline branch of onResume reads back.
					if (Convert.isNetConnected(CjwtActivity.this))
						saveFile("QuestList." + prjID, content);
					SJson json = new SJson();
					json.Parse(content);
					// A reply with a parse error leaves the previous table and list unchanged.
					if (json.getErrorMessage().length() == 0) {
						questions = new MDDataTable();
						questions.ParseFromJson(json);
						questionAdapter.set(CjwtActivity.this, questions);
						((ListView) findViewById(R.id.questionList)).setAdapter(questionAdapter);
					}
				}
			}			
		};
		((ListView)findViewById(R.id.questionList)).setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the rows of questions directly, so the list must be the
					// one set from questions.
					MDDataRow r=questions.getRows().get(position);
					Intent intent=new Intent();
					intent.setClass(CjwtActivity.this, NewsActivity.class);
					Bundle bundle=new Bundle();
					// The row's 审批表ID cell, converted to an int, is what NewsActivity receives
					// under the "ID" key.
					int spbid=DataTypeConv.ToInt(r.getAt("审批表ID").getValue());
					bundle.putInt("ID", spbid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		);			
	}
	@Override
    protected void onResume() { 
        super.onResume();
        // Runs on every resume, so the list is reloaded each time the user comes back from
        // NewsActivity.
        if(Convert.isNetConnected(this))
        	ms.QuestList(prjID);
        else{
			String content=readFile("QuestList." + prjID);  
			// An empty cache, for example on a first offline start, leaves the list empty.
			if (content.length()>0)
				ms.SendMessage("QuestList", content);        	
        }        	
	}		
}
