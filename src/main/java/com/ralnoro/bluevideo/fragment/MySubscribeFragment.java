/*
 * Lists the subscription content for the accounts stored locally, as a paged, pull-to-refresh
 * list. Each load reads every stored Gzh row, joins their ids into a comma-separated category
 * parameter, and requests the page in pageno from the subscription endpoint. The response callback
 * replaces the adapter's list on page 1 or appends to it, marks the last page when fewer than 10
 * items arrive, and shows an alert text when the list ends up empty. onRefresh restarts at page 1
 * and onLastItemVisible advances pageno; both share pageno and pagecount with the callbacks.
 */
package com.ralnoro.bluevideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.adapter.MySubscribeAdapter;
import com.ralnoro.bluevideo.model.Gzh;
import com.ralnoro.bluevideo.model.MySubscribe;
import com.ralnoro.bluevideo.model.MySubscribes;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySubscribeFragment extends Fragment implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	private MySubscribeAdapter adapter;
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Page number of the latest request, counting from 1.
	 */
	private int pageno = 1;
	/**
	 * Stays at Integer.MAX_VALUE until a short page fixes it to that page's number.
	 */
	private int pagecount = Integer.MAX_VALUE;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;
	private BitmapUtils mBitmapUtils;
	/**
	 * Local database from the app object, read on each load for the subscribed ids.
	 */
	private DbUtils db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout,
				null);

		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);

		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils.configThreadPoolSize(10);

		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new MySubscribeAdapter(getActivity(), mBitmapUtils);

		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		// Fetched before loadMySubscribe, which queries it right away.
		db = Womedia.getInstance(getActivity()).getApp().getDb();

		pageno = 1;
		loadMySubscribe();
	}

	private void loadMySubscribe() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		map.put("per", 10);
		map.put("page", pageno);
		StringBuilder sb = new StringBuilder();
		try {
			// Rows are read fresh on every load, so ids added or removed since the last page take
			// effect on the next request.
			List<Gzh> gzhs = db.findAll(Gzh.class);
			if (gzhs != null) {
				for (Gzh gzh : gzhs) {
					sb.append(gzh.getGzhid());
					sb.append(",");
				}
			}

		} catch (DbException e1) {
			e1.printStackTrace();
		}

		// Drops the trailing comma: ids 12 and 40 build "12,40," and send "12,40"; with no ids the
		// buffer holds no comma and an empty string is sent.
		map.put("category", sb.indexOf(",") == -1 ? "" : sb.substring(0,
				sb.length() - 1));
		map.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://sy.videoapp.example/api/dy/my_con.ashx", map);

		// Keeps the requested page for the callback, because pageno can change before the response
		// returns.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity()).send(
				HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							MySubscribes mySubscribes = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											MySubscribes.class);

							// A null parse result throws here and lands in the catch, which shows
							// the JSON error toast.
							if (mySubscribes.getError() == 0) {
								List<MySubscribe> mySubscribeList = mySubscribes
										.getData();

								// E.g. page 2 with 7 items sets pagecount to 2, so the next
								// end-of-list scroll shows the last-page toast.
								if (mySubscribeList == null
										|| mySubscribeList.size() < 10) {
									pagecount = page;
								}

								// Later pages append to the adapter's existing list; page 1
								// replaces it with the received list as is.
								if (page != 1) {
									if (mySubscribeList != null) {
										for (MySubscribe mySubscribe : mySubscribeList) {
											adapter.getList().add(mySubscribe);
										}
									}
								} else {
									adapter.setList(mySubscribeList);
								}

								/*
								 * 是否显示我的订阅为空的提示语 start
								 */
								if (adapter.getCount() == 0) {
									alert_tv.setText(R.string.my_subscribe_null_alert);

									alert_tv.setVisibility(View.VISIBLE);
								} else {
									alert_tv.setVisibility(View.GONE);
								}

								/*
								 * 是否显示我的订阅为空的提示语 end
								 */

								adapter.notifyDataSetChanged();

								// Any accepted reply hides the placeholder image, even an empty
								// one, because alert_tv covers the empty case.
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
						// Shows the failure image as the empty view and steps pageno back, not
						// below 1, so the same page is retried on the next scroll.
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
	public void onLastItemVisible() {
		// pageno advances before the load and is stepped back when it fails.
		if (pageno < pagecount) {
			pageno++;
			loadMySubscribe();
		} else {
			// With no pages left the user sees a toast, and the refresh state is closed.
			Womedia.getInstance(getActivity())
					.toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sets the last-updated label to the abbreviated current date and time.
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Restarting at page 1 with an unknown last page lets paging go past a page count fixed by
		// an earlier short reply.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadMySubscribe();
	}
}
