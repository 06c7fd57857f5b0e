/*
 * Builds the list rows of a VilageActivity page from the SJson row items. A row with "图片" uses the
 * picture layout, has gray text and loads its image through the activity. A row with "内容" sets
 * that text and the row's alignment. A row can have both parts.
 */
package com.torlefen.neighbour;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlefen.data.SJson;
import com.torlefen.data.SailingImage;
import com.torlefen.ui.SJsonAdapter;

class VilageAdapter extends SJsonAdapter { 
	VilageActivity _activity;
	VilageAdapter(VilageActivity act){
		_activity = act;
	}
	@Override
	protected int getInflateID(int position, SJson r) {
		// The layout is chosen by whether the row has "图片", and FillContent makes the same test.
		if(r.NameAt("图片") != null)
			return R.layout.new_picture;
		else
			return R.layout.new_content;
	}
	@Override
	protected String defaultColumn(int position) {
		return "";
	}
	@Override
	protected void FillContent(int position, View view, ViewGroup parent, SJson r) {
		SJson sub;
		TextView content = (TextView)view.findViewById(R.id.news_content);
		sub = r.NameAt("图片");
		if(sub != null){
			View pic = view.findViewById(R.id.news_photo);
			// If the inflated view has no photo view, the row returns before any text is set.
			if(pic == null)
				return;
			content.setTextColor(_activity.getResources().getColor(R.color.gray));
			SailingImage imgDetail = _activity.ImageDetail(sub.toString());
			// Only an image whose md5 has 32 characters is loaded; otherwise the row shows text
			// only.
			if(imgDetail.md5.length() == 32){
				try {
					// The image width is the display width less 60 px; for example, 1080 gives
					// 1020.
					int width = _activity.getWindowManager().getDefaultDisplay().getWidth() - 60;
					_activity.AddRefushImage(pic, imgDetail.md5, 1, width);
				} catch (Exception e) {
				}
			}
		}
		sub = r.NameAt("内容");
		if(sub != null){
			_activity.setText(content, sub.toString());

			// A reused row may carry another row's alignment, so the layout's default comes first.
			content.setGravity(Gravity.TOP | Gravity.START);
			sub = r.NameAt("对齐方式");
			if(sub != null){
				String align = sub.toString();
				// Values other than "中" and "右" keep the layout's default gravity.
				if(align.equals("中"))
					content.setGravity(Gravity.CENTER);
				else if(align.equals("右"))
					content.setGravity(Gravity.RIGHT);
			}
		}
	}
}
