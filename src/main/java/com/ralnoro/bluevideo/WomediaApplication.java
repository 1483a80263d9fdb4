package com.ralnoro.bluevideo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralnoro.bluevideo.model.Fuwu;
import com.ralnoro.bluevideo.model.NewsClassify;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.model.Weather;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The application: URLs, the database, the logged-in user, an object store kept in
 * SharedPreferences, the news channels and the services page's data.
 */
public class WomediaApplication extends Application {

    /** checkNetworkInfo(): no network. */
    public static final int NETWORK_NONE = 1;
    /** checkNetworkInfo(): Wi-Fi. */
    public static final int NETWORK_WIFI = 2;
    /** checkNetworkInfo(): another network (mobile, ethernet...). */
    public static final int NETWORK_OTHER = 3;

    private static final String OBJECTS_PREFS = "objects";
    private static final String APP_PREFS = "app";
    private static final String UUID_KEY = "uuid";
    private static final String FUWU_KEY = "fuwu_list";
    /** Prefix of the keys keeping the url each picture file was downloaded from. */
    private static final String PICTURE_URL_KEY = "picture_url_";

    private static final String CHANNELS_URL = "http://video-api.example/index.php";
    private static final String SERVICES_URL = "https://media.example/api/a/service.ashx";

    private DbUtils db;
    private User user;
    private DisplayMetrics metric;
    private ExecutorService executor;
    private List<Fuwu> fuwuList;

    /**
     * How initData ended; called on the main thread.
     */
    public interface InitNewsClassifyDataCallback {
        void initdataHttpException();

        void initdataException();

        void initdataEnd();
    }

    /**
     * How initImageData ended; called on the main thread.
     */
    public interface WeatherImageCallback {
        void initImageEnd();

        void initImageException();

        void initImageHttpException();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Womedia.getInstance(this);
        new File(WomediaConstants.SAVE_DIR, "download").mkdirs();
    }

