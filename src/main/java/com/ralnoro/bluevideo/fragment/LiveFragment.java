/*
 * Shows a paged, pull-to-refresh list of live items loaded as JSON over HTTP, ten per page, and
 * opens LiveActivity for a tapped row. onViewCreated sets up the list, the image loader and the
 * listeners, then requests page 1. Pulling down (onRefresh) resets paging and requests page 1
 * again; reaching the last row (onLastItemVisible) raises pageno and requests the next page.
 * loadNews's callback either replaces the adapter's rows (page 1) or appends to them, and lowers
 * pagecount once a short page arrives so that further scrolling stops. pageno and pagecount are
 * the paging state these callbacks share.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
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
import com.umeng.socialize.utils.Log;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.adapter.LiveNewAdapter;
import com.ralnoro.bluevideo.model.LiveHead;
import com.ralnoro.bluevideo.model.LiveNew;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.DensityUtil;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播界面 Fragment
 */
public class LiveFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener{

	/**
	 * Set by ViewUtils.inject in onCreateView and null until then.
	 */
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;	//下拉ListView控件
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
	private LiveNewAdapter mNewsAdapter;				//ListView Adapter
	private BitmapUtils mBitmapUtils;//图片加载工具类
	/**
	 * The page most recently requested; onFailure lowers it again when a later page fails.
	 */
	private int pageno = 1;								//当前请求页数
	/**
	 * Stays at MAX_VALUE until a page with fewer than 10 items arrives, then holds that page's
	 * number.
	 */
	private int pagecount = Integer.MAX_VALUE;			//最大页数
	/**
	 * Inflated on its own, outside the fragment layout, and attached only as the list's empty view
	 * when a request fails.
	 */
	private ImageView load_failure_image; //网络异常显示图片

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_new_layout, null);
        load_failure_image = (ImageView)inflater.inflate(R.layout.load_failure_image_layout,null);
        // Injection must run before onViewCreated touches mPullRefreshListView or load_null_image.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //获取屏幕宽高,提供图片适配
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        WomediaApplication app = Womedia.getInstance(getActivity()).getApp();
        // The image height below reads the metrics back from app, so they must be stored first;
        // for a 1920 px screen where 80 dp converts to 240 px, the height is (1920 - 240) / 3 =
        // 560 px.
        app.setMetric(metric);

        //根据屏幕分辨率计算出主页listitem右边图片的显示尺寸
        int height = (app.getMetric().heightPixels - DensityUtil.dp2px(getActivity(), 80))/3;

        //初始化图片加载类
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());

        //设置默认加载图片
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        // At most 10 images load at the same time.
        mBitmapUtils.configThreadPoolSize(10);

        //设置下拉列表只能从起始模式
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //设置下拉列表达到上/下边缘顶部拖动监听
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

        //初始化ListView适配器
        mNewsAdapter = new LiveNewAdapter(getActivity(), height);
        // The adapter gets the height computed above for the images of its rows.
        mPullRefreshListView.setAdapter(mNewsAdapter);

        //设置下拉列表滑动工具监听器
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));

        //设置下拉列表最后一项可见监听事件
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        //设置下拉列表刷新事件
        mPullRefreshListView.setOnRefreshListener(this);

        // A view can be created again on the same fragment instance, which keeps its old pageno,
        // so the first load is forced back to page 1.
        pageno = 1;
        loadNews();
    }

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Stores the tapped position in a shared static field before opening the detail screen.
		WomediaConstants.readNewsItem = position;
        // Position 1 maps to adapter index 0, so the list's first position is not treated as a
        // data row.
        LiveHead item = mNewsAdapter.getList().get((position-1));
        Intent i = new Intent(getActivity(), LiveActivity.class);
        i.putExtra("category", item.getID());
        i.putExtra("sharelink",item.getShare_url());
        i.putExtra("title", item.getPost_title());
        i.putExtra("articleId", item.getArticle_id());
        i.putExtra("des", item.getPost_title());
        getActivity().startActivity(i);
        // The transition applies to the activity started just above, so it must follow
        // startActivity.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	/** 
	 * 从服务端加载更多新闻
	 */
	private void loadNews(){
		// The page size of 10 sent here must match the 10 in the short-page test in onSuccess.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 10);//每页个数
		params.put("page", pageno);//请求页编号
		params.put("category", "1");
        params.put("overid", "6");
        params.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.app.example/api/zhibo/zhibolist.ashx", params);
		// A copy of pageno taken now, so the callback knows which page it asked for even if pageno
		// changes before the reply arrives.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity())
				.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("live",responseInfo.result);
				try {
					Gson gson = new Gson();
					LiveNew newsesSet = gson.fromJson(responseInfo.result, LiveNew.class);
					// Only a parsed reply whose error is "0" changes the list; any other reply
					// leaves the rows as they are, but the finally block still ends the refresh.
					if(newsesSet != null && "0".equals(newsesSet.getError())){
						List<LiveHead> newsList = newsesSet.getData();
						// A short page marks the end; for example, 4 items on page 3 set pagecount
						// to 3, and the next last-row event shows the last-page toast.
						if(newsList == null || newsList.size() < 10){//当前返回集合长度小于每页个数则判定为最后一页
							pagecount = page;
						}
						if(page == 1){//如果是刷新则直接放入数据
						    // An empty or missing page 1 keeps the rows already shown instead of
						    // clearing them.
						    if (newsList != null && newsList.size() > 0) {
                                mNewsAdapter.setList(newsList);
                            }
						}else{//如果是加载更多，则将新数据加入原集合，adapter同步刷新
							if(newsList != null){
								for(LiveHead news : newsList){
									// Appends to the list returned by getList, which the adapter
									// shows after notifyDataSetChanged.
									mNewsAdapter.getList().add(news);
								}
							}
						}
						mNewsAdapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception while parsing or updating, such as a body that is not valid
					// JSON, ends here with a toast.
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally{
					// Runs on every path, so the refresh indicator stops even after a parse error.
					mPullRefreshListView.onRefreshComplete();//设置下拉列表刷新完成事件
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
                // A ListView shows its empty view only when it has no rows, so the failure image
                // appears only if nothing has loaded yet.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();//设置下拉列表刷新完成事件
				// Undoes the increment from onLastItemVisible, so the next attempt asks for the
				// same page again; page 1 is never lowered.
				if (pageno > 1) {
					pageno--;
				}
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//设置下拉列表上次更新时间
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Shows the refresh time with both date and time.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		pageno = 1;
		// Both values are reset so that paging starts over and the end-of-list mark from an
		// earlier short page is cleared.
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	@Override
	public void onLastItemVisible() {
		// With pageno 2 and pagecount MAX_VALUE, page 3 is requested; once pagecount equals
		// pageno, no request is sent.
		if(pageno < pagecount){
			pageno++;
			loadNews();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// Stops the loading indicator, because no request will finish it.
			mPullRefreshListView.onRefreshComplete();//设置下拉列表刷新完成事件
		}
	}
}
