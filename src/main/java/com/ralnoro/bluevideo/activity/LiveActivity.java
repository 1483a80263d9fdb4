/*
 * Shows one category's broadcast as a live stream, a replay or a still image, with a live-content
 * tab and a comments tab below it and a share button in the title bar. onCreate reads the intent
 * extras, builds both player views, wires the title bar and share board, then requests the event
 * list. On success the first head entry decides what plays, and the two-tab pager is built only
 * after that entry's article id and share link are stored. While a player is shown, a one-second
 * timer posts the orientation to a handler that hides the title bar in landscape. Lifecycle calls
 * go to both player views, and a successful login hands the user id to the comment page.
 */
package com.ralnoro.bluevideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.videoview.live.UIActionLiveVideoView;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
import com.ralnoro.bluevideo.adapter.ApplyPagerAdapter;
import com.ralnoro.bluevideo.fragment.CommentFragment;
import com.ralnoro.bluevideo.fragment.LiveContentFragment;
import com.ralnoro.bluevideo.fragment.LiveFragment;
import com.ralnoro.bluevideo.model.Live;
import com.ralnoro.bluevideo.model.LiveHead;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;
import com.ralnoro.bluevideo.view.GetDeviceInfo;
import com.ralnoro.bluevideo.view.VideoLayoutParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播
 */
