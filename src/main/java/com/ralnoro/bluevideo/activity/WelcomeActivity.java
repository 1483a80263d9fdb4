/*
 * Splash screen. It asks the appstart API for a welcome image URL, shows that image and stores the
 * URL; if the request fails or the reply cannot be read, it shows the last stored URL instead. Two
 * seconds after creation it opens FragmentTabs, forwards any "extra_bundle", and finishes.
 * Pressing back twice within two seconds cancels that pending navigation and exits. Resources are
 * forced to the default configuration, and resume and pause are reported to two analytics
 * libraries.
 */
package com.ralnoro.bluevideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_welcome_layout)
public class WelcomeActivity extends Activity{

	@ViewInject(R.id.activity_welcome_layout_welcome_ImageView)
	ImageView activity_welcome_layout_welcome_ImageView;

	private BitmapUtils mBitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		StatService.trackCustomEvent(this, "onCreate", "");
		// Images are cached on disk under SAVE_DIR and decoded as RGB_565, two bytes per pixel
		// instead of ARGB_8888's four. The maximum size is derived from the screen size.
		mBitmapUtils = new BitmapUtils(this, WomediaConstants.SAVE_DIR);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		mBitmapUtils.configDiskCacheEnabled(true);
		mBitmapUtils.configDefaultShowOriginal(true);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("c", "api");
		params.put("m", "appstart");
		String url = Womedia.getInstance(this).getApp().getUrl("http://api.example/index.php", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jso = new JSONObject(responseInfo.result);
					// The "data" value is shown and saved as "welcome_url" for the next launch. If
					// "data" is missing, getString throws and the catch shows the saved URL
					// instead.
					mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, jso.getString("data"));
					Womedia.getInstance(WelcomeActivity.this).getApp().setObject("welcome_url", jso.getString("data"));
				} catch (Exception e) {
					String welcomeUrl = Womedia.getInstance(WelcomeActivity.this).getApp().getObject("welcome_url", String.class);
					mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				String welcomeUrl = Womedia.getInstance(WelcomeActivity.this).getApp().getObject("welcome_url", String.class);
				mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Navigation is scheduled once the activity is fully created, 2000 ms later.
		delayedStartHome(2000);
	}

	Handler mGoHomeHandler = new Handler();
	Runnable mGoHomeRunnable = new Runnable() {
		@Override
		public void run() {
			startActivity(FragmentTabs.class);

		}
	};

	/**延迟加载*/
	private void delayedStartHome(long delayedTime) {
		// Clearing first leaves at most one pending navigation, however often this is called.
		mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
		mGoHomeHandler.postDelayed(mGoHomeRunnable, delayedTime);
	}


	@Override
    public Resources getResources() {
         Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
         res.updateConfiguration(config,res.getDisplayMetrics() );
         return res;
   }


	/**
	 * Finishes the splash before starting the target, so back from FragmentTabs does not return
	 * here. "extra_bundle" is copied only when the launching intent has one.
	 */
	private void startActivity(Class<?> cls) {
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
		Intent intent = new Intent(this, cls);
		if(getIntent().getBundleExtra("extra_bundle")!=null){
			intent.putExtra("extra_bundle", getIntent().getBundleExtra("extra_bundle"));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

	}

	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Womedia.getInstance(this).toast(R.string.press_an_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics libraries are told when this screen is resumed and paused.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

}
