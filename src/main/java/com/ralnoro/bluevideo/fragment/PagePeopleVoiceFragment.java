/*
 * A FragmentActivity holding a two-page pager, with the tip-off list on page 0 and the user's own
 * posts on page 1, switched by two segmented buttons whose styles follow the selected page.
 * Opening page 1 or publishing needs a logged-in user. Otherwise LoginActivity is started for
 * result, and onActivityResult finishes the intended action on RESULT_OK.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.LoginActivity;
import com.ralnoro.bluevideo.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.model.User;

import java.util.ArrayList;

/**
 * 发现（投诉）
 * 
 * 
 */
@ContentView(R.layout.fragment_page_subscribe)
public class PagePeopleVoiceFragment extends FragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * These request codes let onActivityResult tell a finished publish screen apart from a login
	 * started by the own-posts tab or by the publish button.
	 */
	private static final int RELEASE_PEOPLE_VOICE = 1011;
	private static final int BAOLIAO_LOGIN_REQUEST = 1017;
	private static final int SEND_LOGIN_REQUEST = 1018;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;
	private NewsPagerAdapter mNewsPagerAdapter;
	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	private ArrayList<Fragment> fragmentNewsFList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout from @ContentView and fills the @ViewInject fields, so it must run
		// before any button is touched below.
		ViewUtils.inject(this);
		left_shape_bt.setText(R.string.da_jia);
		right_shape_bt.setText(R.string.mine);
		right_image.setImageResource(R.drawable.add_people_voice_icon);

		fragmentNewsFList = new ArrayList<>();

		// Page order matches the buttons: index 0 belongs to the left button and index 1 to the
		// right one.
		fragmentNewsFList.add(new TipOffFragment());
		fragmentNewsFList.add(new MyVoiceFragment());

		mNewsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), fragmentNewsFList);
		subscrib_viewPager.setAdapter(mNewsPagerAdapter);
		subscrib_viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Bound through the annotation instead of setOnClickListener; the login state is read again
	 * from the application on every click.
	 */
	@OnClick({ R.id.right_shape_bt, R.id.left_shape_bt, R.id.right_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:// 发布
			User user = Womedia.getInstance(this).getApp().getLoginUser();
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				Intent intent = new Intent(this, ReleasePeopleVoiceActivity.class);
				startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
				overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), SEND_LOGIN_REQUEST);
			}
			break;
		case R.id.left_shape_bt:
			subscrib_viewPager.setCurrentItem(0);
			break;
		case R.id.right_shape_bt:
			User user2 = Womedia.getInstance(this).getApp().getLoginUser();
			if (user2 != null && !TextUtils.isEmpty(user2.getUser_id())) {
				subscrib_viewPager.setCurrentItem(1);
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), BAOLIAO_LOGIN_REQUEST);
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Reaching page 1 by swiping while logged out starts login but leaves the button styles
		// unchanged; on success, the result for BAOLIAO_LOGIN_REQUEST applies them.
		switch (arg0) {
		case 0:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
			left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
			right_shape_bt.setTextColor(getResources().getColor(android.R.color.white));
			break;
		case 1:// 我的爆料必须要求登陆
			User user = Womedia.getInstance(this).getApp().getLoginUser();
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
				left_shape_bt.setTextColor(getResources().getColor(android.R.color.white));
				right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
				right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), BAOLIAO_LOGIN_REQUEST);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful publish, notifying the adapter asks the pager to refresh its pages.
		if (RELEASE_PEOPLE_VOICE == requestCode) {// 发布完成后刷新
			if (resultCode == RESULT_OK) {
				mNewsPagerAdapter.notifyDataSetChanged();
			}
		} else if (SEND_LOGIN_REQUEST == requestCode) {
			if (resultCode == RESULT_OK) {
				startActivityForResult(new Intent(this, ReleasePeopleVoiceActivity.class), RELEASE_PEOPLE_VOICE);
				overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		} else if (BAOLIAO_LOGIN_REQUEST == requestCode) {
			if (resultCode == RESULT_OK) {
				mNewsPagerAdapter.notifyDataSetChanged();
				subscrib_viewPager.setCurrentItem(1);
				left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
				left_shape_bt.setTextColor(getResources().getColor(android.R.color.white));
				right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
				right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			}
		}
	}
}
