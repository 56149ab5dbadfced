/*
 * Shows recommended books as tiles, each a poster loaded through ImageLoader with a frame image
 * and a title. The constructor decodes the frame drawable once and keeps a reflected copy made by
 * BitmapUtil for all rows, then recycles the decoded source. If decoding runs out of memory, the
 * frame stays null and tiles show no frame. setData swaps the whole list and redraws.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.RecommendGvData;
import com.nortator.a.glqj.R;
import com.nortator.a.util.BitmapUtil;

import java.util.ArrayList;

import me.evdanor.android.imageloader.ImageLoader;

public class RecommendListViewAdapter extends ArrayListAdapter<RecommendGvData> {
    public static int ROW_NUMBER = 4;
    private ImageLoader mImageLoader;
	 private  Bitmap mFrameBitmap = null;
    public RecommendListViewAdapter(Activity context) {
		super(context);
		mImageLoader=ImageLoader.getInstance(mContext);
		Bitmap frameBitmap = null;
		try {
			frameBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.book_aframe);
			if (mFrameBitmap == null) {
				mFrameBitmap = BitmapUtil
						.createReflectedImage(frameBitmap);
			}
			// The source is recycled only after the reflected copy has been built from it.
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				frameBitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

    /** Set up data sources */
    public void setData(ArrayList<RecommendGvData> recommendList) {
        // The caller's list is used as is, not copied, so later changes to it show on the next
        // redraw.
        mList = recommendList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            v = mContext.getLayoutInflater().inflate(R.layout.item_home_gridview, null);
            holder = new ViewHolder();
            holder.book_name = (TextView)v.findViewById(R.id.ItemText);
            holder.book_img = (ImageView)v.findViewById(R.id.ItemImage);
			holder.book_aframe =(ImageView)v.findViewById(R.id.book_aframe);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }
        // Rows at or past the list size get no new content and keep whatever their recycled views
        // held.
        if(position < mList.size()){
        	System.out.println("imgurl----->" + mList.get(position).getPoster_180_260());
            mImageLoader.display(mList.get(position).getPoster_180_260(),holder.book_img,NortatorAudioApplication.mDisplayOptions);
			holder.book_aframe.setImageBitmap(mFrameBitmap);
            holder.book_name.setText(mList.get(position).getTitle());
        }
        return v;
    }

    class ViewHolder{

        ImageView book_img;
        ImageView book_aframe;
        TextView book_name;
    }
}
