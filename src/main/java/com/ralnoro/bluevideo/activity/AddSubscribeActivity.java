package com.ralnoro.bluevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.fragment.AddSubscribeConnectFragment;
import com.ralnoro.bluevideo.model.Gzh;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adding subscriptions: the accounts the backend offers, one page per category (tabs with the
 * category names), each an AddSubscribeConnectFragment with subscribe toggles. Opened by
 * ReadFragment for a result: once anything was subscribed or unsubscribed here (or in an
 * account's list opened from here), it returns RESULT_OK with dataChange=true.
 */
@ContentView(R.layout.activity_add_subscribe_layout)
public class AddSubscribeActivity extends ActionBarBaseActivity {

    private static final String GZH_LIST_URL = "http://api.example/api/dy/gzh.ashx?action=list&db=jamus";
    /** What AddSubscribeConnectFragment and its adapter send when a subscription changed. */
    private static final int DATA_CHANGE = 958;
    /** An account's list, opened by AddSubscribeConnectFragment. */
    private static final int SUBSCRIBE_LIST_REQUEST = 1013;

    @ViewInject(R.id.add_subscribe_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.add_subscribe_tabs)
    private PagerTabStrip tabStrip;
    @ViewInject(R.id.add_subscribe_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.add_subscribe_empty)
    private TextView emptyText;

    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();
    private NewsPagerAdapter adapter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DATA_CHANGE) {
                setResult(RESULT_OK, new Intent().putExtra("dataChange", true));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages get their accounts and this screen's handler through their constructor, which
        // a restored fragment would lack: do not restore them, the list is fetched again.
        super.onCreate(null);
        ViewUtils.inject(this);
        showBackBar(getString(R.string.add_subscribe_title));
        tabStrip.setTabIndicatorColorResource(R.color.them_color);
        tabStrip.setDrawFullUnderline(true);
        adapter = new NewsPagerAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        loadCategories();
    }


    private void loadCategories() {
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, GZH_LIST_URL,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            showCategories(new JSONObject(responseInfo.result));
                        } catch (Exception e) {
                            Womedia.getInstance(AddSubscribeActivity.this).toast(R.string.json_error);
                        }
                        emptyText.setVisibility(fragments.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(fragments.isEmpty() ? View.VISIBLE : View.GONE);
                        Womedia.getInstance(AddSubscribeActivity.this).toast(R.string.http_error);
                    }
                });
    }

    /** {"error":0,"data":[{"cartname":..,"list":[Gzh..]}..]}: one page per category. */
    private void showCategories(JSONObject jso) throws Exception {
        if (jso.getInt("error") != 0) {
            Womedia.getInstance(this).toast(R.string.data_null);
            return;
        }
        JSONArray data = jso.getJSONArray("data");
        fragments.clear();
        titles.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject category = data.getJSONObject(i);
            List<Gzh> gzhs = new ArrayList<Gzh>();
            JSONArray list = category.optJSONArray("list");
            for (int j = 0; list != null && j < list.length(); j++) {
                gzhs.add(JsonParser.parseJsonStrToBean(list.getJSONObject(j).toString(), Gzh.class));
            }
            titles.add(category.optString("cartname"));
            fragments.add(new AddSubscribeConnectFragment(gzhs, handler));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SUBSCRIBE_LIST_REQUEST && data != null && data.getBooleanExtra("dataChange", false)) {
            // Subscriptions changed in the account's list: pages on screen re-mark their rows (and
            // report the change); the others read the database when they are shown.
            for (Fragment fragment : fragments) {
                if (fragment.getView() != null) {
                    ((AddSubscribeConnectFragment) fragment).dataChange();
                }
            }
            handler.sendEmptyMessage(DATA_CHANGE);
        }
    }
}
