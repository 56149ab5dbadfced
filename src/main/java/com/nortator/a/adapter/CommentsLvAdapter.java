/*
 * Binds comment records to list rows showing the commenter's avatar, nickname, creation time and
 * text. Each row is inflated once and its views cached in a ViewHolder set as the row's tag, so
 * recycled rows skip the findViewById lookups. Avatars load through the shared ImageLoader using
 * one DisplayOptions built in the constructor.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.datas.CommentsData;
import com.nortator.a.glqj.R;

import me.evdanor.android.imageloader.ImageLoader;
import me.evdanor.android.imageloader.process.RoundedCornerBitmapProcessor;
import me.evdanor.android.imageloader.task.display.DisplayOptions;

public class CommentsLvAdapter extends ArrayListAdapter<CommentsData> {

	private DisplayOptions mDisplayOptions;

	public CommentsLvAdapter(Activity context) {
		super(context);

		// The same default_user drawable is used while loading, on failure and for an empty URI;
		// images are cached on disk and in memory, center-cropped and passed through a
		// rounded-corner processor.
		mDisplayOptions = new DisplayOptions(context).setLoadingDrawable(R.drawable.default_user).setLoadFailDrawable(R.drawable.default_user)
				.setEmptyUriDrawable(R.drawable.default_user).setEnableDiskCache(true).setEnableMemoryCache(true).setScaleType(ImageView.ScaleType.CENTER_CROP)
				.setProcessor(new RoundedCornerBitmapProcessor(18));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;

		if (v == null) {
			// With a null parent, layout attributes on the item's root view are not turned into
			// layout parameters.
			v = mContext.getLayoutInflater().inflate(R.layout.item_comments_lv, null);
			holder = new ViewHolder();

			holder.img_comments_head = (ImageView) v.findViewById(R.id.img_comments_head);
			holder.tv_comments_content = (TextView) v.findViewById(R.id.tv_comments_content);
			holder.tv_comments_name = (TextView) v.findViewById(R.id.tv_comments_name);
			holder.tv_comments_time = (TextView) v.findViewById(R.id.tv_comments_time);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// 内容
		holder.tv_comments_content.setText(mList.get(position).getContent());

		// 用户名称
		holder.tv_comments_name.setText(mList.get(position).getNickname());

		// 创建时间
		holder.tv_comments_time.setText(mList.get(position).getCreate_time());

		// 评论人的头像
		ImageLoader.getInstance(mContext).display(mList.get(position).getAvatar_url(), holder.img_comments_head, mDisplayOptions);

		return v;
	}

	class ViewHolder {
		ImageView img_comments_head;

		// 跟帖的内容
		TextView tv_comments_content;

		TextView tv_comments_name;

		// 时间
		TextView tv_comments_time;
	}
}
