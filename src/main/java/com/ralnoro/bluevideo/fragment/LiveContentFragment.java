/*
 * Shows a pull-to-refresh list of live entries for the category given in the fragment arguments,
 * loaded ten per page, with every row sharing one MediaPlayer. onViewCreated styles the container,
 * sets up the image loader and the list, creates the player and a dedicated HttpUtils, then loads
 * the first request. onRefresh restarts from page 1, and onLastItemVisible requests further pages
 * until pagecount is reached. The callback replaces the adapter's list on page 1 and appends later
 * pages without filtering, and onDestroy stops the AudioPlayer instance and releases the player.
 */
package com.ralnoro.bluevideo.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.adapter.LiveAdapter;
import com.ralnoro.bluevideo.model.Live;
import com.ralnoro.bluevideo.model.LiveItem;
import com.ralnoro.bluevideo.utils.AudioPlayer;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveContentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.pull_fl)
	private FrameLayout pull_fl;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Inflated without a parent and used as the list's empty view after a failed request.
	 */
	private ImageView load_failure_image;
	
	private BitmapUtils mBitmapUtils;
	private LiveAdapter adapter;
	
	/**
	 * Created in onViewCreated; loadLive sends every request through it, so it must exist before
	 * the first load.
	 */
	private HttpUtils httputils;
	
	/**
	 * The 1-based page most recently requested; it is reset by onRefresh and stepped back on
	 * failure.
	 */
	private int pageno = 1;
	/**
	 * Set to the page that returned fewer than 10 items; Integer.MAX_VALUE means the last page
	 * isn't known.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	/**
	 * Handed to the adapter, so every row uses this one player; it is released when the view is
	 * recreated and in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		pull_fl.setBackgroundColor(getResources().getColor(R.color.live_bg_grey));
		// Hidden from the start, and nothing in this fragment shows it again.
		load_null_image.setVisibility(View.GONE);
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(10);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		
		
		// One player is created per view and handed to the adapter, so all rows share it; the
		// previous view's player is released first.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		adapter = new LiveAdapter(getActivity(), mBitmapUtils, "", mediaPlayer);
		mPullRefreshListView.setAdapter(adapter);
		// Image loading pauses during a fling but continues during a touch scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		httputils = new HttpUtils();
		// Sets the default cache expiry of this client's responses to 3000 ms.
		httputils.configDefaultHttpCacheExpiry(3000);
		
		loadLive();
	}
	
	@Override
	public void onLastItemVisible() {
		// Requests the next page only while the last page is unknown or not yet reached; otherwise
		// it shows a toast and ends the refresh indicator.
		if (pageno < pagecount) {
			pageno++;
			loadLive();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
		
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadLive();
	}
	
	private void loadLive() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		// Requires arguments that carry a category; getArguments() is null when no arguments were
		// set, and this line then throws outside any catch.
		params.put("category", getArguments().getString("category"));
		params.put("page", pageno);
		params.put("per", 10);
		params.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.example/api/zhibo/phone/reply.ashx", params);
		// Captured so the callback decides between replacing and appending by the page it
		// requested.
		final int page = pageno;
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Live live = JsonParser.parseJsonStrToBean(responseInfo.result,Live.class);
					// A null parse result throws here and ends in the json_error toast; a non-zero
					// error code changes nothing, and the finally block still ends the refresh.
					if (live.getError() == 0) {
						List<LiveItem> listItem = live.getData();
						// For example, page 4 returning 3 items sets pagecount to 4, so later
						// scrolls to the end only show a toast.
						if (listItem == null || listItem.size() < 10) {
							pagecount = page;
						}
						if (page == 1) {
							// Page 1 hands over the list exactly as returned, with no filtering.
							adapter.setList(listItem);
						} else if (listItem != null) {
							// Later pages append every item to the adapter's current list.
							for (LiveItem liveItem : listItem) {
								adapter.getList().add(liveItem);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mPullRefreshListView.setEmptyView(load_failure_image);
				mPullRefreshListView.onRefreshComplete();
				// Steps back so the next scroll to the end retries the same page; for example, a
				// failed page 2 leaves pageno at 1.
				if (pageno > 1) {
					pageno--;
				}
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// Stops the AudioPlayer instance as well as this fragment's own player before
			// releasing it.
			AudioPlayer.newInstance().stop();
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
