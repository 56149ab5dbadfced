package com.nortator.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.glqj.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cells of the category grid. Each item is a map: "itemRadioText" is the category name and
 * "itemRadioImg" the drawable id, as a decimal string, of the cell's background image. Callers
 * change the maps in place (getItem) and call notifyDataSetChanged.
 */
public class StorytellingPopuLvAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> mList;
	private LayoutInflater mInflater;

	public StorytellingPopuLvAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, a null list throws here, so the list is required.
		return mList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_storytelling_popu, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.storytellingpopulvadapter_img);
			holder.text = (TextView) convertView.findViewById(R.id.storytellingpopulvadapter_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> item = mList.get(position);
		// Throws NumberFormatException if "itemRadioImg" is missing or is not a decimal int.
		holder.img.setImageResource(Integer.parseInt(item.get("itemRadioImg")));
		// A missing "itemRadioText" shows as empty text.
		holder.text.setText(item.get("itemRadioText"));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView text;
	}
}
