/*
 * Shows one user's comments or collected items as a paged, pull-to-refresh list of news groups,
 * and opens the matching screen when a row is tapped. The user id and the 0/1 type travel in the
 * fragment arguments, are read in onCreate, and choose the endpoint that loadData builds its URL
 * for. onViewCreated wires the list, adapter and listeners, then fetches page 1; onRefresh
 * restarts at page 1 and onLastItemVisible requests the next page. The fields pageno and pagecount
 * are shared by these methods and by the response callbacks, which replace or extend the adapter's
 * list and set pagecount when a short page arrives.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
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
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.SpecialActivity;
import com.ralnoro.bluevideo.adapter.NewsAdapter;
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

public class MyCommentOrCollectionFragment extends Fragment implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {

	private NewsAdapter mNewsAdapter;
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Page number of the latest request, starting at 1; scrolling to the end raises it and a
	 * refresh resets it.
	 */
	private int pageno = 1;
	/**
	 * Last page known to exist; it stays at Integer.MAX_VALUE until a response holds fewer than 10
	 * groups, so paging continues until then.
	 */
	private int pagecount = Integer.MAX_VALUE;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private BitmapUtils mBitmapUtils;
	private HttpUtils httpUtils;// 联网组件
	private String userId; // 用户id
	private int type; // 类型 0 为 评论 1 为 收藏

	public MyCommentOrCollectionFragment() {

	}

	/**
	 * The arguments go into a Bundle, which a fragment the system re-creates through the empty
	 * constructor gets back; onCreate reads them into the fields.
	 */
	public MyCommentOrCollectionFragment(String userId, int type) {
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments userId stays null and type stays 0, which selects the comments
		// endpoint.
		if (getArguments() != null) {
			userId = getArguments().getString("userId");
			type = getArguments().getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout,
				null);

		// Inflated on its own and kept aside; it becomes the list's empty view only when a request
		// fails.
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		// Binds the annotated fields and the item-click handler to views inside the inflated
		// layout, so it must run before onViewCreated touches mPullRefreshListView.
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());

		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(10);

		httpUtils = HttpUtilsClient.getHttpClient(getActivity());

		httpUtils.configDefaultHttpCacheExpiry(500);
		// Only pulling down from the top refreshes; further pages load through onLastItemVisible
		// instead.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new NewsAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// With these flags, image loading pauses while the list flings but keeps going during
		// ordinary scrolling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		pageno = 1;
		loadData();
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Click position p maps to adapter item p - 1, so position 1 selects the first group; only
		// the first News of that group decides the destination.
		Newses newses = mNewsAdapter.getList().get(position - 1);
		News news = newses.getList().get(0);
		Intent intent;
		// Label "3" opens the live screen and "2" the special screen, each with the item's keys;
		// any other label opens the web view with id, link and comment flag.
		if ("3".equals(news.getLabel())) {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", news.getKeys());
		} else if ("2".equals(news.getLabel())) {
			intent = new Intent(getActivity(), SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		} else {
			intent = new Intent(getActivity(), NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("link", news.getLink());
			intent.putExtra("iscomment", news.isIscomment());
		}

		intent.putExtra("title", news.getTitle());

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	private void loadData() {
		// Asks for 10 items per page at the current pageno; 10 is also the size below which the
		// response handler treats a page as the last.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		map.put("per", 10);
		map.put("page", pageno);
		map.put("user_id", userId);
		map.put("db", "jamus");
		String url = null;
		// Type 0 targets the comments endpoint and type 1 the collection endpoint.
		if (type == 0) {
			url = Womedia.getInstance(getActivity()).getApp()
					.getUrl("http://media.videoapp.example/api/a/comments.ashx", map); // 最新评论
		} else if (type == 1) {
			url = Womedia.getInstance(getActivity())
					.getApp()
					.getUrl("http://media.videoapp.example/api/a/user_collection.ashx",
							map); // 最新收藏
		}

		load(url);
	}

	private void load(String url) {

		// Captures the requested page, because pageno can change through a refresh or scroll
		// before the response arrives.
		final int page = pageno;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							NewsesSet newSet = JsonParser.parseJsonStrToBean(
									responseInfo.result, NewsesSet.class);

							// A reply whose error field is not "0" changes nothing, but the
							// finally block still ends the refresh.
							if (newSet != null
									&& "0".equals(newSet.getError())) {
								List<Newses> news = newSet.getData();

								// The count is taken before empty groups are dropped; e.g. on page
								// 3 a reply of 4 groups sets pagecount to 3, so the next
								// end-of-list scroll shows the last-page toast.
								if (news == null || news.size() < 10) {
									pagecount = page;
								}

								// Page 1 replaces the list and later pages append to it; both keep
								// only groups whose inner list is non-empty, since onItemClick
								// reads element 0 of that list.
								if (page == 1) {
									List<Newses> newsesList = new ArrayList<Newses>();
									if (news != null) {
										for (Newses tempNewses : news) {
											if (tempNewses.getList() != null
													&& tempNewses.getList().size() > 0) {
												newsesList.add(tempNewses);
											}
										}
									}
									mNewsAdapter.setList(newsesList);
								} else if (news != null) {
									for (Newses tempNewses : news) {
										if (tempNewses.getList() != null
												&& tempNewses.getList().size() > 0) {
											mNewsAdapter.getList().add(
													tempNewses);
										}
									}
								}
								mNewsAdapter.notifyDataSetChanged();
								// The placeholder image is hidden only when the reply held at
								// least one group, even if all of them were filtered out.
								if (news != null && news.size() > 0) {
									load_null_image.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {

							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							// Runs for accepted, rejected and unparsable replies alike, so the
							// pull indicator is always ended.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the failure image becomes the empty view and pageno steps
						// back by one, never below 1, so the next end-of-list scroll asks for the
						// same page again.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						if (pageno > 1) {
							pageno--;
						}

						Womedia.getInstance(getActivity()).toast(
								R.string.http_error);
					}

				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Formats the current date and time, abbreviated, as the pull header's last-updated text.
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Resets to page 1 and pagecount; the next response sets it again if the list is short.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadData();
	}

	@Override
	public void onLastItemVisible() {
		// pageno is raised before the request and stepped back if it fails, so the next scroll asks
		// for that page again.
		if (pageno < pagecount) {
			pageno++;
			loadData();
		} else {
			// No page remains, so the user gets a toast and onRefreshComplete takes the list out
			// of any refreshing state.
			Womedia.getInstance(getActivity())
					.toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
