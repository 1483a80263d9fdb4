/*
 * Lists subscribed sources, each row with a head image, a name and an inner list of that source's
 * articles, sized so every article row shows at once. Tapping the header opens the source's list
 * screen; tapping an article shows the row's progress bar, sets up the row's WebView and loads the
 * article URL there. When the page finishes, MyWebViewClient runs script that hands the page body
 * to InJavaScriptLocalObj.showSource. That method either launches a weixin link found in the page
 * or opens the details screen with the Subscribe kept in a field shared by all rows.
 */
package com.ralnoro.bluevideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.activity.SubscribeDetailsActivity;
import com.ralnoro.bluevideo.activity.SubscribeListActivity;
import com.ralnoro.bluevideo.model.MySubscribe;
import com.ralnoro.bluevideo.model.MySubscribeSub;
import com.ralnoro.bluevideo.model.Subscribe;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.List;

public class MySubscribeAdapter extends BaseAdapter {

	/**
	 * Null until setList is called; getCount then reports 0 rows and getItem returns null.
	 */
	private List<MySubscribe> list;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;
	private Context context;
	private WebSettings webSettings;
	
	/**
	 * Request codes for startActivityForResult; results come back to the hosting Activity, not to
	 * this adapter.
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
    private static final int SUBSCRIBE_DETAILS_REQUEST = 1014;
    
    /**
     * Written by each article click and read by showSource once that page has loaded; there is one
     * field for all rows, so the most recent click decides what the details screen receives.
     */
    private Subscribe subscribe;
	