    /**
     * base with the params as its URL-encoded (UTF-8) query; null values are left out, and a base
     * that already has a query gets the params after an '&'.
     */
    public String getUrl(String base, Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            }
        }
        if (query.length() == 0) {
            return base;
        }
        if (base.indexOf('?') < 0) {
            return base + "?" + query;
        }
        if (base.endsWith("?") || base.endsWith("&")) {
            return base + query;
        }
        return base + "&" + query;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized DbUtils getDb() {
        if (db == null) {
            db = DbUtils.create(this, "bluevideo.db");
        }
        return db;
    }

    /**
     * The logged-in user, read from the object store when not in memory; null when nobody is.
     */
    public User getLoginUser() {
        if (user == null) {
            user = getObject(User.class);
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Keeps the object under its class's name.
     */
    public void setObject(Object value) {
        if (value != null) {
            setObject(value.getClass().getName(), value);
        }
    }

    /**
     * Keeps the value as JSON under the key; null removes the key.
     */
    public void setObject(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences(OBJECTS_PREFS, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, JsonParser.parseBeanToJson(value));
        }
        editor.commit();
    }

    /**
     * The value kept under the key, or null when there is none (or it no longer reads as cls).
     */
    public <T> T getObject(String key, Class<T> cls) {
        String json = getSharedPreferences(OBJECTS_PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return JsonParser.parseJsonStrToBean(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public <T> T getObject(Class<T> cls) {
        return getObject(cls.getName(), cls);
    }

    /**
     * The display metrics set by a screen, else the resources' ones.
     */
    public DisplayMetrics getMetric() {
        return metric != null ? metric : getResources().getDisplayMetrics();
    }

    public void setMetric(DisplayMetrics metric) {
        this.metric = metric;
    }

    /**
     * A random id made on the first call and kept for the install.
     */
    public synchronized String getUuid() {
        SharedPreferences prefs = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(UUID_KEY, uuid).commit();
        }
        return uuid;
    }

    /**
     * NETWORK_NONE (1) without a connected network, else NETWORK_WIFI or NETWORK_OTHER.
     */
    public int checkNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_OTHER;
    }

    /**
     * One worker thread for background work, which therefore runs in the order it is given.
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "womedia-worker");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /**
     * Loads the channel list from the backend into the NewsClassify table. Channels already stored
     * keep their order, subscription and load time (their name and isshow follow the backend);
     * new ones are added subscribed, after the others; channels the backend no longer lists are
     * removed. When the load fails and no channel is stored yet, the default channels are stored.
     */
    public void initData(final InitNewsClassifyDataCallback callback) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("c", "api");
        params.put("m", "catlist");
        HttpUtilsClient.getHttpClient(this).send(HttpMethod.GET, getUrl(CHANNELS_URL, params), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<NewsClassify> channels;
                try {
                    channels = parseChannels(responseInfo.result);
                } catch (Exception e) {
                    storeDefaultChannelsIfNone();
                    callback.initdataException();
                    return;
                }
                try {
                    mergeChannels(channels);
                } catch (DbException e) {
                    callback.initdataException();
                    return;
                }
                callback.initdataEnd();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                storeDefaultChannelsIfNone();
                callback.initdataHttpException();
            }
        });
    }

    /**
     * {"error":"0","data":[{"id","cart","isshow"}...]}; isshow is "1" when missing.
     */
    private static List<NewsClassify> parseChannels(String json) throws Exception {
        JSONObject jso = new JSONObject(json);
        if (!"0".equals(jso.optString("error"))) {
            throw new IllegalArgumentException("catlist error " + jso.opt("error"));
        }
        JSONArray data = jso.getJSONArray("data");
        List<NewsClassify> channels = new ArrayList<NewsClassify>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            String id = item.optString("id", "");
            if (id.length() == 0) {
                continue;
            }
            NewsClassify nc = new NewsClassify();
            nc.setId(id);
            nc.setCart(item.optString("cart", ""));
            nc.setIsshow(item.optString("isshow", "1"));
            channels.add(nc);
        }
        return channels;
    }

    private void mergeChannels(List<NewsClassify> channels) throws DbException {
        DbUtils db = getDb();
        List<NewsClassify> stored = db.findAll(NewsClassify.class);
        Map<String, NewsClassify> storedById = new HashMap<String, NewsClassify>();
        int nextOrder = 0;
        if (stored != null) {
            for (NewsClassify nc : stored) {
                storedById.put(nc.getId(), nc);
                nextOrder = Math.max(nextOrder, nc.getOrderId() + 1);
            }
        }
        Set<String> seen = new HashSet<String>();
        for (NewsClassify nc : channels) {
            if (!seen.add(nc.getId())) {
                continue;
            }
            NewsClassify old = storedById.remove(nc.getId());
            if (old == null) {
                nc.setSubscription(true);
                nc.setOrderId(nextOrder++);
                db.save(nc);
            } else if (!same(old.getCart(), nc.getCart()) || !same(old.getIsshow(), nc.getIsshow())) {
                old.setCart(nc.getCart());
                old.setIsshow(nc.getIsshow());
                db.update(old, "cart", "isshow");
            }
        }
        for (NewsClassify gone : storedById.values()) {
            db.delete(gone);
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void storeDefaultChannelsIfNone() {
        try {
            DbUtils db = getDb();
            List<NewsClassify> stored = db.findAll(NewsClassify.class);
            if (stored != null && !stored.isEmpty()) {
                return;
            }
            int order = 0;
            for (String[] channel : WomediaConstants.DEFAULT_NEWS_CLASSIFY_ARRAY) {
                NewsClassify nc = new NewsClassify();
                nc.setId(channel[0]);
                nc.setCart(channel[1]);
                nc.setIsshow("1");
                nc.setSubscription(true);
                nc.setOrderId(order++);
                db.save(nc);
            }
        } catch (DbException e) {
            // the page falls back to the default channels itself when the table cannot be read
        }
    }

    /**
     * Loads the services page's data: keeps the weather (getObject(Weather.class)) and the service
     * tiles (getFuwuList()), and downloads the day, night and weather pictures to
     * SAVE_DIR/download/daypic, nightpic and weatherpic, then reports to the callback.
     */
    public void initImageData(final WeatherImageCallback callback) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("action", "list");
        params.put("db", "jamus");
        HttpUtilsClient.getHttpClient(this).send(HttpMethod.GET, getUrl(SERVICES_URL, params), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Weather weather = null;
                List<Fuwu> tiles = null;
                try {
                    JSONObject jso = new JSONObject(responseInfo.result);
                    if (jso.getInt("error") != 0) {
                        callback.initImageException();
                        return;
                    }
                    JSONArray data = jso.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String type = item.optString("type");
                        JSONArray list = item.optJSONArray("list");
                        if (list == null) {
                            continue;
                        }
                        if ("weather".equals(type) && list.length() > 0) {
                            weather = JsonParser.parseJsonStrToBean(list.getString(0), Weather.class);
                        } else if ("apply".equals(type)) {
                            tiles = new ArrayList<Fuwu>();
                            for (int j = 0; j < list.length(); j++) {
                                tiles.add(JsonParser.parseJsonStrToBean(list.getString(j), Fuwu.class));
                            }
                        }
                    }
                } catch (Exception e) {
                    callback.initImageException();
                    return;
                }
                if (tiles != null) {
                    fuwuList = tiles;
                    setObject(FUWU_KEY, tiles.toArray(new Fuwu[tiles.size()]));
                }
                if (weather != null) {
                    setObject(weather);
                }
                downloadPictures(weather, callback);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.initImageHttpException();
            }
        });
    }

    private void downloadPictures(Weather weather, final WeatherImageCallback callback) {
        final File dir = new File(WomediaConstants.SAVE_DIR, "download");
        dir.mkdirs();
        final List<String[]> jobs = new ArrayList<String[]>();
        if (weather != null) {
            addPicture(jobs, dir, "daypic", weather.getDaypic());
            addPicture(jobs, dir, "nightpic", weather.getNightpic());
            addPicture(jobs, dir, "weatherpic", weather.getPic());
        }
        if (jobs.isEmpty()) {
            callback.initImageEnd();
            return;
        }
        // The callbacks come on the main thread, one at a time.
        final int[] remaining = {jobs.size()};
        final boolean[] failed = {false};
        for (final String[] job : jobs) {
            final File target = new File(dir, job[0]);
            final File part = new File(dir, job[0] + ".part");
            part.delete();
            HttpUtilsClient.getHttpClient(this).download(job[1], part.getAbsolutePath(), false, false, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    target.delete();
                    if (part.renameTo(target)) {
                        setObject(PICTURE_URL_KEY + job[0], job[1]);
                    } else {
                        failed[0] = true;
                    }
                    done();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    part.delete();
                    failed[0] = true;
                    done();
                }

                private void done() {
                    if (--remaining[0] == 0) {
                        if (failed[0]) {
                            callback.initImageHttpException();
                        } else {
                            callback.initImageEnd();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds {name, url} unless url is empty, or is the one the file was last downloaded from.
     */
    private void addPicture(List<String[]> jobs, File dir, String name, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (url.equals(getObject(PICTURE_URL_KEY + name, String.class)) && new File(dir, name).length() > 0) {
            return;
        }
        jobs.add(new String[]{name, url});
    }

    /**
     * The service tiles of the last initImageData, kept across restarts; null before the first.
     */
    public List<Fuwu> getFuwuList() {
        if (fuwuList == null) {
            Fuwu[] kept = getObject(FUWU_KEY, Fuwu[].class);
            if (kept != null) {
                fuwuList = new ArrayList<Fuwu>(Arrays.asList(kept));
            }
        }
        return fuwuList;
    }
}
