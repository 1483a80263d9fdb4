/*
 * Binds a list of LiveItem posts to list rows, using one of two layouts depending on whether the
 * post has an audio URL. Both layouts are filled by setData, which shows the avatar, role label,
 * time, name, text, an optional picture and an optional video preview. The preview image is
 * downloaded into SAVE_DIR if it is missing, and setVideo then sizes it and attaches a play
 * handler. Every row plays through the one MediaPlayer passed in, and the onCompletion field
 * tracks the row now playing. setList must be called before rows are built, since getCount reports
 * 0 while the list is null.
 */
package com.ralnoro.bluevideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.ImageActivity;
import com.ralnoro.bluevideo.model.LiveItem;
import com.ralnoro.bluevideo.utils.AudioPlayer;
import com.ralnoro.bluevideo.utils.DensityUtil;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LiveAdapter extends BaseAdapter {
	private Context context;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater inflater;
	/**
	 * Shared by every row's video, so only one video plays at a time: each surface that is created
	 * resets it for its own source.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Only used by the title row builder.
	 */
	private String title;
	/**
	 * Null until setList is called; getItemViewType and the row builders index it directly.
	 */
	private List<LiveItem> list;
	// Puts the row that plays now back to its preview.
	private MediaPlayer.OnCompletionListener onCompletion;
	
	public LiveAdapter(Context context, BitmapUtils bitmapUtils, String title, MediaPlayer mediaPlayer) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		this.title = title;
		if(inflater==null){
			// Resolved once here and reused for every row this adapter inflates.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.mediaPlayer = mediaPlayer;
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
		// The id is just the position, so ids follow positions and not items when the list is
		// replaced.
		return position;
	}
	// 1: item without audio, 2: item with audio
	@Override
	public int getItemViewType(int position) {
		// An item whose audio URL is null or empty gets type 1 and the no-audio layout; any other
		// gets type 2, e.g. raudio "" gives 1 and a non-empty URL gives 2.
		LiveItem mLiveItem = list.get(position);
		if(TextUtils.isEmpty(mLiveItem.getRaudio())){
			return 1;
		}
		return 2;
	}

	@Override
	public int getViewTypeCount() {
		// Android keeps a recycle pool per type and needs every value from getItemViewType to be
		// below this count; 1 and 2 are.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because the type picks the layout, a recycled convertView always comes from a row of the
		// same type, so the getTag casts in the builders find the matching holder class.
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			convertView = initTitleConvertView(convertView, parent);
			break;
		case 1:
			convertView = initConvertView(position, convertView, parent);
			break;
		case 2:
			convertView = initAudioConvertView(position, convertView, parent);
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Inflates or reuses the title row and sets its text to title, but keeps the view GONE.
	 */
	private View initTitleConvertView(View convertView,
			ViewGroup parent) {
		TextViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (TextViewHolder) convertView.getTag();
		} else {
			viewHolder = new TextViewHolder();
			
			convertView = inflater.inflate(
					R.layout.live_item_title_layout, parent,
					false);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title_tv);
			convertView.setTag(viewHolder);
		}
		viewHolder.title.setVisibility(View.GONE);
		viewHolder.title.setText(title);
		
		return convertView;
	}
	
	/**
	 * Inflates or reuses a row with a single image and caches the ImageView in its holder without
	 * assigning an image.
	 */
	private View initTopImgConvertView(View convertView,
			ViewGroup parent) {
		ImgViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ImgViewHolder) convertView.getTag();
		} else {
			viewHolder = new ImgViewHolder();
			
			convertView = inflater.inflate(
					R.layout.live_item_top_img, parent,
					false);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.top_img);
			convertView.setTag(viewHolder);
		}
		
		return convertView;
	}
	
	/**
	 * A new row view is inflated once and all its child views are cached in an AudioViewHolder on
	 * the tag, so findViewById runs once per view and not on every bind. setData sees the holder
	 * as an AudioViewHolder and adds the audio controls.
	 */
	private View initAudioConvertView(int position,View convertView, ViewGroup parent) {
		AudioViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (AudioViewHolder) convertView.getTag();
		} else {
			viewHolder = new AudioViewHolder();

			convertView = inflater.inflate(R.layout.live_item_have_audio_layout, parent,
					false);
			viewHolder.live_head_iv = (RoundImageView) convertView
					.findViewById(R.id.live_head_iv);
			viewHolder.live_head_tv = (TextView) convertView
					.findViewById(R.id.live_head_tv);
			viewHolder.creattime_tv = (TextView) convertView
					.findViewById(R.id.creattime_tv);
			viewHolder.username_tv = (TextView) convertView
					.findViewById(R.id.username_tv);
			viewHolder.cont_tv = (TextView) convertView
					.findViewById(R.id.cont_tv);
			viewHolder.image_iv = (ImageView) convertView
					.findViewById(R.id.image_iv);
			viewHolder.audio_iv = (ImageView) convertView
					.findViewById(R.id.audio_iv);
			viewHolder.duration_tv = (TextView) convertView
					.findViewById(R.id.duration_tv);
			viewHolder.video_fl = (FrameLayout) convertView
					.findViewById(R.id.video_fl);
			viewHolder.video_iv = (ImageView) convertView
					.findViewById(R.id.video_iv);
			viewHolder.video_play = (ImageView) convertView
					.findViewById(R.id.video_play);
			viewHolder.video_surfaceView = (SurfaceView) convertView
					.findViewById(R.id.video_surfaceView);
			convertView.setTag(viewHolder);
		}
		LiveItem mLiveItem = list.get(position);
		setData(mLiveItem, viewHolder);
		return convertView;
	}
	
	/**
	 * Same pattern as the audio builder, with the no-audio layout and a plain ViewHolder.
	 */
	private View initConvertView(int position,View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.live_item_no_audio_layout, parent,
					false);
			viewHolder.live_head_iv = (RoundImageView) convertView
					.findViewById(R.id.live_head_iv);
			viewHolder.live_head_tv = (TextView) convertView
					.findViewById(R.id.live_head_tv);
			viewHolder.creattime_tv = (TextView) convertView
					.findViewById(R.id.creattime_tv);
			viewHolder.username_tv = (TextView) convertView
					.findViewById(R.id.username_tv);
			viewHolder.cont_tv = (TextView) convertView
					.findViewById(R.id.cont_tv);
			viewHolder.image_iv = (ImageView) convertView
					.findViewById(R.id.image_iv);
			viewHolder.video_fl = (FrameLayout) convertView
					.findViewById(R.id.video_fl);
			viewHolder.video_iv = (ImageView) convertView
					.findViewById(R.id.video_iv);
			viewHolder.video_play = (ImageView) convertView
					.findViewById(R.id.video_play);
			viewHolder.video_surfaceView = (SurfaceView) convertView
					.findViewById(R.id.video_surfaceView);
			convertView.setTag(viewHolder);
		}
		LiveItem mLiveItem = list.get(position);
		setData(mLiveItem, viewHolder);
		return convertView;
	}
	
	/**
	 * The holder may come from a row bound to another item, so each optional part (text, picture,
	 * video frame) is shown or hidden again on every call. A null item leaves the recycled views
	 * as they were.
	 */
	private void setData(final LiveItem liveItem, final ViewHolder viewHolder) {

		if (liveItem != null) {
			mBitmapUtils
					.display(viewHolder.live_head_iv, liveItem.getHimgurl());
			// A hint of "1" labels the poster as host (主持人); any other value, null included,
			// labels the poster as guest (嘉宾).
			if ("1".equals(liveItem.getHint())) {
				viewHolder.live_head_tv.setText("主持人");
			} else {
				viewHolder.live_head_tv.setText("嘉宾");
			}
			viewHolder.creattime_tv.setText(liveItem.getCreatetime());
			viewHolder.username_tv.setText(liveItem.getUserName());
			if(TextUtils.isEmpty(liveItem.getRcont())){
				viewHolder.cont_tv.setVisibility(View.GONE);
			}else {
				viewHolder.cont_tv.setVisibility(View.VISIBLE);
				viewHolder.cont_tv.setText(liveItem.getRcont());
			}
			
			if(TextUtils.isEmpty(liveItem.getRurl())){
				viewHolder.image_iv.setVisibility(View.GONE);
			}else {
				viewHolder.image_iv.setVisibility(View.VISIBLE);
				viewHolder.image_iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// A new BitmapUtils is built on each bind of an item with a picture. It caches to
				// disk under SAVE_DIR, decodes as RGB_565, caps the size at the screen size scaled
				// down by 3, and shows the default image while loading or after a failure.
				BitmapUtils bitmapUtils = new BitmapUtils(context, WomediaConstants.SAVE_DIR);
				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
				bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context)
						.scaleDown(3));
				bitmapUtils.configDiskCacheEnabled(true);
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_live_image);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_live_image);
				// While loading, the default image is centred inside; the callback then resizes
				// the view to the real bitmap.
				bitmapUtils.display(viewHolder.image_iv, liveItem.getRurl(),
						new BitmapLoadCallBack<View>() {
							@Override
							public void onLoadCompleted(View container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {

								// scale the image to the available width, keeping its aspect ratio
								DisplayMetrics mDisplayMetrics = Womedia.getInstance(context).getApp().getMetric();
								// For example, if the subtracted dp2px value is 312px on a
								// 1080px-wide screen, imgWidth is 768; a 1024x512 bitmap gives sca
								// 0.75 and a height of 384px.
								float imgWidth = (float) (mDisplayMetrics.widthPixels - DensityUtil.dp2px(context, 104));
								float sca = imgWidth/bitmap.getWidth();
								int height = (int)(bitmap.getHeight()*sca);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										height);
								container.setLayoutParams(params);
								((ImageView) container).setImageBitmap(bitmap);
								// With the view already matched to the bitmap's aspect ratio,
								// CENTER_CROP fills it with almost nothing cut off.
								viewHolder.image_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
								
							}

							@Override
							public void onLoadFailed(View container,
									String uri, Drawable drawable) {

							}
						});
				// The cast below requires context to be an Activity; the tap opens ImageActivity
				// with the picture URL under "url".
				viewHolder.image_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImageActivity.class);
						intent.putExtra("url", liveItem.getRurl());
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					}
				});
			}
			
			if (TextUtils.isEmpty(liveItem.getUp_video())) {
				// No video URL means the whole video frame is hidden.
				viewHolder.video_fl.setVisibility(View.GONE);

			} else {
				viewHolder.video_fl.setVisibility(View.VISIBLE);
				// A row bound to another video shows none of the last one's preview, play listener
				// or surface until its own preview is in place.
				if (!liveItem.getUp_video().equals(viewHolder.video)) {
					viewHolder.video = liveItem.getUp_video();
					viewHolder.video_iv.setImageDrawable(null);
					viewHolder.video_play.setOnClickListener(null);
					viewHolder.video_iv.setVisibility(View.VISIBLE);
					viewHolder.video_play.setVisibility(View.VISIBLE);
					viewHolder.video_surfaceView.setVisibility(View.GONE);
				}
				// The name keeps the last "/" of up_img, so ".../a/b.jpg" gives "/b.jpg". An
				// up_img that is null or has no "/" gets no preview.
				if(liveItem.getUp_img() != null && liveItem.getUp_img().lastIndexOf("/") != -1){
					final String name = liveItem.getUp_img().substring(liveItem.getUp_img().lastIndexOf("/"));
					File file = new File(WomediaConstants.SAVE_DIR + File.separatorChar + name);
					
					// A cached preview is used straight away; otherwise it is downloaded to the
					// same path first.
					if(file.exists()){
						setVideo(viewHolder, name,liveItem.getUp_video());
					}else {
						HttpUtilsClient.getHttpClient(context).download(liveItem.getUp_img(),
								WomediaConstants.SAVE_DIR+File.separatorChar+name,
								true, 
								true, 
								new RequestCallBack<File>() {
									
									@Override
									public void onSuccess(ResponseInfo<File> responseInfo) {
										// Only while the row still shows this video.
										if (liveItem.getUp_video().equals(viewHolder.video)) {
											setVideo(viewHolder, name,liveItem.getUp_video());
										}
									}
									
									@Override
									public void onStart() {
										
									}
									
									// A failed download leaves a newly bound row with an empty
									// preview and a play button that does nothing.
									@Override
									public void onFailure(HttpException error, String msg) {
										
									}
								});
					}
				}
			}
			
			// Only type 2 rows get these controls, since only those are built with an
			// AudioViewHolder.
			if(viewHolder instanceof AudioViewHolder){
				// The running state of the audio icon's background animation decides between
				// pausing and playing.
				final AnimationDrawable audioAnimationDrawable = (AnimationDrawable) ((AudioViewHolder) viewHolder).audio_iv.getBackground();
				((AudioViewHolder) viewHolder).audio_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AudioPlayer audioPlayer = AudioPlayer.newInstance();
						audioPlayer.setmAnimationDrawable(audioAnimationDrawable);
						// A tap while the animation runs calls pase; otherwise the post's audio
						// URL is played.
						if(audioAnimationDrawable.isRunning()){
							audioPlayer.pase();
						}else {
							audioPlayer.playUrl(liveItem.getRaudio());
						}
					}
				});
				// The duration is shown with a trailing double quote, e.g. "12" becomes 12".
				if(!TextUtils.isEmpty(liveItem.getAudio_time())){
					((AudioViewHolder) viewHolder).duration_tv.setText(liveItem.getAudio_time()+"\"");
				}
			}
			
		}
	}
	
    /**
     * Reads the preview from SAVE_DIR plus name, so the file must already exist. It sizes and
     * fills the preview view and installs the play handler that takes over the shared player.
     */
    private void setVideo(final ViewHolder viewHolder, String name,final String videoUrl){
    	// read only the preview image's dimensions first to size the view
    	final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode returns no pixels and fills outWidth and outHeight, so the height
		// can be computed before the full decode below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(WomediaConstants.SAVE_DIR + File.separatorChar + name, options);
    	DisplayMetrics mDisplayMetrics = Womedia.getInstance(context).getApp().getMetric();
    	float imgWidth = (float) (mDisplayMetrics.widthPixels - DensityUtil.dp2px(context, 104));
    	// Uses the same width rule as the picture. A 768px width and a 640x360 preview give sca
    	// 1.2 and a height of 432px.
    	float sca = imgWidth / options.outWidth;
    	int height = (int) (options.outHeight * sca);
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				height);
		viewHolder.video_iv.setLayoutParams(params);
		// This second decode loads the full pixels now that the view has its height.
		viewHolder.video_iv.setImageBitmap(BitmapFactory.decodeFile(WomediaConstants.SAVE_DIR + File.separatorChar + name));
		viewHolder.video_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row that played before goes back to its preview, as at the end of its video.
				if (onCompletion != null) {
					onCompletion.onCompletion(mediaPlayer);
				}
				// The preview and play button are replaced by the surface, which takes the
				// preview's last laid-out size so the video fills the same box.
				viewHolder.video_iv.setVisibility(View.GONE);
				viewHolder.video_play.setVisibility(View.GONE);
				viewHolder.video_surfaceView.setVisibility(View.VISIBLE);
				viewHolder.video_surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
						viewHolder.video_iv.getWidth(), viewHolder.video_iv
								.getHeight()));

				final SurfaceHolder surfaceHolder = viewHolder.video_surfaceView
						.getHolder();
				// Each click replaces the surface's callback with one for this video.
				surfaceHolder.removeCallback(viewHolder.callback);
				surfaceHolder.addCallback(viewHolder.callback = new SurfaceHolder.Callback() {

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						System.out.println("surfaceDestroyed");
					}

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// The player is shared by all rows, so it is reset before each new source.
						// prepareAsync() returns at once, and start happens in onPrepared.
						mediaPlayer.reset();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setDisplay(surfaceHolder);
						try {
							mediaPlayer.setDataSource(videoUrl);
							mediaPlayer.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder,
							int format, int width, int height) {
						System.out.println("surfaceDestroyed");
					}
				});
				// The listeners are replaced on each click: the last tapped row is restored when
				// playback completes, or when another row is tapped.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Playback starts only after the asynchronous prepare finishes.
						mediaPlayer.start();
					}
				});
				// Storing this listener lets the next tap on any row restore this row before
				// switching.
				mediaPlayer.setOnCompletionListener(onCompletion = new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						viewHolder.video_iv.setVisibility(View.VISIBLE);
						viewHolder.video_play.setVisibility(View.VISIBLE);
						viewHolder.video_surfaceView.setVisibility(View.GONE);
					}
				});
			}
		});
    }
    
	/**
	 * Caches one row's child views. video is the URL the row was last bound to, used to spot
	 * rebinding and stale downloads, and callback is the surface callback now registered.
	 */
	static class ViewHolder {
		RoundImageView live_head_iv;
		TextView live_head_tv;
		TextView creattime_tv;
		TextView username_tv;
		TextView cont_tv;
		ImageView image_iv;
		FrameLayout video_fl;
		ImageView video_iv;
		ImageView video_play;
		SurfaceView video_surfaceView;
		String video;
		SurfaceHolder.Callback callback;
	}
	
	/**
	 * Adds the audio icon and the duration label used only by type 2 rows.
	 */
	static class AudioViewHolder extends ViewHolder{
		ImageView audio_iv;
		TextView duration_tv;
	}
	
	static class ImgViewHolder{
		ImageView img;
	}
	
	static class TextViewHolder{
		TextView title;
	}
	public List<LiveItem> getList() {
		return list;
	}

	public void setList(List<LiveItem> list) {
		// Replaces the list without calling notifyDataSetChanged.
		this.list = list;
	}

}
