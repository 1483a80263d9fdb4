/*
 * Shows a two-column grid of electronic newspaper issues, loaded page by page from a JSON
 * endpoint. Pulling down reloads page 1, and reaching the last item requests the next page.
 * loadElectronicNewspaper builds its request from the shared pageno field. Its callback replaces
 * the adapter's list for page 1 or appends to it for later pages, and caps pagecount when a short
 * page arrives so onLastItemVisible stops requesting. When the request or response fails, pageno
 * is stepped back. Tapping an issue passes its first News, as JSON, to
 * ShowElectronicNewspaperActivity.
 */
package com.ralnoro.bluevideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import com.ralnoro.bluevideo.adapter.ZhengwuAdapter;
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.model.Newses;
import com.ralnoro.bluevideo.model.NewsesSet;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.pull_to_refresh_gridview_layout)
public class ElectronicNewspaperActivity extends ActionBarBaseActivity
		implements
			PullToRefreshBase.OnRefreshListener<GridView> ,
			PullToRefreshBase.OnLastItemVisibleListener {


	/**
	 * Passed to both the grid view and the adapter so that they agree on how many items sit in
	 * each row.
	 */
	private static final int NUM_COLUMNS = 2;

	@ViewInject(R.id.pull_to_refresh_gridview)
	private PullToRefreshGridView mPullRefreshGridView;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	/**
	 * Inflated in onCreate rather than injected, and made the grid's empty view only after a
	 * network failure.
	 */
	private ImageView load_failure_image;

	/**
	 * Number of the page most recently requested; it is raised before a load and lowered again
	 * when that load fails.
	 */
	private int pageno = 1;
	/**
	 * Stays unbounded until a short page arrives, which sets it to that page's number.
	 */
	private int pagecount = Integer.MAX_VALUE;

	private BitmapUtils mBitmapUtils;
	
	private ZhengwuAdapter adapter;
	
	private String name;
	
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and binds @OnItemClick, so it must run before
		// mPullRefreshGridView and load_null_image are touched below.
		ViewUtils.inject(this);
		
		// Falls back to the app name when the extra is missing or empty, so the action bar title
		// is never blank.
		name = getIntent().getStringExtra("name");
		if(TextUtils.isEmpty(name)){
			name = getResources().getString(R.string.app_name);
		}

		settingActionBar();

		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
	    mBitmapUtils.configThreadPoolSize(10);

		// Only pulling from the top is enabled, because later pages come from the last-item
		// callback instead.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true);
		mPullRefreshGridView.getRefreshableView().setNumColumns(NUM_COLUMNS);

		adapter = new ZhengwuAdapter(this,mBitmapUtils,NUM_COLUMNS,1.5384616F);
		mPullRefreshGridView.setAdapter(adapter);
		// With pauseOnScroll false and pauseOnFling true, image loading pauses only while the grid
		// is flung.
		mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshGridView.setOnLastItemVisibleListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);

		// The first load runs with pageno 1, so its response takes the replace branch.
		loadElectronicNewspaper();
	}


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

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(name);
	}

	/**
	 * 加载电子报纸
	 */
	private void loadElectronicNewspaper() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 10);
		params.put("page", pageno);
		params.put("db", "jamus");
		String url = Womedia.getInstance(this).getApp()
		.getUrl("http://media.example/api/epaper/posts.ashx", params);
		// Captures the requested page so the callback handles that page even if pageno changes
		// before the response arrives.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(
							responseInfo.result, NewsesSet.class);
					// Only an error value of "0" counts as success; any other value leaves the
					// adapter unchanged.
					if (newsesSet != null && "0".equals(newsesSet.getError())) {
						List<Newses> list = newsesSet.getData();
						// A page with fewer entries than the 10 requested is the last one. For
						// example, page 3 returning 4 entries sets pagecount to 3, so the next
						// onLastItemVisible shows a toast instead of loading.
						if (list == null || list.size() < 10) {
							pagecount = page;
						}

						// Page 1 builds a fresh list so that a refresh replaces the old content.
						// Entries whose inner list is null or empty are skipped, which lets
						// onItemClick safely read element 0.
						if (page == 1) {
						    List<Newses> newsesList = new ArrayList<Newses>();
							if (list != null) {
								for(Newses newses:list){
									if(newses.getList()!=null&&newses.getList().size()>0){
										newsesList.add(newses);
									};
								}
							}
							adapter.setList(newsesList);
						} else {
							if (list != null) {
								for(Newses newses:list){
									if(newses.getList()!=null&&newses.getList().size()>0){
										adapter.getList().add(newses);
									};
								}
							}

						}
						adapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					} else if (pageno > 1) {
						pageno--;
					}

				} catch (Exception e) {
					Womedia.getInstance(ElectronicNewspaperActivity.this).toast(R.string.json_error);
				} finally {
					// Ends the refresh indicator after success, a server error code or a parse
					// exception alike.
					mPullRefreshGridView.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failure image appears only while the grid has no items.
				mPullRefreshGridView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshGridView.onRefreshComplete();
				if (pageno > 1) {
					pageno--;
				}
				Womedia.getInstance(ElectronicNewspaperActivity.this).toast(R.string.http_error);
			}
		});
	}



	@OnItemClick(R.id.pull_to_refresh_gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Newses newses = adapter.getList().get(position);
		News news = newses.getList().get(0);
		Intent aIntent = new Intent(this,
				ShowElectronicNewspaperActivity.class);
		aIntent.putExtra("news", JsonParser.parseBeanToJson(news));
		startActivity(aIntent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// Loads another page only while pageno is below the known last page; otherwise the refresh
		// indicator is stopped here, because no request will stop it.
		if (pageno < pagecount) {
			pageno += 1;
			loadElectronicNewspaper();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			mPullRefreshGridView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Resetting to page 1 makes the next response replace the list instead of appending to it;
		// pagecount starts unbounded again and is recalculated from the responses.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;

		loadElectronicNewspaper();
	}
}
