/*
 * Shows a pull-to-refresh list of recommended subscriptions loaded page by page from a web API,
 * and opens whichever item is tapped. The tap does not open a screen directly. The item's URL is
 * loaded into a web view, and when the page finishes, an injected script passes the page body back
 * to InJavaScriptLocalObj.showSource. That method either hands a "weixin" link to the system or
 * opens SubscribeDetailsActivity for the tapped item. pageno and pagecount are shared by
 * loadWonderfulSubscribe, onLastItemVisible and onRefresh, and together they decide which page is
 * requested next and when paging stops.
 */
package com.ralnoro.bluevideo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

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
import com.ralnoro.bluevideo.activity.SubscribeDetailsActivity;
import com.ralnoro.bluevideo.adapter.WonderfulSubscribeAdapter;
import com.ralnoro.bluevideo.model.Subscribe;
import com.ralnoro.bluevideo.model.Subscribes;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 精彩推荐
 */
public class WonderfulSubscribeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;// 初始化加载显示ImageView
    private ImageView load_failure_image;// 加载失败显示ImageView
    private WonderfulSubscribeAdapter adapter;
    private BitmapUtils mBitmapUtils;
    /**
     * Upper page bound. It stays at Integer.MAX_VALUE until a response holds fewer than 10 items,
     * and then keeps that page's number so onLastItemVisible stops asking for more.
     */
    private int pagecount = Integer.MAX_VALUE;// 默认最大页数
    /**
     * Page to request next. onLastItemVisible advances it, onRefresh resets it to 1, and a failed
     * request steps it back.
     */
    private int pageno = 1;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    /**
     * Item from the last tap. Its URL feeds the web view, and showSource serializes it to JSON for
     * the details screen.
     */
    private Subscribe mSubscribe;
    @ViewInject(R.id.yuedu_webview)
    private WebView yuedu_webview;
    private WebSettings webSettings;
    /**
     * The request is started through the host activity, so the result for this code goes to the
     * activity's onActivityResult and not to this fragment.
     */
    private static final int REQUEST_CODE_FOR_WONDERFUL = 1015;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
        // Inflated with no parent so it can later be handed to setEmptyView when a request fails.
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);// 加载失败显示
        // Fills the @ViewInject fields and binds the @OnItemClick method. It must run before
        // onViewCreated touches mPullRefreshListView, progressbar or yuedu_webview.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(10);

        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);// 开启过拉效果

        adapter = new WonderfulSubscribeAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        // With these arguments, image loading pauses while the list is flung but not during a
        // normal scroll.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);

        // The first page is requested before the web view is configured. The web view is only used
        // after a tap, which cannot come before setup finishes on the main thread.
        pageno = 1;
        loadWonderfulSubscribe();// 网络加载精彩推荐的订阅号
        setWebView();
    }

    /**
     * @Description: 渲染webView
     */
    @SuppressLint("JavascriptInterface")
    private void setWebView() {
        webSettings = yuedu_webview.getSettings();
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 供页面脚本回调的接口对象
        yuedu_webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // Images are not fetched because the page is only read as markup by showSource.
        webSettings.setLoadsImagesAutomatically(false);

        // 便于手机适配
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

        yuedu_webview.setWebViewClient(new MyWebViewClient());
        // Cache, history and form data are cleared each time the view is set up, so each tapped
        // page is fetched fresh.
        yuedu_webview.clearCache(true);
        yuedu_webview.clearHistory();
        yuedu_webview.clearFormData();

        yuedu_webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Bridge object exposed to page scripts. Its method is called on a WebView bridge thread, not
     * the main thread, which is why UI work in the first branch is posted to the web view.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.e("HTML", html);
            // 页面提示去微信中打开时，提取weixin链接交给系统打开
            if(html.contains("去微信中打开")){
            	int start = html.indexOf("weixin"), end = html.indexOf("weui", start);
            	String url = start < 0 || end < 0 ? "" : html.substring(start, end);
            	final String lastUrl = url.indexOf("\"") < 0 ? "" : url.substring(url.indexOf("weixin"),url.indexOf("\""));
            	// Posted so that URI handling, startActivity and the progress bar change run on
            	// the main thread.
            	yuedu_webview.post(new Runnable() {
					@Override
					public void run() {
        				Uri uri = Uri.parse(lastUrl);
        				// Only a link whose scheme is "weixin" is launched. An empty string parses
        				// with no scheme, so nothing starts.
        				if ("weixin".equalsIgnoreCase(uri.getScheme())) {
        					Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
        					viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        					viewIntent.setComponent(null);
        					startActivity(viewIntent);
        				}
        				// Hides the progress bar shown in onItemClick whether or not a link was
        				// launched.
        				progressbar.setVisibility(View.GONE);
					}
				});
            }else{
				// Any page without the marker text opens the details screen for mSubscribe, which
				// onItemClick set before loading the page.
				Intent intent = new Intent(getActivity(), SubscribeDetailsActivity.class);
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(mSubscribe));
				getActivity().startActivityForResult(intent, REQUEST_CODE_FOR_WONDERFUL);
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // 页面加载完后把正文回传给showSource
            view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
            super.onPageFinished(view, url);
        }
    }

    /**
     * @Description: 网络加载精彩推荐的订阅号
     */
    private void loadWonderfulSubscribe() {
        // 网络加载精彩推荐
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "list");
        params.put("per", 10);// 每页加载10条
        params.put("page", pageno);// 加载第几页
        params.put("category", 0);// 精彩推荐的参数值是0
        params.put("db", "jamus");
        // getUrl combines the base address with these query parameters.
        String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://sy.portal.example/api/dy/wx_con.ashx", params);
        // The page number is captured now because pageno can change before the asynchronous
        // callback runs.
        final int page = pageno;
        HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String jsonData = responseInfo.result;
                    Subscribes subscribes = JsonParser.parseJsonStrToBean(jsonData, Subscribes.class);
                    // A response with a non-zero error is ignored without a toast. The finally
                    // block still ends the refresh animation.
                    if (subscribes.getError() == 0) {
                        List<Subscribe> list = subscribes.getData();

                        // A short page marks the end. For example, page 3 with 4 items sets
                        // pagecount to 3, so the next onLastItemVisible (pageno 3, not less than
                        // 3) shows the last-page toast.
                        if (list == null || list.size() < 10) {
                            pagecount = page;
                        }

                        // adapter加载数据
                        if (page == 1) {
                            // 第一次加载
                            adapter.setList(list);
                        } else if (list != null) {
                            for (Subscribe subscribe : list) {
                                adapter.getList().add(subscribe);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any parsing or adapter exception, including a null result from the parser,
                    // ends here and shows only a JSON error toast.
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                } finally {
                    // Runs on every path so the pull or load-more indicator never stays spinning.
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failure image becomes the empty view, so it only appears when the list has
                // no items.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                // Undoes the increment from onLastItemVisible, so the next scroll to the end
                // requests the same page again. Page 1 never drops below 1.
                if (pageno > 1) {
                    pageno--;
                }
                Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is offset by one for the header row that the pull-to-refresh list places before
        // the data, so the first item arrives as position 1.
        mSubscribe = adapter.getList().get(position - 1);
        progressbar.setVisibility(View.VISIBLE);
        // The page is loaded into the web view instead of opening a screen. showSource decides
        // what to do once the page has finished loading.
        yuedu_webview.loadUrl(mSubscribe.getUrl());
        // 动画效果
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onLastItemVisible() {
        // Requests the next page only while below the known last page. Otherwise it reports the
        // end and clears any refresh state.
        if (pageno < pagecount) {
            pageno++;
            loadWonderfulSubscribe();
        } else {
            Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // 更新刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pageno = 1;// 进行刷新操作，将页面置为1，从头开始加载数据
        // Resetting the bound lets paging continue after an earlier short page had stopped it.
        pagecount = Integer.MAX_VALUE;
        loadWonderfulSubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses web view processing together with the fragment, and onResume restarts it.
        yuedu_webview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        yuedu_webview.onResume();
        // Guarded because progressbar is injected only after the view is created. Returning from
        // the details screen hides a bar left visible by the tap.
        if (progressbar != null)
            progressbar.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the web view when the fragment is destroyed. The web view cannot be used after
        // this.
        yuedu_webview.removeAllViews();
        yuedu_webview.destroy();
    }
}
