/*
 * Hosts a two-page subscription screen: a ViewPager holding a page of featured subscriptions and a
 * page of the user's own subscriptions, switched by two segmented buttons. Tapping a button sets
 * the pager's page. The pager calls onPageSelected, which restyles the buttons, so swipes and taps
 * end in the same state. The image button opens the add-subscription screen for a result, and
 * dataChange lets the host refresh the pages after a change.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.activity.AddSubscribeActivity;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;

import java.util.ArrayList;

public class ReadFragment extends Fragment implements ViewPager.OnPageChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance survives activity recreation, but its views do not, so
		// onViewCreated rebuilds the page list and adapter each time the view is recreated.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so layout parameters on the root element of the layout are
		// not applied.
		View mainView = inflater.inflate(R.layout.fragment_page_subscribe, null);
		ViewUtils.inject(this, mainView);
		return mainView;
	}
	
	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	
	private ArrayList<Fragment> fragmentNewsFList;
	private NewsPagerAdapter mNewsPagerAdapter;
	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order of the list fixes the page indices: 0 is the featured page and 1 is the user's
		// own page. The button cases and onPageSelected rely on these indices.
		fragmentNewsFList = new ArrayList<Fragment>();
		fragmentNewsFList.add(new WonderfulSubscribeFragment());
		fragmentNewsFList.add(new MySubscribeFragment());
		// Uses the child fragment manager, so the two pages are nested inside this fragment and
		// follow its lifecycle.
		mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragmentNewsFList);
		subscrib_viewPager.setAdapter(mNewsPagerAdapter);
		subscrib_viewPager.setOnPageChangeListener(this);
	}
	
	private static final int ADD_SUBSCRIBE_QEQUEST = 1012;
	@OnClick({R.id.right_image, R.id.left_shape_bt, R.id.right_shape_bt})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.right_image:
			Intent intent = new Intent(getActivity(), AddSubscribeActivity.class);
			// The result goes to the host activity under request code 1012, which can then call
			// dataChange.
			getActivity().startActivityForResult(intent, ADD_SUBSCRIBE_QEQUEST);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.left_shape_bt:
			subscrib_viewPager.setCurrentItem(0);
			break;
		case R.id.right_shape_bt:
			subscrib_viewPager.setCurrentItem(1);
			break;
		default:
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
		// Page 0 gives the left button the selected background and theme text color, and the right
		// button the normal background and white text. Page 1 mirrors this, and other indices
		// change nothing.
		switch (arg0) {
		case 0:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
			left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
			right_shape_bt.setTextColor(getResources().getColor(android.R.color.white));
			break;
		case 1:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
			left_shape_bt.setTextColor(getResources().getColor(android.R.color.white));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
			right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新订阅态数据
	 */
	public void dataChange() {
		// Needs onViewCreated to have run first, because the adapter is created there.
		mNewsPagerAdapter.notifyDataSetChanged();
	}
}
