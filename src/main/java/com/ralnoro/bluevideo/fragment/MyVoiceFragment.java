/*
 * Shows the logged-in user's own submitted posts as a paged, pull-to-refresh list, and opens a
 * detail or live screen on tap. loadPeopleVoices reads the login user on each call, skips the
 * request when no user id is present, and otherwise requests the page in pageno through a new HTTP
 * client. The callback replaces the adapter's list on page 1, appends on later pages, and fixes
 * pagecount when fewer than 10 items arrive. onRefresh resets to page 1 and onLastItemVisible
 * advances pageno; both share those fields with the callbacks.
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
import com.ralnoro.bluevideo.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.bluevideo.adapter.EveryoneVoiceAdapter;
import com.ralnoro.bluevideo.model.PeopleVoice;
import com.ralnoro.bluevideo.model.PeopleVoices;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVoiceFragment extends Fragment implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	private EveryoneVoiceAdapter adapter;
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Page number of the latest request, counting from 1.
	 */
	private int pageno = 1;
	/**
	 * Unknown last page until a short reply sets it.
	 */
	private int pagecount = Integer.MAX_VALUE;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private BitmapUtils mBitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout,
				null);
		// Kept apart from the layout and used only as the empty view after a failed request.
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);

		// Fills the annotated fields and binds onItemClick, which onViewCreated relies on.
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
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// Image loading pauses during flings but not during normal scrolling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		// The first load uses the current pageno, which is 1 on a fresh instance.
		loadPeopleVoices();
	}

	private void loadPeopleVoices() {
		User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
		// Without a logged-in user, or with a blank id, no request is sent and only the refresh
		// indicator is ended.
		if (null == user || "".equals(user.getUser_id().trim())) {
			mPullRefreshListView.onRefreshComplete();
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		map.put("per", 10);
		map.put("page", pageno);
		map.put("user_id", user.getUser_id());
		map.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://media.videoapp.example/api/a/baoliao.ashx", map);

		// A new client is built for each request and given a cache expiry of 500 before sending.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(500);
		// Captures the requested page for the callback, because pageno can move before the reply
		// arrives.
		final int page = pageno;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							PeopleVoices peopleVoices = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											PeopleVoices.class);
							// A null parse result throws here and is reported as a JSON error by
							// the catch.
							if (peopleVoices.getError() == 0) {
								List<PeopleVoice> peopleVoiceList = peopleVoices
										.getData();

								// E.g. page 1 with 6 items sets pagecount to 1, so scrolling to
								// the end shows the last-page toast instead of loading page 2.
								if (peopleVoiceList == null
										|| peopleVoiceList.size() < 10) {
									pagecount = page;
								}

								// Page 1 replaces the adapter's list with the reply; later pages
								// append to it.
								if (page != 1) {
									if (peopleVoiceList != null) {
										for (PeopleVoice peopleVoice : peopleVoiceList) {
											adapter.getList().add(peopleVoice);
										}
									}
								} else {
									adapter.setList(peopleVoiceList);
								}

								adapter.notifyDataSetChanged();

								// Hidden on any accepted reply, whether it held items or not.
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {

							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the failure image becomes the empty view and pageno steps
						// back, not below 1, so the next scroll retries the same page.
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

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Click position p maps to adapter item p - 1, so position 1 opens the first item.
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		Intent intent;
		// A zhibo_id of "0" opens the detail screen with the whole item as JSON; any other value
		// opens the live screen with that id as its category.
		if ("0".equals(peopleVoice.getZhibo_id())) {
			intent = new Intent(getActivity(),
					PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice",
					JsonParser.parseBeanToJson(peopleVoice));
		} else {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", peopleVoice.getZhibo_id());
		}

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// pageno is raised before loading and stepped back if the request fails.
		if (pageno < pagecount) {
			pageno++;
			loadPeopleVoices();
		} else {
			// Nothing is left to load, so the user gets a toast and the refresh state ends.
			Womedia.getInstance(getActivity())
					.toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sets the pull header's last-updated text to the abbreviated current date and time.
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Clearing pagecount lets paging continue after a refresh even if an earlier short reply
		// ended it.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadPeopleVoices();
	}
}
