/*
 * Shows a service page with a weather header and a grid of service entries. On view creation it
 * writes the date, sets a night flag from the hour and sizes the header, then asks the application
 * to prepare the weather images. Each outcome of that preparation posts a message to the handler,
 * which may show an error toast and then calls init. init fills the header and grid from files
 * saved under the download folder and from data cached by the application, then sets imageInit. At
 * the same time initWeather fetches the service list over HTTP. Its weather entry refreshes the
 * text and loads images from the network only while imageInit is still false, and its apply entry
 * builds the grid only if no list is loaded yet.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.ElectronicNewspaperActivity;
import com.ralnoro.bluevideo.activity.FuwuWebviewActivity;
import com.ralnoro.bluevideo.adapter.FuwuAdapter;
import com.ralnoro.bluevideo.model.Fuwu;
import com.ralnoro.bluevideo.model.Weather;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.DensityUtil;
import com.ralnoro.bluevideo.utils.FastBlur;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinshengFragment extends Fragment {
	/**
	 * The annotated view fields are filled by ViewUtils.inject in onCreateView, so they stay null
	 * until that call has run.
	 */
	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.weather_top_ly)
	private LinearLayout weather_top_ly;
	@ViewInject(R.id.weather_pic)
	private ImageView weather_pic;
	@ViewInject(R.id.date)
	private TextView date;
	@ViewInject(R.id.weather_climate)
	private TextView weather_climate;
	@ViewInject(R.id.weather_temperature1)
	private TextView weather_temperature1;
	@ViewInject(R.id.weather_temperature2)
	private TextView weather_temperature2;
	@ViewInject(R.id.weather_tip)
	private TextView weather_tip;
	@ViewInject(R.id.weather_pm)
	private TextView weather_pm;
	@ViewInject(R.id.weather_city)
	private TextView weather_city;

	/**
	 * Shared by init, which takes the application's cached list, and by the network callback,
	 * which builds its own list only while this is still null.
	 */
	private List<Fuwu> fuwuList;
	/**
	 * True for hours 18 to 23 and 0 to 4. It selects the night picture over the day picture in
	 * both init and initWeather.
	 */
	private boolean night;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_fuwu_layout, container, false);
		ViewUtils.inject(this, rootView); // 注入view和事件
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int w = c.get(Calendar.DAY_OF_WEEK);
		int h = c.get(Calendar.HOUR_OF_DAY);
		// Calendar.MONTH counts from zero and DAY_OF_WEEK runs from 1 (Sunday) to 7. For example,
		// Sunday the 5th of March gives month 2 and w 1, which yields "3/5" followed by week[0]
		// with no space.
		String ds = (month + 1) + "/" + day + getResources().getStringArray(R.array.week)[w - 1];
		date.setText(ds);
		// At 17:59 h is 17, so the page stays in day mode. At 18:00 or at 04:59 the flag is set.
		if (h > 17 && h < 24 || (h >= 0 && h < 5)) {
			night = true;
		}
		DisplayMetrics dm = Womedia.getInstance(getActivity()).getApp().getMetric();
		int width = dm.widthPixels;
		// The header is half as tall as the screen is wide, for example 1080 by 540 pixels.
		int height = width / 2;
		LayoutParams lp = new LayoutParams(width, height);
		weather_top_ly.setLayoutParams(lp);
		// This shared loader is used only for the header background. Its loading image and its
		// failed image are both the default top image.
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.fuwu_top_default_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.fuwu_top_default_image);
		app = (WomediaApplication) getActivity().getApplication();
		// 图片初始化结束后通过handler加载本地数据
		app.initImageData(new WomediaApplication.WeatherImageCallback() {
			@Override
			public void initImageEnd() {
				// A message made with no what value has what 0. It matches neither error case, so
				// the handler only calls init.
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
			}

			@Override
			public void initImageException() {
				Message msg = mHandler.obtainMessage(JSON_EXCEPTION);
				mHandler.sendMessage(msg);
			}

			@Override
			public void initImageHttpException() {
				Message msg = mHandler.obtainMessage(HTTP_EXCEPTION);
				mHandler.sendMessage(msg);
			}
		});
		// The request starts without waiting for the image callback. Whether its images are
		// applied depends on whether init has already set imageInit when the response arrives.
		initWeather();
	}

	private static final int JSON_EXCEPTION = 1;
	private static final int HTTP_EXCEPTION = 2;
	private WomediaApplication app;
	private BitmapUtils mBitmapUtils;

	/**
	 * All three message kinds end in init, so locally saved data is still shown after a JSON or
	 * HTTP error.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {// the screen was left before the images were set up
				return;
			}
			switch (msg.what) {
			case JSON_EXCEPTION:
				Womedia.getInstance(getActivity()).toast(R.string.json_error);
				break;
			case HTTP_EXCEPTION:
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
				break;
			}
			init();
		}
	};

	/**
	 * Sends a GET for the list built by getUrl from the base address and the action and db
	 * parameters. The reply is read as an error code plus a data array whose entries each carry a
	 * type and a list.
	 */
	private void initWeather() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		map.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("https://media.example/api/a/service.ashx", map);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jso;
				try {
					jso = new JSONObject(responseInfo.result);
					int error = jso.getInt("error");
					// A non-zero error code only shows the data_null toast, and nothing on screen
					// changes.
					if (error != 0) {
						Womedia.getInstance(getActivity()).toast(R.string.data_null);
					} else {
						JSONArray jsa = jso.getJSONArray("data");
						for (int i = 0; i < jsa.length(); i++) {
							JSONObject jsoItem = jsa.getJSONObject(i);
							String type = jsoItem.getString("type");
							if ("weather".equals(type)) {
								JSONArray weatherList = jsoItem.getJSONArray("list");
								// Only the first element of the weather list is parsed into a
								// Weather bean.
								String s = weatherList.getString(0);
								Weather weather = JsonParser.parseJsonStrToBean(s, Weather.class);
								if (weather != null) {
									// 加载背景
									if (night) {
										// The background is loaded from the network only if init
										// has not run yet. Otherwise the picture init decoded from
										// disk stays in place.
										if(!imageInit){
											mBitmapUtils.display(weather_top_ly, weather.getNightpic(), new BitmapLoadCallBack<View>() {
												@Override
												public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
													// The loaded bitmap is blurred (5 iterations, radius
													// 5 on each axis) before it becomes the header
													// background.
													container.setBackgroundDrawable(boxBlurFilter(bitmap, 5, 5.0f, 5.0f));
												}
	
												@Override
												public void onLoadFailed(View container, String uri, Drawable drawable) {
													// The failed drawable is cast to BitmapDrawable and
													// blurred the same way, so the default image also
													// appears blurred.
													BitmapDrawable bd = (BitmapDrawable) drawable;
													container.setBackgroundDrawable(boxBlurFilter(bd.getBitmap(), 5, 5.0f, 5.0f));
												}
											});
										}
									} else {
										if(!imageInit){
											mBitmapUtils.display(weather_top_ly, weather.getDaypic(), new BitmapLoadCallBack<View>() {
												@Override
												public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
													container.setBackgroundDrawable(boxBlurFilter(bitmap, 5, 5.0f, 5.0f));
												}
	
												@Override
												public void onLoadFailed(View container, String uri, Drawable drawable) {
													BitmapDrawable bd = (BitmapDrawable) drawable;
													container.setBackgroundDrawable(boxBlurFilter(bd.getBitmap(), 5, 5.0f, 5.0f));
												}
											});
										}
									}
									// 加载天气图片
									if(!imageInit){
										// The icon gets its own loader with a disk cache in
										// SAVE_DIR. It uses RGB_565 (2 bytes per pixel) and a
										// maximum size of one third of the screen.
										BitmapUtils weatherBitmapUtils = new BitmapUtils(getActivity(), WomediaConstants.SAVE_DIR);
										weatherBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
										weatherBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
										weatherBitmapUtils.configDiskCacheEnabled(true);
										weatherBitmapUtils.display(weather_pic, weather.getPic(), new BitmapLoadCallBack<View>() {
											@Override
											public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
												if (getActivity() == null) {// the screen was left before the picture came
													return;
												}
												// The icon is laid out at half its pixel size, for
												// example 120 by 100 becomes 60 by 50. init applies
												// the same rule.
												LayoutParams weather_pic_lp = new LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
												container.setLayoutParams(weather_pic_lp);
												container.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
											}
			
											@Override
											public void onLoadFailed(View container, String uri, Drawable drawable) {
											}
										});
									}
									// 设置天气数据
									weather_climate.setText(weather.getClimate() + " " + weather.getWind());
									// The text fields are set whenever a Weather parses, whatever
									// imageInit says, so fresh network values replace the cached
									// ones that init wrote.
									weather_temperature1.setText(weather.getTemperature1());
									weather_temperature2.setText("~" + weather.getTemperature2());
									weather_tip.setText(weather.getTip());
									weather_pm.setText(weather.getPm2d5());
									weather_city.setText(weather.getCity());
								}
							} else if ("apply".equals(type)) {
								// If init has already installed the application's list, this entry
								// is skipped. If init runs later with a non-null cached list, it
								// rebuilds the grid with that list.
								if (fuwuList == null) {
									fuwuList = new ArrayList<Fuwu>();
									JSONArray jsonlist = jsoItem.getJSONArray("list");
									for (int j = 0; j < jsonlist.length(); j++) {
										Fuwu fuwu = JsonParser.parseJsonStrToBean(jsonlist.getString(j), Fuwu.class);
										fuwuList.add(fuwu);
									}
									initData(fuwuList); // 加载数据
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}

	/**
	 * Returns a blurred copy of bmp of the same size. Each loop calls FastBlur twice: the second
	 * call swaps width and height and reverses the buffers, so the result always ends in inPixels.
	 * A fractional pair using the same radii runs once more afterwards. Two int arrays of width
	 * times height are allocated, for example 583200 ints each for a 1080 by 540 bitmap.
	 */
	private Drawable boxBlurFilter(Bitmap bmp, int iterations, float h, float v) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int outputWidth = width;
		int outputHeight = height;

		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);

		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);

		for (int i = 0; i < iterations; i++) {
			FastBlur.blur(inPixels, outPixels, width, height, h);
			FastBlur.blur(outPixels, inPixels, height, width, v);
		}
		FastBlur.blurFractional(inPixels, outPixels, width, height, h);
		FastBlur.blurFractional(outPixels, inPixels, height, width, v);
		// inPixels holds the final pass because the last blurFractional call writes into it.
		bitmap.setPixels(inPixels, 0, outputWidth, 0, 0, outputWidth, outputHeight);

		return new BitmapDrawable(bitmap);
	}

	/**
	 * Set only at the end of init. From then on, initWeather skips all network image loading but
	 * still updates text and the grid.
	 */
	private boolean imageInit;

	/**
	 * Fills the page from local sources. The background and the icon are decoded from the
	 * nightpic, daypic and weatherpic files in the download folder, and the weather text comes
	 * from the application's stored Weather object.
	 */
	private void init() {
		// 加载服务数据
		fuwuList = Womedia.getInstance(getActivity()).getApp().getFuwuList();
		if (fuwuList != null) {
			initData(fuwuList);
		}

		// 加载图片背景
		String nightpic = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "nightpic";
		String daypic = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "daypic";
		if (night) {
			weather_top_ly.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(nightpic)));
		} else {
			weather_top_ly.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(daypic)));
		}

		// 加载天气图片
		String weatherpic = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "weatherpic";
		Bitmap bitmap = BitmapFactory.decodeFile(weatherpic);
		// decodeFile gives null when the file cannot be decoded, and then the icon keeps its
		// current size and background.
		if(bitmap != null){
			LayoutParams weather_pic_lp = new LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			weather_pic.setLayoutParams(weather_pic_lp);
			weather_pic.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
		// 加载天气数据
		Weather weather = Womedia.getInstance(getActivity()).getApp().getObject(Weather.class);
		if (weather != null) {
			weather_climate.setText(weather.getClimate() + " " + weather.getWind());
			weather_temperature1.setText(weather.getTemperature1());
			weather_temperature2.setText("~" + weather.getTemperature2());
			weather_tip.setText(weather.getTip());
			weather_pm.setText(weather.getPm2d5());	
			weather_city.setText(weather.getCity());
		}
		imageInit = true;
	}

	/**
	 * Builds the grid adapter with its own disk-cached icon loader, picks a column count and
	 * routes item clicks. Nothing happens when the list is null.
	 */
	private void initData(List<Fuwu> fuwuList) {
		if (fuwuList != null) {
			BitmapUtils fuwuBitmapUtils = new BitmapUtils(getActivity(), WomediaConstants.SAVE_DIR);
			fuwuBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			fuwuBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
			fuwuBitmapUtils.configDiskCacheEnabled(true);
			fuwuBitmapUtils.configDefaultLoadingImage(R.drawable.fuwu_gridview_item_default_icon);
			fuwuBitmapUtils.configDefaultLoadFailedImage(R.drawable.fuwu_gridview_item_default_icon);
			// The loader gets one thread per service entry.
			fuwuBitmapUtils.configThreadPoolSize(fuwuList.size());
			FuwuAdapter adapter = new FuwuAdapter(getActivity(), fuwuList, fuwuBitmapUtils);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.fuwu_gridview_item, null);
			// Measuring with UNSPECIFIED specs gives the item layout's natural width, and that
			// width is used to work out how many columns fit.
			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			layout.measure(w, h);
			int width = layout.getMeasuredWidth();
			int sw = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
			int n = sw / width;
			int hs = DensityUtil.dip2px(getActivity(), 10);
			// n columns have n+1 gaps of 10dp, counting both edges. For example, with sw 1080,
			// width 200 and hs 30, n starts at 5, and 1000 + 180 = 1180 is more than 1080, so n
			// becomes 4. The check lowers n by one at most.
			if (n * width + ((n - 1) + 2) * hs > sw) {
				n--;
			}
			gridview.setNumColumns(n);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click is routed by the entry's type string. Type "4" opens the newspaper
					// screen with the name and the id as category, "7" starts an intent for
					// PagePeopleVoiceFragment with the name, "1" starts nothing, and any other
					// type opens the web view with the name and reurl. Each launch slides in from
					// the right.
					Fuwu fuwu = fuwuList.get(position);
					if ("1".equals(fuwu.getType())) {

					} else if ("4".equals(fuwu.getType())) {
						Intent intent = new Intent(getActivity(), ElectronicNewspaperActivity.class);
						intent.putExtra("name", fuwu == null ? "" : fuwu.getName());
						intent.putExtra("category", fuwu == null ? "" : fuwu.getId());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					}  else if ("7".equals(fuwu.getType())) {
						Intent intent = new Intent(getActivity(), PagePeopleVoiceFragment.class);
						intent.putExtra("name", fuwu == null ? "" : fuwu.getName());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					} else {
						Intent intent = new Intent(getActivity(), FuwuWebviewActivity.class);
						intent.putExtra("name", fuwu == null ? "" : fuwu.getName());
						intent.putExtra("reurl", fuwu == null ? "" : fuwu.getReurl());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					}
				}
			});
		}
	}
}
