/*
 * Binds a list of Newses records to list rows, choosing one of seven row layouts from each
 * record's type, its first News's label, picture and description, and the category's id. The
 * caller sets the rows with setList; until then the adapter reports no rows. getView asks
 * getItemViewType for the row's kind and sends it to a matching init method. Each init method
 * reuses the recycled view's holder or inflates a new layout, then fills it in. All row kinds
 * share one BitmapUtils whose default images are reset before loading, and a shared map of read
 * ids that greys out titles. Carousel rows and picture rows start the matching detail activity
 * when tapped, with transition animations. Ad rows keep a Handler loop that runs their AdRunnable
 * again every 6000 ms until the hosting activity finishes.
 */
package com.ralnoro.bluevideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.AtlasActivity;
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.SpecialActivity;
import com.ralnoro.bluevideo.animation.Rotate3dAnimation;
import com.ralnoro.bluevideo.model.Huodong;
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.model.NewsClassify;
import com.ralnoro.bluevideo.model.Newses;
import com.ralnoro.bluevideo.view.autoscrollview.AutoScrollViewPager;
import com.ralnoro.bluevideo.view.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {

    /**
     * Message code that MyHandler turns into a delayed re-post of an AdRunnable.
     */
    private static final int AD_ROTATION = 1;
    /**
     * Ids of news already read; only containsKey is used here, so the map's values do not matter.
     * Read titles are drawn dark gray and unread ones black.
     */
    private Map<String,String> readNewsMap;

    /**
     * Rows to show; null until setList is called, which getCount reports as zero rows.
     */
    private List<Newses> list;
    private Context context;
    /**
     * One image loader for every row kind; each init method sets its own default loading and
     * failed images before calling display, because the configuration carries over between calls.
     */
    private BitmapUtils mBitmapUtils;
    private LayoutInflater mInflater;
    /**
     * Category of the list; when its id is "2117", the first two news rows are drawn as wide
     * banner images (view type 4).
     */
    private NewsClassify newsClassify;

    public NewsAdapter(Context context, BitmapUtils bitmapUtils, Map<String,String> rmap,NewsClassify newsClassify) {
        this.context = context;
        mBitmapUtils = bitmapUtils;
        readNewsMap = rmap;
        this.newsClassify = newsClassify;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaves newsClassify null, so the "2117" banner rule never applies, and starts with an empty
     * read map, so every title is black.
     */
    public NewsAdapter(Context context, BitmapUtils bitmapUtils) {
        this.context = context;
        mBitmapUtils = bitmapUtils;
        readNewsMap= new HashMap<String,String>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes position is within 0..getCount()-1 once a list is set.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	// Only plain, pic-and-title, title-only and banner rows (types 1, 5, 6, 4) report enabled;
    	// carousel, ad and atlas rows (0, 2, 3) report disabled and set click listeners on their
    	// own views instead.
    	boolean enabled = false;
    	int type = getItemViewType(position);
    	switch (type) {
    	case 1:
    		enabled= true;
    		break;
    	case 4:
    		enabled= true;
    		break;
    	case 5:
    		enabled= true;
    		break;
    	case 6:
    		enabled= true;
    		break;
    	default:
    		break;
    	}
    	return enabled;
    }
    
    @Override
    public int getItemViewType(int position) {
    	// Example: a "news" record whose first News has label "1" and non-empty pics is type 3; in
    	// category "2117" the rows at positions 0 and 1 are type 4; otherwise, no pic and no
    	// description gives 6, a pic without description gives 5, and anything else gives 1.
    	int viewType = 0;
    	Newses newses = (Newses)getItem(position);
    	 
    	if(newses != null) {
    		if("hd".equals(newses.getType())) {
    			viewType = 0;
    		}else if("news".equals(newses.getType())) {
    			// Only the first News decides the row kind, so a "news" record must hold at least
    			// one News.
    			News news = newses.getList().get(0);
    			if("1".equals(news.getLabel())&&!TextUtils.isEmpty(news.getPics())) {
    				viewType = 3;
    			}else if(newsClassify!= null&&"2117".equals(newsClassify.getId())){
    				if(position==0||position==1){
    					viewType = 4;
    				}else{
    					// A News with a description but no picture falls to type 1, the plain news
    					// layout.
    					if(TextUtils.isEmpty(news.getPic())&&TextUtils.isEmpty(news.getDes())){
    						viewType = 6;
    					}else if(!TextUtils.isEmpty(news.getPic())&&TextUtils.isEmpty(news.getDes())){
    						viewType = 5;
    					}else{
    						viewType = 1;
    					}
    				}
    			}else{
    				if(TextUtils.isEmpty(news.getPic())&&TextUtils.isEmpty(news.getDes())){
						viewType = 6;
					}else if(!TextUtils.isEmpty(news.getPic())&&TextUtils.isEmpty(news.getDes())){
						viewType = 5;
					}else{
						viewType = 1;
					}
    			}
    		}else if("ad".equals(newses.getType())) {
    			viewType = 2;
    		}else{
    			// BaseAdapter's default view type is 0, the same value as "hd" carousel rows.
    			viewType = super.getItemViewType(position);
    		}
    	}else{
    		viewType = super.getItemViewType(position);
    	}
    	return viewType;
    }
    
    @Override
    public int getViewTypeCount() {
    	// Must exceed the largest value getItemViewType returns (6), or ListView cannot keep a
    	// recycle bin for that row kind.
    	return 7;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
       
        // The recycled convertView always comes from a row of the same type, so each init method
        // can cast its tag to its own holder class.
        switch (getItemViewType(position)) {
		case 0:
			view = initHdConvertView(position, convertView, parent);
			break;
		case 1:
			view = initNewsConvertView(position, convertView, parent);
			break;
		case 2:
			view = initAdViewHolder(position, convertView, parent);
			break;
		case 3:
			view = initAtlasConvertView(position, convertView, parent);
			break;
		case 4:
			view = initImageViewHolder(position, convertView, parent);
			break;
		case 5:
			view = initNewsOnlyPicTitleConvertView(position, convertView, parent);
			break;
		case 6:
			view = initNewsOnlyTitle(position, convertView, parent);
			break;
		default:
			break;
		}
        
        return view;
    }

    public List<Newses> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference, not a copy, and does not refresh the list view itself.
     */
    public void setList(List<Newses> list) {
        this.list = list;
    }
    
    private View initHdConvertView(int position, View convertView, ViewGroup parent) {
    	
    	// A recycled view already has its holder in its tag; only a fresh inflate builds one and
    	// does the one-time sizing.
    	HdViewHolder hdViewHolder = null;
    	if (convertView != null) {
            hdViewHolder = (HdViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.auto_scroll_view_layout, parent,
                    false);
            hdViewHolder = new HdViewHolder();
            hdViewHolder.autoscrollviewpager = (AutoScrollViewPager)convertView.findViewById(R.id.autoscrollviewpager);
			// 获取屏幕宽度
			int screenWidth = Womedia.getInstance(context).getApp()
					.getMetric().widthPixels;
			// 得到高度
			int height = screenWidth*2/3;
			// 设置轮播view的高度和宽度
			LayoutParams ly = new LayoutParams(LayoutParams.MATCH_PARENT,
					height);
			// Carousel height is two thirds of the screen width; for example a 1080 px wide screen
			// gives 1080*2/3 = 720 px.
			hdViewHolder.autoscrollviewpager.setLayoutParams(ly);
			
			hdViewHolder.autoscrollview_title = (TextView)convertView.findViewById(R.id.autoscrollview_title);
			hdViewHolder.indicator = (CirclePageIndicator)convertView.findViewById(R.id.indicator);
            convertView.setTag(hdViewHolder);
        }
    	
    	// Each bind builds new page views and a new pager adapter from the current record, so a
    	// recycled carousel shows the new row's items.
    	ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
    	
    	Newses newses = (Newses)getItem(position);
    	final List<Huodong> list = newses.getList();
    	// One ImageView per list item, in list order, so page index i corresponds to list item i.
    	for(final News news: list) {
    		ImageView imageView = new ImageView(context);
			LayoutParams ly = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(ly);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// Both defaults are set inside the loop, before each display call, because the loader
			// is shared with other row kinds.
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.display(imageView, news.getPic());
			imageViewList.add(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Label routes the tap: "0" opens the web view, "1" the atlas, "2" the special
					// topic, and "3" and "4" the live screen; any other label opens nothing.
					if("0".equals(news.getLabel())) {
						intent = new Intent(context,NewsWebviewActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("iscomment", news.isIscomment());
					}else if("1".equals(news.getLabel())) {
						intent = new Intent(context,AtlasActivity.class);
						intent.putExtra("title", news.getTitle());
						intent.putExtra("id", news.getId());
					}else if("2".equals(news.getLabel())) {
						intent = new Intent(context,SpecialActivity.class);
						intent.putExtra("topicid", news.getKeys());
					}else if("3".equals(news.getLabel())) {
						intent = new Intent(context,LiveActivity.class);
						intent.putExtra("category", news.getKeys());
					}else if("4".equals(news.getLabel())) {
						intent = new Intent(context,LiveActivity.class);
						intent.putExtra("category", news.getKeys());
					}
					// These extras are added for every routed label; for label "1" the title extra
					// is written again with the same value.
					if(intent != null) {
						intent.putExtra("link", news.getLink());
						intent.putExtra("sharelink", news.getShare_url());
						intent.putExtra("title", news.getTitle());
						intent.putExtra("sharePic", news.getPic());
						intent.putExtra("des", news.getDes());
						
						// context must be an Activity, because overridePendingTransition is called
						// through a cast.
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					}
				}
			});
    	}
    	// With no items, the previous title, pager adapter and indicator stay on a recycled view.
    	if(imageViewList.size() > 0) {
    		String title = list.get(0).getTitle();
    		// Titles over 18 characters are cut: a 25-character title shows its first 18
    		// characters plus "...".
    		if(title.length() > 18) {
    			title = title.substring(0, 18) + "...";
    		}
    		String lable = list.get(0).getLabel();
    		// Label "1" shows the atlas icon, "2" the special icon, "3" the live icon; "0" and
    		// other labels set no icon.
    		if(!"0".equals(lable)) {
    			Drawable drawable = null;
    			if("1".equals(lable)) {
    			    drawable =  context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
    			}else if("2".equals(lable)) {
                    drawable=  context.getResources().getDrawable(R.drawable.news_item_special_icon);
                }else if("3".equals(lable)) {
                    drawable =  context.getResources().getDrawable(R.drawable.news_item_live_icon);
                }
    			if(drawable != null){
    				// 这一步必须要做,否则不会显示.
    				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    				hdViewHolder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
    			}
    		}
    		hdViewHolder.autoscrollview_title.setText(title);
			// The indicator is bound only after the pager has its adapter.
			hdViewHolder.autoscrollviewpager.setAdapter(new ImagePagerAdapter(imageViewList));
			hdViewHolder.indicator.setViewPager(hdViewHolder.autoscrollviewpager);
			final HdViewHolder holder = hdViewHolder;
			hdViewHolder.indicator.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// arg0 is the selected page index; since pages follow list order, it also
					// indexes the item whose title and icon to show.
					String title = list.get(arg0).getTitle();
					if(title.length() > 18) {
		    			title = title.substring(0, 18) + "...";
		    		}
					String lable = list.get(arg0).getLabel();
		    		if(!"0".equals(lable)) {
		    			Drawable drawable = null;
		    			if("1".equals(lable)) {
		    			    drawable =  context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
		    			}else if("2".equals(lable)) {
		                    drawable=  context.getResources().getDrawable(R.drawable.news_item_special_icon);
		                }else if("3".equals(lable)) {
		                    drawable =  context.getResources().getDrawable(R.drawable.news_item_live_icon);
		                }
		    			if(drawable != null){
		    				// 这一步必须要做,否则不会显示.
		    				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		    				holder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
		    			}
		    		}
					holder.autoscrollview_title.setText(title);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
    	}
    	
    	return convertView;
    }
    
    private View initNewsConvertView(int position, View convertView, ViewGroup parent) {
    	NewsViewHolder newsViewHolder = null;
    	if (convertView != null) {
            // Same holder reuse as in the carousel row, with the plain news layout.
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_layout, parent,
                    false);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.news_item_image = (ImageView)convertView.findViewById(R.id.news_item_image);
            newsViewHolder.news_item_title = (TextView)convertView.findViewById(R.id.news_item_title);
            newsViewHolder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
            newsViewHolder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
            convertView.setTag(newsViewHolder);
            
        } 
    	
    	Newses newses = (Newses)getItem(position);
    	mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
    	// The row shows the first News of the list: the one its layout was chosen for and a tap
    	// opens.
    	for(News news : newses.getList()) {
    		mBitmapUtils.display(newsViewHolder.news_item_image, news.getPic());
    		newsViewHolder.news_item_title.setText(news.getTitle());
    		// An id found in readNewsMap greys the title; the color is always set, since a
    		// recycled view may carry the other color.
    		if(readNewsMap.containsKey(news.getId())){
    			newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
    		}else{
    			newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(android.R.color.black));
    		}
    		String subt = news.getDes();
    		// Descriptions longer than 33 characters are cut to 30 plus "...": a 40-character text
    		// becomes 33 characters; exactly 33 stays whole.
    		if(subt != null && subt.length() > 33) {
    			newsViewHolder.subtitle.setText(subt.substring(0, 30) + "...");
    		}else {
    			newsViewHolder.subtitle.setText(subt);
    		}
    		// The label must parse as an integer, or Integer.valueOf throws; label 4 also replaces
    		// the subtitle with the date string.
    		setNewsItemType(newsViewHolder.news_item_type, newsViewHolder.subtitle, news.getDat(), Integer.valueOf(news.getLabel()));
    		break;
    	}
        return convertView;
    }
    
    private View initAtlasConvertView(int position, View convertView, ViewGroup parent) {
    	AtlasViewHolder atlasViewHolder = null;
    	if(convertView != null) {
    		atlasViewHolder = (AtlasViewHolder)convertView.getTag();
    	}else {
    		convertView = mInflater.inflate(R.layout.news_item_atlas_layout, parent, false);
    		atlasViewHolder = new AtlasViewHolder();
    		atlasViewHolder.atlas_title = (TextView)convertView.findViewById(R.id.atlas_title);
    		atlasViewHolder.atlas_ly = (LinearLayout)convertView.findViewById(R.id.atlas_ly);
    		convertView.setTag(atlasViewHolder);
    	}
    	final Newses newses = (Newses)getItem(position);
    	// The atlas row uses only the first News for its title, images and tap extras.
    	atlasViewHolder.atlas_title.setText(newses.getList().get(0).getTitle());
    	String pics = newses.getList().get(0).getPics();
    	// Falls back to the single picture when there is no picture list.
    	if(TextUtils.isEmpty(pics)){
    		pics = newses.getList().get(0).getPic();
    	}
    	if(TextUtils.isEmpty(pics)) {
    		convertView = null;
    	}else {
    		// Clears thumbnails left by the row this view showed before.
    		atlasViewHolder.atlas_ly.removeAllViews();
    		// The pipe is escaped because split takes a regular expression; "a|b|c" yields three
    		// URLs.
    		String[] picarray = pics.split("\\|");
    		DisplayMetrics mDisplayMetrics = Womedia.getInstance(context).getApp().getMetric();
			int screenWidth = mDisplayMetrics.widthPixels;
			int padding = convertView.getPaddingLeft()+convertView.getPaddingRight();
			int imageMagingLeft = 20;
			// Three equal widths fill the row: with a 1080 px screen and 30 px of padding,
			// 1080-30-40 = 1010 gives width 336 and remainder 2, so height is 336*3/4 = 252.
			int remainder = (screenWidth-padding-(2*imageMagingLeft))%3;
			int width = (screenWidth-padding-(2*imageMagingLeft))/3;
			int height = (width*3)/4;
    		for(int i=0;i<picarray.length;i++) {
    			ImageView iv = new ImageView(context);
    			LayoutParams lp = new LayoutParams(width, height);
    			// The second image also takes the leftover pixels (20+2 = 22 in the example), so
    			// 3*336+22+20 = 1050 fills the padded width; images past the third get no margin.
    			if(i==1){
    				lp.leftMargin = imageMagingLeft+remainder;
    			}else if(i==2){
    				lp.leftMargin = imageMagingLeft;
    			}
    			iv.setLayoutParams(lp);
    			iv.setScaleType(ScaleType.CENTER_CROP);
    			mBitmapUtils.display(iv, picarray[i]);
    			atlasViewHolder.atlas_ly.addView(iv);
    		}
    		// The image strip and the whole row both open the atlas screen with the same extras.
    		atlasViewHolder.atlas_ly.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(context,AtlasActivity.class);
    				intent.putExtra("id", newses.getList().get(0).getId());
    				intent.putExtra("title", newses.getList().get(0).getTitle());
    				intent.putExtra("link", newses.getList().get(0).getLink());
    				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
    				intent.putExtra("sharePic", newses.getList().get(0).getPic());
    				intent.putExtra("des", newses.getList().get(0).getDes());
    				context.startActivity(intent);
    				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    			}
    		});
    		convertView.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(context,AtlasActivity.class);
    				intent.putExtra("id", newses.getList().get(0).getId());
    				intent.putExtra("title", newses.getList().get(0).getTitle());
    				intent.putExtra("link", newses.getList().get(0).getLink());
    				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
    				intent.putExtra("sharePic", newses.getList().get(0).getPic());
    				intent.putExtra("des", newses.getList().get(0).getDes());
    				context.startActivity(intent);
    				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    			}
    		});
    	}
    	
    	return convertView;
    }
    
    private View initAdViewHolder(int position, View convertView, ViewGroup parent) {
    	AdViewHolder adViewHolder = null;
    	if(convertView != null) {
    		adViewHolder = (AdViewHolder)convertView.getTag();
    	}else {
    		convertView = mInflater.inflate(R.layout.rotate, parent, false);
    		adViewHolder = new AdViewHolder();
    		adViewHolder.fl_main = (FrameLayout) convertView.findViewById(R.id.fl_main);
    		adViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
    		adViewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
    		convertView.setTag(adViewHolder);
    	}

    	Newses newses = (Newses)getItem(position);
        // Each ad row's view runs its own rotation, over the ads of the row it is bound to now.
        if (adViewHolder.runnable == null){
            // The runnable is made once per row view and started at once; it then keeps itself
            // scheduled through its handler.
            adViewHolder.runnable = new AdRunnable(adViewHolder, newses.getList());
            adViewHolder.runnable.mHandler.post(adViewHolder.runnable);
        }
        // On rebinding, only the ad list is swapped; the running loop reads it on its next pass,
        // and the modulo in run keeps the index within a shorter list.
        adViewHolder.runnable.newsList = newses.getList();
        return convertView;
    }
    
    private View initImageViewHolder(int position, View convertView, ViewGroup parent) {
    	 ImageHolder imgaeholder = null;
    	 if(convertView != null) {
    		 imgaeholder = (ImageHolder)convertView.getTag();
    	 }else {
    		 convertView = mInflater.inflate(R.layout.image_view_layout, parent, false);
    		 imgaeholder = new ImageHolder();
    		 
    		 int width = Womedia.getInstance(context).getApp().getMetric().widthPixels;
    		 // Banner height is a quarter of the screen width; 1080 px wide gives 270 px.
    		 int height = width / 4;
    		 AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
    		 
    		 imgaeholder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
    		 imgaeholder.imageView.setLayoutParams(params);
    		 convertView.setTag(imgaeholder);
    	 }
    	 
    	 Newses newses = (Newses) getItem(position);
    	 // Loads a picture only when the record has a first News with a non-empty pic URL.
    	 if(newses != null && newses.getList() != null && newses.getList().size() > 0 && !TextUtils.isEmpty(newses.getList().get(0).getPic())) {
    		 mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
    		 mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
    		 mBitmapUtils.display(imgaeholder.imageView, newses.getList().get(0).getPic());
    	 }
    	 
    	 return convertView;
    }
    
    private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
    	NewsOnlyTitleHolder mNewsOnlyTitleHolder = null;
    	if(convertView != null) {
    		mNewsOnlyTitleHolder = (NewsOnlyTitleHolder)convertView.getTag();
    	}else {
    		convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
    		mNewsOnlyTitleHolder = new NewsOnlyTitleHolder();
    		mNewsOnlyTitleHolder.news_item_title = (TextView)convertView.findViewById(R.id.news_item_title);
    		mNewsOnlyTitleHolder.date = (TextView)convertView.findViewById(R.id.date);
    		mNewsOnlyTitleHolder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
    		convertView.setTag(mNewsOnlyTitleHolder);
    	}
    	Newses newses = (Newses)getItem(position);
    	News news = null;
    	// Null-safe: with no record or an empty list, a recycled view keeps its earlier text.
    	if(newses != null && newses.getList() != null && newses.getList().size() > 0) {
    		news = newses.getList().get(0);
    	}
    	if(news != null) {
    		mNewsOnlyTitleHolder.news_item_title.setText(news.getTitle());
    		mNewsOnlyTitleHolder.date.setText(news.getDat());
    		// Same label rule as the other rows; a non-numeric label throws here.
    		setNewsItemType(mNewsOnlyTitleHolder.news_item_type, mNewsOnlyTitleHolder.date, news.getDat(), Integer.valueOf(news.getLabel()));
    	}
    	return convertView;
    }
    private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
    	NewsOnlyPicTitleHolder mNewsOnlyPicTitleHolder = null;
    	if (convertView != null) {
            mNewsOnlyPicTitleHolder = (NewsOnlyPicTitleHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout, parent,
                    false);
            mNewsOnlyPicTitleHolder = new NewsOnlyPicTitleHolder();
            mNewsOnlyPicTitleHolder.news_item_image = (ImageView)convertView.findViewById(R.id.news_item_image);
            mNewsOnlyPicTitleHolder.news_item_title = (TextView)convertView.findViewById(R.id.news_item_title);
            mNewsOnlyPicTitleHolder.date = (TextView)convertView.findViewById(R.id.date);
            mNewsOnlyPicTitleHolder.news_item_type = (TextView)convertView.findViewById(R.id.news_item_type);
            convertView.setTag(mNewsOnlyPicTitleHolder);
            
        } 
    	
    	Newses newses = (Newses)getItem(position);
    	// Same defaults as the plain news row, set again since other row kinds change them.
    	mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
    	// As in the plain news row, the first News in the list is shown.
    	for(News news : newses.getList()) {
    		mBitmapUtils.display(mNewsOnlyPicTitleHolder.news_item_image, news.getPic());
    		mNewsOnlyPicTitleHolder.news_item_title.setText(news.getTitle());
    		if(readNewsMap.containsKey(news.getId())){
    			mNewsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
    		}else{
    			mNewsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(android.R.color.black));
    		}
    		mNewsOnlyPicTitleHolder.date.setText(news.getDat());
    		// For label 4, setNewsItemType rewrites the date view with the same date string.
    		setNewsItemType(mNewsOnlyPicTitleHolder.news_item_type, mNewsOnlyPicTitleHolder.date, news.getDat(), Integer.valueOf(news.getLabel()));
    		break;
    	}
        return convertView;
    }
    
    // 设置新闻类型
    private void setNewsItemType(TextView textView, TextView subtitle, String subtitleStr, int lable) {
    	// Shows a label icon and caption in textView for labels 1, 2, 3, 4 and 7; label 4 also
    	// writes subtitleStr into subtitle. Any other label hides textView.
    	Drawable drawable = null;
    	switch(lable) {
    	case 1: {
    		drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
    		// 这一步必须要做,否则不会显示.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	textView.setCompoundDrawables(drawable, null, null, null);
        	textView.setText(R.string.atlas);
        	// Set explicitly, since a recycled view may have been hidden by the default branch.
        	textView.setVisibility(View.VISIBLE);
    	}
    	break;
    	case 2: {
    		drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
    		// 这一步必须要做,否则不会显示.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	textView.setCompoundDrawables(drawable, null, null, null);
        	textView.setText(R.string.special);
        	textView.setVisibility(View.VISIBLE);
    	}
    	break;

    	case 3: {
    		drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
    		// 这一步必须要做,否则不会显示.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	textView.setCompoundDrawables(drawable, null, null, null);
        	textView.setText(R.string.live);
        	textView.setVisibility(View.VISIBLE);
    	}
    	break;
    	case 4: {
    		// Label 4 reuses the live icon but shows the video caption.
    		drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
    		// 这一步必须要做,否则不会显示.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	textView.setCompoundDrawables(drawable, null, null, null);
        	subtitle.setText(subtitleStr);
        	textView.setText(R.string.video);
        	textView.setVisibility(View.VISIBLE);
    	}
    	break;
    	case 7: {
    		drawable = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
    		// 这一步必须要做,否则不会显示.
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	textView.setCompoundDrawables(drawable, null, null, null);
        	textView.setText(R.string.tab_huodong);
        	textView.setVisibility(View.VISIBLE);
    	}
    	break;
    	default: {
    		// GONE, not INVISIBLE, so the hidden caption takes no space in the row.
    		textView.setVisibility(View.GONE);
    	}
    	break;
    	}
    }
    
    /**
     * Holders cache each layout's child views in the row view's tag, so findViewById runs only
     * when the layout is inflated.
     */
    static class HdViewHolder {
    	AutoScrollViewPager autoscrollviewpager;
    	TextView autoscrollview_title;
    	CirclePageIndicator indicator;
    }
    
    static class NewsViewHolder {
    	ImageView news_item_image;
    	TextView news_item_title;
    	TextView subtitle;
    	TextView news_item_type;
    }
    
    static class NewsOnlyTitleHolder {
    	TextView news_item_title;
    	TextView date;
    	TextView news_item_type;
    }
    
    static class NewsOnlyPicTitleHolder {
    	ImageView news_item_image;
    	TextView news_item_title;
    	TextView date;
    	TextView news_item_type;
    }
    
    static class AtlasViewHolder {
    	TextView atlas_title;
    	LinearLayout atlas_ly;
    }
    
    static class AdViewHolder {
    	ImageView image;
    	ImageView image2;
    	FrameLayout fl_main;
    	/**
    	 * Lives as long as the row view and is kept across recycling, so each ad view runs one
    	 * loop.
    	 */
    	AdRunnable runnable;
    }
    
    /**
     * Static and holding only a weak reference, so the handler does not itself keep the runnable
     * reachable. Its no-argument Handler constructor binds it to the looper of the thread that
     * creates it, which is getView's thread.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<AdRunnable> mRunnable;

        public MyHandler(AdRunnable runnable) {
            mRunnable = new WeakReference<AdRunnable>(runnable);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            switch (msg.what) {
                case AD_ROTATION:
                    // The runnable is held weakly, so once its row drops the AdRunnable the
                    // posted task can be collected; get() may then return null.
                    postDelayed(mRunnable.get(), 6000);
                    break;
            }
        }
    }

    /**
     * One pass of the ad rotation: shows the current ad, wires its click, loads the next ad into
     * the second image when there is more than one, advances the index and schedules the next
     * pass.
     */
    class AdRunnable implements Runnable {

        /**
         * Index into newsList; always read modulo the list size, and reset to 0 each time it
         * wraps.
         */
        private int current;
        private Rotate3dAnimation rotation;
        private Rotate3dAnimation rotation2;
        private AdViewHolder adViewHolder;
        private List<Huodong> newsList;
        private final Handler mHandler = new MyHandler(this);

        public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList) {
            this.adViewHolder = adViewHolder;
            this.newsList = newsList;
        }

        @Override
        public void run() {
        	
        	// Returning here sends no AD_ROTATION message, so the loop ends for good once the list
        	// is empty or the activity is finishing.
        	if(newsList == null || newsList.size() == 0 || ((Activity) context).isFinishing()) {
        		return;
        	}

            // A fresh loader per pass, built with its own configuration rather than the adapter's
            // defaults.
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.display(adViewHolder.image, newsList.get(current % newsList.size()).getPic());

            // A click opens the ad on show, not the one current points to by then.
            final News news = newsList.get(current % newsList.size());
            adViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					Intent intent = new Intent(context,
					                           NewsWebviewActivity.class);
					
					intent.putExtra("id", news.getId());
					intent.putExtra("link", news.getLink());
					intent.putExtra("iscomment", news.isIscomment());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					
                }
            });

            // With a single ad, current never moves, so the same ad is shown on every pass.
            if(newsList.size() > 1) {
            	bitmapUtils.display(adViewHolder.image2, newsList.get((current + 1) % newsList.size()).getPic());

                // Find the center of the container
                final float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
                final float centerY = adViewHolder.fl_main.getHeight() / 2.0f;

                // Both rotations are built only once, so they keep the centre measured on the
                // first pass that had two or more ads.
                if (rotation == null) {
                    // Create a new 3D rotation with the supplied parameter
                    rotation = new Rotate3dAnimation(0, 90, centerX, centerY);
                    rotation.setDuration(500);
                    rotation.setFillAfter(true);
                }
                if (rotation2 == null) {
                    // Create a new 3D rotation with the supplied parameter
                    rotation2 = new Rotate3dAnimation(-90, 0, centerX, centerY);
                    rotation2.setDuration(500);
                    rotation2.setFillAfter(true);
                }
                // Example with three ads: passes show ads 0, 1, 2 with second images 1, 2, 0, and
                // current goes 1, 2, then 3.
                current++;
            }
            // current 3 with three ads wraps to 0 here, so the index never grows past the list
            // size.
            if (current % newsList.size() == 0) current = 0;

            // Re-arms the rotation loop: MyHandler turns AD_ROTATION into a 6000 ms delayed
            // re-post of this same runnable, so each run schedules the next one until the screen
            // finishes.
            mHandler.sendEmptyMessage(AD_ROTATION);
        }
    }
}
