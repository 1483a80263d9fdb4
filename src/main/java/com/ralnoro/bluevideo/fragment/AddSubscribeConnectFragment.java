/*
 * Lists the Gzh accounts handed in by the caller, together with the accounts stored in the local
 * database; both lists, the database and the caller's handler go to AddSubscribeConnectAdapter.
 * Tapping a row opens SubscribeListActivity with that account as a Subscribe in JSON. dataChange
 * reloads the stored accounts, messages the handler and redraws the list; it needs onViewCreated
 * to have run first, since that builds the adapter.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.SubscribeListActivity;
import com.ralnoro.bluevideo.adapter.AddSubscribeConnectAdapter;
import com.ralnoro.bluevideo.model.Gzh;
import com.ralnoro.bluevideo.model.Subscribe;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AddSubscribeConnectFragment extends Fragment implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.add_subscribe_connect_listview)
	private ListView add_subscribe_connect_listview;
	
	private static final int DATA_CHANGE = 958;
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	
	private List<Gzh> list;
	private List<Gzh> userList;
	
	private AddSubscribeConnectAdapter adapter;
	
	private Handler mHandler;
	
	private DbUtils db;
	
	/**
	 * Leaves list and mHandler null; onViewCreated passes them to the adapter as they are.
	 */
	public AddSubscribeConnectFragment(){
		super();
	}
	
	public AddSubscribeConnectFragment(List<Gzh> list,Handler mHandler){
		super();
		this.list = list;
		this.mHandler = mHandler;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_subscribe_connect_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs before the adapter is built because it also fetches db, which the adapter receives.
		resetUserList();
		adapter = new AddSubscribeConnectAdapter(db, getActivity(), list, userList, mHandler);
		add_subscribe_connect_listview.setAdapter(adapter);
		add_subscribe_connect_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes list directly, since no header row is added to this ListView.
		Gzh gzh = list.get(position);
		Subscribe subscribe = new Subscribe();
		subscribe.setGzhid(gzh.getGzhid());
		subscribe.setSourcename(gzh.getSourcename());
		Intent intent = new Intent(getActivity(), SubscribeListActivity.class);
		intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
		// Started from the activity, so the result for SUBSCRIBE_LIST_REQUEST goes to the
		// activity's onActivityResult, not this fragment's.
		getActivity().startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	public void dataChange(){
		resetUserList();
		// The handler gets an empty message whose what is DATA_CHANGE.
		mHandler.sendEmptyMessage(DATA_CHANGE);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Refills userList in place instead of replacing it, so the adapter, which was given this same
	 * list object, sees the new rows after notifyDataSetChanged. If the query throws or returns
	 * null, userList is left empty.
	 */
	private final void resetUserList(){
		List<Gzh> newUserList = null;
		if(userList != null){
			userList.clear();
		}else{
			userList = new ArrayList<Gzh>();
		}
		db = Womedia.getInstance(getActivity()).getApp().getDb();
		try {
			newUserList = db.findAll(Gzh.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(newUserList != null){
			userList.addAll(newUserList);
		}
	}
	
}
