/*
 * Shows the comments on one post, whose id comes from the fragment arguments, in a pull-to-refresh
 * list, and lets a logged-in user add one. Comments are fetched ten per page over HTTP into
 * CommentAdapter; pulling down resets paging to page 1 and reaching the last row asks for the next
 * page, both through the shared pageno and pagecount. The send button checks the login and the
 * text, opening LoginActivity first if needed, and a successful send reloads page 1.
 */
package com.ralnoro.bluevideo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.LoginActivity;
import com.ralnoro.bluevideo.adapter.CommentAdapter;
import com.ralnoro.bluevideo.model.CmmentListModel;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**资讯评论界面
 */
public class CommentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{

	/**
	 * Post id read in onViewCreated and sent as post_id by both the list request and the add
	 * request.
	 */
	private String id;
	
	private LayoutInflater inflater;
	
	/**
	 * Created in the first send's onStart and reused for later sends.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Set as the list's empty view after a failed load, so it appears only while the list has no
	 * rows.
	 */
	private ImageView load_failure_image;
	
	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;
	
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;
	
	@ViewInject(R.id.comments_pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	private CommentAdapter adapter;

	private BitmapUtils mBitmapUtils;
	
	/**
	 * Request code for LoginActivity, matched in onActivityResult to send the comment waiting in
	 * the field.
	 */
	private static final int LOGIN_REQUEST = 1003;
	
	/**请求第几页*/
	private int pageno = 1;
	/**总共多少页*/
	private int pagecount = Integer.MAX_VALUE;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_news_comment_list_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments must carry an "id" string; without arguments this line throws.
		id = getArguments().getString("id");
		if(inflater == null){
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Inflated without a parent so it can be handed to the list as its empty view later.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		init();
	}
	
	private void init(){
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);
		// Head pictures load on up to ten threads; the PauseOnScrollListener set below pauses
		// loading during flings but not during plain scrolling.
		mBitmapUtils.configThreadPoolSize(10);
		//只能下拉
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//滑动到顶部或底部继续往下滑出空白页面
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		
    	adapter = new CommentAdapter(getActivity(), mBitmapUtils);

    	mPullRefreshListView.setAdapter(adapter);
    	//设置监听
    	mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
    	mPullRefreshListView.setOnLastItemVisibleListener(this);
    	mPullRefreshListView.setOnRefreshListener(this);
    	
    	// First load, with pageno still at 1.
    	loadComments();
	}
	
	/**
	 * Requests page pageno at 10 per page: page 1 replaces the list, later pages are appended, and
	 * a page of fewer than 10 is the last.
	 */
	private void loadComments(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action", "list");
		params.put("per", 10);
		params.put("page", pageno);
		params.put("post_id", id);
		params.put("db", "jamus");
		String loadCommentsUrl = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.sample-host.example/api/a/comments.ashx", params);
		// The page asked for is kept apart from pageno, which a refresh or another scroll may
		// change before this response arrives; a late answer for page 3 is still appended, not
		// taken as page 1.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, loadCommentsUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	try {
            		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList;
            		// later pages add to the adapter's list with addAll.
            		List<CmmentListModel> list = new ArrayList<CmmentListModel>(Arrays.asList(JsonParser.parseJsonStrToBean(
            				new JSONObject(responseInfo.result).getJSONArray("data").toString(), CmmentListModel[].class)));
            		// A short page marks the end: if page 3 brings 7 comments, pagecount becomes 3
            		// and the next scroll to the bottom only shows is_last_page.
            		if(list.size() < 10){
            			pagecount = page;
            		}
            		// When the adapter holds no list yet, even a later page replaces instead of
            		// appending.
            		if(page == 1 || adapter.getList() == null){
            			adapter.setList(list);
            		}else{
            			adapter.getList().addAll(list);
            		}
            		adapter.notifyDataSetChanged();
            	} catch (Exception e) {
            		Womedia.getInstance(getActivity()).toast(R.string.json_error);
            	} finally {
            		// Runs on both paths so the pull indicator stops whether parsing worked or
            		// not.
            		mPullRefreshListView.onRefreshComplete();
            	}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	// The failure image shows only when the list has no rows; existing comments stay
            	// on screen.
            	mPullRefreshListView.setEmptyView(load_failure_image);
            	mPullRefreshListView.onRefreshComplete();
            	if (pageno > 1) {
            		pageno--;
            	}
            	Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
	}

	@Override
	public void onLastItemVisible() {
		// pageno goes up before the request and comes back down if the request fails, so the next
		// scroll asks for that page again.
		if(pageno < pagecount){
			pageno++;
			loadComments();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the current date and time, abbreviated, as the last-updated text of the pull
		// header.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Both are reset so paging starts over and a page count set by an earlier short page no
		// longer blocks scrolling.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadComments();
	}
	
	@OnClick(R.id.send_comment_tv)
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.send_comment_tv:
			// If nobody is logged in, the login screen opens and the text is kept; onActivityResult
			// posts it after a successful login.
			User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
			// A user object with an empty id counts as logged out.
			if(user == null || TextUtils.isEmpty(user.getUser_id())){
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN_REQUEST);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				return;
			}
			// Text that is empty after trimming is refused with a toast and nothing is sent.
			if(TextUtils.isEmpty(comment_content_et.getText().toString().trim())){
				Womedia.getInstance(getActivity()).toast(R.string.comment_null_alert);
				return;
			}
			sendComment(user.getUser_id());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
		// Sends only for this request code, a RESULT_OK result and a user who is now logged in;
		// any other result leaves the text in the field.
		if(requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK && user != null){
			sendComment(user.getUser_id());
		}
	}
	
	/**
	 * Posts the trimmed text for post id with a GET request, so the text goes into the query
	 * string. Any nonzero "error" counts as a failure; on success the field is cleared and page 1
	 * is fetched again (past the GET cache), so the new comment shows.
	 */
	public void sendComment(String user_id){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action", "add");
		params.put("comment_content", comment_content_et.getText().toString().trim());
		params.put("post_id", id);
		params.put("user_id", user_id);
		params.put("db", "jamus");
		String sendCommentsUrl = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.sample-host.example/api/a/comments.ashx", params);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, sendCommentsUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	try {
            		JSONObject jsonObject = new JSONObject(responseInfo.result);
            		// getInt throws if error is missing or not a number, which lands in the catch
            		// and shows json_error.
            		int error = jsonObject.getInt("error");
            		if(error != 0){
            			Womedia.getInstance(getActivity()).toast(R.string.comment_fail);
            		}else{
            			comment_content_et.setText("");
            			pageno = 1;
            			HttpUtilsClient.getHttpClient(getActivity()).configDefaultHttpCacheExpiry(100);
            			loadComments();
            		}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally{
					// The dialog exists by now because onStart runs before the response callbacks.
					progressDialog.dismiss();
				}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	Womedia.getInstance(getActivity()).toast(R.string.http_error);
            	progressDialog.dismiss();
            }

            @Override
            public void onStart() {
            	// Makes a new dialog on the first send and shows the same one again afterwards.
            	if(progressDialog == null){
            		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sending));
            	}else{
            		progressDialog.setMessage(getString(R.string.sending));
            		progressDialog.show();
            	}
            }
        });
	}
	
}
