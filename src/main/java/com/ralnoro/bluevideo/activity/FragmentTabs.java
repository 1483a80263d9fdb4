/*
 * Main screen: a bottom tab host of nine fragment tabs, plus two background jobs started from
 * onCreate. Each tab is built from the same index in three parallel arrays (fragment class, icon,
 * label), and the label text doubles as the fragment tag that onActivityResult uses to find
 * fragments again. A push-device registration POST starts OnlineService when the server reports no
 * error. At most once per calendar day, a hidden WebView loads the app's store page. A JavaScript
 * bridge pulls a version string out of that page, and a Handler shows an update popup on the main
 * thread when that version differs from the installed versionName.
 */
package com.ralnoro.bluevideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.fragment.HotSpotFragment;
import com.ralnoro.bluevideo.fragment.HuodongFragment;
import com.ralnoro.bluevideo.fragment.LiveFragment;
import com.ralnoro.bluevideo.fragment.MallFragment;
import com.ralnoro.bluevideo.fragment.MinshengFragment;
import com.ralnoro.bluevideo.fragment.PageNewsFragment;
import com.ralnoro.bluevideo.fragment.PersionNewFragment;
import com.ralnoro.bluevideo.fragment.ReadFragment;
import com.ralnoro.bluevideo.fragment.ZhongChouFragment;
import com.ralnoro.bluevideo.service.OnlineService;
import com.ralnoro.bluevideo.utils.ScreenUtils;
import com.ralnoro.bluevideo.view.MyFragmentTabHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_tabs)
public class FragmentTabs extends FragmentActivity implements TabHost.OnTabChangeListener{
	@ViewInject(R.id.mytabhost)
	private MyFragmentTabHost mTabHost;
	@ViewInject(R.id.index_bottom)
	private LinearLayout index_bottom;
	private LayoutInflater mInflater;//layout装载配置类，把layout中的布局文件转成View视图对象
	/**
	 * Parallel to mImgAry and mTxtAry: index i of all three arrays describes tab i, so all three
	 * must keep the same length and order, because onCreate loops over mTxtAry.length and indexes
	 * the other two with the same i.
	 */
	private Class<?>[] mFragmentAry = { PageNewsFragment.class, HotSpotFragment.class,
			PersionNewFragment.class, ReadFragment.class, ZhongChouFragment.class, HuodongFragment.class,
			MinshengFragment.class, MallFragment.class, LiveFragment.class };
	private int[] mImgAry = { R.drawable.tab_rbtn_news, R.drawable.tab_rbtn_subscribe, R.drawable.tab_rbtn_activity,
			R.drawable.tab_rbtn_read, R.drawable.tab_rbtn_zhongchou, R.drawable.tab_rbtn_huodong,
			R.drawable.tab_rbtn_minsheng, R.drawable.tab_rbtn_mall, R.drawable.tab_rbtn_live };
	private int[] mTxtAry = { R.string.tab_news, R.string.tab_subscribe, R.string.tab_huodong,
			R.string.tab_read, R.string.tab_zhongchou, R.string.tab_huodong_list,
			R.string.tab_minsheng, R.string.tab_mall, R.string.tab_live };
	/**
	 * Time in milliseconds of the last Back press that only showed the exit hint; starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;// 退出时间差
	private WomediaApplication app;

	// LOGIN_REQUEST_PERSION  请求登录
	// RELEASE_PEOPLE_VOICE 请求添加内容
	// ADD_SUBSCRIBE_QEQUEST 请求添加订阅
	// SUBSCRIBE_LIST_REQUEST 订阅列表
	// SUBSCRIBE_DETAILS_REQUEST 订阅详情
	private static final int LOGIN_REQUEST_PERSION = 1010;
	private static final int RELEASE_PEOPLE_VOICE = 1011;
	private static final int ADD_SUBSCRIBE_QEQUEST = 1012;
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	private static final int SUBSCRIBE_DETAILS_REQUEST = 1014;
	private static final int REQUEST_CODE_FOR_WONDERFUL = 1015;
	private static final int REQUEST_CODE_FOR_ZHONG_CHOU = 1016;
	private static final int START_NEWS_REQUEST_CODE = 1009;
	@ViewInject(R.id.fragment_web)
	private WebView mWebView;
	/**
	 * Version text taken from the store page by showSource; null when the page has no "版本" marker.
	 */
	private String version;
	private PopupWindow mpopWindow;
	/**
	 * today is formatted once, when the activity instance is created, and is compared with the
	 * stored "date" in onCreate.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
	Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	private String today = formatter.format(curDate);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and applies the @ContentView layout; mTabHost, index_bottom
		// and mWebView are null until this runs.
		ViewUtils.inject(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen metrics are stored on the shared application object so other code can read them
		// from there.
		Womedia.getInstance(this).getApp().setMetric(metric);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Tag of each tab is the localized label text, so
		// findFragmentByTag(getString(R.string.tab_read)) finds the fragment of the tab with that
		// label.
		for (int i = 0; i < mTxtAry.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTxtAry[i]))
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, mFragmentAry[i], null);
		}

		// Restores the tab saved under "tab" by onSaveInstanceState; the tabs must already be
		// added, because selection is by tag.
		if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		mTabHost.setOnTabChangedListener(this);
		registerDevice();
		// A launch carrying "extra_bundle" opens the detail screen at once; "tag" must be a
		// decimal integer string, since Integer.valueOf parses it to choose the target in
		// setPendingIntent.
		Bundle bundle = getIntent().getBundleExtra("extra_bundle");
		if (bundle!=null){
			String id = bundle.getString("id");
			String tag = bundle.getString("tag");
			String title = bundle.getString("title");
			startActivity(setPendingIntent(id,Integer.valueOf(tag),title));
		}
		app = Womedia.getInstance(this).getApp();
		// Runs versionCheck only when the stored date is missing or differs from today, then
		// stores today. Example: stored "2023年05月01日" and today "2023年05月02日" gives one check; a
		// second launch the same day skips it.
		if (app.getObject("date",String.class)==null){
			app.setObject("date",today);
			versionCheck();
		}else if(!(app.getObject("date",String.class).equals(today))){
			app.setObject("date",today);
			versionCheck();
		}



	}

	/**
	 * 通知服务器注册推送设备
     */
	private final void registerDevice(){
		// Sends action, appid and the application's uuid as token; the callback decides whether
		// the background service is started.
		RequestParams params = new RequestParams();
		params.addBodyParameter("action","regdevice");
		params.addBodyParameter("appid","YOUR_PUSH_APP_ID");
		params.addBodyParameter("token", Womedia.getInstance(FragmentTabs.this).getApp().getUuid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://push.bz/1/b.ashx",params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jso = new JSONObject(json);
					boolean hasError = jso.getBoolean("HasError");
					// Reaching startService needs a JSON body whose HasError is false; a true
					// value shows ErrorMessage instead. A missing key or non-JSON body ends in the
					// catch, and a network failure does nothing, so in both cases the service is
					// not started.
					if (hasError) {
						Toast.makeText(FragmentTabs.this, ""+jso.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
					}else{
						startService();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/** 给Tab按钮设置图标和文字 */
	private View getTabItemView(int index) {
		// One inflater is created lazily and reused for all nine indicators; inflating with a null
		// parent gives each tab its own view.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(this);
		}
		View tabIndicator = mInflater.inflate(
				R.layout.activity_tabhost_layout_indicator, null);
		TextView title = (TextView) tabIndicator
				.findViewById(R.id.activity_tabhost_layout_indicator_title);
		title.setText(mTxtAry[index]);

		ImageView icon = (ImageView) tabIndicator
				.findViewById(R.id.activity_tabhost_layout_indicator_icon);
		icon.setImageResource(mImgAry[index]);
		return tabIndicator;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two Back presses within 2000 ms exit. Example: a press at t=10000 shows the hint and
			// stores 10000; a press at 11500 gives 1500 ≤ 2000 and finishes, while a press at
			// 12500 would only show the hint again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Womedia.getInstance(this).toast(R.string.press_an_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onTabChanged(String tabId) {
	}

    private void startService() {
        // The "CMD" extra set to "RESET" is the command handed to OnlineService on start.
        Intent startSrv = new Intent(FragmentTabs.this,OnlineService.class);
        startSrv.putExtra("CMD","RESET");
        startService(startSrv);
    }

	/**
	 * 版本提示
	 */
	private void popWindow() {
		// The popup view and window are built only on the first call; later calls re-show the same
		// window.
		if (mpopWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.add_pop_layout, null);
			view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mpopWindow.dismiss();
				}
			});
			TextView textView = (TextView)view.findViewById(R.id.tel_tv);
			textView.setText("发现新版本"+version+",需要更新吗？");
			view.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mpopWindow.dismiss();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.bluevideo");
					intent.setData(content_url);
					startActivity(intent);
				}
			});

			// 这里是获取屏幕的宽度和高度
			int w = ScreenUtils.getScreenWidth(this); // 其宽度
			int h = ScreenUtils.getScreenHeight(this);// 其高度
			view.measure(w, h); // 测量view尺寸
			// Alpha 180 of 0–255 leaves the popup background partly see-through.
			view.getBackground().setAlpha(180); // int设置其背景透明度,0~255透明度值
			mpopWindow = new PopupWindow(view, w, h);
			// PopupWindow needs a background drawable, here a fully transparent one, for outside
			// touches and Back to dismiss it on older platform versions.
			mpopWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		mpopWindow.setTouchable(true);
		mpopWindow.setFocusable(true);
		mpopWindow.setOutsideTouchable(true);
		mpopWindow.showAtLocation(mTabHost,Gravity.CENTER,0,0);

	}

	private void versionCheck(){
		// Enables JavaScript and exposes InJavaScriptLocalObj as window.local_obj. Both are
		// required for the script injected in onPageFinished to hand the page HTML back to
		// showSource.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.requestFocus();
		mWebView.getSettings().setUseWideViewPort(true);

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.loadUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.bluevideo");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps redirects and links inside this WebView, so onPageFinished still fires for
				// the page that is finally loaded.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Once the page finishes, this calls the bridge with the body HTML, which then
				// reaches showSource.
				view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			// Takes three characters, starting three characters after the start of the first "版本".
			// Example: "版本" at index 10 gives substring(13, 16).
			version = html.indexOf("版本") < 0 ? null : html.substring(html.indexOf("版本")+3,html.indexOf("版本")+6);
			if (version!=null&&!version.equals(getAppInfo())){//升级
				// showSource runs on the WebView's bridge thread rather than the main thread, so
				// the popup is posted through popupHandler with a one-second delay instead of
				// being shown here.
				popupHandler.sendEmptyMessageDelayed(0,1000);
			}
		}
	}

	/**
	 * 获取当前版本号
     */
	private String getAppInfo() {
		try {
			String pkName = app.getPackageName();
			// Returns the installed versionName, which is compared as a string with the scraped
			// version; any exception gives null.
			String versionName = app.getPackageManager().getPackageInfo(pkName, 0).versionName;
			int versionCode = app.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			return versionName;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Created during activity construction on the main thread, so message 0 runs popWindow on the
	 * main looper.
	 */
	private Handler popupHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					popWindow();
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case LOGIN_REQUEST_PERSION:
				if (resultCode == Activity.RESULT_OK) {
					// The tab labelled tab_huodong is index 2 and holds PersionNewFragment. Its
					// view is checked because initInfo needs a created view.
					PersionNewFragment persionNewFragment = (PersionNewFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_huodong));
					if (persionNewFragment != null && persionNewFragment.getView() != null) {
						persionNewFragment.initInfo();
					}
				}
				break;
			case ADD_SUBSCRIBE_QEQUEST:
			case SUBSCRIBE_LIST_REQUEST:
			case SUBSCRIBE_DETAILS_REQUEST:
			case REQUEST_CODE_FOR_WONDERFUL:
				// Only a result flagged with a true "dataChange" extra and RESULT_OK refreshes the
				// reading tab; a null data Intent counts as no change.
				boolean dataChange = data != null && data.getBooleanExtra("dataChange", false);
				if (dataChange) {
					if (resultCode == Activity.RESULT_OK) {
						ReadFragment readFragment = (ReadFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_read));
						if (readFragment != null) {
							readFragment.dataChange();
						}
					}
				}
				break;
			case REQUEST_CODE_FOR_ZHONG_CHOU:
				if (resultCode == Activity.RESULT_OK) {
					// Index 0 is the first tab, PageNewsFragment.
					mTabHost.setCurrentTab(0);
				}
				break;
			case START_NEWS_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
					PageNewsFragment  pageNewsFragment = (PageNewsFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_news));
				}
				break;
		}
	}

	@Override
	public Resources getResources() {
		// Every call resets the resource configuration to defaults, such as font scale 1.0, so
		// text sizes ignore the system setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	private Intent setPendingIntent(String id,int tag,String title){
		Intent intent ;
		// Maps the push "tag" to a target screen. Tags 0, 4, 6 and any unlisted value such as 5
		// open the same news web view with detail and share addresses built from id. Tag 1 gets no
		// "link" extra.
		switch(tag){
			case 0 : intent = new Intent(this, NewsWebviewActivity.class);
				intent.putExtra("id",id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.example/api/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("title",title);
				break;
			case 1 : intent = new Intent(this, AtlasActivity.class);
				intent.putExtra("id",id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("title",title);
				break;
			// Topics use the "topicid" key rather than "id".
			case 2 : intent = new Intent(this, SpecialActivity.class);
				intent.putExtra("topicid",id);
				intent.putExtra("sharelink","http://media.example//m/detail_zt.aspx?id="+id+"&db=jamus");
				intent.putExtra("iscomment", "false");
				intent.putExtra("title",title);
				break;
			// For live, id is passed as "category" and also goes into the share address.
			case 3 :  intent = new Intent(this, LiveActivity.class);
				intent.putExtra("category",id);
				intent.putExtra("sharelink", "http://media.example//m/zhibo.aspx?category="+id+"&db=jamus");
				intent.putExtra("iscomment", "false");
				intent.putExtra("title",title);
				break;
			case 4 :  intent = new Intent(this, NewsWebviewActivity.class);
				intent.putExtra("id",id);
				intent.putExtra("iscomment","false");
				intent.putExtra("link","http://media.example/api/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("sharelink","http://media.example/m/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("title",title);
				break;
			case 6:intent = new Intent(this, NewsWebviewActivity.class);
				intent.putExtra("id",id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.example/api/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("title",title);
				break;
			// Votes use the same vote-page address for both "link" and "sharelink".
			case 7:intent = new Intent(this, NewsWebviewActivity.class);//投票
				intent.putExtra("id",id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.example/cms/news/vote/v.aspx?i="+id+"&db=jamus");
				intent.putExtra("sharelink", "http://media.example/cms/news/vote/v.aspx?i="+id+"&db=jamus");
				intent.putExtra("title",title);
				break;
			default:intent = new Intent(this, NewsWebviewActivity.class);
				intent.putExtra("id",id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://media.example/api/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=jamus");
				intent.putExtra("title",title);
				break;
		}
		return intent;
	}
}
