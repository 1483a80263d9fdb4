/*
 * Shows a pull-to-refresh list of reports, fetched 10 per page from an HTTP endpoint into
 * EveryoneVoiceAdapter. pageno and pagecount are shared by the loader and both listeners. Pulling
 * down resets them and reloads page 1. Reaching the last item asks for the next page until a short
 * page marks the end. Page 1 replaces the adapter's list, later pages append to it, and a failure
 * steps pageno back. Tapping an item opens the details screen or the live screen, depending on its
 * live id.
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
import com.ralnoro.bluevideo.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.bluevideo.adapter.EveryoneVoiceAdapter;
import com.ralnoro.bluevideo.model.PeopleVoice;
import com.ralnoro.bluevideo.model.PeopleVoices;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipOffFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
	
	/**
	 * Inflated on its own rather than from the layout, and only attached as the list's empty view
	 * after a failed request.
	 */
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private EveryoneVoiceAdapter adapter;
	private BitmapUtils mBitmapUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, mainView);
		return mainView;
	}
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * pageno is the page last requested, counting from 1. pagecount is the last known page, and
	 * Integer.MAX_VALUE means the end has not been seen yet.
	 */
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE ;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(10);
		// Pull-down only starts a refresh. Further pages load through the last-item listener
		// instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// Image loading is paused while the list is flung but not during a normal touch scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		loadPeopleVoices();
	}
	
	private void loadPeopleVoices() {
		final Map<String , Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		// The page size of 10 matches the "< 10" end-of-list check in onSuccess.
		params.put("per", 10);
		params.put("page", pageno);
		params.put("check", "1");
		params.put("db", "jamus");
		final String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.app-host.example/api/a/baoliao.ashx", params);
		final HttpUtils httpUtils = new HttpUtils();
		// Cached responses expire after 500 ms, so a quick repeated refresh can be served from the
		// cache.
		httpUtils.configDefaultHttpCacheExpiry(500);
		// The page number is captured when the request is made, so the callback still uses it if
		// pageno changes before the response arrives.
		final int page = pageno;
		httpUtils.send(HttpRequest.HttpMethod.GET, url , new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
					// A non-zero error code leaves the list unchanged, but the finally block still
					// ends the refresh animation.
					if (peopleVoices.getError() == 0){
						//判断返回的是否为null
						List<PeopleVoice> list = peopleVoices.getData();
						// A short or empty page marks the last page. For example, page 3 returning
						// 7 items sets pagecount to 3, so the next onLastItemVisible shows the
						// last-page toast.
						if(list == null || list.size() <10){
							pagecount = page ;
						}
						// Page 1 replaces the whole list, which is how a refresh discards old
						// items. Later pages append to the list, and a null page adds nothing.
						if (page == 1){
							adapter.setList(list); //只做一次赋值的作用
						} else {
							if (list != null) {
								for (PeopleVoice peopleVoice : list) {
									adapter.getList().add(peopleVoice);
								}
							}
						}
						adapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any parse or update exception shows the JSON error toast instead of
					// crashing.
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure, the failure image becomes the list's empty view, so it shows only if
				// the list has no items.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				// If page 4 fails, pageno goes back to 3, so the next scroll to the end asks for
				// page 4 again. Page 1 is never decremented.
				if (pageno > 1) {
					pageno--;
				}
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// The adapter position is one less than the list position, because the pull-to-refresh
		// list counts its header row first.
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		Intent intent ;
		// The live id "0" opens the details screen with the item serialized to JSON. Any other
		// value opens the live screen, with the id sent as "category".
		if ("0".equals(peopleVoice.getZhibo_id())){
			intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
		} else {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", peopleVoice.getZhibo_id());
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	@Override
	public void onLastItemVisible() {
		if (pageno < pagecount){
			// The page number goes up before the request and is stepped back if the request fails.
			++pageno;
			loadPeopleVoices();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// No request is sent here, so the refresh state has to be ended directly.
			mPullRefreshListView.onRefreshComplete();
		}
	}	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Shows the time of this refresh in the pull header as an abbreviated date and time.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		// Do work to refresh the list here.
		pageno = 1 ;
		// Resetting both counters before reloading makes page 1 replace the list and re-enables
		// paging past an earlier end.
		pagecount = Integer.MAX_VALUE ;
		loadPeopleVoices();
	}
}
