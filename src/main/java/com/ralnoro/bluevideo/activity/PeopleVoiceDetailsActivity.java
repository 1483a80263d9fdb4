/*
 * Shows one PeopleVoice item's web page. onCreate decodes the item from the JSON string in the
 * "peopleVoice" intent extra and uses it for the action bar title. It then configures the WebView
 * and loads the item's URL. Image loading stays off until the page finishes. Once progress reaches
 * 100, the progress bar and placeholder image are hidden.
 */
package com.ralnoro.bluevideo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.PeopleVoice;
import com.ralnoro.bluevideo.utils.JsonParser;

@ContentView(R.layout.activity_subscribe_details_layout)
public class PeopleVoiceDetailsActivity extends ActionBarBaseActivity {
	@ViewInject(R.id.activity_subscribe_details_layout_WebView)
	private WebView activity_subscribe_details_layout_WebView;
	private WebSettings webSettings;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	private PeopleVoice peopleVoice;
	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields; every view field is null until this runs, so it must come
		// before the setup calls below.
		ViewUtils.inject(this);
		
		// If peopleVoice ends up null, both the title and the loaded URL fall back to an empty
		// string.
		peopleVoice = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("peopleVoice"), PeopleVoice.class);
		
		settingActionBar();
		
		// The settings and both clients are attached before loadUrl, so the very first load
		// already gets deferred images and the progress handling.
		setWebView();
		
		activity_subscribe_details_layout_WebView.loadUrl(peopleVoice == null ? "":peopleVoice.getUrl());
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});

		right.setVisibility(View.GONE);

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(peopleVoice == null ? "":peopleVoice.getCart());

	}
	
	private void setWebView(){

		webSettings = activity_subscribe_details_layout_WebView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// images are held back until the page has finished loading
		webSettings.setLoadsImagesAutomatically(false);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		activity_subscribe_details_layout_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Turns image loading back on, which releases the images held back while the page
				// loaded.
				webSettings.setLoadsImagesAutomatically(true);
			}
		});
		// Cache, history and form data are wiped every time the screen is set up, so the page is
		// fetched fresh rather than from earlier copies.
		activity_subscribe_details_layout_WebView.clearCache(true);
		activity_subscribe_details_layout_WebView.clearHistory();
		activity_subscribe_details_layout_WebView.clearFormData();

		activity_subscribe_details_layout_WebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only the final report of 100 swaps the placeholder and progress bar for the
				// WebView; lower progress values are ignored.
				if (100 == progress) {
					activity_subscribe_details_layout_WebView.setVisibility(View.VISIBLE);
					webview_null_iv.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}
		});
	}
	
}
