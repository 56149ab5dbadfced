/*
 * Shows one text view filled from the NAME string in the fragment's arguments. getInstance
 * attaches the bundle, and onCreateView reads it before inflating the layout.
 */
package com.nortator.a.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.a.glqj.R;

/**
 * 
 * detail上的第一个fragment，
 *
 */
public class DetailOneFragment extends Fragment {

	private String name;
	private TextView text;
	
	
	public static DetailOneFragment getInstance(Bundle bundle){
		DetailOneFragment detailOneFragment = new DetailOneFragment();
		detailOneFragment.setArguments(bundle);
		return detailOneFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDatas();
		View view = inflater.inflate(R.layout.fragment_detail_one, container,false);
		text = (TextView) view.findViewById(R.id.detail_one_text);
		// The leading full-width spaces indent the first line. A missing NAME key yields null,
		// which concatenation shows as the text null.
		text.setText("　　"+ name);
		 
		return view;
	}
	
	/**
	 * 获取数据
	 */
	private void getDatas(){
		// Relies on arguments having been supplied, as getInstance does.
		name = getArguments().getString("NAME");
	}
}
