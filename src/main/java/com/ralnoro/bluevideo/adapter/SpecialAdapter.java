/*
 * Builds the rows of a list of topic entries, each a Newses whose type and first element pick one
 * of seven row layouts. getItemViewType maps each entry to a type number, and getView sends that
 * number to a matching init method. Each init method inflates its layout once, keeps the child
 * views in a holder stored as the view's tag, and binds the entry's data on every call. The list
 * comes from setList, readNewsMap greys out titles of read items, and topicid turns on a big-image
 * layout for the first two rows. Ad rows run a timed loop through mHandler and AdRunnable that
 * flips between two images every six seconds.
 */
package com.ralnoro.bluevideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.AtlasActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.animation.Rotate3dAnimation;
import com.ralnoro.bluevideo.model.Huodong;
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.model.Newses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题
 */
public class SpecialAdapter extends BaseAdapter {

	/**
	 * Entries to show; null counts as empty in getCount and getItem.
	 */
	private List<Newses> list;
	private Context context;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;
	/**
	 * Message code for the ad rotation loop handled by mHandler.
	 */
	private static final int AD_ROTATION = 1;
	/**
	 * Keys are item ids; a title whose id is a key is drawn in dark grey, and any other title in
	 * black.
	 */
	private Map<String, String> readNewsMap;
	/**
	 * Null when the first constructor builds the adapter, so the big-image branch of
	 * getItemViewType only applies to adapters built by the second.
	 */
	private String topicid;

	/**
	 * For lists that track read items: the caller's map is kept as the same reference, so ids the
	 * caller adds later take effect on the next bind.
	 */
	public SpecialAdapter(Context context, BitmapUtils mBitmapUtils,
			Map<String, String> readNewsMap) {
		super();
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap = readNewsMap;
		mInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * For a topic screen: read state starts empty and nothing in this class adds to it, so every
	 * title here is drawn in black.
	 */
	public SpecialAdapter(Context context, BitmapUtils mBitmapUtils, String topicid) {
		super();
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap=new HashMap<String, String>();
		this.topicid=topicid;
		mInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows that return false are not dispatched as list item clicks; ad and atlas rows set
		// their own click listeners instead, and header rows get none.
		int type = getItemViewType(position);
		switch (type) {
		case 2:// ad
			return false;
		case 0:// hd
			return false;
		case 1:// news
			return true;
		case 3:// atlas
			return false;
		case 4:// image
			return true;
		case 5:// news with pic
			return true;
		case 6:// news with out pic
			return true;
		}
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Type numbers must stay in 0..6 to match getViewTypeCount and the switch in getView.
		// Example: a news entry whose first item has label "1" and non-empty pics gives 3; with
		// topicid "2117", positions 0 and 1 give 4; otherwise an item with a pic but no des gives
		// 5, neither gives 6, and one with a des gives 1.
		Newses newses = (Newses) getItem(position);
		if (newses != null) {
			if ("hd".equals(newses.getType())) {// 头图
				return 0;
			} else if ("news".equals(newses.getType())) {
				// Only the first element decides the layout of a news entry.
				News news = newses.getList().get(0);
				if ("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) {//图集
					return 3;
				}else{
					// This branch is checked before the position test, so only this topic gets
					// big-image rows, and only at positions 0 and 1; later positions use the same
					// pic and des rules as the code below.
					if ("2117".equals(topicid)) {
						if (position==0||position==1) {// 大图
							return 4;
						}
						if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {// 仅标题
							return 6;
						} else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {// 仅标题图
							return 5;
						}
						return 1;
					}
					if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {// 仅标题
						return 6;
					} else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {// 仅标题图
						return 5;
					}
					return 1;
				}

			} else if ("ad".equals(newses.getType())) {
				return 2;
			}
		}
		// Unknown types and null entries fall back to BaseAdapter's default of 0, which getView
		// renders with the header layout.
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// The list keeps a separate recycle pool for each of these seven types.
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views only come from the pool of the same type, so each init method can cast
		// the tag to its own holder.
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			convertView = initPicConvertView(position, convertView, parent);
			break;
		case 1:
			convertView = initNewsConvertView(position, convertView, parent);
			break;
		case 2:
			convertView = initAdViewHolder(position, convertView, parent);
			break;
		case 3:
			convertView = initAtlasConvertView(position, convertView, parent);
			break;
		case 4:
			convertView = initImageViewHolder(position, convertView, parent);
			break;
		case 5:
			convertView = initNewsOnlyPicTitleConvertView(position, convertView, parent);
			break;
		case 6:
			convertView = initNewsOnlyTitle(position, convertView, parent);
			break;
		}
		return convertView;
	}

