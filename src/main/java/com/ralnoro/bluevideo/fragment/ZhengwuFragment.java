/*
 * Shows one news category as a pull-to-refresh grid of grouped news entries. Each cell is a Newses
 * group, and tapping it opens a screen chosen by the label of the group's first item. On creation,
 * the category's lastTime decides the source. If at least ten minutes have passed and there is a
 * network, the first page is fetched from the API. Otherwise the cached rows for the category are
 * read from the database and regrouped by position. Every successful first-page fetch resets
 * lastTime and rewrites the cache on a background executor through DbOpt. Later pages are only
 * appended to the adapter.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.activity.AtlasActivity;
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.SpecialActivity;
import com.ralnoro.bluevideo.activity.VideoActivty;
import com.ralnoro.bluevideo.adapter.ZhengwuAdapter;
import com.ralnoro.bluevideo.model.Huodong;
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.model.NewsClassify;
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
 * @Description: 新闻分类列表碎片
 */
public class ZhengwuFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_gridview)
    private PullToRefreshGridView mPullRefreshGridView;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;// 初始化加载显示ImageView
    private ImageView load_failure_image;// 加载失败显示ImageView
    /**
     * Upper page bound. It stays at Integer.MAX_VALUE until a page returns fewer than 10 groups,
     * and then holds that page number.
     */
    private int pagecount = Integer.MAX_VALUE;// 默认最大页数
    private int pageno = 1;
    private BitmapUtils mBitmapUtils;
    private ZhengwuAdapter adapter;
    /**
     * Category decoded from the arguments. Its id selects the API data and the cache rows, and its
     * lastTime drives the cache-or-network choice.
     */
    private NewsClassify newsClassify;
    private int numColumns;
    private DbUtils db;	// 数据库

    /**
     * Builds the fragment with the category serialized to JSON and the grid column count.
     * onViewCreated reads both back, so this factory is the expected way to create it.
     */
    public static ZhengwuFragment newInstance(NewsClassify newsClassify, int numColumns) {
        ZhengwuFragment fragment = new ZhengwuFragment();
        Bundle bundle = new Bundle();
        bundle.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
        bundle.putInt("numColumns", numColumns);
        fragment.setArguments(bundle);
        return fragment;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_to_refresh_gridview_layout, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);// 加载失败显示
        ViewUtils.inject(this, view);
        // The shared database handle is read here so it is ready before onViewCreated may query
        // the cache.
        db = Womedia.getInstance(getActivity()).getApp().getDb();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(10);

        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true);// 开启过拉效果

        numColumns = getArguments().getInt("numColumns");
        // The same column count goes to both the grid and the adapter, so cell sizing agrees with
        // the layout.
        mPullRefreshGridView.getRefreshableView().setNumColumns(numColumns);
        adapter = new ZhengwuAdapter(getActivity(), mBitmapUtils, numColumns, 0.75f);
        mPullRefreshGridView.setAdapter(adapter);
        mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshGridView.setOnLastItemVisibleListener(this);
        mPullRefreshGridView.setOnRefreshListener(this);

        newsClassify = JsonParser.parseJsonStrToBean(getArguments().getString("newsClassify"), NewsClassify.class);
        pageno = 1;
        long currenttime = System.currentTimeMillis();
        long lastTime = newsClassify.getLastTime();
        // 先判断上一次加载的时间和现在系统的时间间隔，如果是十分钟以内就默认请求数据库，如果超过十分钟就网络加载数据
        if (currenttime - lastTime >= 10 * 60 * 1000 && Womedia.getInstance(getActivity()).getApp().checkNetworkInfo() != WomediaApplication.NETWORK_NONE) {
            // 现在系统时间-上一次加载时间，确定最近一次加载的时间，有网络就加载数据化
            loadNews();
        } else {
            // 十分钟以内或没有网络就从数据库拉最近一次缓存的数据
            try {
                // Cached rows for this category come back sorted by postion, so rows of one group
                // are adjacent.
                List<Huodong> listNews = db.findAll(Selector.from(Huodong.class).where("category", "=", newsClassify.getId()).orderBy("postion"));
                if (listNews != null) {
                    List<Newses> listNewses = new ArrayList<Newses>();
                    // Starts a new group whenever postion changes, taking the group type from the
                    // first row. Positions 0, 0, 1 give two groups: the first holds two rows, the
                    // second holds one.
                    int postion = -1;
                    List<Huodong> list = null;
                    for (Huodong news : listNews) {
                        if (postion != news.getPostion()) {
                            postion = news.getPostion();
                            Newses newses = new Newses();
                            list = new ArrayList<Huodong>();
                            newses.setType(news.getType());
                            newses.setList(list);
                            listNewses.add(newses);
                        }
                        list.add(news);
                    }
                    adapter.setList(listNewses);
                    load_null_image.setVisibility(View.GONE);
                }
            } catch (DbException e) {
                // On a database error the grid keeps whatever the adapter already holds, and the
                // loading image stays visible.
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one page of 10 groups for this category. Page 1 replaces the grid and refreshes the
     * cache. Later pages are appended without caching.
     */
    private void loadNews() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "list");
        params.put("per", 10);
        params.put("page", pageno);
        params.put("category", newsClassify.getId());
        params.put("db", "jamus");
        String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://media.portal.example/api/a/posts.ashx", params);
        // Captured because pageno can change before the callback runs.
        final int page = pageno;
        HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String jsonData = responseInfo.result;
                    NewsesSet newsesSet = JsonParser.parseJsonStrToBean(jsonData, NewsesSet.class);
                    // Here the error field is compared as the string "0", and a null parse result
                    // is treated like an error response.
                    if (newsesSet != null && "0".equals(newsesSet.getError())) {
                        List<Newses> list = newsesSet.getData();

                        // Fewer than 10 groups ends paging. For example, page 2 with 7 groups sets
                        // pagecount to 2.
                        if (list == null || list.size() < 10) {
                            pagecount = page;
                        }

                        // adapter加载数据
                        if (page == 1) {
                            if (list == null) {// no data: an empty list, and an empty cache
                                list = new ArrayList<Newses>();
                            }
                            // 第一次加载更新时间
                            newsClassify.setLastTime(System.currentTimeMillis());
                            // Groups with a null or empty item list are left out of the grid,
                            // because onItemClick reads the first item of the tapped group.
                            List<Newses> newsesList = new ArrayList<Newses>();
                            for(Newses newses : list){
                            	if(newses.getList() != null && newses.getList().size()>0){
                            		newsesList.add(newses);
                            	}
                            }
                            adapter.setList(newsesList);

                            // 缓存到数据库
                            Womedia.getInstance(getActivity()).getApp().getExecutor().execute(new DbOpt(newsClassify, list));
                        } else if (list != null) {
                            // Later pages apply the same non-empty filter before appending.
                            for (Newses newses : list) {
                            	if(newses.getList() != null && newses.getList().size()>0){
                            		adapter.getList().add(newses);
                            	}
                            }
                        }
                        adapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                } finally {
                    mPullRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failure image is shown only if the grid is empty. pageno is stepped back so
                // a retry requests the same page.
                mPullRefreshGridView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshGridView.onRefreshComplete();
                if (pageno > 1) {
                    pageno--;
                }
                Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
    }

    @OnItemClick(R.id.pull_to_refresh_gridview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter list directly, and the group's first News decides the
        // target screen and its extras.
        Newses newses = adapter.getList().get(position);
        News news = newses.getList().get(0);
        Intent intent = null;
        if ("4".equals(news.getLabel())) {
            // 进入视频播放页情况一：视频类型
            intent = new Intent(getActivity(), VideoActivty.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        } else if ("3".equals(news.getLabel())) {
            // 进入直播页面的情况二：直播类型
            intent = new Intent(getActivity(), LiveActivity.class);
            intent.putExtra("category", news.getKeys());
        } else if ("2".equals(news.getLabel())) {
            // 进入专题页面的情况三：专题类型
            intent = new Intent(getActivity(), SpecialActivity.class);
            intent.putExtra("topicid", news.getKeys());
        } else if ("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) {
            // 进入组图页面的情况四：组图类型
            intent = new Intent(getActivity(), AtlasActivity.class);
            intent.putExtra("id", news.getId());
        } else {
            intent = new Intent(getActivity(), NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        }
        // These extras are added for every target, in addition to the per-type id, category or
        // topic extras.
        intent.putExtra("link", news.getLink());
        intent.putExtra("sharelink", news.getShare_url());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("sharePic", news.getPic());
        intent.putExtra("des", news.getDes());
        getActivity().startActivity(intent);
        // 动画效果
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onLastItemVisible() {
        // Loads the next page while below the known last page. Otherwise it shows the last-page
        // toast and ends any refresh state.
        if (pageno < pagecount) {
            pageno++;
            loadNews();
        } else {
            Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // 更新刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pageno = 1;// 进行刷新操作，将页面置为1，从头开始加载数据
        // Resetting the bound re-enables paging after an earlier short page had stopped it.
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }

    /**
     * Background job that rewrites this category's cache from a first-page response. It records
     * lastTime, deletes the category's old rows, then saves each non-empty group's items with its
     * category, group type and position.
     */
    class DbOpt implements Runnable {
        private List<Newses> listNewses;
        private NewsClassify mNewsClassify;
        private DbUtils db;

        public DbOpt(NewsClassify mNewsClassify, List<Newses> listNewses) {
            this.mNewsClassify = mNewsClassify;
            this.listNewses = listNewses;
            // The database handle is taken in the constructor, on the calling thread, rather than
            // inside run.
            db = Womedia.getInstance(getActivity()).getApp().getDb();
        }

        @Override
        public void run() {
            try {
                // Only the lastTime column is written, so the next onViewCreated can compare
                // against this fetch time.
                db.update(mNewsClassify, "lastTime");
                // Old rows go first so the cache holds only the latest first page and stale groups
                // cannot mix with new ones.
                db.delete(Huodong.class, WhereBuilder.b("category", "=", mNewsClassify.getId()));
                int postion = 0;
                for (Newses newses : listNewses) {
                	if(newses.getList() != null && newses.getList().size()>0){
                        for (News news : newses.getList()) {
                            news.setCategory(newsClassify.getId());
                            news.setType(newses.getType());
                            news.setPostion(postion);
                        }
                        db.saveAll(newses.getList());
                        // The position advances only for saved groups, so the stored positions run
                        // 0, 1, 2 without gaps. For example, groups with 2, 0 and 3 items are
                        // stored as positions 0 and 1.
                        postion++;
                	}
                }
            } catch (DbException e) {
                // A failure part way through leaves whatever was already deleted or saved. The
                // error is only printed.
                e.printStackTrace();
            }
        }
    }
}
