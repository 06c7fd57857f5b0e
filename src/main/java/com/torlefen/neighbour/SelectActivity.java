/*
 * Lets the user choose a region and a project from the region list saved at registration,
 * preselecting the IDs saved last time. onCreate fills the region spinner; choosing a region calls
 * setCurrentRegion, which refills the project spinner and takes that region's server address. The
 * login button saves the chosen region ID, project ID and server address to "Setting" and closes
 * the activity. regionID, projectIDS and httpUrl are shared between these steps.
 */
package com.torlefen.neighbour;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;

public class SelectActivity extends Activity {

	SharedPreferences settings;
	/**
	 * Starts as the saved region and follows the user's choice; it is saved by the login button.
	 */
	int regionID = 0;
	/**
	 * Saved project ID, used only to preselect a project; it is not updated by the user's choice.
	 */
	int projectID = 0;
	SJson regionJson;
	String [] regions = null;
	int [] regionIDS = null;
	String [] projects = null;
	int [] projectIDS = null;
	String httpUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select);
		
		settings = getSharedPreferences("Setting", MODE_PRIVATE); 
        regionID = settings.getInt("当前区域", 0);
        projectID = settings.getInt("当前项目", 0);
        httpUrl = settings.getString("服务器地址", "");
        String value = settings.getString("区域列表", "");
        regionJson = new SJson();
        regionJson.Parse(value);
		int len = regionJson.ArrayLength();
		regions = new String [len];
		regionIDS = new int [len];
		// Stays -1 when the saved region is not in the list; for example, a saved ID 7 with region
		// IDs [3, 7] gives 1, while ID 9 falls back to 0.
		int rIndex = -1;
		for (int i = 0; i < len; i++) {
			SJson sjson = regionJson.get(i);
			regions[i] = sjson.NameAt("区域").toString();		    
			regionIDS[i] = DataTypeConv.ToInt(sjson.NameAt("ID").toString());
			if(regionID == regionIDS[i]){
				rIndex = i;
			}
		}
		if(rIndex == -1)
			rIndex = 0;
		
		ArrayAdapter<String> regionLists = new ArrayAdapter<String>(this, R.layout.myspinner, regions);
		regionLists.setDropDownViewResource(R.layout.myspinneritem);
        Spinner spin = ((Spinner)findViewById(R.id.user_dq));
        spin.setAdapter( regionLists );
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// the project list is still empty when the saved region is selected first
				if(regionID != regionIDS[position] || projectIDS == null){
					regionID = regionIDS[position];
					setCurrentRegion(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
        	
        });

        // Selecting the saved region lets the listener build its project list through
        // setCurrentRegion.
        spin.setSelection(rIndex);
		
		((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                SharedPreferences.Editor editor = settings.edit(); //获取编辑器
                editor.putInt("当前区域", regionID);
                // The server address of the region loaded last, or the saved address if no region
                // was loaded.
                editor.putString("服务器地址", httpUrl);
                
                Spinner spin = ((Spinner)findViewById(R.id.user_zsjd));
                int index = spin.getSelectedItemPosition();
                // A negative position means no project is selected, for example when the list is
                // empty, and 0 is stored.
                editor.putInt("当前项目", index < 0 ? 0 : projectIDS[index]);
    			editor.commit(); 
    			finish();
			}
		});

	}
	
	/**
	 * Rebuilds projects and projectIDS from the "项目列表" of the region at rIndex and selects the
	 * saved project, or the first one when it is missing; for example, a saved project 12 with IDs
	 * [5, 12, 20] selects position 1.
	 */
	void setCurrentRegion(int rIndex){
		SJson subJson = regionJson.get(rIndex);
		SJson prjsJson = subJson.NameAt("项目列表");
        httpUrl = subJson.NameAt("服务器地址").toString();
		int len = prjsJson.ArrayLength();
		projects = new String [len];
		projectIDS = new int [len];
		int pIndex = -1;
		for (int i = 0; i < len; i++) {
			SJson sjson = prjsJson.get(i);
			projects[i] = sjson.NameAt("项目名称").toString();   
			projectIDS[i] = DataTypeConv.ToInt(sjson.NameAt("ID").toString());
			if(projectID == projectIDS[i]){
				pIndex = i;
			}
		}
		if(pIndex == -1)
			pIndex = 0;
		
		ArrayAdapter<String> projectLists = new ArrayAdapter<String>(this, R.layout.myspinner, projects);
		projectLists.setDropDownViewResource(R.layout.myspinneritem);
		Spinner spin = ((Spinner)findViewById(R.id.user_zsjd));
        spin.setAdapter( projectLists );
        spin.setSelection(pIndex);
	}

	
}
