/*
 * Plays one on-demand video with the LeCloud player and offers sharing through the UMeng share
 * board. onCreate reads the link, title, description and share extras, then pulls uu and vu from
 * the part of the link after "?". If both are present, it initializes LeCloud, adds the player
 * view to layout_player and starts playback; otherwise it only shows a toast. The share content is
 * built once into mShareAction, which the right action-bar icon opens. onPause pauses playback and
 * sets isBackgroud, onResume then resumes or replays, and onDestroy releases the player and
 * LeCloud.
 */
package com.ralnoro.bluevideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_video_layout)
public class VideoActivty extends Activity {
    @ViewInject(R.id.layout_player)
    private RelativeLayout layout_player;
    /**
     * Stays null when the link lacks uu or vu, which is why every lifecycle method checks it
     * first.
     */
    private VODPlayCenter mPlayerView;
    @ViewInject(R.id.actionbar)
    private RelativeLayout actionbar;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;

    /**
     * After onCreate, this holds only the text after the first "?", not the full address.
     */
    private String link;
    private UMShareListener mUMShareListener;
    private String title;
    private String des;
    private UMImage shareImage;
    private String sharelink;

    private ShareAction mShareAction;

    /**
     * Stays false until the first onPause, so the onResume that follows creation does not restart
     * the playback that onCreate already started.
     */
    private boolean isBackgroud = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        // Uses the injected views, so it must follow inject; its share click reads mShareAction,
        // which is assigned later in this method.
        settingActionBar();

        Intent intent = this.getIntent();
        link = intent.getStringExtra("link");
        // Keeps the text after the first "?" only when "?" is not the first character; for
        // example, "host/p?uu=a&vu=b" becomes "uu=a&vu=b".
        if (link != null && link.indexOf("?") > 0)
            link = link.substring(link.indexOf("?") + 1);//最前面是网址。
        title = intent.getStringExtra("title");
        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        // With no share picture, the launcher icon is used as the share image.
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(this, sharePic);
        }
        des = intent.getStringExtra("des");

        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }

        if (TextUtils.isEmpty(des)) {
            des = getResources().getString(R.string.share_content);
        }

        /**
         * 视频部分
         */
        if (TextUtils.isEmpty(link) || link.indexOf("uu=") < 0 || link.indexOf("vu=") < 0)
        {
            // Reached when the link is empty or lacks "uu=" or "vu="; no player is created and
            // mPlayerView stays null.
            Womedia.getInstance(this).toast("\u89c6\u9891\u7f51\u7edc\u5730\u5740\u4e0d\u6b63\u786e\uff01");
        }else {
            //视频播放
            LeCloud.init(getApplicationContext());
            Map<String, String> map = new HashMap<String, String>();
            // Splits on "&" and then each pair at "=". Pieces with no "=" after the first
            // character are skipped, and the -1 limit keeps an empty value, so "uu=" maps to "".
            // "uu=abc&vu=def" gives uu abc and vu def.
            String[] strs = link.split("&");
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].indexOf("=") > 0) {
                    String[] ss = strs[i].split("=", -1);
                    map.put(ss[0], ss[1]);
                }
            }
            // Stored in fields so that onResume can replay with the same ids.
            uu = map.get("uu");
            vu = map.get("vu");

            //实例化对像
            mPlayerView = new VODPlayCenter(this, true);
            // The player view fills layout_player and is centered in it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout_player.addView(mPlayerView.getPlayerView(), layoutParams);
            mPlayerView.setOnClickCallback(new OnClickCallback() {
                @Override
                public void onClick(int i) {
                }
            });

            mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {
                boolean lastSeek = true;

                @Override
                public void onStateChange(int i, Object... objects) {
                    // These branches only log; the labels come from the log text, and 3, logged as
                    // pause, is also the state onResume treats as resumable.
                    if (i == 3) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PAUSE" + " position:" + mPlayerView.getCurrentPosition());
                    } else if (i == 2) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");
                    } else if (i == 7) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
                    } else if (i == 6) {
                        Logger.e("onStateChange", "PLAYER_STOP" + " position:" + mPlayerView.getCurrentPosition());
                    } else if (i == -1) {
                        Logger.e("onStateChange", "PLAYER_ERROR");
                    }
                }
            });
            //播放界面的下载图标绑定和下载
            mPlayerView.bindDownload(DownloadCenter.getInstances(VideoActivty.this));
            DownloadCenter.getInstances(this).allowShowMsg(false);//是否显示下载成功的提示语。

            mPlayerView.playVideo(uu, vu, "151398", "", title,true);
        }

        /**
         * 分享部分
         */
        mUMShareListener = new UMShareListener() {

            // One listener shared by every platform share; a cancel is ignored.
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(VideoActivty.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(VideoActivty.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }

        };


        // The platforms offered on the share board, in display order.
        final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{

                SHARE_MEDIA.WEIXIN,

                SHARE_MEDIA.WEIXIN_CIRCLE,

                SHARE_MEDIA.SINA,

                SHARE_MEDIA.QQ,

                SHARE_MEDIA.QZONE,
        };
        //正式初始化sharAction
        mShareAction = new ShareAction(this)
                .setDisplayList(displaylist)
                .withText(des)
                .withMedia(shareImage)
                .withTitle(title)
                .withTargetUrl(TextUtils.isEmpty(sharelink) ? link : sharelink)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Each board click builds a fresh ShareAction for the chosen platform with
                        // the same content, instead of sharing through mShareAction; the target
                        // URL falls back to link, which by now holds only the text after "?".
                        new ShareAction(VideoActivty.this).withText(des)
                                .withMedia(shareImage)
                                .withTitle(title)
                                .withTargetUrl(TextUtils.isEmpty(sharelink) ? link : sharelink)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener)
                                .share();

                    }
                });


    }

    /**
     * Default to empty and keep that value when the link is rejected.
     */
    String uu = "";
    String vu = "";

    /**
     * The back icon finishes with a slide-out animation, the right icon opens the share board, and
     * the title is hidden.
     */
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

        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareAction.open();
            }
        });

        actionBarTitle.setVisibility(View.GONE);

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView == null) {
            return;
        }
        if (isBackgroud) {
            // A player still in state 3 resumes in place; any other state replays from uu and vu,
            // with empty strings in the next two arguments.
            if (mPlayerView.getCurrentPlayState() == 3) {
                mPlayerView.resumeVideo();
            } else {
                Logger.e("VODActivity", "\u5df2\u56de\u6536\uff0c\u91cd\u65b0\u8bf7\u6c42\u64ad\u653e");
                mPlayerView.playVideo(uu, vu, "", "", title);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.pauseVideo();
            isBackgroud = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if it was created, while LeCloud.destory runs in every case.
        if (mPlayerView != null) {
            mPlayerView.destroyVideo();
            layout_player.removeAllViews();
            mPlayerView = null;
            Logger.e("VODActivity", "onDestroy");
            super.onDestroy();
            isBackgroud = false;
            LogUtils.clearLog();
        }

        LeCloud.destory();
    }

    @Override
    public Resources getResources() {
        // Each call applies a default Configuration to the returned resources, so defaults replace
        // system values such as font scale wherever this activity loads layouts or strings.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the UMeng share API receives the outcome of the platform
        // screens it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
