/*
 * Shows a pull-to-refresh list of video entries, fetched page by page from a vodlist API, and
 * opens a web view for the tapped entry. onViewCreated records the display metrics, sets up the
 * image loader and the list, installs an anonymous MyAdapter and requests page 1. onRefresh
 * restarts at page 1, and onLastItemVisible asks for the next page until pagecount is reached.
 * pageno and pagecount are shared by these triggers and the HTTP callback: the callback narrows
 * pagecount on a short page and steps pageno back on failure. Each response entry of type news
 * adds only the first item of its inner list.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.WebViewActivity;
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

public class HotSpotFragment extends Fragment implements	PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private LiveNewAdapter mNewsAdapter;
	/**
	 * Inflated on its own in onCreateView and used only as the list's empty view after a failed
	 * request.
	 */
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private BitmapUtils mBitmapUtils;
	
	/**
	 * The 1-based page most recently requested.
	 */
	private int pageno = 1;
	/**
	 * The last page number, set to the page that returned fewer than 10 entries; Integer.MAX_VALUE
	 * means it isn't known yet.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	/**
	 * The adapter whose data the list shows; page 1 replaces its data list and later pages append
	 * to it.
	 */
	private MyAdapter<IndexVideoModel> myAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_new_layout, null);
		// Inflated without a parent so that onFailure can hand it to setEmptyView.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Must run after inflation, because onViewCreated uses the @ViewInject fields this fills.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();    
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		WomediaApplication app = Womedia.getInstance(getActivity()).getApp();
		// Stored on the application so that bindView can read the screen width later; this has to
		// happen before any row is bound.
		app.setMetric(dm);
		int screenHeight = app.getMetric().heightPixels;
		// Screen height less DensityUtil.dp2px(activity, 80), split into three; for example, a
		// 1920-pixel screen with that call returning 240 gives (1920 - 240) / 3 = 560.
		final int imgheight = (screenHeight - DensityUtil.dp2px(getActivity(), 80)) / 3;
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
		mBitmapUtils.configThreadPoolSize(10);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new LiveNewAdapter(getActivity(), imgheight);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// With these flags, image loading pauses while the list flings but not during a touch
		// scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		myAdapter = new MyAdapter<IndexVideoModel>(mBitmapUtils, R.layout.item_index_layout) {
			
			@Override
			public void bindView(ViewHolder holder, IndexVideoModel obj) {
				int screenWidth = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
				// The image target width is half the stored screen width, for example 540 on a
				// 1080-pixel-wide screen.
				holder.setImageResource(R.id.index_iv, obj.getPic(),screenWidth /2);
				holder.setText(R.id.title_tv, obj.getTitle());
				holder.setText(R.id.play_num, obj.getViewnum());
				holder.setText(R.id.time_tv, DateUtils.timedate(obj.getDat()));
			}
		};
		// Replaces mNewsAdapter, which was set a few lines above; from here on the list shows
		// myAdapter.
		mPullRefreshListView.setAdapter(myAdapter);
		
		// Resets to page 1 each time the view is created, so the first response replaces the data
		// instead of appending.
		pageno = 1;
		loadNews();
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Stores the raw list position, which still includes the header offset.
		WomediaConstants.readNewsItem = position;
		
		// The refreshable list puts its header row at position 0, so the data index is the
		// position minus one.
		IndexVideoModel newses = myAdapter.getmData().get(position-1);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("id", newses.getId());
		intent.putExtra("content", newses.getDes());
		intent.putExtra("title", newses.getTitle());
		intent.putExtra("link", newses.getLink());
		intent.putExtra("vid", newses.getPlayVid());
		intent.putExtra("sharePic", newses.getSharepic());
		intent.putExtra("pic", newses.getPic());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	private void loadNews() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("c", "api");
		params.put("m", "vodlist");
		params.put("catid", "-1");	
		// pageno is read when the URL is built, and the callback works on that page.
		params.put("page", pageno);
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://news.example/index.php", params);
		// Captured so the callback tests and records the page this request asked for, even if
		// pageno moves before the reply arrives.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					//把json字符串转成对应的对象
					 IndexModel newsesSet = JsonParser
							.parseJsonStrToBean(responseInfo.result, IndexModel.class);
					// A missing body or a non-zero error code leaves the list as it is; the
					// finally block still ends the refresh animation.
					if (newsesSet == null
							|| !"0".equals(newsesSet.getError())) {
						return;
					}
					List<IndexDataModel> list = newsesSet.getData();
					//处理分页数
					if (list == null || list.size() < 10)
						pagecount = page;
					// Page 1 builds a fresh list and replaces the adapter's data, so a refresh
					// drops earlier pages.
					if (page == 1) {
						//这个是用于保存获取的新闻
						List<IndexVideoModel> newsesList = new ArrayList<IndexVideoModel>();
						if (list != null) {
							for (IndexDataModel newses : list) {
								//获取内容不为空，获取类型为新闻
								if (newses.getList() != null
										&& newses.getList().size() > 0) {
									// A null type throws here, which ends in the json_error toast.
									if (newses.getType().equals("news")) {
										newsesList.add(newses.getList().get(0));
									}
								}
							}
						}
						myAdapter.setmData(newsesList);
					} else if (list != null) {
						for (IndexDataModel newses : list) {
							if (newses.getList() != null
									&& newses.getList().size() > 0) {
								if (newses.getType().equals("news")){
									myAdapter.getmData().add(newses.getList().get(0));
								}
									
							}
						}
					}

					myAdapter.notifyDataSetChanged();
					load_null_image.setVisibility(View.GONE);
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(
							R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failure image shows only while the adapter has no rows.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				// Steps back so that the next scroll to the end asks for the same page again; for
				// example, if page 3 fails, pageno becomes 2 and the next onLastItemVisible
				// requests 3. This reads the current pageno, not the captured page.
				if (pageno > 1) {
					pageno--;
				}
				Womedia.getInstance(getActivity())
						.toast(R.string.http_error);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current date and time, abbreviated, shown as the header's last-updated text.
		String label = android.text.format.DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE
						| android.text.format.DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Restarting at page 1, with no last page known; page 1 replaces the list.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	@Override
	public void onLastItemVisible() {
		// While pagecount is still Integer.MAX_VALUE this always requests; once a short page has
		// fixed pagecount, reaching that page only shows a toast.
		if (pageno < pagecount) {
			pageno++;
			loadNews();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// Ends any refresh indicator, because no request will be made to end it.
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