	public MySubscribeAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mysubscribe_listview_item, parent, false);
			viewHolder.headimage_iv = (ImageView) convertView.findViewById(R.id.headimage_iv);
			viewHolder.sourcename_tv = (TextView) convertView.findViewById(R.id.sourcename_tv);
			viewHolder.sub_listview = (ListView) convertView.findViewById(R.id.sub_listview);
			viewHolder.mysubWebview = (WebView) convertView.findViewById(R.id.mysub_webview);
            viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            viewHolder.top_rl = (RelativeLayout) convertView.findViewById(R.id.top_rl);

			convertView.setTag(viewHolder);
		}

		final MySubscribe mySubscribe = list.get(position);
		
        mBitmapUtils.display(viewHolder.headimage_iv, mySubscribe.getHeadimage());
		
		List<MySubscribeSub> subList = mySubscribe.getInfolist();
		// A new inner adapter is built on every bind, so a recycled row never keeps the previous
		// source's articles.
		MySubscribeSubAdapter adapter = new MySubscribeSubAdapter(context, subList);
		viewHolder.sub_listview.setAdapter(adapter);
		// Must run after setAdapter, since the height is computed from the adapter just set.
		setListViewHeightBasedOnChildren(viewHolder.sub_listview);
		viewHolder.sourcename_tv.setText(mySubscribe.getSourcename());
		
        // Listeners are set again on every bind so they capture this position's mySubscribe rather
        // than the item the recycled row showed before.
        viewHolder.top_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context is cast to Activity here, so the adapter must be created with an
				// Activity.
				Intent intent = new Intent(context, SubscribeListActivity.class);
				Subscribe subscribe = new Subscribe();
				subscribe.setGzhid(mySubscribe.getId());
				subscribe.setImglink(mySubscribe.getHeadimage());
				subscribe.setSourcename(mySubscribe.getSourcename());
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
				((Activity) context).startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
        
        viewHolder.sub_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewHolder.progressbar.setVisibility(View.VISIBLE);
				// Runs before loadUrl so the client and the JavaScript interface are in place when
				// this page finishes loading.
				setWebView(viewHolder.mysubWebview, viewHolder);
				// Here position is the tapped row of the inner list, shadowing the outer row's
				// position.
				MySubscribeSubAdapter ad = (MySubscribeSubAdapter) parent.getAdapter(); 
				MySubscribeSub mySubscribesub = ad.getList().get(position); 
				subscribe = new Subscribe();
				subscribe.setGzhid(mySubscribesub.getGzhid());
				subscribe.setImglink(mySubscribesub.getImglink());
				subscribe.setSourcename(mySubscribesub.getSourcename());
				subscribe.setCartid(mySubscribesub.getCartid());
				subscribe.setTitle(mySubscribesub.getTitle());
				subscribe.setUrl(mySubscribesub.getUrl());
				viewHolder.mysubWebview.loadUrl(mySubscribesub.getUrl());
			}
		});

		return convertView;
	}
	
	public List<MySubscribe> getList() {
		return list;
	}

	public void setList(List<MySubscribe> list) {
		this.list = list;
	}
	
    /**
     * Sets the list's height to the sum of its rows plus the dividers between them; for example,
     * three rows measuring 100 px each with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  

        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  
            // A null convertView makes the adapter build each row anew, and measure(0, 0) measures
            // it unconstrained in both directions.
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }  

        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight+ (listView.getDividerHeight()* (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);  
    }
    
	/**
	 * Configures the WebView for pages with script and DOM storage, attaches the bridge object and
	 * client, and clears cache, history and form data so each load starts fresh.
	 */
	@SuppressLint("JavascriptInterface")
	private void setWebView(WebView webview, ViewHolder viewHolder) {
        webSettings = webview.getSettings();
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The name must match the window.local_obj used by the script that MyWebViewClient
        // injects.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(viewHolder), "local_obj");

        // Images are not fetched, since only the page's HTML is passed on.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Sets whether the WebView should use a wide viewport
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

        webview.setWebViewClient(new MyWebViewClient());
        // 清除缓存
        webview.clearCache(true);
        // 清除历史记录
        webview.clearHistory();

        webview.clearFormData();

        // The progress callback does nothing; the progress bar is hidden from showSource instead.
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });

    }

    /**
     * Receives the page body from the injected script; holding the ViewHolder lets it reach the
     * row's WebView and progress bar.
     */
    final class InJavaScriptLocalObj {
        private final ViewHolder viewHolder;

        InJavaScriptLocalObj(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @JavascriptInterface
        public void showSource(String html) {
            Log.e("HTML", html);

            // The link runs from "weixin" to its closing quote, before "weui"; a page that lacks
            // them in that order opens in the details screen like any other.
            int from = html.indexOf("weixin");
            int quote = from == -1 ? -1 : html.indexOf("\"", from);
            if (html.contains("去微信中打开") && quote != -1 && quote < html.indexOf("weui")) {
                String url = html.substring(html.indexOf("weixin"), html.indexOf("weui"));
                final String lastUrl = url.substring(url.indexOf("weixin"), url.indexOf("\""));
                // JavaScript interface methods run off the UI thread, so starting the activity and
                // changing views are posted to the WebView.
                viewHolder.mysubWebview.post(new Runnable() {

                    @Override
                    public void run() {
                        Uri uri = Uri.parse(lastUrl);
                        // An intent is started only when the parsed scheme is weixin; the progress
                        // bar is hidden either way.
                        if ("weixin".equalsIgnoreCase(uri.getScheme())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            context.startActivity(intent);
                        }
                        viewHolder.progressbar.setVisibility(View.GONE);
                    }
                });
            } else {
            	// Uses the shared subscribe field set by the latest article click, serialised to
            	// JSON under the "subscribe" key.
            	Intent intent = new Intent(context, SubscribeDetailsActivity.class);
                intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
                ((Activity) context).startActivityForResult(intent, SUBSCRIBE_DETAILS_REQUEST);
                viewHolder.progressbar.post(new Runnable() {

                    @Override
                    public void run() {
                        viewHolder.progressbar.setVisibility(View.GONE);
                    }
                });
            }

        }
    }

    /**
     * After every finished load, asks the page to pass document.body.innerHTML to showSource.
     */
    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
            super.onPageFinished(view, url);
        }
    }
    
	static class ViewHolder {
		private ImageView headimage_iv;
		private RelativeLayout top_rl;
		private TextView sourcename_tv;
		private ListView sub_listview;
		private WebView mysubWebview;
		private ProgressBar progressbar;
	}
	
}
