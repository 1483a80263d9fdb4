/*
 * Adapter for the home page list, where each IndexDataModel becomes a row chosen by its type
 * string. "hd" entries become an auto-scrolling image banner with a title and a page indicator.
 * "news" entries become a titled block holding a nested ListView of IndexVideoModel items. Each
 * row kind keeps its own holder in the view tag, and getViewTypeCount lets the ListView recycle
 * the two kinds separately. Tapping a banner image or a nested item starts WebViewActivity with
 * that item's fields as extras. The shared BitmapUtils has its default loading and failure images
 * reset before each bind, and setList must be called before rows are drawn.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.WebViewActivity;
import com.ralnoro.bluevideo.model.IndexDataModel;
import com.ralnoro.bluevideo.model.IndexVideoModel;
import com.ralnoro.bluevideo.utils.DateUtils;
import com.ralnoro.bluevideo.view.SingleListview;
import com.ralnoro.bluevideo.view.autoscrollview.AutoScrollViewPager;
import com.ralnoro.bluevideo.view.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends BaseAdapter {
	/**
	 * This value must stay below getViewTypeCount, because the ListView uses view types as indices
	 * from 0 to count-1.
	 */
	private static final int TYPE_NEWS = 1;
	private List<IndexDataModel> list;
	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils mBitmapUtils;
	/**
	 * Replaced with a new instance each time a news row binds, so it refers only to the most
	 * recently bound block.
	 */
	private MyAdapter<IndexVideoModel> myAdapter;

	public IndexAdapter(Context context, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public int getItemViewType(int position) {
		// Type 0 is the banner and type 1 (TYPE_NEWS) is the news block; any other type falls
		// back to the superclass value, which is 0, so such rows are drawn as banners.
		final IndexDataModel newses = (IndexDataModel) getItem(position);
		if (newses != null) {
			if ("hd".equals(newses.getType())) {//滚动图片
				return 0;
			} else if ("news".equals(newses.getType())) {//新闻
				// get(0) is read only when the list holds an item: a "news" entry with an empty
				// list is a news block too.
				IndexVideoModel indexVideoModel = newses.getList().isEmpty() ? null : newses.getList().get(0);
				return TYPE_NEWS;
			}
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Covers exactly the two values getItemViewType returns: 0 and TYPE_NEWS.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0://滚动图片 专题
			convertView = initHdConvertView(position, convertView, parent);
			break;
		case TYPE_NEWS://新闻文章
			convertView = initNewsConvertView(position, convertView, parent);
			break;
		default:
			break;
		}

		return convertView;
	}

	static class HdViewHolder {
		AutoScrollViewPager autoscrollviewpager;
		TextView autoscrollview_title;
		RelativeLayout title_rl,scroll_rl;
		CirclePageIndicator indicator;
	}

	static class NewsViewHolder {
		ListView index_listview;
		TextView title_top;
	}

	public List<IndexDataModel> getList() {
		return list;
	}

	public void setList(List<IndexDataModel> list) {
		this.list = list;
	}

	/**
	 * 初始化滚动专题convertView
	 */
	private View initHdConvertView(final int position, View hdConvertView, ViewGroup parent) {
		// Binds a banner row: it reuses or inflates the view, then builds one ImageView per item
		// and hands them to a new pager adapter.
		final HdViewHolder hdViewHolder;
		if (hdConvertView != null) {
			hdViewHolder = (HdViewHolder) hdConvertView.getTag();
		} else {
			hdConvertView = mInflater.inflate(R.layout.auto_scroll_view_layout, parent, false);
			hdViewHolder = new HdViewHolder();
			hdViewHolder.autoscrollviewpager = (AutoScrollViewPager) hdConvertView
					.findViewById(R.id.autoscrollviewpager);
			hdViewHolder.title_rl = (RelativeLayout) hdConvertView.findViewById(R.id.title_rl);
			hdViewHolder.scroll_rl=(RelativeLayout) hdConvertView.findViewById(R.id.scroll_rl);
			DisplayMetrics metric=Womedia.getInstance(context).getApp().getMetric();
			int width = metric.widthPixels;
			// The banner is half the screen width tall. For example, a width of 1080 gives 540.
			int heitht = width*1/2;
			AbsListView.LayoutParams ly=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,heitht);
			hdViewHolder.scroll_rl.setLayoutParams(ly);
			hdViewHolder.autoscrollview_title = (TextView) hdConvertView.findViewById(R.id.autoscrollview_title);
			hdViewHolder.indicator = (CirclePageIndicator) hdConvertView.findViewById(R.id.indicator);
			hdConvertView.setTag(hdViewHolder);
		}

		// A new list is built on every bind, so a recycled banner gets fresh pages instead of the
		// previous row's images.
		final ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
		
		final IndexDataModel newses = (IndexDataModel) getItem(position);

		// getList() must not be null, because the loop iterates it directly.
		final List<IndexVideoModel> list = newses.getList();
		for (final IndexVideoModel news : list) {
			ImageView image_view = new ImageView(context);
			LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			image_view.setLayoutParams(ly);
			image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The defaults are set on the shared BitmapUtils, so they also apply to later display
			// calls made for other rows.
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
       	 	mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.display(image_view, news.getPic());
			imageViewList.add(image_view);
			
			// The listener captures the loop's final item, so each image opens its own entry.
			image_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both link types ("qdlsjj" and any other) open WebViewActivity (the video page);
					// both receive the same extras. getLinktype() must not be null.
					if(news.getLinktype().equals("qdlsjj")){//专题
						Intent intent=new Intent(context,WebViewActivity.class);
				        intent.putExtra("content", news.getDes());
				        intent.putExtra("id", news.getId());
					    intent.putExtra("title", news.getTitle());
					    intent.putExtra("link", news.getLink());
					    intent.putExtra("vid", news.getPlayVid());
					    intent.putExtra("sharePic", news.getSharepic());
					    intent.putExtra("pic", news.getPic());
						context.startActivity(intent);
					}else{//网页
			          Intent intent=new Intent(context,WebViewActivity.class);
			          intent.putExtra("content", news.getDes());
			          intent.putExtra("id", news.getId());
					  intent.putExtra("title", news.getTitle());
					  intent.putExtra("link", news.getLink());
					  intent.putExtra("vid", news.getPlayVid());
					  intent.putExtra("sharePic", news.getSharepic());
					  intent.putExtra("pic", news.getPic());
				      context.startActivity(intent);
					}
				}
			});
		}
		// With no items, the title, pager and indicator are left as the recycled view had them.
		if (imageViewList.size() > 0) {
			String title = list.get(0).getTitle();
			// Titles longer than 18 characters are cut. For example, a 25-character title becomes
			// its first 18 characters plus "...", and an 18-character title is kept whole.
			if (title.length() > 18)
				title = title.substring(0, 18) + "...";
			hdViewHolder.autoscrollview_title.setText(title);
			hdViewHolder.title_rl.setBackgroundResource(R.color.black_transprent);
			hdViewHolder.autoscrollviewpager.setAdapter(new ImagePagerAdapter(imageViewList));
			// The scroll is restarted on every bind with a new adapter.
			hdViewHolder.autoscrollviewpager.startAutoScroll(6000);
			// The pager's adapter is set first, so the indicator is attached to a pager that
			// already has pages.
			hdViewHolder.indicator.setViewPager(hdViewHolder.autoscrollviewpager);
			hdViewHolder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int arg0) {
					// arg0 is the page index; images were added in list order, so it indexes the
					// same item.
					String title = list.get(arg0).getTitle();
					if (title.length() > 18)
						title = title.substring(0, 18) + "...";
					hdViewHolder.autoscrollview_title.setText(title);

				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}
		return hdConvertView;
	}

	/**
	 * 初始化首页新闻convertView
	 */
	private View initNewsConvertView(final int position, View newsConvertView, ViewGroup parent) {
		
		// Binds a news block: it sets the category title and fills the nested ListView with the
		// entry's items.
		NewsViewHolder newsViewHolder;
		if (newsConvertView != null) {
			newsViewHolder = (NewsViewHolder) newsConvertView.getTag();
		} else {
			newsConvertView = mInflater.inflate(R.layout.item_index_category, parent, false);
			newsViewHolder = new NewsViewHolder();
			newsViewHolder.index_listview=(ListView) newsConvertView.findViewById(R.id.index_listview);
			newsViewHolder.title_top=(TextView) newsConvertView.findViewById(R.id.title_top);
			newsConvertView.setTag(newsViewHolder);
		}
		final  IndexDataModel newses = (IndexDataModel) getItem(position);
		 // This resets the same shared BitmapUtils defaults, in the opposite order but to the same
		 // drawable.
		 mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
		 mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
		newsViewHolder.title_top.setText(newses.getCat_name());
		// Each nested row shows its image at half the screen width, the title, the view count and
		// the date converted by DateUtils.timedate.
		myAdapter = new MyAdapter<IndexVideoModel>(mBitmapUtils,R.layout.item_index_layout) {
			
			@Override
			public void bindView(ViewHolder holder,final IndexVideoModel obj) {
				int width=Womedia.getInstance(context).getApp().getMetric().widthPixels;
				holder.setImageResource(R.id.index_iv, obj.getPic(), width/2);
				holder.setText(R.id.title_tv, obj.getTitle());
				holder.setText(R.id.play_num, obj.getViewnum());
				holder.setText(R.id.time_tv, (DateUtils.timedate(obj.getDat())));
			}
		};
		newsViewHolder.index_listview.setAdapter(myAdapter);
		// The nested adapter is attached first, then given the entry's list and told to redraw, so
		// a recycled block shows the new items.
		myAdapter.setmData(newses.getList());
		myAdapter.notifyDataSetChanged();
		new SingleListview(newsViewHolder.index_listview);
		newsViewHolder.index_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list passed to setmData. These extras also include
				// "auth", which banner taps do not send.
				IndexVideoModel obj = newses.getList().get(position);
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("id", obj.getId());
				intent.putExtra("content", obj.getDes());
				intent.putExtra("title", obj.getTitle());
				intent.putExtra("link", obj.getLink());
				intent.putExtra("vid", obj.getPlayVid());
				intent.putExtra("sharePic", obj.getSharepic());
				intent.putExtra("pic", obj.getPic());
				intent.putExtra("auth", obj.getPlayAuth());
				context.startActivity(intent);
				
			}
		});
		return newsConvertView;
	}

	/**
	 * 新闻item右上角类型
	 */
	private void setNewsItemType(TextView type, TextView subTitle, String subTitle_str, int lable) {
		// Label codes 1, 2, 3, 4 and 7 each pick an icon and text and make the type view visible;
		// any other code hides it.
		switch (lable) {
		case 1://图集
			 Drawable atlasDrawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
			 // setCompoundDrawables draws with the drawable's current bounds, so they are set to
			 // its minimum size first.
			 atlasDrawable.setBounds(0,0,atlasDrawable.getMinimumWidth(),atlasDrawable.getMinimumHeight());
			 type.setCompoundDrawables(atlasDrawable, null, null, null);
			 type.setText(R.string.atlas);
			 type.setVisibility(View.VISIBLE);
			break;
		case 2://专题
			 Drawable specialDrawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
			 specialDrawable.setBounds(0,0,specialDrawable.getMinimumWidth(),specialDrawable.getMinimumHeight());
			 type.setCompoundDrawables(specialDrawable, null, null, null);
			 type.setText(R.string.special);
			 type.setVisibility(View.VISIBLE);
			break;
		case 3://直播
			 Drawable liveDrawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
			 liveDrawable.setBounds(0,0,liveDrawable.getMinimumWidth(),liveDrawable.getMinimumHeight());
			 type.setCompoundDrawables(liveDrawable, null, null, null);
			 type.setText(R.string.live);
			 type.setVisibility(View.VISIBLE);
			break;
		case 4://视频
			 // Uses the same icon as case 3 with different text; this is the only branch that
			 // writes subTitle.
			 Drawable videoDrawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
			 videoDrawable.setBounds(0,0,videoDrawable.getMinimumWidth(),videoDrawable.getMinimumHeight());
			 type.setCompoundDrawables(videoDrawable, null, null, null);
			 subTitle.setText(subTitle_str);
			 type.setText(R.string.video);
			 type.setVisibility(View.VISIBLE);
			break;
		case 7://活动
			 Drawable huodongDrawable = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
			 huodongDrawable.setBounds(0,0,huodongDrawable.getMinimumWidth(),huodongDrawable.getMinimumHeight());
			 type.setCompoundDrawables(huodongDrawable, null, null, null);
			 type.setText(R.string.tab_huodong);
			 type.setVisibility(View.VISIBLE);
			break;
		default:
			// For other codes, such as 0 or 5, the type view is hidden and subTitle keeps its
			// current text.
			type.setVisibility(View.GONE);
			break;
		}
	}

}
