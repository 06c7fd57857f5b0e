/*
 * Backs an Android list view with the rows of an MDDataTable. set stores the context and table,
 * and the count and item methods read the table's rows. getView inflates or recycles a row view,
 * then hands it to the subclass's FillContent. Subclasses choose a layout per row through
 * getInflateID, and may override defaultColumn to change which column supplies each item's ID.
 */
package com.torlefen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torlefen.data.DataTypeConv;
import com.torlefen.data.modifydata.MDDataRow;
import com.torlefen.data.modifydata.MDDataTable;

abstract public class MDDataTableAdapter extends BaseAdapter{
	
	protected MDDataTable content=null;
	protected Context context;
	
	public void set(Context _context,MDDataTable _content) {
		context=_context;
		content=_content;
	}

	@Override
	public int getCount() {
		return (content==null)?0:content.getRows().Count();
	}

	@Override
	public Object getItem(int index) {
		return (content==null)?null:content.getRows().get(index);
	}
	
	public String defaultColumn(int position){
		return "ID";
	}

	@Override
	public long getItemId(int position) {
		// The ID comes from the row's value in the column named by defaultColumn ("ID" unless
		// overridden), converted with DataTypeConv.ToInt64.
		return (content==null)?0:DataTypeConv.ToInt64(content.getRows().get(position).getAt(defaultColumn(position)));
	}
	
	protected abstract int getInflateID(MDDataRow row);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView;
		MDDataRow r = content.getRows().get(position);
		int inflateID=getInflateID(r);
		// Every inflated view is tagged with its layout ID, so a recycled view is reused only when
		// this row asks for the same layout.
		if (convertView == null||!convertView.getTag().equals(inflateID)) {
			LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			returnView=inflater.inflate(inflateID, parent, false);
			returnView.setTag(inflateID);
		}else{
			returnView=convertView;
		}
		if (content!=null){
			this.FillContent(position,returnView,parent,content.getRows().get(position));
		}
		return returnView;
	}
	
	protected abstract void FillContent(int position,View view,ViewGroup parent,MDDataRow r);
	
}
