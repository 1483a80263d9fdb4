/*
 * Shows one news category as a pull-to-refresh list, fed by paged network requests with a local
 * database cache behind it. newInstance stores the category as JSON in the arguments.
 * InitAsyncTask reads it back, picks IndexAdapter for the home type or MyAdapter for any other,
 * then either calls loadNews or replays the cache through InitFromDb. loadNews and
 * onLastItemVisible share pageno and pagecount: a short page ends paging, and a failed request
 * rolls pageno back. For non-home categories, page 1 replaces the list and DbOpt rewrites the
 * cache on the application executor.
 */
package com.ralnoro.bluevideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.WebViewActivity;
import com.ralnoro.bluevideo.adapter.IndexAdapter;
import com.ralnoro.bluevideo.adapter.MyAdapter;
import com.ralnoro.bluevideo.model.IndexDataModel;
import com.ralnoro.bluevideo.model.IndexModel;
import com.ralnoro.bluevideo.model.IndexVideoModel;
import com.ralnoro.bluevideo.model.NewsClassify;
import com.ralnoro.bluevideo.model.ReadNews;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    @ViewInject(R.id.load_null_image)//无数据 界面
    private ImageView load_null_image;
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Parsed from the arguments in InitAsyncTask.onPostExecute, so it stays null until that runs;
     * loadNews and DbOpt both read it.
     */
    private NewsClassify newsClassify;
    private BitmapUtils mBitmapUtils;
    /**
     * The page last asked for; starts at 1 and goes up only in onLastItemVisible.
     */
    private int pageno = 1;
    /**
     * Upper bound for paging. It stays unbounded until a response has fewer than 10 groups, which
     * sets it to that page.
     */
    private int pagecount = Integer.MAX_VALUE;
    /**
     * Only one of the two adapters is built for a given category; the other stays null, which
     * onItemClick and InitFromDb test for.
     */
    private MyAdapter<IndexVideoModel> myAdapter;
    private IndexAdapter indexAdapter;
    private ImageView load_failure_image;
    private Map<String, String> readNewsMap;
    private DbUtils db;
    private int screenWidth;
    private Activity mActivity;
    private static final int START_NEWS_REQUEST_CODE = 1009;
    private String type;

    /**
     * The category travels as a JSON string in the arguments bundle, so the fragment always works
     * on its own parsed copy, not the caller's object.
     */
    public static synchronized NewsFragment newInstance(NewsClassify newsClassify) {
        NewsFragment fragment = new NewsFragment();
        Bundle b = new Bundle();
        b.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
        // Inflated apart from the layout so onFailure can install it as the list's empty view.
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        ViewUtils.inject(this, view);
        db = Womedia.getInstance(mActivity).getApp().getDb();
        // Resetting the shared read-item marker to -1 means no row counts as just opened until
        // onItemClick records a position.
        WomediaConstants.readNewsItem = -1;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(mActivity);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
        mBitmapUtils.configThreadPoolSize(10);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        pageno = 1;
        // The adapter and type are set only when this task finishes. loadNews reads type, so it
        // must not run before that; the listeners are attached next, but a refresh can still
        // arrive first.
        new InitAsyncTask().execute();
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (myAdapter == null) {// home rows (IndexAdapter) take their own taps
            return;
        }
        WomediaConstants.readNewsItem = position;
        // Subtracting one maps the list row to the data index, so tapping position 1 opens element
        // 0.
        IndexVideoModel newses =  myAdapter.getmData().get(position - 1);
        Intent intent = new Intent(getActivity(),WebViewActivity.class);
        intent.putExtra("id",newses.getId());
        intent.putExtra("content",newses.getDes());
        intent.putExtra("title",newses.getTitle());
        intent.putExtra("vid",newses.getPlayVid());
        intent.putExtra("link",newses.getLink());
        intent.putExtra("sharePic",newses.getSharepic());
        getActivity().startActivity(intent);
    }

    /**
     * Home-category requests ask for the "home" method and send no category. Other categories
     * request "vodlist" with their id. Both send the current pageno.
     */
    private void loadNews() {
        Map<String, Object> params = new HashMap<>();
        params.put("c", "api");
        // Home and other categories differ in the method name and the catid parameter. They also
        // differ in which status field counts as success: state for home, error for the rest.
        if (type.equals("\u9996\u9875")) {
            params.put("m", "home");
            params.put("page", pageno);
        } else {
            params.put("m", "vodlist");
            params.put("catid", newsClassify.getId());
            params.put("page", pageno);
        }
        String url = Womedia.getInstance(mActivity).getApp().getUrl("http://video-api.example/index.php",params);
        // Captured so the callback acts on the page this request asked for, even if pageno changes
        // before the reply arrives.
        final int page = pageno;
        HttpUtilsClient.getHttpClient(mActivity).send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            IndexModel newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, IndexModel.class);
                            if (type.equals("\u9996\u9875") && newsesSet != null && "0".equals(newsesSet.getState())) {
                                List<IndexDataModel> list = newsesSet.getData();
                                // Fewer than 10 groups, or none, marks the last page. For example,
                                // a reply of 7 groups to page 3 sets pagecount to 3, and the next
                                // scroll to the end shows the last-page toast.
                                if (list == null || list.size() < 10) {
                                    pagecount = page;
                                }
                                if (page == 1) {
                                    // Page 1 of the home type hands over the raw list unfiltered,
                                    // possibly null. Later pages append only groups of type news
                                    // that have items.
                                    indexAdapter.setList(list);
                                } else if (list != null) {
                                    for (IndexDataModel newses : list) {
                                        // The news-type comparison calls getType on the item, so a
                                        // group with items but a null type throws; the catch below
                                        // turns that into the parse-error toast.
                                        if(newses.getList()!= null && newses.getList().size() > 0 && newses.getType().equals("news")) {
                                            indexAdapter.getList().add(newses);
                                        }
                                    }
                                }
                                indexAdapter.notifyDataSetChanged();
                                load_null_image.setVisibility(View.GONE);
                            } else if (newsesSet != null && "0".equals(newsesSet.getError())) {
                                List<IndexDataModel> list = newsesSet.getData();
                                if (list == null || list.size() < 10) {
                                    pagecount = page;
                                }
                                if (page ==1) {
                                    if (list == null) {// no data: an empty list, and an empty cache
                                        list = new ArrayList<IndexDataModel>();
                                    }
                                    // Stamps the refresh time on the in-memory category; DbOpt
                                    // then saves this field, so the next InitAsyncTask measures
                                    // the cache age from it.
                                    newsClassify.setLastTime(System.currentTimeMillis());
                                    List<IndexVideoModel> newsesList = new ArrayList<IndexVideoModel>();
                                    for (IndexDataModel newses : list) {
                                        if(newses.getList()!= null && newses.getList().size() > 0 && newses.getType().equals("news")) {
                                            // Each qualifying group contributes only its first
                                            // video to the visible list.
                                            newsesList.add(newses.getList().get(0));
                                        }
                                    }
                                    myAdapter.setmData(newsesList);
                                    // The cache is written off the UI thread. It is given the
                                    // whole unfiltered list, so groups of every type are cached,
                                    // each with its type.
                                    Womedia.getInstance(mActivity).getApp().getExecutor().execute(new DbOpt(newsClassify, list));
                                } else if (list != null) {
                                    for (IndexDataModel newses : list) {
                                        if(newses.getList()!= null && newses.getList().size() > 0 && newses.getType().equals("news")) {
                                            myAdapter.getmData().add(newses.getList().get(0));
                                        }
                                    }
                                }
                                myAdapter.notifyDataSetChanged();
                                load_null_image.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            Womedia.getInstance(mActivity).toast(R.string.json_error);
                        }finally {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failure image becomes the list's empty view, so it shows only while
                        // the adapter has no rows.
                        mPullRefreshListView.setEmptyView(load_failure_image);
                        load_null_image.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                        // Undoing the page step lets the next scroll to the end ask for the same
                        // page again. For example, a failed page 3 sets pageno back to 2, and the
                        // next end-of-list event requests 3 again. Page 1 is never rolled below 1.
                        if (pageno > 1) {
                            pageno--;
                        }
                        Womedia.getInstance(mActivity).toast(R.string.http_error);
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A pull from the top resets both page counters, so paging can run past an end that was
        // reached earlier.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }


    class InitAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Builds an id-to-title map of read items from the ReadNews table. A DbException
            // leaves the map empty, and the load still carries on.
            readNewsMap = new HashMap<String, String>();
            List<ReadNews> readNewsList = null;
            try {
                readNewsList = db.findAll(ReadNews.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (readNewsList != null) {
                for (ReadNews readNews : readNewsList) {
                    readNewsMap.put(readNews.getId(), readNews.getTitle());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            newsClassify = JsonParser.parseJsonStrToBean(getArguments().getString("newsClassify"), NewsClassify.class);
            type = newsClassify.getCart();
            // The same type string as in loadNews decides the adapter. Home rows go to
            // IndexAdapter, and every other category gets a MyAdapter of single videos.
            if(type.equals("\u9996\u9875")) {
                indexAdapter = new IndexAdapter(getActivity(), mBitmapUtils);
                mPullRefreshListView.setAdapter(indexAdapter);
            }else {
                myAdapter = new MyAdapter<IndexVideoModel>(mBitmapUtils, R.layout.item_index_layout) {
                    @Override
                    public void bindView(ViewHolder holder, IndexVideoModel obj) {
                        // Thumbnails are sized to half the current screen width, read again on
                        // each bind.
                        screenWidth = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
                        holder.setImageResource(R.id.index_iv, obj.getPic(), screenWidth/2);
                        holder.setText(R.id.title_tv, obj.getTitle());
                        holder.setText(R.id.play_num, obj.getViewnum());
                        holder.setText(R.id.time_tv, com.ralnoro.bluevideo.utils.DateUtils.timedate(obj.getDat()));
                    }
                };
                mPullRefreshListView.setAdapter(myAdapter);
            }
            long currenttime = System.currentTimeMillis();
            long lastTime = newsClassify.getLastTime();
            // reload from the network once the cached data is ten minutes old
            if ((currenttime - lastTime) >= 10 * 60 * 1000 && Womedia.getInstance(mActivity).getApp().checkNetworkInfo() != WomediaApplication.NETWORK_NONE) {
                loadNews();
            } else {
                new InitFromDb().execute();
            }
        }
    }


    class InitFromDb extends AsyncTask<Void, Void, List<IndexVideoModel>> {
        @Override
        protected List<IndexVideoModel> doInBackground(Void... params) {
            List<IndexVideoModel> listNewses = new ArrayList<IndexVideoModel>();
            try {
                // Reads this category's cached rows in the order DbOpt gave them, by its postion
                // counter.
                List<IndexVideoModel> listNews = db.findAll(Selector.from(IndexVideoModel.class).where("category", "=", newsClassify.getId()).orderBy("postion"));
                if (listNews != null) {
                    int postion = -1;
                    List<IndexVideoModel> list = null;
                    IndexVideoModel newses = null;
                    // Rows are grouped by runs of equal postion, and only the first row of each
                    // run is returned. For example, postions 0, 0, 1 give the first and third
                    // rows. DbOpt writes one row per postion, so normally every row comes back.
                    for (IndexVideoModel news : listNews) {
                        if (postion != news.getPostion()) {
                            postion = news.getPostion();
                            newses = news;
                            list = new ArrayList<IndexVideoModel>();
                            listNewses.add(newses);
                        }
                        list.add(news);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            return listNewses;
        }

        @Override
        protected void onPostExecute(List<IndexVideoModel> newses) {
            // The home type has no MyAdapter, so for it the cache replay only hides the no-data
            // image.
            if (myAdapter != null) {
                myAdapter.setmData(newses);
                myAdapter.notifyDataSetChanged();
            }
            load_null_image.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLastItemVisible() {
        // With pagecount still at Integer.MAX_VALUE the test always passes. Once a short page has
        // set it, reaching the end only shows the last-page toast and stops the refresh indicator.
        if (pageno < pagecount) {
            pageno++;
            loadNews();
        } else {
            Womedia.getInstance(mActivity).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Stores a response for offline use: it saves the category's lastTime, clears the category's
     * cached rows, then saves the first item of each non-empty group.
     */
    class DbOpt implements Runnable {
        private NewsClassify mNewsClassify;
        private List<IndexDataModel> listNewses;
        /**
         * Fetched again from the application in the constructor, so the runnable does not depend
         * on the fragment's field when it runs on the executor.
         */
        private DbUtils db;

        public DbOpt(NewsClassify mNewsClassify, List<IndexDataModel> listNewses) {
            this.mNewsClassify = mNewsClassify;
            this.listNewses = listNewses;
            db = Womedia.getInstance(mActivity).getApp().getDb();
        }

        @Override
        public void run() {
            try {
                // Only the lastTime column is updated, keeping the cached time in step with the
                // rows written below.
                db.update(mNewsClassify, "lastTime");
                // Deleting first makes the saved rows replace, not add to, the category's cache. A
                // DbException partway through the saves leaves only the rows written so far.
                db.delete(IndexVideoModel.class, WhereBuilder.b("category", "=", mNewsClassify.getId()));
                int postion = 0;
                for (IndexDataModel newses : listNewses) {
                    if(newses.getList() != null && newses.getList().size() > 0) {
                        IndexVideoModel news = newses.getList().get(0);
                        // The category id comes from the fragment's newsClassify, while the update
                        // and delete above use mNewsClassify; loadNews passes the same object for
                        // both.
                        news.setCategory(NewsFragment.this.newsClassify.getId());
                        news.setType(newses.getType());
                        // postion goes up only for saved items, so the cached rows are numbered 0
                        // to n-1 with no gaps, matching the ordering InitFromDb uses.
                        news.setPostion(postion);
                        db.save(news);
                        postion ++;
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

}
