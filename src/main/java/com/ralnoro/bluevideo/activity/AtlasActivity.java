/*
 * Shows a gallery of images fetched from the server for the gallery id passed in the launching
 * Intent, with one image per ViewPager page and a counter and caption for each. It also lets the
 * user share the gallery, save the current image to local storage, favorite the gallery and post a
 * comment. onCreate reads the Intent extras, restores the favorite icon from the local Collection
 * table, starts loadAtlas and builds the share board; the fetched list then drives both the pager
 * adapter and the page-change callback. Favoriting and commenting need a logged-in user: without
 * one the activity opens LoginActivity for a result and resumes the action in onActivityResult.
 * All four requests share one ProgressDialog, created by the first onStart and reused afterwards.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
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
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.model.Atlas;
import com.ralnoro.bluevideo.model.Atlases;
import com.ralnoro.bluevideo.model.Collection;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;
import com.ralnoro.bluevideo.view.WomediaPhotoPreview;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图集预览
 */
@ContentView(R.layout.activity_atlas_layout)
public class AtlasActivity extends Activity implements ViewPager.OnPageChangeListener{
    /**
     * No adapter is set until loadAtlas succeeds, so until then the pager has no pages.
     */
    @ViewInject(R.id.image_viewPager)
    private ViewPager image_viewPager;
    /**
     * Shows the 1-based index of the visible page, next to total_image_textview which shows
     * "/total".
     */
    @ViewInject(R.id.current_image_textview)
    private TextView current_image_textview;
    @ViewInject(R.id.image_title_tv)
    private TextView image_title_tv;
    /**
     * Placeholder shown until the gallery loads; a successful load hides it and makes
     * atlas_framelayout visible.
     */
    @ViewInject(R.id.atlas_null_image)
    private ImageView atlas_null_image;
    /**
     * Favorite button. Its icon follows the local Collection table, and it is made unclickable
     * while a favorite request or its login is pending.
     */
    @ViewInject(R.id.collection_iv)
    private ImageView collection_iv;
    /**
     * The send text and the image placeholder below it are toggled by the TextWatcher, so only one
     * of them is visible at a time.
     */
    @ViewInject(R.id.atlas_send_comment_tv)
    private TextView atlas_send_comment_tv;
    @ViewInject(R.id.atlas_send_comment_imageview)
    private ImageView atlas_send_comment_imageview;
    @ViewInject(R.id.comment_content_et)
    private EditText comment_content_et;
    @ViewInject(R.id.total_image_textview)
    private TextView total_image_textview;
    @ViewInject(R.id.atlas_framelayout)
    private FrameLayout atlas_framelayout;
    @ViewInject(R.id.top_rl)
    private RelativeLayout top_rl;
    @ViewInject(R.id.bottom_ly)
    private LinearLayout bottom_ly;
    /**
     * Caption of the current image, taken from the Atlas entry of the selected page.
     */
    @ViewInject(R.id.image_connect_tv)
    private TextView image_connect_tv;
    /**
     * Images from the last successful loadAtlas. It is null before that, which downloadImage
     * checks and getCount treats as zero pages.
     */
    private List<Atlas> list;
    /**
     * Size of list, kept for the "/total" counter.
     */
    private int total;
    /**
     * Shared by every request in this activity: each onStart creates it on first use or reuses it
     * with a new message, and the completion callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Request codes given to startActivityForResult for LoginActivity, so that onActivityResult
     * knows which action to resume.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1000;
    private static final int SHARE_LOGIN_REQUEST = 1001;
    private static final int SEND_LOGIN_REQUEST =1002;
    /**
     * Gallery id from the "id" extra. It is sent as category when listing images, as inf_id when
     * favoriting and as post_id when commenting, and it is stored locally as collectionid.
     */
    private String category;
    /**
     * Logged-in user read in onCreate and again in onActivityResult; a null user or an empty
     * user_id means nobody is logged in.
     */
    private User user;
    //收藏
    private DbUtils db;
    //分享信息
    private ShareAction mShareAction;
    /**
     * Used both as the heading and as the share title; an empty extra falls back to the app name.
     */
    private String title;
    private String des;
    private UMImage shareImage;
    private String link;
    /**
     * Shares use sharelink when it is non-empty and fall back to link otherwise.
     */
    private String sharelink;
    private UMShareListener mUMShareListener;

