/*
 * Shows a news item's image set in a swipeable pager with a page counter, a caption for each
 * image, and a button that saves the current image. onCreate parses the news JSON from the intent
 * extra, then loadAtlas copies the images into list and total and installs the adapter.
 * onPageSelected, the adapter and downloadImage all index into that list. If the news or its image
 * list is missing or empty, no adapter is set and the views keep whatever visibility the layout
 * gives them. Downloads go through the shared HTTP client, with one progress dialog reused across
 * downloads.
 */
package com.ralnoro.bluevideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.model.Atlas;
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;
import com.ralnoro.bluevideo.view.WomediaPhotoPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_atlas_layout)
public class ShowElectronicNewspaperActivity extends Activity implements ViewPager.OnPageChangeListener{
	
	@ViewInject(R.id.bottom_ly)
	private LinearLayout bottom_ly;
	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;
	@ViewInject(R.id.current_image_textview)
	private TextView current_image_textview;
	@ViewInject(R.id.total_image_textview)
	private TextView total_image_textview;
	@ViewInject(R.id.image_viewPager)
	private ViewPager image_viewPager;
	
	@ViewInject(R.id.collection_iv)
    private ImageView collection_iv;
    @ViewInject(R.id.share_iv)
    private ImageView share_iv;
	
	/**
	 * Null until loadAtlas finds at least one image; the adapter count and downloadImage both
	 * check for null before using it.
	 */
	private List<Atlas> list;//图片集合
	/**
	 * Image count, shown after the slash in the page counter.
	 */
	private int total;//图片总数
	private News news;// 新闻
	
	@ViewInject(R.id.image_title_tv)
	private TextView image_title_tv;//标题
	@ViewInject(R.id.image_connect_tv)
	private TextView image_connect_tv;//图片描述
	
	@ViewInject(R.id.atlas_framelayout) private FrameLayout atlas_framelayout;
    @ViewInject(R.id.atlas_send_comment_imageview) private ImageView atlas_send_comment_imageview;
    @ViewInject(R.id.comment_content_et) private EditText comment_content_et;
    @ViewInject(R.id.atlas_send_comment_tv) private TextView atlas_send_comment_tv;
    @ViewInject(R.id.atlas_null_image) private ImageView atlas_null_image;
	
	
	/**
	 * Created by the first download's onStart and then reused for every later download.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout named in the annotation and fills the view fields; every view access
		// below depends on this running first.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		news = JsonParser.parseJsonStrToBean(intent.getStringExtra("news"), News.class);
		image_viewPager.setOnPageChangeListener(this);
		// 0x33 is 51 of 255, so both bars' backgrounds are about 20 percent opaque and the image
		// shows through.
		bottom_ly.getBackground().setAlpha(0x33);
		top_rl.getBackground().setAlpha(0x33);
		collection_iv.setVisibility(View.INVISIBLE);
		share_iv.setVisibility(View.INVISIBLE);
		loadAtlas();
	}
	
	/**
	 * 加载图集
	 */
	private void loadAtlas() {
		// With no images the method returns before the adapter is set, so the pager stays empty
		// and list stays null.
		if(news == null || news.getImgs() == null || news.getImgs().size() <=0){
			return;
		}
		list = new ArrayList<Atlas>();
		for(Atlas a: news.getImgs()){
			list.add(a);
		}
		total = list.size();
		image_viewPager.setAdapter(new MyPagerAdapter());
		atlas_null_image.setVisibility(View.GONE);
		atlas_framelayout.setVisibility(View.VISIBLE);
		image_title_tv.setText(news.getTitle());
		// The first page is set here because onPageSelected is not called for the page shown at
		// start; with 5 images this shows "1" and "/5".
		current_image_textview.setText("1");
		total_image_textview.setText("/" + total);
		image_connect_tv.setText(list.get(0).getTitle());
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int arg0) {
		image_title_tv.setText(news.getTitle());
		// The position is zero-based, so position 2 shows "3".
		current_image_textview.setText((arg0 + 1) + "");
		total_image_textview.setText("/" + total);
		// The list is always filled here, because the adapter that produces page changes is only
		// set after loadAtlas fills the list.
		image_connect_tv.setText(list.get(arg0).getTitle());
	}

	class MyPagerAdapter extends PagerAdapter{

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return list == null? 0 : list.size();
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			WomediaPhotoPreview photoPreview = new WomediaPhotoPreview(getApplicationContext());
			((ViewPager) container).addView(photoPreview);
			photoPreview.loadImage(list.get(position).getPicurl());
			return photoPreview;
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are matched by reference, since each key returned by instantiateItem is its
			// own view.
			return arg0 == arg1;
		}
	}

	@OnClick({R.id.back_iv, R.id.download_iv})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_iv:
				this.finish();
				// The exit animation is set right after finish so the screen slides out to the
				// right.
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
				break;
			case R.id.download_iv:
				downloadImage();
				break;
		}
	}

	/*
	   * (non-Javadoc)
	   *
	   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	   */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is handled like the back icon, with the same exit animation, and returning
			// true consumes it so the default back handling does not also run.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public Resources getResources() {//设置应用字体大小不受系统字体大小影响
		Resources resources =super.getResources();
		// A fresh default Configuration sets the font scale to 1, and it is applied on every call,
		// so later lookups also ignore the system setting.
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}
	
	/**
	 * 下载单张图片
	 */
	private void downloadImage() {
		if (list == null) {
			return;
		}
		Atlas atlas = list.get(image_viewPager.getCurrentItem());
		String picurl = atlas.getPicurl();
		final String name = picurl.substring(picurl.lastIndexOf("/")== -1? 0 : picurl.lastIndexOf("/"));
		final File file = new File(WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
		// An existing file at the target path counts as already saved, so no request is made and
		// only the saved location is shown.
		if(!file.exists()){
			HttpUtilsClient.getHttpClient(this).download(atlas.getPicurl(), WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name, 
					true, true, new RequestCallBack<File>(){

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// The dialog is assumed to exist here, because onStart creates it
							// before the download reports success or failure.
							progressDialog.dismiss();
			    			Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
						}
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							file.delete(); // a partial file would count as saved on the next tap
							Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(R.string.http_error);
							progressDialog.dismiss();
						}
						
						@Override
						public void onStart() {
							// The dialog is only built on the first download; after that its
							// message is reset and it is shown again.
							if (progressDialog == null) {
								progressDialog = ProgressDialog.show(ShowElectronicNewspaperActivity.this, null,
									getString(R.string.downloading_image));
							} else {
								progressDialog.setMessage(getString(R.string.downloading_image));
								progressDialog.show();
							}
						}
			});
		}else{
			// Uses the same path text as the success toast, so the user sees the same location
			// either way.
			Womedia.getInstance(this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
		}
	}
}
