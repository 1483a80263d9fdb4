/*
 * Searches videos by keyword and shows the results in a pull-to-refresh list, loading further
 * pages on demand. The search button, a pull from the top and reaching the end of the list all
 * call loadNews, which reads pageno and the current text of input_et. Page 1 replaces the
 * adapter's data, and later pages append to it. pagecount starts unbounded and is pinned to the
 * current page once a page returns fewer than 10 groups, which stops onLastItemVisible from
 * requesting more. Tapping a result opens WebViewActivity with that item's fields.
 */
package com.ralnoro.bluevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.adapter.LiveNewAdapter;
import com.ralnoro.bluevideo.adapter.MyAdapter;
import com.ralnoro.bluevideo.model.IndexDataModel;
import com.ralnoro.bluevideo.model.IndexModel;
import com.ralnoro.bluevideo.model.IndexVideoModel;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.DateUtils;
import com.ralnoro.bluevideo.utils.DensityUtil;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_search)
public class SearchActivity extends ActionBarBaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.input_et)
	private EditText input_et;
	@ViewInject(R.id.search_tv)
	private TextView search_tv;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private LiveNewAdapter mNewsAdapter;
	private BitmapUtils mBitmapUtils;
	private MyAdapter<IndexVideoModel> myAdapter;
	/**
	 * 1-based page that the next loadNews call requests.
	 */
	private int pageno = 1;
	/**
	 * Last available page; Integer.MAX_VALUE means it is not known yet.
	 */
	private int pagecount = Integer.MAX_VALUE;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WomediaApplication app = Womedia.getInstance(this).getApp();
		app.setMetric(metrics);
		// The display's height in pixels. Subtracting 80dp and
		// dividing by 3 gives the row height for LiveNewAdapter, e.g. 1920 px minus 240 px (80dp
		// at density 3) is 1680, and 1680 / 3 = 560.
		int screenHeight = app.getMetric().heightPixels;
		int height = (screenHeight - DensityUtil.dp2px(this, 80)) / 3;
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
		// Up to 10 images load at once.
		mBitmapUtils.configThreadPoolSize(10);
		// Only pulling from the top refreshes; more pages come from onLastItemVisible instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new LiveNewAdapter(this, height);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// Image loading pauses while the list is flung but keeps going during an ordinary touch
		// scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// This adapter replaces mNewsAdapter on the list at the setAdapter call below. loadNews
		// fills it and onItemClick reads from it.
		myAdapter = new MyAdapter<IndexVideoModel>(mBitmapUtils,
				R.layout.item_index_layout) {

			@Override
			public void bindView(MyAdapter.ViewHolder holder, IndexVideoModel obj) {
				// Each item's image gets a height of half the screen width.
				int screenWidth = Womedia.getInstance(SearchActivity.this).getApp()
						.getMetric().widthPixels;
				holder.setImageResource(R.id.index_iv, obj.getPic(),
						screenWidth / 2);
				holder.setText(R.id.title_tv, obj.getTitle());
				holder.setText(R.id.play_num, obj.getViewnum());
				holder.setText(R.id.time_tv,
						DateUtils.timedate(obj.getDat()));
			}
		};
		mPullRefreshListView.setAdapter(myAdapter);
		settingActionBar();
		search_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Old results are cleared at once so they don't stay on screen while the new
				// search loads.
				if (myAdapter.getmData() != null) {
					myAdapter.getmData().clear();
					myAdapter.notifyDataSetChanged();
				}
				// 新的搜索从第一页开始
				pageno = 1;
				pagecount = Integer.MAX_VALUE;
				loadNews();
			}
		});
	}

	/**
	 * 设置Actionbar
	 */
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.search_str);
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the list's header row, so the data index is position - 1. The raw
		// position is what gets stored in readNewsItem.
		WomediaConstants.readNewsItem = position;
		IndexVideoModel newses = myAdapter.getmData().get(position - 1);
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("id", newses.getId());
		intent.putExtra("content", newses.getDes());
		intent.putExtra("title", newses.getTitle());
		intent.putExtra("link", newses.getLink());
		intent.putExtra("vid", newses.getPlayVid());
		intent.putExtra("sharePic", newses.getSharepic());
		intent.putExtra("pic", newses.getPic());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

	}

	private void loadNews() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The same query serves the first load and paging; only "page" changes, carrying pageno,
		// and the keyword is the raw field text.
		params.put("c", "api");
		params.put("m", "vodlist");
		params.put("catid", "-2");
		params.put("page", pageno);
		params.put("debug", "1");
		params.put("keyword", input_et.getText().toString());
		String url = Womedia.getInstance(this).getApp()
				.getUrl("http://video.example/index.php", params);
		final int page = pageno;
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							IndexModel newsesSet = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											IndexModel.class);
							if (newsesSet != null) {
								if ("0".equals(newsesSet.getError())) {
									List<IndexDataModel> list = newsesSet
											.getData();
									// A short page marks the end, e.g. page 3 returning 7 groups
									// sets pagecount to 3, so the next onLastItemVisible shows the
									// last-page toast instead of loading page 4.
									if (list == null || list.size() < 10) {
										pagecount = page;
									}
									// Page 1 builds a fresh list. Only groups of type "news" with
									// a non-empty inner list contribute, and each adds its first
									// item only.
									if (page == 1) {

										List<IndexVideoModel> newsesList = new ArrayList<IndexVideoModel>();
										for (IndexDataModel newses : list) {
											if (newses.getList() != null
													&& newses.getList().size() > 0) {
												if (newses.getType().equals("news")) {
													newsesList.add(newses.getList().get(0));
												}
											}
										}
										myAdapter.setmData(newsesList);
									} else {
										// Later pages append to the existing data, filtered the
										// same way as page 1.
										if (list != null) {
											for (IndexDataModel newses : list) {
												if (newses.getList() != null
														&& newses.getList()
																.size() > 0) {
													if (newses.getType().equals("news")) {
														myAdapter
																.getmData()
																.add(newses.getList().get(0));
													}
												}
											}
										}
									}
									// When error is not "0", nothing here runs: the list stays
									// unchanged and no toast appears.
									myAdapter.notifyDataSetChanged();
									load_null_image.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							Womedia.getInstance(SearchActivity.this).toast(
									R.string.json_error);
						} finally {
							// The refresh indicator is stopped whatever the outcome, including a
							// parse failure.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						if (pageno > 1) {
							pageno--;
						}
						Womedia.getInstance(SearchActivity.this).toast(
								R.string.http_error);
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		String label = android.text.format.DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME
						| android.text.format.DateUtils.FORMAT_SHOW_DATE
						| android.text.format.DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull always reloads from page 1, and the page-1 branch of the response replaces the
		// list.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();

	}

	@Override
	public void onLastItemVisible() {
		// pageno is advanced before the request, so the response is for a page above 1 and appends.
		if (pageno < pagecount) {
			pageno++;
			loadNews();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}

	}

}