	public List<Newses> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to update.
	 */
	public void setList(List<Newses> list) {
		this.list = list;
	}

	/** 初始化头图 */
	private View initPicConvertView(int position, View hdConvertView,
			ViewGroup parent) {
		PicViewHolder picViewHolder;
		// A recycled view already has its holder and image height; only new views are measured and
		// sized.
		if (hdConvertView != null) {
			picViewHolder = (PicViewHolder) hdConvertView.getTag();
		} else {
			hdConvertView = mInflater.inflate(
					R.layout.special_listview_top_item_layout, parent, false);
			picViewHolder = new PicViewHolder();
			picViewHolder.top_iv = (ImageView) hdConvertView
					.findViewById(R.id.top_iv);
			// 图片的处理
			DisplayMetrics metrics = Womedia.getInstance(context).getApp()
					.getMetric();

			int screenWidth = metrics.widthPixels;

			// The header image is half the screen width tall; for example, 1080 px wide gives a
			// 540 px high image.
			int height = screenWidth/2;

			LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			picViewHolder.top_iv.setLayoutParams(ly);
			picViewHolder.top_tv = (TextView) hdConvertView
					.findViewById(R.id.top_tv);
			hdConvertView.setTag(picViewHolder);
		}
		Newses newses = (Newses) getItem(position);
		List<Huodong> list = newses.getList();
		// Each element overwrites the same image and text, so the last element of the list is the
		// one that stays shown.
		for (Huodong news : list) {
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils
					.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.display(picViewHolder.top_iv, news.getPic());
			picViewHolder.top_tv.setText(news.getDes());
		}
		return hdConvertView;
	}

	static class PicViewHolder {
		ImageView top_iv;
		TextView top_tv;
	}

