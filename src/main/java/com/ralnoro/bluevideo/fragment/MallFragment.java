/*
 * Shows a paged, pull-to-refresh list of goods and opens a web page for a tapped item. Pulling
 * down (onRefresh) resets paging and calls loadMall for page 1; reaching the last row
 * (onLastItemVisible) asks for the next page until a short page has set pagecount. Each request
 * carries a "word" value: an MD5 of a string built from a daily token (getTooken) and the page
 * number. The reply either replaces the adapter's rows (page 1) or is appended to them. pageno and
 * pagecount are the paging state shared by these callbacks.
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
import com.tencent.weibo.sdk.android.component.sso.tools.MD5Tools;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.FuwuWebviewActivity;
import com.ralnoro.bluevideo.adapter.MallAdapter;
import com.ralnoro.bluevideo.model.Goods;
import com.ralnoro.bluevideo.model.Goodses;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MallFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener{

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;	//下拉ListView控件
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;

	private MallAdapter mMallAdapter;				//ListView Adapter
	private BitmapUtils mBitmapUtils;//图片加载工具类
	private int pageno = 1;								//当前请求页数
	private int pagecount = Integer.MAX_VALUE;				//最大页数
	/**
	 * Inflated on its own and attached as the list's empty view only after a failed request.
	 */
	private ImageView load_failure_image;

	// 日期数字到字母的映射表，用于生成请求令牌
	private final String[] mapArray = {"d","i","b","o","h","z","g","n","a","y"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the root view the parent's layout
        // parameters without adding it yet.
        View view = inflater.inflate(R.layout.fragment_mall_layout, container, false);
        load_failure_image = (ImageView)inflater.inflate(R.layout.load_failure_image_layout,null);
        // Must run before onViewCreated uses the injected views.
        ViewUtils.inject(this, view);
        return  view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(10);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mMallAdapter = new MallAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(mMallAdapter);
        // Image loading pauses while the list is flung but not during a normal scroll.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);

        // Resets the page because a view created again on the same fragment instance keeps its old
        // pageno.
        pageno = 1;
        loadMall();
    }

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Position 1 maps to adapter index 0.
        Goods item = mMallAdapter.getList().get((position-1));
		Intent i = new Intent(getActivity(), FuwuWebviewActivity.class);
		i.putExtra("name", item.getTitle());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("i", 2);
        params.put("j", 2);
        params.put("c","entry");
        params.put("id",item.getId());
        params.put("do", "detail");
        params.put("m", "wdl_shopping");
        params.put("from", "app");
        // Builds the detail-page address from the tapped item's id; FuwuWebviewActivity receives
        // it as "reurl".
        String reurl = Womedia.getInstance(getActivity()).getApp().getUrl("http://wx.app.example//app/index.php", params);
		i.putExtra("reurl", reurl);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	/** 
	 * 从服务端加载商品列表
	 */
	private void loadMall(){
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("c","api");
        params.put("a","goods");
		params.put("do", "listing");
		params.put("i", 2);
		params.put("page", pageno);//请求页编号
		// The hashed string repeats the i and page values sent in this query, together with
		// today's token, so word changes with each page and each day.
		params.put("word", MD5Tools.toMD5("auth=" + getTooken() + "&i=2&page="+pageno).toLowerCase(Locale.CHINA));
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://wx.app.example/web/index.php", params);
		// Captures the requested page so the callback does not depend on pageno changing later.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity())
				.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Goodses newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, Goodses.class);
					// Unlike a reply with an error code, any reply that parses to a non-null
					// object is accepted here.
					if(newsesSet != null){
						List<Goods> newsList = newsesSet.getGood_list();
						// For example, 7 goods on page 2 set pagecount to 2, which ends paging.
						if(newsList == null || newsList.size() < 10){//当前返回集合长度小于10则判定为最后一页
							pagecount = page;
						}
						if(page == 1){//如果是刷新则直接放入数据
							// Page 1 replaces the rows even when the list is empty or null.
							mMallAdapter.setList(newsList);
						}else{//如果是加载更多，则将新数据加入原集合，adapter同步刷新
							if(newsList != null){
								for(Goods news : newsList){
									mMallAdapter.getList().add(news);
								}
							}
						}
						mMallAdapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally{
					// Runs on every path, so the refresh indicator always stops.
					mPullRefreshListView.onRefreshComplete();//设置下拉列表刷新完成事件
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();//设置下拉列表刷新完成事件
				// Undoes the failed page's increment so the same page is asked for again next
				// time.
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
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		pageno = 1;
		// Clears any end-of-list mark so paging can go past earlier short pages.
		pagecount = Integer.MAX_VALUE;
        loadMall();
	}

	@Override
	public void onLastItemVisible() {
		if(pageno < pagecount){
			pageno++;
            loadMall();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// No request is sent, so the indicator is stopped here.
			mPullRefreshListView.onRefreshComplete();//设置下拉列表刷新完成事件
		}
	}

	/**
	 * Formats today's device date as eight digits (yyyyMMdd), replaces each digit with the
	 * mapArray entry at that index, and returns the lowercase MD5 of the resulting eight letters,
	 * so the token stays the same all day and changes at midnight.
	 */
	private String getTooken(){
		StringBuilder buffer = new StringBuilder();
		final Calendar datec = Calendar.getInstance();
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String current_time = format.format(datec.getTime());
		char[] chars = current_time.toCharArray();
		for(char c : chars){
			// c - '0' turns a digit character into an index from 0 to 9, which always fits
			// mapArray's ten entries.
			buffer.append(mapArray[c-'0']);
		}
		return MD5Tools.toMD5(buffer.toString()).toLowerCase(Locale.CHINA);
	}
}
