/*
 * Backs an Android list view with the elements of an SJson array. set stores the context and data
 * and returns whether the data is an array. The count and item methods index into the array, and
 * getView inflates or recycles a view before calling the subclass's FillContent. Subclasses supply
 * the layout for each position and the field that yields each item's ID.
 */
package com.torlefen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;

abstract public class SJsonAdapter extends BaseAdapter {

	protected Context context;
	protected SJson content = null;

	public Boolean set(Context _context, SJson _content) {
		context = _context;
		content = _content;
		return content.type() == SJson.JsonType.Array;
	}

	@Override
	public int getCount() {
		return (content == null) ? 0 : content.ArrayLength();
	}

	@Override
	public Object getItem(int index) {
		return (content == null) ? null : content.get(index);
	}

	protected abstract String defaultColumn(int position);

	@Override
	public long getItemId(int position) {
		// Otherwise the element's value under the defaultColumn name is turned to text with
		// toString and converted with DataTypeConv.ToInt64.
		return (content == null || defaultColumn(position) == "") ? 0
				: DataTypeConv.ToInt64(content.get(position)
						.NameAt(defaultColumn(position)).toString());
	}

	protected abstract int getInflateID(int position, SJson row);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView;
		SJson r = content.get(position);
		int inflateID = getInflateID(position, r);
		// Views carry their layout ID as tag, so a recycled view is reused only for a position
		// needing that same layout.
		if (convertView == null || !convertView.getTag().equals(inflateID)) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			returnView = inflater.inflate(inflateID, parent, false);
			if (content != null)
				returnView.setTag(inflateID);
		} else
			returnView = convertView;
		this.FillContent(position, returnView, parent, r);
		return returnView;
	}

	protected abstract void FillContent(int position, View view,
			ViewGroup parent, SJson r);
}
