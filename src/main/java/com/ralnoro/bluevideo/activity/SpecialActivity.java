/*
 * Shows a paged, pull-to-refresh list of the items in one topic, whose id, title and share link
 * arrive as intent extras. onCreate wires up the list, the image loader and the share board, then
 * calls loadNews for page 1. Pulling down resets pageno to 1 and reloads; reaching the last row
 * advances pageno and loads the next page. The response handler works on the page it asked for,
 * and a short page caps pagecount. Tapping a row opens a screen chosen by
 * the label of that row's first News.
 */
package com.ralnoro.bluevideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.adapter.SpecialAdapter;
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.model.Newses;
import com.ralnoro.bluevideo.model.NewsesSet;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题Activity
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SpecialActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    /**
     * Inflated in onCreate rather than injected; it becomes the list's empty view only after a
     * request fails.
     */
    private ImageView load_failure_image;
    private SpecialAdapter mNewsAdapter;
    private BitmapUtils mBitmapUtils;
    /**
     * 1-based page number of the request in flight or last sent; onRefresh resets it to 1,
     * onLastItemVisible increments it, and a failed later page steps it back.
     */
    private int pageno = 1;
    /**
     * Starts at Integer.MAX_VALUE so paging is unlimited until a page with fewer than ten groups
     * fixes it to that page number.
     */
    private int pagecount = Integer.MAX_VALUE;
    private String topicid;
    private String title;
    private String sharelink;

    private UMShareListener mUMShareListener;
    private ShareAction mShareAction;
    /**
     * Platforms offered on the share board, in display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // Inflated with a null parent, so it gets no parent layout params; it is only ever handed
        // to setEmptyView.
        load_failure_image = (ImageView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_failure_image_layout, null);

        Intent mIntent = getIntent();
        // Any missing extra leaves its field null; topicid is then still put into every request's
        // params as null.
        topicid = mIntent.getStringExtra("topicid");
        title = mIntent.getStringExtra("title");
        sharelink = mIntent.getStringExtra("link");

        settingActionBar();
        // Success and failure each show a toast; a cancelled share shows nothing.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(SpecialActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(SpecialActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };
        mShareAction = new ShareAction(this).setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Builds a new share on each board click, so it reads title and sharelink
                        // as they are at click time.
                        new ShareAction(SpecialActivity.this).withTitle(title).withTargetUrl(sharelink)
                                .setPlatform(share_media).setCallback(mUMShareListener).share();
                    }
                });
        // Loading and failed images use the same drawable, so a failed image looks the same as one
        // still loading.
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        // 设置图片下载期间显示的图片
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(10);

        // Only pull-down refresh is enabled; further pages come from onLastItemVisible, not from a
        // pull-up gesture.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mNewsAdapter = new SpecialAdapter(this, mBitmapUtils, topicid);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // With these flags, image loading pauses during a fling but not during an ordinary touch
        // scroll.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        // First load, with pageno still 1, so the response replaces the adapter's list.
        loadNews();
    }

    // 初始化ActionBar按钮
    private void settingActionBar() {
        // The back button returns RESULT_OK with no data and plays the slide-out animation.
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        actionBarTitle.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 设置最后更新时间
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting pageno makes loadNews replace the list instead of appending; pagecount starts
        // unbounded again.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {
        // Example: page 3 returned 7 groups, so pagecount became 3. At pageno 3, the test 3 < 3
        // fails and only the toast is shown.
        if (pageno < pagecount) {
            pageno++;
            loadNews();
        } else {
            Womedia.getInstance(this).toast(R.string.is_last_page);
            // No request is sent here, so the refresh indicator is cleared directly.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list adds a header row, so tapped position 1 maps to adapter index
        // 0.
        Newses mNewseses = mNewsAdapter.getList().get(position - 1);
        // get(0) relies on loadNews adding only groups whose list is non-empty.
        News mNews = mNewseses.getList().get(0);
        Intent mIntent;
        // 1 普通新闻 ；  2 专题新闻； 3 互动直播
        if ("4".equals(mNews.getLabel())) {
            mIntent = new Intent(SpecialActivity.this, VideoActivty.class);
            mIntent.putExtra("id", mNews.getId());
            mIntent.putExtra("iscomment", mNews.isIscomment());
        } else if ("3".equals(mNews.getLabel())) {
            mIntent = new Intent(SpecialActivity.this, LiveActivity.class);
            mIntent.putExtra("category", mNews.getKeys());
        } else if ("2".equals(mNews.getLabel())) {
            // Opens another instance of this screen, with the item's keys as the new topicid.
            mIntent = new Intent(SpecialActivity.this, SpecialActivity.class);
            mIntent.putExtra("topicid", mNews.getKeys());
        } else if ("1".equals(mNews.getLabel()) && !TextUtils.isEmpty(mNews.getPics())) {// 图集
            mIntent = new Intent(SpecialActivity.this, AtlasActivity.class);
            mIntent.putExtra("id", mNews.getId());
        } else {
            mIntent = new Intent(SpecialActivity.this, NewsWebviewActivity.class);
            mIntent.putExtra("id", mNews.getId());
            mIntent.putExtra("iscomment", mNews.isIscomment());
        }
        // These extras are added for every target, including ones that may not read them.
        mIntent.putExtra("link", mNews.getLink());
        mIntent.putExtra("sharelink", mNews.getShare_url());
        mIntent.putExtra("title", mNews.getTitle());
        mIntent.putExtra("sharePic", mNews.getPic());
        mIntent.putExtra("des", mNews.getDes());
        startActivity(mIntent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    private void loadNews() {
        // Page size is fixed at 10. The response handler's short-page test (size < 10) must match
        // this value.
        Map<String, Object> params = new HashMap<>();
        params.put("action", "list");
        params.put("per", 10);
        params.put("page", pageno);
        params.put("category", 0);
        params.put("topicid", topicid);
        params.put("db", "jamus");
        // The final GET URL is built from this endpoint and the params map.
        String url = Womedia.getInstance(this).getApp().getUrl("http://media.example/api/a/posts.ashx", params);
        final int page = pageno;
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    NewsesSet mNewsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                    // A null parse result returns early; the finally block still stops the refresh
                    // indicator.
                    if (mNewsesSet == null) {
                        return;
                    }
                    // Only an error value of "0" updates the list. Any other value leaves the
                    // adapter unchanged and shows no message.
                    if ("0".equals(mNewsesSet.getError())) {
                        List<Newses> mList = mNewsesSet.getData();
                        // Example: page 2 returns 6 groups, so pagecount becomes 2 and the next
                        // last-row event only shows the is_last_page toast. A null data list
                        // counts as short as well.
                        if (mList == null || mList.size() < 10) {
                            pagecount = page;
                        }
                        // Page 1 builds a new filtered list and replaces the adapter's list. Later
                        // pages append to the adapter's existing list in place.
                        if (page == 1) {
                            List<Newses> mSubList = new ArrayList<>();
                            if (mList != null) {
                                for (Newses mNewses : mList) {
                                    if (mNewses.getList() != null && mNewses.getList().size() > 0) {
                                        mSubList.add(mNewses);
                                    }
                                }
                            }
                            mNewsAdapter.setList(mSubList);

                        } else {
                            if (mList != null) {
                                for (Newses mNewses : mList) {
                                    if (mNewses.getList() != null && mNewses.getList().size() > 0) {
                                        mNewsAdapter.getList().add(mNewses);
                                    }
                                }
                            }
                        }
                        // One notify call covers both the replace and the append paths.
                        mNewsAdapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from updating the adapter shows a JSON error
                    // toast instead of crashing.
                    Womedia.getInstance(SpecialActivity.this).toast(R.string.json_error);
                } finally {
                    // Runs on every success path, including the early return, so the spinner never
                    // stays stuck.
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Setting the empty view makes the failure image appear only while the adapter has
                // no rows; rows already shown stay visible.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                if (pageno > 1) {
                    pageno--;
                }
                Womedia.getInstance(SpecialActivity.this).toast(R.string.http_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it can finish its platform callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
