/*
 * Personal profile screen whose ViewPager holds three pages: two MyCommentOrCollectionFragment
 * instances and a PersionNewFragment. onCreate reads the logged-in user from the Womedia singleton
 * and builds the pages with that user's id. It also starts an asynchronous request that fills in
 * the head image and display name. The three tab labels and the ViewPager stay in step both ways:
 * tapping a label sets the page, and onPageSelected marks the matching label. Back, from the
 * button or the key, finishes with the same slide-out-to-right animation.
 */
package com.ralnoro.bluevideo.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.fragment.MyCommentOrCollectionFragment;
import com.ralnoro.bluevideo.fragment.PersionNewFragment;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_persion_layout)
public class PersionActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	
	@ViewInject(R.id.persion_head_iv)
	private RoundImageView persion_head_iv;
	@ViewInject(R.id.persion_name_tv)
	private TextView persion_name_tv;
	
	@ViewInject(R.id.my_comment_tv)
	private TextView my_comment_tv;
	@ViewInject(R.id.my_collection_tv)
	private TextView my_collection_tv;
	@ViewInject(R.id.my_setting_tv)
	private TextView my_setting_tv;
	
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.title_ly)
	private LinearLayout title_ly;
	
	private BitmapUtils bitmapUtils;
	private ArrayList<Fragment> fragmentNewsFList;
	private NewsPagerAdapter mNewsPagerAdapter;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		Drawable mDrawable = title_ly.getBackground();
		if (mDrawable != null) {
			// Alpha 153 out of 255 leaves the title bar background about 60% opaque.
			mDrawable.setAlpha(153);
		}
		
		// May be null when no one is logged in; the info request and both comment/collection pages
		// then use an empty user id.
		user = Womedia.getInstance(this).getApp().getLoginUser();

		bitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		// The default head image stands in while the real one loads and stays if loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.persion_head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.persion_head_default);
		
		// Runs asynchronously; the pages below are built at once, without waiting for the
		// response.
		loadPersion();
		
		fragmentNewsFList = new ArrayList<Fragment>();
		
		String userId = user == null ? "" : user.getUser_id();
		// List order is page order: indexes 0 and 1 differ only in the second argument, and index
		// 2 is PersionNewFragment. onClick and onPageSelected rely on these indexes.
		fragmentNewsFList.add(new MyCommentOrCollectionFragment(userId,0));
		fragmentNewsFList.add(new MyCommentOrCollectionFragment(userId,1));
		fragmentNewsFList.add(new PersionNewFragment());
		
		mNewsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), fragmentNewsFList);

		viewPager.setAdapter(mNewsPagerAdapter);

		viewPager.setOnPageChangeListener(this);
		
		// ViewPager does not call onPageSelected for the initial page 0, so the first label is
		// marked selected by hand.
		my_comment_tv.setSelected(true);
		
		
	}

	private void loadPersion() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "info");
		params.put("user_id", user == null ? "":user.getUser_id());
		params.put("db", "jamus");

		// The query carries action=info, the user id and db=jamus.
		String url = Womedia.getInstance(this).getApp().getUrl("http://media.app.example/api/a/user.ashx", params);

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(PersionActivity.this).toast(R.string.http_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject jso = new JSONObject(responseInfo.result);
					// A non-JSON body, or a missing error or data field, throws and ends in the
					// json_error toast.
					int error = jso.getInt("error");
					
					// Any non-zero error leaves the default head image and the layout's name text
					// in place, with no message shown.
					if (error == 0) {
						JSONObject data = jso.getJSONObject("data");
						String userHead = data.getString("user_head");
						bitmapUtils.display(persion_head_iv, userHead);

						String display_name = data.getString("display_name");
						persion_name_tv.setText(display_name);
					}

				} catch (Exception e) {
					Womedia.getInstance(PersionActivity.this).toast(R.string.json_error);
				}
			}
		});
	}
	
	@OnClick({R.id.back,R.id.my_comment_tv,R.id.my_collection_tv,R.id.my_setting_tv})
	public void onClick(View v){
		// Each label jumps to the page at its list index. The label highlight is then updated by
		// onPageSelected, not here.
		switch(v.getId()){
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			break;
		case R.id.my_comment_tv:
			viewPager.setCurrentItem(0);
			break;
		case R.id.my_collection_tv:
			viewPager.setCurrentItem(1);
			break;
		case R.id.my_setting_tv:
			viewPager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
		// Exactly one of the three labels is selected for positions 0 to 2; any other position
		// changes nothing.
		switch(position){
		case 0:
			my_comment_tv.setSelected(true);
			my_collection_tv.setSelected(false);
			my_setting_tv.setSelected(false);
			break;
		case 1:
			my_comment_tv.setSelected(false);
			my_collection_tv.setSelected(true);
			my_setting_tv.setSelected(false);
			break;
		case 2:
			my_comment_tv.setSelected(false);
			my_collection_tv.setSelected(false);
			my_setting_tv.setSelected(true);
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it gets the same slide-out animation as the back button instead
		// of the default transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// keeps the default configuration so system font scaling does not apply
	@Override
	public Resources getResources() {
		// A fresh default Configuration is applied on every call, so the reset happens each time
		// resources are read, not just once.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
