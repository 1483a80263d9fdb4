/*
 * Shows a pull-to-refresh list of activity groups, loaded ten per page from a list API, and opens
 * a news web view for the first item of the tapped group. onViewCreated sets up the image loader
 * and the list, then loads page 1. onRefresh restarts from page 1, and onLastItemVisible asks for
 * the next page until pagecount is reached. The response callback replaces the adapter's list on
 * page 1 and appends on later pages, keeping only groups whose inner list is non-empty. On failure
 * it shows a failure image and steps pageno back.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.adapter.HuodongAdapter;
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

/**
 * 活动fragment
 */
public class HuodongFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{
	
	/**
	 * Same paging scheme as the other list fragments: 10 per page, pageno requested, pagecount
	 * fixed by the first short page until a refresh.
	 */
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Holds the groups shown in the list; onItemClick reads this same list to find the tapped
	 * group.
	 */
	private HuodongAdapter mHuodongAdapter;
	/**
	 * Inflated without a parent in onCreateView and used as the list's empty view after a failed
	 * request.
	 */
	private ImageView load_failure_image;

	private BitmapUtils mBitmapUtils;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated against the container for layout parameters but not attached to it; the
		// fragment attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_huodong_layout, container, false);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Fills the @ViewInject fields, which onViewCreated needs before it touches the list.
		ViewUtils.inject(this, rootView);
		return rootView;
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(10);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		// The adapter shares the configured BitmapUtils, so its loading and failed images are the
		// default news item image.
		mHuodongAdapter = new HuodongAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(mHuodongAdapter);
		// Pauses image loading during a fling only, not during a touch scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		// Starts from page 1 so that the first response replaces the adapter's list.
		pageno = 1;
		loadHuodong();
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position is shifted by the list's header row, so one is subtracted to get the data
		// index.
		Newses newses = mHuodongAdapter.getList().get(position-1);
		// Loading keeps only groups with a non-empty inner list, so loaded groups have an item at
		// index 0.
		News news = newses.getList().get(0);
		Intent intent = new Intent(getActivity(), NewsWebviewActivity.class);	
		intent.putExtra("id", news.getId());
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		intent.putExtra("iscomment", news.isIscomment());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
		
	}
	
	private void loadHuodong() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		// A page size of 10 matches the size < 10 test that marks the last page.
		params.put("per", 10);
		params.put("page", pageno);
		params.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.example/api/a/hd.ashx", params);
		// Captured so the response is judged by the page it asked for, not by pageno when the
		// reply arrives.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
							// A bad body or a non-zero error code returns early, and the finally
							// block still ends the refresh.
							if (newsesSet == null || !"0".equals(newsesSet.getError())) {
								return;
							}
							
							List<Newses> list = newsesSet.getData();
							//处理分页数
							if (list == null || list.size() < 10)
								pagecount = page;
							// Page 1 builds a new filtered list and replaces the adapter's list,
							// dropping earlier pages.
							if (page == 1) {
								List<Newses> newsesList = new ArrayList<Newses>();
								if (list != null) {
									for (Newses newses : list) {
										if (newses.getList() != null && newses.getList().size() > 0) {
											newsesList.add(newses);
										}
									}
								}
								mHuodongAdapter.setList(newsesList);
							} else if (list != null) {
								for (Newses newses : list) {
									if (newses.getList() != null
											&& newses.getList().size() > 0) {
										mHuodongAdapter.getList().add(newses);
									}
								}
							}

							mHuodongAdapter.notifyDataSetChanged();
							load_null_image.setVisibility(View.GONE);
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(R.string.json_error);
						} finally {
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						// Steps back so the page that failed is requested again on the next scroll
						// to the end; this uses the current pageno rather than the captured page.
						if (pageno > 1) {
							pageno--;
						}
						Womedia.getInstance(getActivity()).toast(R.string.http_error);
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The abbreviated current date and time become the pull header's last-updated label.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadHuodong();
	}

	@Override
	public void onLastItemVisible() {
		// pageno advances only here, steps back when the page fails and resets on refresh.
		if (pageno < pagecount) {
			pageno++;
			loadHuodong();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// Ends the refresh indicator here, since no request follows to end it.
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
