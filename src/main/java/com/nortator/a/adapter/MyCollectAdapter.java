/*
 * Shows the user's collected items, each with a filled like icon that removes the item after a
 * confirm dialog. Confirming deletes the record from the database by id, drops it from the
 * adapter's list, refreshes the rows and broadcasts an intent with the change-collect action.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.datas.CollectData;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;

public class MyCollectAdapter extends ArrayListAdapter<CollectData> {
	
	Intent changeCollectIntent = null;
	Dao dao = Dao.getInstance(mContext);

	public MyCollectAdapter(Activity context) {
		super(context);
	}
	
	/** change the collect */
	private void sendChangeCollectBroadcast() {
		Log.d(Constants.TAG, "fragment-->CHANGE_COLLECT");
		changeCollectIntent = new Intent("com.nortator.broadcast.CHANGE_COLLECT");
		mContext.sendBroadcast(changeCollectIntent);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.item_mycollect,
					null);
			holder = new ViewHolder();
			holder.collect_name = (TextView) row.findViewById(R.id.collect_name);
			holder.iscollect = (ImageView) row.findViewById(R.id.iscollect);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.collect_name.setText(mList.get(position).getTitle());
		holder.iscollect.setImageResource(R.drawable.bg_like_btn_on);
		// The row's position is stored as the icon's tag and read back on click, so a recycled
		// view acts on the row it currently shows.
		holder.iscollect.setTag(position);
		holder.iscollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			final int aposition = Integer.parseInt(v.getTag().toString());
			new AlertDialog.Builder(mContext).setTitle("删除提示框")
			.setMessage("确认删除该数据？")
			.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The id must be read before the entry at that index is removed; after
					// removal, later rows shift down one index, and the refresh re-tags their
					// icons.
					dao.DelCollectData(mList.get(aposition).getId());
					mList.remove(aposition);
					notifyDataSetChanged();
					sendChangeCollectBroadcast();
				}
			})
			.setNegativeButton("取消", null).show();
			}
		});
		return row;
	}

	class ViewHolder {
		TextView collect_name;
		ImageView iscollect;
	}
}