	/** 初始化新闻 */
	private View initNewsConvertView(int position, View newsConvertView,
			ViewGroup parent) {
		NewsViewHolder newsViewHolder;
		if (newsConvertView != null) {
			newsViewHolder = (NewsViewHolder) newsConvertView.getTag();
		} else {
			newsConvertView = mInflater.inflate(R.layout.news_item_layout,
					parent, false);
			newsViewHolder = new NewsViewHolder();
			newsViewHolder.news_item_image = (ImageView) newsConvertView
					.findViewById(R.id.news_item_image);
			newsViewHolder.news_item_title = (TextView) newsConvertView
					.findViewById(R.id.news_item_title);
			newsViewHolder.subtitle = (TextView) newsConvertView
					.findViewById(R.id.subtitle);
			newsViewHolder.news_item_type = (TextView) newsConvertView
					.findViewById(R.id.news_item_type);
			newsConvertView.setTag(newsViewHolder);
		}
		// mBitmapUtils is shared with the other row types, which set other default images, so the
		// defaults are set again before each display.
		Newses newses = (Newses) getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// The row shows the first element: the one its layout was chosen for and a tap opens.
		for (News news : newses.getList()) {
			mBitmapUtils.display(newsViewHolder.news_item_image, news.getPic());

			newsViewHolder.news_item_title.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				newsViewHolder.news_item_title.setTextColor(context
						.getResources().getColor(android.R.color.darker_gray));
			} else {
				newsViewHolder.news_item_title.setTextColor(context
						.getResources().getColor(android.R.color.black));
			}
			// Descriptions longer than 33 characters are cut to 30 plus an ellipsis, so a
			// 40-character one shows as 33 characters; one of exactly 33 is shown whole.
			String subt=news.getDes();
			if (subt!=null&&subt.length()>33) {
				newsViewHolder.subtitle.setText(subt.substring(0, 30)+"...");
			}else {
				newsViewHolder.subtitle.setText(subt);
			}
			// The label must parse as an integer; for label 4 the subtitle just set is then
			// replaced by the date string.
			setNewsItemType(newsViewHolder.news_item_type,newsViewHolder.subtitle,
					news.getDat(), Integer.valueOf(news.getLabel()));
			break;
		}
		return newsConvertView;
	}

	static class NewsViewHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView subtitle;
		TextView news_item_type;
	}

	/** 初始化图集 */
	private View initAtlasConvertView(int position, View atlasConvertView,
			ViewGroup parent) {
		AtlasViewHolder atlasViewHolder;
		if (atlasConvertView != null) {
			atlasViewHolder = (AtlasViewHolder) atlasConvertView.getTag();
		} else {
			atlasConvertView = mInflater.inflate(
					R.layout.news_item_atlas_layout, parent, false);
			atlasViewHolder = new AtlasViewHolder();
			atlasViewHolder.atlas_title = (TextView) atlasConvertView
					.findViewById(R.id.atlas_title);
			atlasViewHolder.atlas_ly = (LinearLayout) atlasConvertView
					.findViewById(R.id.atlas_ly);
			atlasConvertView.setTag(atlasViewHolder);
		}
		final Newses newses = (Newses) getItem(position);

		// Only the first element is shown; its title fills the header, and its pics string, split
		// on pipe characters, gives one URL per image.
		atlasViewHolder.atlas_title.setText(newses.getList().get(0).getTitle());

		String pics = newses.getList().get(0).getPics();

		// Falls back to the single pic when pics is empty.
		if (TextUtils.isEmpty(pics)) {
			pics = newses.getList().get(0).getPic();
		}

		if (TextUtils.isEmpty(pics)) {
			return null;
		} else {

			// Recycled views still hold the previous row's images, so they are cleared before this
			// row's images are added.
			atlasViewHolder.atlas_ly.removeAllViews();

			String[] picarray = pics.split("\\|");
			DisplayMetrics mDisplayMetrics = Womedia.getInstance(context)
					.getApp().getMetric();
			int screenWidth = mDisplayMetrics.widthPixels;
			int padding = atlasConvertView.getPaddingLeft()
					+ atlasConvertView.getPaddingRight();
			// Three images share the width left after padding and two 20 px gaps, and the division
			// remainder goes into the second gap so the row fills exactly. Example: a 1080 px
			// screen and 30 px of padding leave 1010, giving images 336 px wide and 252 px high
			// with remainder 2, so the gaps are 22 and 20 px and the total is 1050.
			int imageMagingLeft = 20;// px
			int remainder = (screenWidth - padding - imageMagingLeft * 2) % 3;// 余数
			int width = (screenWidth - padding - imageMagingLeft * 2) / 3;
			int height = width * 3 / 4;
			for (int i = 0; i < picarray.length; i++) {
				ImageView iv = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						width, height);
				// Only the second and third images get a left margin; the first sits against the
				// padding.
				if (i == 1) {
					lp.leftMargin = imageMagingLeft + remainder;
				} else if (i == 2) {
					lp.leftMargin = imageMagingLeft;
				}

				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mBitmapUtils.display(iv, picarray[i]);
				atlasViewHolder.atlas_ly.addView(iv);
			}

			// The image strip and the whole row open the same atlas screen with the first
			// element's fields, because the row is not enabled for item clicks; the transition
			// cast requires the context to be an Activity.
			atlasViewHolder.atlas_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AtlasActivity.class);
					intent.putExtra("id", newses.getList()
							.get(0).getId());
					intent.putExtra("title", newses.getList()
							.get(0).getTitle());
					intent.putExtra("link", newses.getList().get(0)
							.getLink());
					intent.putExtra("sharelink", newses.getList()
							.get(0).getShare_url());
					intent.putExtra("sharePic", newses.getList()
							.get(0).getPic());
					intent.putExtra("des", newses.getList().get(0)
							.getDes());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.no_change);
				}
			});
			atlasConvertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AtlasActivity.class);
					intent.putExtra("id", newses.getList()
							.get(0).getId());
					intent.putExtra("title", newses.getList()
							.get(0).getTitle());
					intent.putExtra("link", newses.getList().get(0)
							.getLink());
					intent.putExtra("sharelink", newses.getList()
							.get(0).getShare_url());
					intent.putExtra("sharePic", newses.getList()
							.get(0).getPic());
					intent.putExtra("des", newses.getList().get(0)
							.getDes());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.no_change);
				}
			});
		}
		return atlasConvertView;
	}

	static class AtlasViewHolder {
		TextView atlas_title;
		LinearLayout atlas_ly;
	}

	/**
	 * Each AD_ROTATION message schedules the next run of its runnable 6 seconds later, so the ad
	 * keeps rotating as long as messages are sent.
	 */
	Handler mHandler = new Handler() {
		// The Handler is bound to the thread that constructs the adapter, so every run of
		// AdRunnable happens there and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AD_ROTATION:// 广告轮转
				postDelayed((Runnable) msg.obj, 6000);
				break;
			}
		};
	};

	/**
	 * Holds the rotation position for one ad view; current indexes newsList modulo its size, so it
	 * stays in range when a rebind changes the list.
	 */
	class AdRunnable implements Runnable {
		private int current;
		private AdViewHolder adViewHolder;
		private List<Huodong> newsList;

		public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList) {
			this.adViewHolder = adViewHolder;
			this.newsList = newsList;
		}

		@Override
		public void run() {
			// An empty list, or a finishing screen, stops the cycle for good, since no further
			// message is sent.
			if (newsList == null || newsList.size() == 0 || ((Activity) context).isFinishing()) {
				return;
			}
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(adViewHolder.image,
					newsList.get(current % newsList.size()).getPic());
			adViewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					News news = newsList.get(current % newsList.size());
					Intent intent = new Intent(context,
							NewsWebviewActivity.class);
					intent.putExtra("id", news.getId());
					intent.putExtra("link", news.getLink());
					intent.putExtra("iscomment", news.isIscomment());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.no_change);
				}
			});
			// With two or more ads, image turns away while image2, loaded with the next ad, turns
			// in. Example with three ads: the runs show 0 then 1, 1 then 2, and 2 then 0, and
			// after the third run current reaches 3 and is reset to 0. With one ad nothing
			// rotates, but the loop keeps running.
			if (newsList.size() > 1) {
				bitmapUtils.display(adViewHolder.image2,
						newsList.get((current + 1) % newsList.size()).getPic());
				applyRotation(adViewHolder.image, 0, 90);
				applyRotation(adViewHolder.image2, -90, 0);
				current++;
			}
			// Resetting after each full cycle keeps current from growing without bound while the
			// loop runs.
			if (current % newsList.size() == 0) {
				current = 0;
			}
			// Every run ends by handing itself to mHandler for the next run; skipping this line
			// would stop the rotation.
			mHandler.obtainMessage(SpecialAdapter.AD_ROTATION, this).sendToTarget();
		}

		/**
		 * Both angles turn about the centre of fl_main, so the two images share one axis; the
		 * frame must already be laid out, or its size reads as zero. fillAfter keeps each image at
		 * its end angle after the 500 ms animation.
		 */
		private void applyRotation(ImageView iv, float start, float end) {
			// Find the center of the frame
			final float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
			final float centerY = adViewHolder.fl_main.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start,
					end, centerX, centerY);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			iv.startAnimation(rotation);
		}
	}

	/**
	 * runnable is created on the first bind of the view and stays with it, so a recycled ad view
	 * keeps a single loop.
	 */
	static class AdViewHolder {
		ImageView image;
		FrameLayout fl_main;
		ImageView image2;
		AdRunnable runnable;
	}

	/** 初始化广告 */
	private View initAdViewHolder(int position, View adConvertView,
			ViewGroup parent) {
		AdViewHolder adViewHolder;
		if (adConvertView != null) {
			adViewHolder = (AdViewHolder) adConvertView.getTag();
		} else {
			adConvertView = mInflater.inflate(R.layout.rotate, parent, false);
			adViewHolder = new AdViewHolder();
			adViewHolder.fl_main = (FrameLayout) adConvertView
					.findViewById(R.id.fl_main);
			adViewHolder.image = (ImageView) adConvertView
					.findViewById(R.id.image);
			adViewHolder.image2 = (ImageView) adConvertView
					.findViewById(R.id.image2);
			adConvertView.setTag(adViewHolder);
		}

		Newses newses = (Newses) getItem(position);
		// Each ad row's view runs its own rotation cycle, over the ads of the row it is bound to
		// now.
		if (adViewHolder.runnable == null) {
			adViewHolder.runnable = new AdRunnable(adViewHolder, newses.getList());
			mHandler.post(adViewHolder.runnable);
		}
		// Rebinding a recycled view points its running loop at the new row's ads; current is kept
		// and applied modulo the new size.
		adViewHolder.runnable.newsList = newses.getList();
		return adConvertView;
	}

	static class ImageHolder {
		ImageView imageView;
	}

	/** 初始化大图 */
	private View initImageViewHolder(int position, View imageConvertView,
			ViewGroup parent) {
		ImageHolder imageHolder;
		if (imageConvertView != null) {
			imageHolder = (ImageHolder) imageConvertView.getTag();
		} else {
			imageConvertView = mInflater.inflate(R.layout.image_view_layout,
					parent, false);
			imageHolder = new ImageHolder();

			int width = Womedia.getInstance(context).getApp().getMetric().widthPixels;
			// The big image is a quarter of the screen width tall; for example, 1080 px wide gives
			// 270 px.
			int height = width / 4;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					width, height);

			imageHolder.imageView = (ImageView) imageConvertView
					.findViewById(R.id.imageView);
			imageHolder.imageView.setLayoutParams(params);
			imageConvertView.setTag(imageHolder);
		}

		Newses newses = (Newses) getItem(position);
		// Each check guards the next one, so a null entry, null list, empty list or empty pic
		// skips loading.
		if(newses != null && newses.getList() != null && newses.getList().size() > 0 && !TextUtils.isEmpty(newses.getList().get(0).getPic())){
			
			mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
			mBitmapUtils.display(imageHolder.imageView, newses.getList().get(0).getPic());
		}
		return imageConvertView;
	}

	static class NewsOnlyTitleHolder {
		TextView news_item_title;
		TextView date;
		TextView news_item_type;
	}

	/** 初始化仅标题 */
	private View initNewsOnlyTitle(int position, View convertView,
			ViewGroup parent) {
		NewsOnlyTitleHolder mNewsOnlyTitleHolder;
		if (convertView != null) {
			mNewsOnlyTitleHolder = (NewsOnlyTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
			mNewsOnlyTitleHolder = new NewsOnlyTitleHolder();
			mNewsOnlyTitleHolder.news_item_title = (TextView) convertView
					.findViewById(R.id.news_item_title);
			mNewsOnlyTitleHolder.date = (TextView) convertView
					.findViewById(R.id.date);
			mNewsOnlyTitleHolder.news_item_type = (TextView) convertView
					.findViewById(R.id.news_item_type);
			convertView.setTag(mNewsOnlyTitleHolder);
		}

		Newses newses = (Newses) getItem(position);
		// Binds only when the entry has at least one element.
		News news = null;
		if (newses != null && newses.getList() != null
				&& newses.getList().size() > 0) {
			news = newses.getList().get(0);
		}
		if (news != null) {
			mNewsOnlyTitleHolder.news_item_title.setText(news.getTitle());
			// For label 4, setNewsItemType writes the same date into this view again; other labels
			// leave it as set here.
			mNewsOnlyTitleHolder.date.setText(news.getDat());
			setNewsItemType(mNewsOnlyTitleHolder.news_item_type,mNewsOnlyTitleHolder.date,
					news.getDat(),Integer.valueOf(news.getLabel()));
		}

		return convertView;
	}

	static class NewsOnlyPicTitleHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView date;
		TextView news_item_type;
	}

	/** 初始化 仅标题图 */
	private View initNewsOnlyPicTitleConvertView(int position,
			View newsConvertView, ViewGroup parent) {
		NewsOnlyPicTitleHolder mNewsOnlyPicTitleHolder;
		if (newsConvertView != null) {
			mNewsOnlyPicTitleHolder = (NewsOnlyPicTitleHolder) newsConvertView
					.getTag();
		} else {
			newsConvertView = mInflater.inflate(
					R.layout.news_item_only_pic_title_layout, parent, false);
			mNewsOnlyPicTitleHolder = new NewsOnlyPicTitleHolder();
			mNewsOnlyPicTitleHolder.news_item_image = (ImageView) newsConvertView
					.findViewById(R.id.news_item_image);
			mNewsOnlyPicTitleHolder.news_item_title = (TextView) newsConvertView
					.findViewById(R.id.news_item_title);
			mNewsOnlyPicTitleHolder.date = (TextView) newsConvertView
					.findViewById(R.id.date);
			mNewsOnlyPicTitleHolder.news_item_type = (TextView) newsConvertView
					.findViewById(R.id.news_item_type);
			newsConvertView.setTag(mNewsOnlyPicTitleHolder);
		}
		Newses newses = (Newses) getItem(position);
		// The defaults are set again because other row types change them on the shared
		// mBitmapUtils.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// As in the news row, the first element is shown.
		for (News news : newses.getList()) {
			mBitmapUtils.display(mNewsOnlyPicTitleHolder.news_item_image,
					news.getPic());
			mNewsOnlyPicTitleHolder.news_item_title.setText(news.getTitle());
			// Uses the same read-state colouring as the news row.
			if (readNewsMap.containsKey(news.getId())) {
				mNewsOnlyPicTitleHolder.news_item_title.setTextColor(context
						.getResources().getColor(android.R.color.darker_gray));
			} else {
				mNewsOnlyPicTitleHolder.news_item_title.setTextColor(context
						.getResources().getColor(android.R.color.black));
			}
			mNewsOnlyPicTitleHolder.date.setText(news.getDat());
			setNewsItemType(mNewsOnlyPicTitleHolder.news_item_type,mNewsOnlyPicTitleHolder.date,
					news.getDat(),Integer.valueOf(news.getLabel()));
			break;
		}
		return newsConvertView;
	}

	/**
	 * Shows the tag view with an icon and text for labels 1, 2, 3, 4 and 7, and hides it for any
	 * other value. Each drawable needs explicit bounds because setCompoundDrawables draws with the
	 * bounds it is given. Only label 4 touches subtitle, setting it to subtitleStr.
	 */
	private void setNewsItemType(TextView textView,TextView subtitle, String subtitleStr, int lable) {
		switch (lable) {
		case 1:// 图集
			Drawable topDrawable1 = context.getResources().getDrawable(
					R.drawable.news_item_atlas_icon);
			topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(),
					topDrawable1.getMinimumHeight());
			textView.setCompoundDrawables(topDrawable1, null,
					null, null);
			textView.setText(R.string.atlas);
			textView.setVisibility(View.VISIBLE);
			break;
		case 2:// 专题
			Drawable topDrawable2 = context.getResources().getDrawable(
					R.drawable.news_item_special_icon);
			topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(),
					topDrawable2.getMinimumHeight());
			textView.setCompoundDrawables(topDrawable2, null,
					null, null);
			textView.setText(R.string.special);
			textView.setVisibility(View.VISIBLE);
			break;
		case 3:// 直播
			Drawable topDrawable3 = context.getResources().getDrawable(
					R.drawable.news_item_live_icon);
			topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(),
					topDrawable3.getMinimumHeight());
			textView.setCompoundDrawables(topDrawable3, null,
					null, null);
			textView.setText(R.string.live);
			textView.setVisibility(View.VISIBLE);
			break;
		case 4:// 视频
			Drawable topDrawable4 = context.getResources().getDrawable(
					R.drawable.news_item_live_icon);
			topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(),
					topDrawable4.getMinimumHeight());
			textView.setCompoundDrawables(topDrawable4, null,
					null, null);
			subtitle.setText(subtitleStr);
			textView.setText(R.string.video);
			textView.setVisibility(View.VISIBLE);
			break;
		case 7://活动
			Drawable topDrawable7 = context.getResources().getDrawable(
					R.drawable.news_item_huodong_icon);
			topDrawable7.setBounds(0, 0, topDrawable7.getMinimumWidth(),
					topDrawable7.getMinimumHeight());
			textView.setCompoundDrawables(topDrawable7, null,
					null, null);
			textView.setText(R.string.tab_huodong);
			textView.setVisibility(View.VISIBLE);
			break;
		default:
			// Hiding the tag keeps a recycled row from showing the previous item's tag.
			textView.setVisibility(View.GONE);
			break;
		}
	}
}
