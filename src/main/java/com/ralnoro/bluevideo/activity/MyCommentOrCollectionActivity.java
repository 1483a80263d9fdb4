/*
 * Shows the signed-in user's favourites as a paged pull-to-refresh list. loadNews() requests page
 * pageno of the userfav API for the logged-in user's id. Each response entry of type "news" with a
 * non-empty list contributes its first video; page 1 replaces the adapter data and later pages
 * append to it. onRefresh() resets paging to page 1, and onLastItemVisible() advances pageno until
 * pagecount, which is fixed once a page returns fewer than 10 entries. Tapping a row opens
 * WebViewActivity with that item's fields.
 */
package com.ralnoro.bluevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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

/**
 * 我的收藏界面
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class MyCommentOrCollectionActivity extends ActionBarBaseActivity 
		implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
	
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * This is the adapter the list really shows: setAdapter(myAdapter) replaces mNewsAdapter, so
	 * its data is what item clicks index into.
	 */
	private MyAdapter<IndexVideoModel> myAdapter;
	private BitmapUtils mBitmapUtils;
	private LiveNewAdapter mNewsAdapter;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private ImageView load_failure_image;

	/**
	 * One-based number of the last page requested: onLastItemVisible raises it, a failed later
	 * page lowers it again, and a refresh resets it to 1.
	 */
	private int pageno = 1;
	/**
	 * Last page known to exist; it stays MAX_VALUE until a short page arrives. For example, if
	 * page 3 returns 7 entries, pagecount becomes 3 and the next bottom reach shows the
	 * is_last_page toast.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		settingActionBar();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The metrics are stored on the app object so bindView can read the screen width later.
		Womedia.getInstance(MyCommentOrCollectionActivity.this).getApp().setMetric(metrics);
		
		int screenHeight = Womedia.getInstance(MyCommentOrCollectionActivity.this).getApp().getMetric().heightPixels;
		// Example: on a 1920px-high screen where dp2px turns 80dp into 240px, the height is (1920
		// - 240) / 3 = 560; it is only passed to LiveNewAdapter.
		int viewpagerHeight = (screenHeight - DensityUtil.dp2px(MyCommentOrCollectionActivity.this, 80)) / 3;
		//获取BitmapUtils对象
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(MyCommentOrCollectionActivity.this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
		// Allows up to 10 image loads at once.
		mBitmapUtils.configThreadPoolSize(10);
		
		// Only the pull-down gesture is enabled; more pages come from the last-item-visible
		// listener instead of a pull-up.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new LiveNewAdapter(MyCommentOrCollectionActivity.this, viewpagerHeight);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// With pauseOnScroll false and pauseOnFling true, image loading pauses during flings but
		// continues while the list is dragged.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		//列表适配器
		myAdapter = new MyAdapter<IndexVideoModel>(mBitmapUtils, R.layout.item_index_layout) {
			@Override
			public void bindView(MyAdapter.ViewHolder holder, IndexVideoModel obj) {
				//按屏幕宽度动态设置图片大小
				int srceenWidth = Womedia.getInstance(MyCommentOrCollectionActivity.this).getApp().getMetric().widthPixels;
				// Each thumbnail is sized to half the screen width.
				holder.setImageResource(R.id.index_iv, obj.getPic(), srceenWidth / 2);
				
				holder.setText(R.id.title_tv, obj.getTitle());
				holder.setText(R.id.play_num, obj.getViewnum());
				holder.setText(R.id.time_tv, DateUtils.timedate(obj.getDat()));
			}

		};
		mPullRefreshListView.setAdapter(myAdapter);
		
		loadNews();
	}
	

	/**
	 * 设置标题栏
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
		actionBarTitle.setText(R.string.my_collection);
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int location,long id) {
		
		WomediaConstants.readNewsItem = location;
		
		// The list view puts its header at position 0, so the first data row arrives as location
		// 1, which is why one is subtracted.
		IndexVideoModel newses = myAdapter.getmData().get(location-1);
		
		Intent intent = new Intent(MyCommentOrCollectionActivity.this,WebViewActivity.class);
		intent.putExtra("id", newses.getId());
		intent.putExtra("content", newses.getDes());
		intent.putExtra("title", newses.getTitle());
		intent.putExtra("link", newses.getLink());
		intent.putExtra("vid", newses.getPlayVid());
		intent.putExtra("sharePic", newses.getSharepic());
		
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}	
	
	
	private void loadNews() {
		
		Map<String, Object> objectMaps = new HashMap<String, Object>();
		objectMaps.put("c", "api");
		objectMaps.put("m", "userfav");
		objectMaps.put("uid", Womedia.getInstance(MyCommentOrCollectionActivity.this).getApp().getLoginUser().getId());
		objectMaps.put("page", pageno);
		String url = Womedia.getInstance(MyCommentOrCollectionActivity.this).getApp().getUrl("http://api.demo-site.example/index.php", objectMaps);
		// The page is captured so the callback handles the page this request asked for, even if
		// pageno changes before the response arrives.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(MyCommentOrCollectionActivity.this)
				.send(HttpRequest.HttpMethod.GET,
						url,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									IndexModel newsesSet = JsonParser
											.parseJsonStrToBean(
													responseInfo.result,
													IndexModel.class);

									if (newsesSet != null
											&& "0".equals(newsesSet.getError())) {
										List<IndexDataModel> list = newsesSet.getData();
										// Fewer than 10 raw entries marks this as the last page;
										// the count is taken before filtering by type.
										if (list == null || list.size() < 10) {
											pagecount = page;
										}
										// Page 1 builds a fresh list and replaces the adapter
										// data, keeping only the first video of each "news" entry.
										if (page == 1) { // 下拉刷新
											List<IndexVideoModel> newsesList = new ArrayList<IndexVideoModel>();
											if (list != null) {
												for (IndexDataModel newses : list) {
													if (newses.getList() != null
															&& newses.getList()
																	.size() > 0
															&& newses.getType()
																	.equals("news")) {
														newsesList.add(newses
																.getList().get(0));
													}
												}
											}
											myAdapter.setmData(newsesList);
										} else { // 上拉加载更多
											if (list != null) {
												for (IndexDataModel newses : list) {
													if (newses.getList() != null
															&& newses
																	.getList()
																	.size() > 0
															&& newses
																	.getType()
																	.equals("news")) {
														myAdapter
																.getmData()
																.add(newses
																		.getList()
																		.get(0));
													}
												}
											}
										}
										// The empty placeholder is hidden after any successful
										// response with error "0", even one with no usable
										// entries.
										myAdapter.notifyDataSetChanged();
										load_null_image.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									Womedia.getInstance(MyCommentOrCollectionActivity.this).toast(R.string.json_error);
								} finally {
									// The refresh indicator is ended whether parsing succeeded or
									// threw.
									mPullRefreshListView.onRefreshComplete();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
									mPullRefreshListView.setEmptyView(load_failure_image);
								load_null_image.setVisibility(View.GONE);
									mPullRefreshListView.onRefreshComplete();
									// Rolling back lets the next bottom reach retry the same page;
									// page 1 never goes below 1.
									if (pageno > 1) {
										pageno--;
									}
									Womedia.getInstance(MyCommentOrCollectionActivity.this).toast(R.string.http_error);
							}
						});
	}
	
	//下拉刷新
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = android.text.format.DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					android.text.format.DateUtils.FORMAT_SHOW_TIME
							| android.text.format.DateUtils.FORMAT_SHOW_DATE
							| android.text.format.DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Both values are reset so loadNews() fetches the first page and the last-page limit
			// is found again.
			pageno = 1;
			pagecount = Integer.MAX_VALUE;
			loadNews();
		
	}

		//滑到底部加载更多
			@Override
			public void onLastItemVisible() {
				// Example: while pagecount is MAX_VALUE, pageno 2 becomes 3 and loads; once
				// pagecount is 3 and pageno is 3, only the last-page toast appears.
				if (pageno < pagecount) {
					pageno++;
					loadNews();
				} else {
					Womedia.getInstance(MyCommentOrCollectionActivity.this).toast(R.string.is_last_page);
					mPullRefreshListView.onRefreshComplete();
				}
			
	}
}
