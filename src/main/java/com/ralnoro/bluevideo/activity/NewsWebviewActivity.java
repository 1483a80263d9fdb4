/*
 * Shows a news page in a WebView and lets the user share it, collect it or comment on it. onCreate
 * reads the page id, link and share texts from the launching Intent, sets up the action bar and
 * WebView, then loads the link. The iscomment extra picks one of two layouts: a comment bar at the
 * bottom, or a collect button in the header. Collect and send actions need a logged-in user and
 * otherwise go through LoginActivity, resuming in onActivityResult. The collect and comment
 * requests share one progress dialog, and the clickView field tells the collect callback which
 * icon to update.
 */
package com.ralnoro.bluevideo.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.model.Collection;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ContentView and the ViewInject fields are only applied when ViewUtils.inject runs in onCreate;
 * before that every injected view is null.
 */
@ContentView(R.layout.activity_news_webview_layout)
public class NewsWebviewActivity extends ActionBarActivity {
	@ViewInject(R.id.activity_news_webview_layout_WebView)
	private WebView activity_news_webview_layout_WebView;
	@ViewInject(R.id.activity_news_webview_layout_bottom_layout)
	private LinearLayout activity_news_webview_layout_bottom_layout;
	private ActionBar mActionBar;
	/**
	 * id is both the post id sent with comments and the item id used for collections, locally and
	 * on the server.
	 */
	private String id;
	private String link;
	private String title;
	/**
	 * Optional share URL; when empty, shares point at link instead.
	 */
	private String sharelink;
	private String des;
	private User user;
	private ShareAction mShareAction;
	private UMImage shareImage;
	private UMShareListener mUMShareListener;
	private WebSettings webSettings;
	/**
	 * When true, the header right button opens the comment list and the bottom comment bar stays;
	 * when false, the bottom bar is hidden and the right button opens the share board.
	 */
	private boolean iscomment;
	/**
	 * Platforms offered on the share board opened by mShareAction.open().
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
	@ViewInject(R.id.activity_news_webview_layout_share_iv)
	private ImageView activity_news_webview_layout_share_iv;
	@ViewInject(R.id.activity_news_webview_layout_share_ly)
	private LinearLayout activity_news_webview_layout_share_ly;
	@ViewInject(R.id.activity_news_webview_layout_collection_iv)
	private ImageView activity_news_webview_layout_collection_iv;
	/**
	 * Not injected: it lives in the action bar's custom view and is only assigned in
	 * initActionBar.
	 */
	private ImageView right2;
	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;
	@ViewInject(R.id.send_comment_tv)
	private TextView send_comment_tv;
	/**
	 * Swaps the share area for the send button while the comment box holds non-blank text.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimming means input such as "   " counts as empty, so the share area stays and send
			// stays hidden.
			if(comment_content_et.getText().toString().trim().length() > 0){
				activity_news_webview_layout_share_ly.setVisibility(View.GONE);
				send_comment_tv.setVisibility(View.VISIBLE);
			}else{
				activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
				send_comment_tv.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before any injected view is touched below, including in initActionBar and
		// setWebView.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		link = intent.getStringExtra("link");
		title = intent.getStringExtra("title");
		// Falls back to the app name so the share title is never empty.
		if(TextUtils.isEmpty(title)){
			title = getResources().getString(R.string.app_name);
		}
		sharelink = intent.getStringExtra("sharelink");
		String sharePic = intent.getStringExtra("sharePic");
		// With no picture URL, the launcher icon is used as the share image.
		if(TextUtils.isEmpty(sharePic)){
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		}else{
			shareImage = new UMImage(this, sharePic);
		}
		des = intent.getStringExtra("des");
		if(TextUtils.isEmpty(des)){
			des = getResources().getString(R.string.share_content);
		}
		iscomment = intent.getBooleanExtra("iscomment", false);
		mActionBar = getActionBar();
		// db must be set before initActionBar, which queries it for an existing collection record.
		db = Womedia.getInstance(this).getApp().getDb();
		initActionBar(mActionBar);
		// Settings and clients are installed before loadUrl so they apply to the first page.
		setWebView();
	    activity_news_webview_layout_WebView.loadUrl(link);
	    comment_content_et.addTextChangedListener(mTextWatcher);
	    mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_suc_str);
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_fail_str);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				
			}
		};
		// The board only shows the platform list; picking one builds a separate ShareAction
		// carrying the text, image, title and URL for that platform.
		mShareAction = new ShareAction(this)
		.setDisplayList(displaylist)
		.setShareboardclickCallback(new ShareBoardlistener() {
			
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				new ShareAction(NewsWebviewActivity.this)
				.withText(des)
				.withMedia(shareImage)
				.withTitle(title)
				.withTargetUrl(TextUtils.isEmpty(sharelink)?link:sharelink)
				.setPlatform(share_media)
				.setCallback(mUMShareListener)
				.share();
			}
		});
	}
	
	protected ImageView left;
	protected ImageView right;
	/**
	 * Everything here depends on a non-null action bar; without one, left, right and right2 stay
	 * null and the bottom bar keeps its layout visibility.
	 */
	private void initActionBar(ActionBar actionBar) {
		if(actionBar != null){
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mActionBar.setCustomView(R.layout.actionbar_news_webview_layout);
			View actionBarView = mActionBar.getCustomView();
			left = (ImageView) actionBarView.findViewById(R.id.left_image);
			right = (ImageView) actionBarView.findViewById(R.id.right_image);
			right2 = (ImageView) actionBarView
					.findViewById(R.id.right2_image);
			user = Womedia.getInstance(this).getApp().getLoginUser();
			// A local Collection row matching this id and user marks the page as already
			// collected, so both collect icons start in their selected state.
			if(user != null && !TextUtils.isEmpty(user.getUser_id())){
				try {
					List<Collection> find = db.findAll(Selector.from(Collection.class)
							.where(WhereBuilder.b("collectionid", "=", this.id).and("userid", "=", user.getUser_id())));
					if(find!=null && find.size()>0){
						right2.setImageResource(R.drawable.news_collection_icon);
						activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// In comment mode the header collect button is removed and the bottom bar (with its
			// own collect icon) is used instead.
			if(iscomment){
				right2.setVisibility(View.GONE);
				right.setImageResource(R.drawable.comment_icon);
			}else{
				activity_news_webview_layout_bottom_layout.setVisibility(View.GONE);
			}
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The header back button reports RESULT_OK, while the hardware back key in
					// onKeyDown reports RESULT_CANCELED.
					NewsWebviewActivity.this.setResult(RESULT_OK);
					NewsWebviewActivity.this.finish();
					NewsWebviewActivity.this.overridePendingTransition(
							R.anim.no_change, R.anim.out_to_right);
				}
			});
			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(iscomment){
						Intent intent = new Intent(NewsWebviewActivity.this, CommentListActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.no_change);
					}else{
						mShareAction.open();
					}
				}
			});
			right2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recording the tapped view lets the collect callback update the right icon;
					// disabling it blocks repeat taps until the request ends or login is
					// cancelled.
					clickView = right2;
					right2.setClickable(false);
					if(user!=null&&!TextUtils.isEmpty(user.getUser_id())){
						collection(user.getUser_id());
					}else{
						Intent intent = new Intent(NewsWebviewActivity.this, LoginActivity.class);
						// On return, onActivityResult reloads the user and continues the collect
						// for COLLECT_LOGIN_REQUEST.
						startActivityForResult(intent, COLLECT_LOGIN_REQUEST);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.no_change);
					}
				}
			});
		}
	}
	
	private void setWebView() {
		webSettings = activity_news_webview_layout_WebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Images are not fetched until onPageFinished turns automatic image loading back on.
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		activity_news_webview_layout_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webSettings.setLoadsImagesAutomatically(true);
			}
		});
		// Cache, history and form data are cleared before the first load, so each page opens with
		// nothing left from earlier visits.
		activity_news_webview_layout_WebView.clearCache(true);
		activity_news_webview_layout_WebView.clearHistory();
		activity_news_webview_layout_WebView.clearFormData();
		// The chrome client handles upload file choosers and reveals the WebView once loading
		// reaches 100.
		activity_news_webview_layout_WebView.setWebChromeClient(new MyWebChromeClient());
	}
	@OnClick({
		R.id.send_comment_tv,
		R.id.activity_news_webview_layout_collection_iv,
		R.id.activity_news_webview_layout_share_iv
	})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comment_tv:
			// Without a logged-in user the comment is not lost: the text stays in the box and is
			// sent from onActivityResult after a successful login.
			if(user!=null&&!TextUtils.isEmpty(user.getUser_id())){
				sendComment(user.getUser_id());
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, SEND_LOGIN_REQUEST);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			}
			break;
		case R.id.activity_news_webview_layout_share_iv:
			mShareAction.open();
			break;
		case R.id.activity_news_webview_layout_collection_iv:
			clickView = activity_news_webview_layout_collection_iv;
			activity_news_webview_layout_collection_iv.setClickable(false);
			if(user!=null&&!TextUtils.isEmpty(user.getUser_id())){
				collection(user.getUser_id());
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, COLLECT_LOGIN_REQUEST);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Request codes are distinct so onActivityResult can tell login returns from the two file
	 * chooser returns.
	 */
	private static final int COLLECT_LOGIN_REQUEST = 1005;
	private static final int SEND_LOGIN_REQUEST = 1007;
	/**
	 * At most one of these upload callbacks is pending at a time; each is nulled after being
	 * answered.
	 */
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	private static final int FILECHOOSER_RESULTCODE = 1016;
	private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1017;
	private ValueCallback<Uri> mUploadMessage;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to the share SDK first so it can finish platform share flows.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// The user is reloaded because a login may have just happened in LoginActivity.
		user = Womedia.getInstance(this).getApp().getLoginUser();
		switch (requestCode) {
		case FILECHOOSER_RESULTCODE: {
			if(null == mUploadMessage)
				return;
				// A cancelled pick or missing Intent answers the page's upload with null.
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
		}
			break;
		case FILECHOOSER_RESULTCODE_FOR_ANDROID_5: {
			if (null == mUploadMessageForAndroid5)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
		// The array-based callback is answered with an empty array on cancel, so the page's
		// pending chooser still gets a reply.
		if(result != null){
			mUploadMessageForAndroid5
					.onReceiveValue(new Uri[] { result });
		}else{
			mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
		}
		mUploadMessageForAndroid5 = null;
		}
		break;
		case COLLECT_LOGIN_REQUEST:
			// A cancelled login re-enables the collect button that was disabled when it was
			// tapped.
			if(resultCode==RESULT_OK){
				collection(user.getUser_id());
				
			}else{
				clickView.setClickable(true);
			}
			break;
		case SEND_LOGIN_REQUEST:
			if(resultCode==RESULT_OK){
				sendComment(user.getUser_id());
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Sends the trimmed comment box text as query parameters of a GET request; on error == 0 the
	 * box is cleared, which also brings the share area back through mTextWatcher.
	 */
	private void sendComment(String userid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("comment_content", comment_content_et.getText().toString().trim());
		params.put("post_id", id);
		params.put("user_id", userid);
		params.put("db", "jamus");
		String url = Womedia.getInstance(this).getApp()
				.getUrl("http://api.example/api/a/comments.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// A missing or non-integer "error" key throws, lands in the catch, and
							// shows the JSON error toast; the finally block dismisses the dialog
							// either way.
							int error = object.getInt("error");
							if(error==0){
								comment_content_et.setText("");
								Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.comment_suc);
							}else{
								Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.comment_fail);
							}
						} catch (Exception e) {
							Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.json_error);
						}finally{
							progressDialog.dismiss();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.http_error);
						progressDialog.dismiss();
					}
					
					@Override
					public void onStart() {
						// One dialog is created on first use and then reused with a new message by
						// both sendComment and collection.
						if(progressDialog == null){
							progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null, getString(R.string.sending));
						}else{
							progressDialog.setMessage(getString(R.string.sending));
							progressDialog.show();
						}
					}
				});
		
	}
	/**
	 * Sends the same "add" request whether collecting or uncollecting; the server's "data" field
	 * in the reply decides which happened, and the local database and icon are updated to match.
	 */
	private void collection(String userid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("user_id", userid);
		params.put("inf_id", id);
		params.put("db", "jamus");
		String url = Womedia.getInstance(this).getApp()
				.getUrl("http://api.example/api/a/user_collection.ashx", params);
		HttpUtils utils = new HttpUtils();
		// Every toggle hits the same URL, so cached GET responses are kept only briefly and a
		// repeat tap reaches the server again.
		utils.configDefaultHttpCacheExpiry(100);
		utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							int data = object.getInt("data");
							// Example: a reply {"data":0} deletes the local row and shows the
							// uncollected icon; any other integer saves a row and shows the
							// collected icon.
							if(data==0){
								db.delete(Collection.class, WhereBuilder.b("collectionid", "=", id).and("userid", "=", user.getUser_id()));
								Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.cancel_collection_suc);
								if(clickView == right2){
									right2.setImageResource(R.drawable.news_collection_icon_white);
								}else if(clickView == activity_news_webview_layout_collection_iv){
									activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_icon);
								}
							}else{
								db.save(new Collection(id, user.getUser_id()));
								Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.collection_suc);
								if(clickView == right2){
									right2.setImageResource(R.drawable.news_collection_icon);
								}else if(clickView == activity_news_webview_layout_collection_iv){
									activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
								}
							}
						} catch (Exception e) {
							Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.json_error);
						}finally{
							progressDialog.dismiss();
							// Re-enabling in finally means the button comes back even when parsing
							// or the database call throws.
							clickView.setClickable(true);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.http_error);
						clickView.setClickable(true);
						progressDialog.dismiss();
					}
					
					@Override
					public void onStart() {
						if(progressDialog == null){
							progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null, getString(R.string.collectioning));
						}else{
							progressDialog.setMessage(getString(R.string.collectioning));
							progressDialog.show();
						}
					}
				});
		
	}
	private DbUtils db;
	/**
	 * Set by whichever collect button was tapped last; read by the collect callbacks and the
	 * login-cancel path.
	 */
	private ImageView clickView;
	protected ProgressDialog progressDialog;

	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause is looked up by name at run time, so a missing method is only logged and
		// does not stop the activity from pausing.
		try {
			activity_news_webview_layout_WebView.getClass()
					.getMethod("onPause")
					.invoke(activity_news_webview_layout_WebView,
							(Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes what onPause paused, the same way by reflection.
		try {
			activity_news_webview_layout_WebView.getClass()
					.getMethod("onResume")
					.invoke(activity_news_webview_layout_WebView,
							(Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity at once instead of going back through the WebView's page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			this.finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	class MyWebChromeClient extends WebChromeClient {
 
		// Undocumented file chooser callbacks used by WebView versions without onShowFileChooser
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The callback is kept on the activity so onActivityResult can answer it under
			// FILECHOOSER_RESULTCODE.
			NewsWebviewActivity.this.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			NewsWebviewActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		/**
		 * Unlike the other two overloads, this one offers any file type; acceptType is not used.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			NewsWebviewActivity.this.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			NewsWebviewActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		/**
		 * Same image-only chooser as the one-argument overload; acceptType and capture are
		 * ignored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		    mUploadMessage = uploadMsg;
		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		    intent.setType("image/*");
		    NewsWebviewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
		}

	    @Override
	    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
	        mUploadMessageForAndroid5 = filePathCallback;
	        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
	        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
	        contentSelectionIntent.setType("image/*");

	        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
	        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
	        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
	        NewsWebviewActivity.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

	        return true;
	    }

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only full progress swaps the placeholder image for the WebView, so partial loads
			// keep the placeholder shown.
			if (100 == newProgress) {
				activity_news_webview_layout_WebView.setVisibility(View.VISIBLE);
				webview_null_iv.setVisibility(View.GONE);
			}
		}
		

	}
	
}