    /**
     * The five platforms offered on the share board, in display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and fills the @ViewInject fields and @OnClick handler;
        // it must run before any of those fields is touched.
        ViewUtils.inject(this);
        Intent intent=getIntent();
        category=intent.getStringExtra("id");
        link=intent.getStringExtra("link");
        title=intent.getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title=getResources().getString(R.string.app_name);
        }
        sharelink=intent.getStringExtra("sharelink");
        String shareImageUrl=intent.getStringExtra("sharePic");
        // An empty sharePic extra falls back to the launcher icon, so a share always carries an
        // image.
        if(TextUtils.isEmpty(shareImageUrl)){
            shareImage=new UMImage(AtlasActivity.this, R.drawable.ic_launcher);
        }else{
            shareImage=new UMImage(AtlasActivity.this,shareImageUrl);
        }
        des=intent.getStringExtra("des");
        if(TextUtils.isEmpty(des)){
            des=getResources().getString(R.string.share_content);
        }
        image_viewPager.setOnPageChangeListener(this);
        // An alpha of 51 out of 255 makes the top and bottom bars about 20% opaque, so the image
        // shows through them.
        bottom_ly.getBackground().setAlpha(51);
        top_rl.getBackground().setAlpha(51);
        comment_content_et.addTextChangedListener(mTextWatcher);
        //本地初始化收藏列表
        db= Womedia.getInstance(this).getApp().getDb();
        user=Womedia.getInstance(this).getApp().getLoginUser();
        // Only a logged-in user can have a local favorite. A row matching both the gallery id and
        // the user id switches the icon to its selected state; otherwise the layout's default icon
        // stays.
        if(user!=null&&!TextUtils.isEmpty(user.getUser_id())){
            try {
                List<Collection> list= db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid","=",category).and("userid","=",user.getUser_id())));
                if(list!=null&&list.size()>0){
                    collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                }
            } catch (DbException e) {
                // A database error only leaves the icon unselected.
                e.printStackTrace();
            }
        }
        // The request runs asynchronously, so the pager stays empty until its success callback
        // runs.
        loadAtlas();
        // A cancelled share is silent, while a result or an error each show a toast.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.share_suc_str);
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.share_fail_str);
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        // The board only picks a platform. Its click callback builds a second ShareAction that
        // sends the description, image, title and target URL to the chosen platform.
        mShareAction = new ShareAction(AtlasActivity.this)
                .setDisplayList( displaylist )
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(AtlasActivity.this)
                                .withText(des)
                                .withMedia(shareImage)
                                .withTitle(title)
                                .withTargetUrl(TextUtils.isEmpty(sharelink)?link:sharelink)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener).share();
                    }
                });
    }

    /**
     * Requests the image list for category with action "list"; the params map is handed to getUrl
     * together with the endpoint to build the request URL.
     */
    private void loadAtlas() {
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("action", "list");
        params.put("category", category);
        params.put("db", "jamus");
        String endUrl= Womedia.getInstance(this).getApp().getUrl("http://media.example/api/a/posts_tuji.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, endUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    // Any parse failure lands in the catch and shows the JSON error toast. This
                    // includes a null data list (list.size) and an empty one (list.get(0)). The
                    // finally block then closes the dialog opened in onStart.
                    Atlases atlases= JsonParser.parseJsonStrToBean(responseInfo.result, Atlases.class);
                    list=atlases.getData();
                    total=list.size();
                    // The adapter reads list through getCount, so list must be assigned before the
                    // adapter is set.
                    image_viewPager.setAdapter(new MyPagerAdapter());
                    atlas_null_image.setVisibility(View.GONE);
                    atlas_framelayout.setVisibility(View.VISIBLE);
                    image_title_tv.setText(title);
                    // The counter and caption for the first page are filled in here directly; for
                    // twelve images this shows "1" and "/12".
                    current_image_textview.setText("1");
                    total_image_textview.setText("/" + total);
                    image_connect_tv.setText(list.get(0).getTitle());
                }catch(Exception e){
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.json_error);
                }finally{
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onStart() {
                // Reuses the shared dialog if an earlier request already created it.
                if(progressDialog==null){
                    progressDialog=ProgressDialog.show(AtlasActivity.this,null,getString(R.string.loading_image));
                }else{
                    progressDialog.setMessage(getString(R.string.loading_image));
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                // On failure list stays null, so downloads do nothing and the placeholder image
                // stays visible.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Each page is a new WomediaPhotoPreview built on the application context and added to the
     * pager. instantiateItem returns the view itself as the page key, which is why
     * isViewFromObject can compare by identity and destroyItem can remove the key directly.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports zero pages while list is still null.
            return list==null?0:list.size();
        }
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            WomediaPhotoPreview wpv = new WomediaPhotoPreview(getApplicationContext());
            ((ViewPager) container).addView(wpv);
            wpv.loadImage(list.get(position).getPicurl());
            return wpv;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    /**
     * position is 0-based, so the counter shows position+1: selecting the third page shows "3" and
     * the caption from list.get(2). Pages exist only after list is assigned, so list is non-null
     * here.
     */
    @Override
    public void onPageSelected(int position) {
        image_title_tv.setText(title);
        current_image_textview.setText(""+(position+1));
        total_image_textview.setText("/" + total);
        image_connect_tv.setText(list.get(position).getTitle());
    }

    /**
     * Scroll progress and scroll state are not used; these empty bodies only satisfy
     * OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * One handler serves all six views. A click on atlas_send_comment_imageview matches no case
     * below and does nothing.
     */
    @OnClick({R.id.back_iv,R.id.share_iv,R.id.download_iv,R.id.collection_iv,R.id.atlas_send_comment_tv,R.id.atlas_send_comment_imageview})
    public void onClick(View v){
        switch(v.getId()){
            case R.id.back_iv:
                finish();
                // The exit slides out to the right, the reverse of the slide-in used when
                // LoginActivity is opened.
                overridePendingTransition(R.anim.no_change,R.anim.out_to_right);
                break;
            case R.id.share_iv:
                mShareAction.open();
                break;
            case R.id.download_iv:
                downloadImage();
                break;
            case R.id.collection_iv:
                //点击收藏按钮后禁用收藏按钮，防止用户多次点击
                collection_iv.setClickable(false);
                // Without a logged-in user, login runs first. onActivityResult then resumes the
                // favorite or re-enables the button, which stays unclickable until then.
                if(user == null || TextUtils.isEmpty(user.getUser_id())){
                    startActivityForResult(new Intent(this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
                }else{
                    collection(user.getUser_id());
                }
                break;
            case R.id.atlas_send_comment_tv:
                // Uses the same login gate as favoriting; after login, onActivityResult sends
                // whatever text is still in the box.
                if(user==null||TextUtils.isEmpty(user.getUser_id())){
                    startActivityForResult(new Intent(this,LoginActivity.class),SEND_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
                }else{
                    sendComment(user.getUser_id());
                }
                break;
        }
    }

    /**
     * Saves the image of the current page under SAVE_DIR/download, named after the last path
     * segment of its URL, and skips the request when that file already exists.
     */
    private void downloadImage() {
        // Nothing to save until loadAtlas has succeeded.
        if(list==null){
            return;
        }
        final Atlas atlas=list.get(image_viewPager.getCurrentItem());
        String picurl=atlas.getPicurl();
        // name keeps the leading slash, so ".../img/a.jpg" gives "/a.jpg", and java.io.File
        // collapses the resulting doubled separator in the path. A URL with no slash becomes the
        // name as a whole.
        final String name=picurl.substring((picurl.lastIndexOf("/")==-1?0:picurl.lastIndexOf("/")));
        File targeFile=new File(WomediaConstants.SAVE_DIR+"/download"+File.separatorChar+name);
        // An existing file counts as already saved and only its path is shown; its size and
        // content are not checked.
        if(targeFile.exists()){
            Womedia.getInstance(this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
        }else{
            HttpUtilsClient.getHttpClient(this).download(atlas.getPicurl(), WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name, true, true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    progressDialog.dismiss();
                    Womedia.getInstance(AtlasActivity.this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
                }

                @Override
                public void onStart() {
                    if(progressDialog==null){
                        progressDialog=ProgressDialog.show(AtlasActivity.this,null,getString(R.string.downloading_image));
                    }else{
                        progressDialog.setMessage(getString(R.string.downloading_image));
                        progressDialog.show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    targeFile.delete(); // a partial file would count as downloaded on the next tap
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Asks the server to toggle the favorite, and the response's data field decides the local
     * result. A value of 0 means the favorite was removed, while any other value means it was
     * added. The local Collection table and the icon are changed to match.
     */
    private void collection(String user_id) {
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("action", "add");
        params.put("user_id", user_id);
        params.put("inf_id", category);
        params.put("db", "jamus");
        String endUrl= Womedia.getInstance(this).getApp().getUrl("http://media.example/api/a/user_collection.ashx", params);
        HttpUtils utils=new HttpUtils();
        // Uses its own HttpUtils rather than the shared client, with cached responses kept for
        // only 100 ms.
        utils.configDefaultHttpCacheExpiry(100);
        utils.send(HttpRequest.HttpMethod.GET, endUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The button is re-enabled before parsing, so it works again even if the response
                // body cannot be parsed.
                collection_iv.setClickable(true);
                try{
                    JSONObject jObj=new JSONObject(responseInfo.result);
                    int data=jObj.getInt("data");
                    if(data==0){
                        // Delete and save use the same collectionid and userid key that onCreate
                        // queries, so the icon shown when the gallery is reopened matches the last
                        // server answer.
                        db.delete(Collection.class,WhereBuilder.b("collectionid","=",category).and("userid","=",user.getUser_id()));
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.cancel_collection_suc);
                        collection_iv.setImageResource(R.drawable.news_collection_icon_white);
                    }else{
                        db.save(new Collection(category,user.getUser_id()));
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.collection_suc);
                        collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                    }
                }catch(Exception e){
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.json_error);
                }finally{
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                //收藏出现问题了，将收藏按钮重新设置为可点击
                collection_iv.setClickable(true);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                if(progressDialog==null){
                    progressDialog=ProgressDialog.show(AtlasActivity.this,null,getString(R.string.collectioning));
                }else{
                    progressDialog.setMessage(getString(R.string.collectioning));
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Only afterTextChanged is used. Whitespace-only text counts as empty: "  " hides the send
     * text and shows the image placeholder.
     */
    TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(comment_content_et.getText().toString().trim().length()>0){
                atlas_send_comment_tv.setVisibility(View.VISIBLE);
                atlas_send_comment_imageview.setVisibility(View.GONE);
            }else{
                atlas_send_comment_tv.setVisibility(View.GONE);
                atlas_send_comment_imageview.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sends the trimmed comment text as a GET parameter. An error field of 0 clears the box, which
     * makes the TextWatcher show the placeholder again; any other value keeps the text so the user
     * can retry.
     */
    private void sendComment(String user_id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action","add");
        params.put("comment_content",comment_content_et.getText().toString().trim());
        params.put("post_id",category);
        params.put("user_id",user_id);
        params.put("db","jamus");
        String endUrl = Womedia.getInstance(this).getApp().getUrl("http://media.example/api/a/comments.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, endUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jObj = new JSONObject(responseInfo.result);
                    int error = jObj.getInt("error");
                    if(error == 0)
                    {
                        comment_content_et.setText("");
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.comment_suc);
                    }
                    else
                    {
                        Womedia.getInstance(AtlasActivity.this).toast(R.string.comment_fail);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.json_error);
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                if(progressDialog==null){
                    progressDialog=ProgressDialog.show(AtlasActivity.this,null,getString(R.string.sending));
                }else{
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to UMShareAPI first so it can handle results for its own requests; every
        // request code passes through here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Read again because LoginActivity may have logged a user in.
        user=Womedia.getInstance(this).getApp().getLoginUser();
        switch (requestCode){
            case COLLECT_LOGIN_REQUEST:
                //当用户登录成功之后，再次点击收藏按钮也重新激活
                if(resultCode == Activity.RESULT_OK){
                    // Resumes the favorite that triggered the login, using the user read above.
                    collection(user.getUser_id());
                }
                else{
                    //如果用户取消登录，或者登录出错，则重新启用收藏按钮
                    collection_iv.setClickable(true);
                }
                break;
            case SEND_LOGIN_REQUEST:
                //用户取消登录时不发送评论
                if(user!=null&&!TextUtils.isEmpty(user.getUser_id())){
                    sendComment(user.getUser_id());
                }
                break;
        }
    }

    /**
     * Back is consumed: it sets RESULT_CANCELED and plays the same slide-out as back_iv. Every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle=false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.no_change,R.anim.out_to_right);
                handle=true;
                break;
        }
        return handle?handle:super.onKeyDown(keyCode, event);
    }
    @Override
    public Resources getResources() {
        // Each call resets the Configuration to its defaults, which sets fontScale to 1, so the
        // system font size does not scale this activity's text. The getString calls in onCreate
        // also go through this override.
        Resources res = super.getResources();
        //Lock the Configuration instance to a constant value
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }


}
