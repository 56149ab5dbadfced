/*
 * Binds a list of SoftwareData entries to rows of the item_softwaremarket layout, showing each
 * entry's title and remotely loaded picture. A per-row click listener on the free button builds a
 * URL from the entry's id, app_id and type_id and opens it in an external viewer. The holder field
 * is reassigned on every getView call, and the listener reads the button id through it.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.datas.SoftwareData;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Conn;

import java.util.ArrayList;

import me.evdanor.android.imageloader.ImageLoader;

import org.json.JSONException;

/**
 * 应用软件列表
 */
public class SoftwareAdapter extends ArrayListAdapter<SoftwareData> {

	/**
	 * Caches the row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {
		private TextView tv_softName;
		private ImageView img_softHead;
		private ImageView btn_free;
		private ImageView app_ratingbar;

	}

	/**
	 * Holds whichever holder was bound most recently, not one per row; each row keeps its own
	 * holder in its view tag.
	 */
	private ViewHolder holder;

	public SoftwareAdapter(Activity context) {
		super(context);
	}

	/**
	 * 设置数据
	 * 
	 * @param mSoftwareDatas
	 */
	public void setData(ArrayList<SoftwareData> mSoftwareDatas) {
		// A null list is ignored, so the adapter keeps its previous contents. Otherwise
		// ArrayList.clone makes a shallow copy, so later changes to the caller's list do not reach
		// the adapter until setData is called again.
		if (mSoftwareDatas != null) {
			mList = (ArrayList<SoftwareData>) mSoftwareDatas.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_softwaremarket, null);
			holder = new ViewHolder();
			holder.app_ratingbar = (ImageView) v.findViewById(R.id.app_ratingbar);
			holder.btn_free = (ImageView) v.findViewById(R.id.btn_free);
			holder.img_softHead = (ImageView) v.findViewById(R.id.img_softHead);
			holder.tv_softName = (TextView) v.findViewById(R.id.tv_softName);
			v.setTag(holder);
		} else {
			// A recycled row already carries its holder in its tag, so only the new entry's data
			// is bound below.
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_softName.setText(mList.get(position).getTitle());
		ImageLoader.getInstance(mContext).display(mList.get(position).getPictrue(), holder.img_softHead);
		// Each bind installs a fresh listener that carries the current position, which replaces a
		// stale position left on a recycled row.
		holder.btn_free.setOnClickListener(new lvImgListener(position));
		return v;
	}

	class lvImgListener implements android.view.View.OnClickListener {
		private int position;

		public lvImgListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The button id comes from a layout resource, so every row's button shares it and the
			// comparison passes for any row.
			int vid = v.getId();
			if (vid == holder.btn_free.getId()) {
				try {
					jumpToWeb(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void jumpToWeb(int position) throws JSONException {
		String app_id = mList.get(position).getApp_id();
		String type_id = mList.get(position).getType_id();
		String id = mList.get(position).getId();
		// Fields are read by the position captured when the listener was made, so the list must
		// still hold that index when the click fires.
		String url = Conn.requestAdVartLog(id, app_id, type_id);
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// ACTION_VIEW with the parsed URI leaves it to the system to choose which app opens the
		// link.
		mContext.startActivity(it);
	}
}