@ContentView(R.layout.activity_live_layout)
public class LiveActivity extends FragmentActivity {
    @ViewInject(R.id.actionbar_title)
    private TextView actionbar_title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.right_image)
    private ImageView right_image;
    @ViewInject(R.id.viewpager)
    private ViewPager mPager;
    @ViewInject(R.id.live_tv)
    private TextView live_tv;
    @ViewInject(R.id.ping_lun_tv)
    private TextView ping_lun_tv;
    @ViewInject(R.id.live_view)
    private View live_view;
    @ViewInject(R.id.pl_view)
    private View pl_view;

    /**
     * Holds the pager pages in tab order: index 0 is the live-content page and index 1 the
     * comments page, matching the tab clicks and onPageSelected cases.
     */
    private ArrayList<Fragment> fragmentList;

    /**
     * Sent as the "page" query parameter; nothing in this class changes it, so every request asks
     * for page 1.
     */
    private int pageno = 1;
    private int pagecount = Integer.MAX_VALUE;
    private static final int LOGIN_REQUEST = 1003;
    @ViewInject(R.id.tab_ll)
    private LinearLayout tab_ll;
    @ViewInject(R.id.top_img)
    private ImageView top_img;
    private String title;
    private BitmapUtils mBitmapUtils;
    // 分享相关
    private ShareAction mShareAction;
    private UMShareListener mUMShareListener;
    /**
     * Platforms on the share board, in display order; the board's click callback gets whichever
     * one was tapped.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };
    /**
     * Built in onCreate from the "sharePic" extra, or from the launcher icon when that extra is
     * empty.
     */
    private UMImage shareImage;
    private String des;
    private String category;
    private String articleId;
    private String sharelink;
    @ViewInject(R.id.videoContainer)
    private RelativeLayout videoContainer;
    private IMediaDataVideoView videoView;
    private IMediaDataVideoView videoViewLive;
    /**
     * Passed as "usehls" to the live player; nothing in this class sets it, so it stays false.
     */
    private boolean mUseHls = false;
    private ImageView load_failure_image;
    /**
     * Keeps only the most recently created timer, which is the one onDestroy cancels.
     */
    private Timer timer;
    @ViewInject(R.id.titlebar_rl)
    private RelativeLayout titlebar_rl;
    /**
     * Set in loadVideo: true when the replay view plays, false for the live view;
     * handlePlayerEvent uses it to start the right player.
     */
    private boolean videoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before any injected view field is read; every later step in onCreate uses them.
        ViewUtils.inject(this);

        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 清除全屏
        int width = GetDeviceInfo.getScreenWidth(this);
        // The top image is sized to a 20:9 band, for example a 1080 px wide screen gives 1080 * 9
        // / 20 = 486 px high.
        int height = width * 9 / 20;
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);

        top_img.setLayoutParams(lParams);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing or empty title falls back to the app name, so the title bar and share title
        // are never null.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
        category = intent.getStringExtra("category");
        sharelink = intent.getStringExtra("sharelink");
        articleId = intent.getStringExtra("articleId");
        String sharePic = intent.getStringExtra("sharePic");
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(this, sharePic);
        }
        des = intent.getStringExtra("des");
        // An empty description falls back to the default share text, so every share carries some
        // text.
        if (TextUtils.isEmpty(des)) {
            des = getResources().getString(R.string.share_content);
        }
        // Both players are created here whatever is later shown, so the lifecycle methods and
        // event handler always have both; loadVideo adds at most one of them to the container.
        videoView = new UIVodVideoView(this);

        videoViewLive = new UIActionLiveVideoView(this);
        videoViewLive.setCacheWatermark(800, 200);
        videoViewLive.setMaxDelayTime(1000);
        videoViewLive.setCachePreSize(500);
        videoViewLive.setCacheMaxSize(10000);
        // Both players share one listener, so handlePlayerEvent relies on videoType to tell which
        // one raised the event.
        videoView.setVideoViewListener(mVideoViewListener);
        videoViewLive.setVideoViewListener(mVideoViewListener);
        settingActionBar();
        // initShare runs before the request, so the share button works even if loading fails; the
        // share then uses the intent's link until a successful load replaces it.
        initShare();
        loadLive();
    }

    /**
     * 设置标题栏：返回、分享按钮和标题
     */
    private void settingActionBar() {
        left_image.setVisibility(View.VISIBLE);
        left_image.setImageResource(R.drawable.back_icon);
        left_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_image.setVisibility(View.VISIBLE);
        right_image.setImageResource(R.drawable.news_share_icon_white);
        right_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The board is built once, but its click callback reads des, shareImage, title and
                // sharelink when a platform is tapped, so values loadLive sets later are used.
                mShareAction.open();
            }
        });

        actionbar_title.setText(title + "");
    }

    /**
     * The tab labels map to pager positions 0 and 1; the colour change follows through
     * onPageSelected.
     */
    @OnClick({R.id.live_tv, R.id.ping_lun_tv})
    public void OnClick(View v) {
        switch (v.getId()) {
            // 直播
            case R.id.live_tv:
                mPager.setCurrentItem(0);
                break;
            // 评论
            case R.id.ping_lun_tv:
                mPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化ViewPager
     */
    public void InitViewPager() {
        // Each call builds a new fragment list and adapter; the comments page gets articleId as it
        // stands when this runs.
        fragmentList = new ArrayList<Fragment>();
        Fragment liveContentFragment = new LiveContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        liveContentFragment.setArguments(bundle);
        Fragment commentFragment = new CommentFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("id", articleId);
        commentFragment.setArguments(bundle1);
        fragmentList.add(liveContentFragment);
        fragmentList.add(commentFragment);
        mPager.setAdapter(new ApplyPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        // The first tab is highlighted here because the page listener is registered below, after
        // setCurrentItem(0), so it does not colour the starting page.
        live_tv.setTextColor(getResources().getColor(R.color.them_color));
        live_view.setBackgroundColor(getResources().getColor(R.color.them_color));

        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * ViewPager切换监听方法
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swaps the highlight colour between the two tab labels and their underline views; any
            // other position leaves them unchanged.
            switch (position) {
                case 0:
                    live_tv.setTextColor(getResources().getColor(R.color.them_color));
                    ping_lun_tv.setTextColor(getResources().getColor(R.color.black));
                    live_view.setBackgroundColor(getResources().getColor(R.color.them_color));
                    pl_view.setBackgroundColor(getResources().getColor(R.color.white));
                    break;
                case 1:
                    live_tv.setTextColor(getResources().getColor(R.color.black));
                    ping_lun_tv.setTextColor(getResources().getColor(R.color.them_color));
                    live_view.setBackgroundColor(getResources().getColor(R.color.white));
                    pl_view.setBackgroundColor(getResources().getColor(R.color.them_color));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化分享
     */
    public void initShare() {
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {

                Womedia.getInstance(LiveActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

                Womedia.getInstance(LiveActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };
        mShareAction = new ShareAction(LiveActivity.this).setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {

                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // A fresh share is built for the chosen platform, and mUMShareListener
                        // toasts on success or error and does nothing on cancel.
                        new ShareAction(LiveActivity.this).withText(des).withMedia(shareImage)
                                .withTitle(title).withTargetUrl(sharelink)
                                .setPlatform(share_media).setCallback(mUMShareListener).share();
                    }
                });
    }

    /**
     * 加载直播
     */
    private void loadLive() {
        HttpUtils httputils = new HttpUtils();
        // Responses are cached for 3000 ms, so a repeat of the same URL within that time can be
        // served from cache.
        httputils.configDefaultHttpCacheExpiry(3000);// 设置缓存
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "list");
        params.put("category", category);
        params.put("page", pageno);
        // Asks for ten entries of the given category; category comes from the intent and may be
        // null.
        params.put("per", 10);
        params.put("db", "jamus");
        String url = Womedia.getInstance(this).getApp()
                .getUrl("http://media.app.example/api/zhibo/phone/reply.ashx", params);
        httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Parse errors and any exception thrown in the steps below are swallowed by
                    // the empty catch, leaving the tabs hidden and the pager unset.
                    Live live = JsonParser.parseJsonStrToBean(responseInfo.result, Live.class);
                    // Any non-zero error code ends handling with nothing shown.
                    if (live.getError() == 0) {
                        List<LiveHead> list = live.getHead();
                        tab_ll.setVisibility(View.VISIBLE);
                        // Runs before list.get(0) below; an empty head list throws inside
                        // loadVideo, which also stops the pager from being built.
                        loadVideo(list);
                        // The comments belong to the event's article and the share links its page,
                        // whoever opened the event.
                        articleId = list.get(0).getArticle_id();
                        sharelink = list.get(0).getShare_url();
                        // Must follow the two assignments above so the comments page and later
                        // shares use the event's own article id and link.
                        InitViewPager();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure only shows a toast; the pager is never created, so the tabs do
                // nothing.
                Womedia.getInstance(LiveActivity.this).toast(R.string.http_error);
            }
        });
    }

    /**
     * 加载视频
     */
    public void loadVideo(List<LiveHead> list) {
        // A null list leaves the layout as it is; only the first entry is ever used.
        if (list != null) {
            LiveHead liveHead = list.get(0);
            String pu = "0";
            // An "ifstop" of "true" means replay handling; any other value goes to the live
            // branch.
            if (liveHead.getIfstop().equals("true")) {
                videoType = true;
                // An empty replay id shows the entry's head image in place of the player.
                if (!liveHead.getDianboid().equals("")) {
                    sendMessage();
                    // The player is sized for 16:9 in the container, and the orientation timer
                    // starts only when a player is added.
                    videoContainer.addView((View) videoView, VideoLayoutParams.computeContainerSize(
                            this, 16, 9));
                    Bundle mBundle;
                    mBundle = new Bundle();
                    mBundle.putInt("playMode", 10000);
                    mBundle.putString("uuid", "YOUR_LECLOUD_UUID");
                    mBundle.putString("vuid", liveHead.getDianboid());
                    mBundle.putString("pu", pu);
                    videoView.setDataSource(mBundle);
                } else {
                    // The still image loads asynchronously into top_img, and the empty video
                    // container is hidden.
                    mBitmapUtils.display(top_img, liveHead.getHeadimg());
                    top_img.setVisibility(View.VISIBLE);
                    videoContainer.setVisibility(View.GONE);
                }
            } else {
                videoType = false;
                // Only a "living" value of "1" starts the live player; otherwise both the image
                // and the player are hidden.
                if (liveHead.getLiving().equals("1")) {
                    sendMessage();
                    videoContainer.addView((View) videoViewLive,
                            VideoLayoutParams.computeContainerSize(this, 16, 9));
                    Bundle mBundle;
                    mBundle = new Bundle();
                    mBundle.putInt("playMode", 10002);
                    mBundle.putString("actionId", liveHead.getActivityId());
                    mBundle.putBoolean("usehls", mUseHls);
                    mBundle.putString("pu", pu);
                    mBundle.putBoolean("pano", false);
                    mBundle.putBoolean("hasSkin", true);
                    videoViewLive.setDataSource(mBundle);
                } else {
                    top_img.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    public void sendMessage() {
        // Each call makes a new timer that fires at once and then every 1000 ms on a background
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                if (isScreenChange()) {
                    message.what = 0;
                } else {
                    message.what = 1;
                }

                // The message is posted to mHandler so the title bar is changed on the main
                // thread, not on the timer thread.
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the share library receives results from platform apps whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 登录
            case LOGIN_REQUEST:
                // Only a successful login with request code 1003 reads "user_id" and posts the
                // comment.
                if (resultCode == RESULT_OK) {
                    String user_id = data.getStringExtra("user_id");
                    change(user_id);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both players get the call even though at most one is in the container.
        if (videoView != null)
            videoView.onResume();
        if (videoViewLive != null)
            videoViewLive.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.onPause();
        if (videoViewLive != null)
            videoViewLive.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null)
            videoView.onDestroy();
        if (videoViewLive != null)
            videoViewLive.onDestroy();
        // Cancelling the timer and clearing queued messages stops the handler from touching the
        // title bar after the activity is gone.
        if (timer != null)
            timer.cancel();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    VideoViewListener mVideoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            handlePlayerEvent(event, bundle);
        }
    };

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<LiveActivity> mActivityReference;

        MyHandler(LiveActivity activity) {
            mActivityReference = new WeakReference<LiveActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            // A cleared reference means the activity was collected, and the message is dropped.
            final Activity activity = mActivityReference.get();
            if (activity != null) {

                // what 0 (landscape) hides the title bar; any other value shows it.
                if (msg.what == 0) {
                    mActivityReference.get().titlebar_rl.setVisibility(View.GONE);
                } else {
                    mActivityReference.get().titlebar_rl.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void handlePlayerEvent(int state, Bundle bundle) {
        switch (state) {
            // On event 208 the player chosen by videoType is started, and every other event is
            // ignored.
            case 208:
                if (videoType) {
                    if (videoView != null)
                        videoView.onStart();
                } else {
                    if (videoViewLive != null)
                        videoViewLive.onStart();
                }
                break;
            default:
                break;
        }
    }

    // 登录返回后发送评论并切换到评论页
    public void change(String user_id) {
        // Needs the adapter that InitViewPager sets; asks it for the pages at positions 0 and 1,
        // then sends the comment and shows the comments tab.
        LiveFragment fragment = (LiveFragment) ((ApplyPagerAdapter) mPager
                .getAdapter()).instantiateItem(mPager, 0);
        CommentFragment commentFragment = (CommentFragment) ((ApplyPagerAdapter) mPager
                .getAdapter()).instantiateItem(mPager, 1);
        commentFragment.sendComment(user_id);
        mPager.setCurrentItem(1);
    }

    /**
     * True only for landscape.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration();
        // 获取当前屏幕状态
        int ori = mConfiguration.orientation;
        // 横向
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {// 纵向
            return false;
        }
        // Portrait and any other orientation value count as not landscape, so the title bar stays
        // visible.
        return false;
    }

}
