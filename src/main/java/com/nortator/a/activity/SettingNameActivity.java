/*
 * Takes a nickname from the text field and saves it when save is tapped with non-blank text, then
 * closes. The back icon closes without saving anything.
 */
package com.nortator.a.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.glqj.R;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置昵称：评论前没有昵称时由 CommentsActivity 打开。昵称存进 "nameAndAvatar" 的 "name"，
 * 同时存一个不为 -1 的 "id"，CommentsActivity.isRegister 以这两项判断是否已登记。
 */
public class SettingNameActivity extends SwipeBackActivity implements View.OnClickListener {
	private ImageView img_back_btn;
	private EditText setting_name_edit;
	private Button setting_name_save;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting_name);
		initView();
	}

	// 初始化布局
	private void initView() {
		img_back_btn = (ImageView) findViewById(R.id.img_back_btn);
		setting_name_edit = (EditText) findViewById(R.id.setting_name_edit);
		setting_name_save = (Button) findViewById(R.id.setting_name_save);

		img_back_btn.setOnClickListener(this);
		setting_name_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_btn:
			finish();
			break;

		case R.id.setting_name_save:
			// Trimmed first, so a name made only of spaces counts as empty and is refused, and the
			// stored name has no outer spaces.
			String name = setting_name_edit.getText().toString().trim();
			if ("".equals(name)) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			} else {
				saveName(name);
				Toast.makeText(this, "昵称设置成功", Toast.LENGTH_SHORT).show();
				// Closes only after a save; the toast stays visible after finish.
				finish();
			}
			break;
		}
	}

	/**
	 * The id is made once from the current time in seconds (positive, never -1) and kept on later
	 * changes of the name, so the same user keeps the same id.
	 */
	private void saveName(String name) {
		SharedPreferences share = getSharedPreferences("nameAndAvatar",
				Context.MODE_PRIVATE);
		int id = share.getInt("id", -1);
		if (id == -1) {
			// Seconds since the epoch cut to int, for example 12345678 ms becomes 12345.
			id = (int) (System.currentTimeMillis() / 1000);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putString("name", name);
		editor.putInt("id", id);
		// commit writes synchronously, so the screen below reads the new name as soon as it
		// resumes.
		editor.commit();
		Log.d(Constants.TAG, "setting name=" + name + " id=" + id);
	}
}
