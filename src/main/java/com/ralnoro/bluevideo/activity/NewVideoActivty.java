/*
 * Plays one on-demand video and lets the user share it. onCreate reads the intent extras and cuts
 * the link down to its query string. It parses uu and vu from that string and, only when both
 * appear, builds the player, starts playback and prepares a share board for the action-bar button.
 * onPause pauses the player and sets isBackgroud, which onResume reads to choose between resuming
 * and replaying. onDestroy tears down the player and LeCloud. With an invalid link, the player and
 * mShareAction stay null, so playback, the lifecycle hooks and the share button all do nothing.
 */
package com.ralnoro.bluevideo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
public class NewVideoActivty extends ActionBarBaseActivity {

    /**
     * Stays null when the link fails validation; every later use checks for null first.
     */
    private VODPlayCenter mPlayerView;
    /**
     * Set only by onPause once a player exists, so the first onResume after onCreate neither
     * resumes nor replays the playback onCreate already started.
     */
    private boolean isBackgroud = false;
    @ViewInject(R.id.layout_player)
    private RelativeLayout layout_player;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;

    private String id;
    private String link;
    private String title;

    /**
     * Kept as fields because onResume reuses them to request playback again.
     */
    String uu = "";
    String vu = "";

    private String des;
    private String sharelink;
    private UMImage shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with LeCloud.destory in onDestroy; it runs before the player is created.
        LeCloud.init(getApplicationContext());
        ViewUtils.inject(this);
        settingActionBar();

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        link = intent.getStringExtra("link");
        // Only the part after the first "?" is kept, e.g. "x?uu=a&vu=b" becomes "uu=a&vu=b"; a
        // later share falls back to this trimmed value when sharelink is empty.
        if (link != null && link.indexOf("?") > 0){
            link = link.substring(link.indexOf("?")+1);
        }
        title = intent.getStringExtra("title");
        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        // An empty or missing picture URL falls back to the launcher icon.
        if (TextUtils.isEmpty(sharePic)){
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        }else{
            shareImage = new UMImage(this, sharePic);
        }
        des = intent.getStringExtra("des");

        // Missing title or description fall back to string resources, so the share content is
        // never empty.
        if(TextUtils.isEmpty(title)){
            title = getResources().getString(R.string.app_name);
        }

        if (TextUtils.isEmpty(des)){
            des = getResources().getString(R.string.share_content);
        }
        // A plain substring test: both "uu=" and "vu=" must occur somewhere in the trimmed link.
        if (TextUtils.isEmpty(link) || link.indexOf("uu=") < 0 || link.indexOf("vu=") < 0){
            Womedia.getInstance(this).toast("视频网络地址不正确！");
        }else {

            Map<String, String> map = new HashMap<String, String>();
            // Pieces without "=" after their first character are skipped. Limit -1 keeps a
            // trailing empty value, so "k=" maps k to "". In "a=b=c" the value is b. A repeated
            // key keeps its last value.
            String[] params = link.split("&");
            for (String param : params) {
                if (param.indexOf("=") > 0) {
                    String[] key_value = param.split("=", -1);
                    map.put(key_value[0], key_value[1]);
                }
            }

            uu = map.get("uu");
            vu = map.get("vu");


            mPlayerView = new VODPlayCenter(this, true);
            layout_player.addView(mPlayerView.getPlayerView());

            // The full-screen and half-screen toggles are only logged.
            mPlayerView.setOnClickCallback(new OnClickCallback() {
                @Override
                public void onClick(int state) {
                    if (state == 0) {
                        Log.i("VODActivity", "切换全屏");
                    } else if (state == 1) {
                        Log.i("VODActivity", "切换半屏");
                    }
                }
            });

            mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

                boolean lastSeek = true;

                @Override
                public void onStateChange(int newState, Object... message) {

                    // The numeric states are told apart only by the labels written to the log.
                    if (newState == 3) {

                        Logger.e("onStateChange", "PLAYER_VIDEO_PAUSE position:" + mPlayerView.getCurrentPosition());

                    } else if (newState == 2) {

                        Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");

                    } else if (newState == 7) {

                        Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");

                    } else if (newState == 6) {

                        Logger.e("onStateChange", "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());

                    } else if (newState == -1) {

                        Logger.e("onStateChange", "PLAYER_ERROR");

                    }

                }
            });

            // Ties the player to the shared download center and turns off that center's messages.
            mPlayerView.bindDownload(DownloadCenter.getInstances(this));//绑定下载中心
            DownloadCenter.getInstances(this).allowShowMsg(false);
            // onResume's replay uses the five-argument overload with an empty third argument, not
            // this value.
            mPlayerView.playVideo(uu, vu, "257392", "",title ,true);

            // Success and error each show a toast; a cancel is silent.
            mUMShareListener = new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    Womedia.getInstance(NewVideoActivty.this).toast(R.string.share_suc_str);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    Womedia.getInstance(NewVideoActivty.this).toast(R.string.share_fail_str);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }
            };

            // This action only opens the board of displaylist platforms. The board callback builds
            // a fresh ShareAction with the same content for the chosen platform, and attaches
            // mUMShareListener to report the result.
            mShareAction = new ShareAction(this).setDisplayList(displaylist)
                    .withText(des)
                    .withMedia(shareImage)
                    .withTitle(title)
                    .withTargetUrl(TextUtils.isEmpty(sharelink)? link: sharelink)
                    .setShareboardclickCallback(new ShareBoardlistener()  {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    new ShareAction(NewVideoActivty.this)
                            .withText(des)
                            .withMedia(shareImage)
                            .withTitle(title)
                            .withTargetUrl(TextUtils.isEmpty(sharelink)? link : sharelink)
                            .setPlatform(share_media)
                            .setCallback(mUMShareListener)
                            .share();
                }
            });

        }

    }

    /**
     * Field initializers run before onCreate, so this list is ready when the board is built.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,  SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

    private ShareAction mShareAction;
    private UMShareListener mUMShareListener;

    /**
     * left, right and actionBarTitle come from the base class. Back finishes the activity with a
     * slide-out-to-right transition.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewVideoActivty.this.finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the link was rejected, so the share button does nothing in that case.
                if (mShareAction != null) {
                    mShareAction.open();
                }
            }
        });
        actionBarTitle.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mPlayerView!=null&&isBackgroud){
            // Resumes when the player reports state 3, logged as pause. Any other state requests
            // playback from the start again.
            if (mPlayerView.getCurrentPlayState() == 3) {
                mPlayerView.resumeVideo();
            }else {
                Logger.e("VODActivity","已回收，重新请求播放");
                mPlayerView.playVideo(uu,vu,"","",title);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mPlayerView!=null){
            // Marks the activity as backgrounded only when a player exists.
            mPlayerView.pauseVideo();
            isBackgroud = true;
        }


    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before its view is removed. removeAllViews runs even when no
        // player was created.
        if (mPlayerView != null) {
            mPlayerView.destroyVideo();
        }
        layout_player.removeAllViews();
        mPlayerView = null;
        Logger.e("VODActivity", "onDestroy");
        super.onDestroy();

        // Cleared after super.onDestroy; LeCloud is shut down last, after the player that depends
        // on it.
        isBackgroud = false;
        LogUtils.clearLog();
        LeCloud.destory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results returned by other apps to the share SDK so that mUMShareListener gets its
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientation branches are empty, so only the superclass handles the change.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

}
