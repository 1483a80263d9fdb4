/*
 * Shows a pull-to-refresh list of PeopleVoice posts fetched ten per page from the baoliao endpoint
 * into EveryoneVoiceAdapter. Pulling down resets pageno and pagecount and reloads page 1; reaching
 * the last row loads the next page until a short page marks the end. Tapping a post opens
 * PeopleVoiceDetailsActivity when its zhibo_id is "0" and LiveActivity otherwise.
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

/**人人有话说
 */
public class EveryoneVoiceFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	private ImageView load_failure_image;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	private EveryoneVoiceAdapter adapter;

	private BitmapUtils mBitmapUtils;
	
	/**请求第几页*/
	private int pageno = 1;
	/**总共多少页*/
	private int pagecount = Integer.MAX_VALUE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		// Inflated without a parent and kept aside; it becomes the list's empty view only after a
		// failed load.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// Pictures load on up to ten threads, and the scroll listener set below pauses them during
		// flings only.
		mBitmapUtils.configThreadPoolSize(10);
		//只能下拉
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//滑动到顶部或底部继续往下滑出空白页面
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		
    	adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);

    	mPullRefreshListView.setAdapter(adapter);
    	//设置监听
    	mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
    	mPullRefreshListView.setOnLastItemVisibleListener(this);
    	mPullRefreshListView.setOnRefreshListener(this);
    	
    	loadPeopleVoices();
	}
	
	private void loadPeopleVoices(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action", "list");
		params.put("per", 10);
		params.put("page", pageno);
		params.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.sample-host.example/api/a/baoliao.ashx", params);
		// A new HttpUtils for each request with a 500 ms cache expiry, so only a repeat of the
		// same URL within that window can be answered from the cache.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(500);
		// Keeps the requested page fixed for the callback even if pageno moves before the response
		// arrives.
		final int page = pageno;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	try {
            		PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
            		// A nonzero error changes nothing and shows no toast; the finally block still
            		// ends the refresh.
            		if(peopleVoices.getError() == 0){
            			List<PeopleVoice> list = peopleVoices.getData();
                		// A null or short page ends paging: page 2 with 4 posts sets pagecount to
                		// 2.
                		if(list == null || list.size() < 10){
                			pagecount = page;
                		}
            			// Page 1 replaces the list even when it is null; pagecount is then 1, so
            			// no later page appends to it.
            			if(page == 1){
                			adapter.setList(list);
                		}else{
                			if(list != null){
                				for(PeopleVoice peopleVoice : list){
                    				adapter.getList().add(peopleVoice);
                    			}
                			}
                		}
                		adapter.notifyDataSetChanged();
                		// A good response hides the placeholder shown before any data arrived.
                		load_null_image.setVisibility(View.GONE);
            		}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally{
					mPullRefreshListView.onRefreshComplete();
				}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	mPullRefreshListView.setEmptyView(load_failure_image);
            	// The placeholder is hidden on failure too, so only the failure image can show as
            	// the empty view.
            	load_null_image.setVisibility(View.GONE);
            	mPullRefreshListView.onRefreshComplete();
            	if (pageno > 1) {
            		pageno--;
            	}
            	Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the list's header, which comes before the first post, so the post index
		// is position - 1.
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		Intent intent = null;
		// "0" means the post has no live stream: it goes to the details screen as JSON; any other
		// zhibo_id is passed to LiveActivity as its category.
		if ("0".equals(peopleVoice.getZhibo_id())) {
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
		// pageno is raised before the request and stepped back if it fails.
		if(pageno < pagecount){
			pageno++;
			loadPeopleVoices();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting pagecount lets paging run again after a short page ended it.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadPeopleVoices();
	}
	
}
