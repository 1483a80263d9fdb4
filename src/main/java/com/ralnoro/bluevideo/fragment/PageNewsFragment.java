/*
 * Shows news channels as a tab strip above a ViewPager with one fragment per channel, and lets the
 * user edit subscribed channels in a popup. After the view is created it asks the application to
 * prepare channel data; every callback ends in mHandler starting InitAsyncTask, which reads
 * subscribed channels from the database and builds both adapters. onPageSelected and click keep
 * the strip and pager in step. Dismissing an edited popup rebuilds both adapters and rewrites the
 * channel table on a background thread.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.LoginActivity;
import com.ralnoro.bluevideo.activity.PersionActivity;
import com.ralnoro.bluevideo.activity.SearchActivity;
import com.ralnoro.bluevideo.adapter.DragViewAdapter;
import com.ralnoro.bluevideo.adapter.NavigationAdapter;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.listener.DragGridViewOnItemClickListener;
import com.ralnoro.bluevideo.model.NewsClassify;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.DensityUtil;
import com.ralnoro.bluevideo.view.DragGridView;
import com.ralnoro.bluevideo.view.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询
 * 
 */
public class PageNewsFragment extends Fragment implements ViewPager.OnPageChangeListener,
		NavigationHorizontalScrollView.OnItemClickListener, View.OnClickListener {
	private NewsPagerAdapter mNewsPagerAdapter;
	@ViewInject(R.id.column)
	private NavigationHorizontalScrollView mHorizontalScrollView;
	@ViewInject(R.id.news_viewPager)
	private ViewPager news_viewPager;
	private NavigationAdapter mNavigationAdapter;
	@ViewInject(R.id.add_column)
	private ImageView add_column;
	@ViewInject(R.id.column_linearlayout)
	private LinearLayout column_linearlayout;
	@ViewInject(R.id.news_top_vertical_line)
	private ImageView news_top_vertical_line;
	@ViewInject(R.id.search_iv)
	private ImageView search_iv;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private DragGridView userDragGridView;
	private DragGridView otherDragGridView;
	private DragViewAdapter userAdapter;
	private DragViewAdapter otherAdapter;
	@ViewInject(R.id.actionbar)
	private ImageView actionbar;
	/**
	 * 记录当前第一次选择的频道
	 */
	private int oldCurrentItem;
	/**
	 * Number of one-item right scrolls that onPageSelected has applied to the strip; each left
	 * scroll decrements it and a channel edit resets it to 0.
	 */
	private int rightScollNum;
	/**
	 * Stays 0 until the first onPageSelected call, then is 1 from then on; it is passed to the
	 * strip's setCurrentItem.
	 */
	private int first = 0;

	/**
	 * 服务器json数据解析异常
	 */
	private static final int JSON_EXCEPTION = 1;
	/**
	 * 服务器连接异常
	 */
	private static final int HTTP_EXCEPTION = 2;
	/**
	 * 初始化数据结束不必做别的
	 */
	private static final int INIT_DATA_END = 3;
	private WomediaApplication app;
	private DbUtils db;
	private int numColumns;

	/**
	 * Width left for the channel strip: screen width minus the add button and the divider,
	 * measured once in onViewCreated.
	 */
	private int mHorizontalScrollViewWidth;
	private int showViewNum;
	/**
	 * Width of one strip item, read lazily from the navigation adapter; each one-step strip scroll
	 * moves by this amount.
	 */
	private int convertViewWidth;
	private static final int LOGIN_REQUEST = 1010;

	/**
	 * Every message falls through to start InitAsyncTask, so channels still load from the database
	 * or the defaults when the network or JSON step fails; the error cases only show a toast
	 * first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case JSON_EXCEPTION:
				Womedia.getInstance(getActivity()).toast(R.string.json_error);
				break;
			case HTTP_EXCEPTION:
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
				break;
			case INIT_DATA_END:
				break;
			default:
				break;
			}
			// 从数据库加载频道并初始化页面
			new InitAsyncTask().execute();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the instance is kept, fields such as mHorizontalScrollViewWidth, numColumns and
		// db keep their values when the view is recreated.
		setRetainInstance(true);// 设缺省值：当配置 改变时，fragment还存活
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the item saved in onSaveInstanceState so that it is highlighted again once
		// InitAsyncTask runs.
		if (savedInstanceState != null) {
			oldCurrentItem = savedInstanceState.getInt("oldCurrentItem");
		}
		View view = inflater.inflate(R.layout.fragment_page_news, null);
		ViewUtils.inject(this, view);
		return view;
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mHorizontalScrollView.setOnItemClickListener(this);
		search_iv.setOnClickListener(this);
		left_image.setOnClickListener(this);
		// Measuring with UNSPECIFIED gives each view's natural size before layout. Example: a 1080
		// px screen with a 120 px add button and a 2 px divider leaves 958 px.
		if (mHorizontalScrollViewWidth == 0) {
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			add_column.measure(w, h);
			news_top_vertical_line.measure(w, h);
			DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
			// The metrics are cached on the application, and showPopupWindow reads them back
			// without a null check, so this fill-in must run before the popup can open.
			if (metric == null) {
				metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
				Womedia.getInstance(getActivity()).getApp().setMetric(metric);
			}
			mHorizontalScrollViewWidth = metric.widthPixels - add_column.getMeasuredWidth()
					- news_top_vertical_line.getMeasuredWidth();
		}
		add_column.setOnClickListener(this);
		add_column.setClickable(false);// InitAsyncTask makes it clickable once db and the adapters exist
		news_viewPager.setOnPageChangeListener(this);

		app = (WomediaApplication) getActivity().getApplication();
		// Each callback only posts a message, so the follow-up work runs on mHandler's thread
		// whatever thread the callback arrives on.
		app.initData(new WomediaApplication.InitNewsClassifyDataCallback() {

			@Override
			public void initdataHttpException() {
				Message msg = mHandler.obtainMessage(HTTP_EXCEPTION);
				mHandler.sendMessage(msg);
			}

			@Override
			public void initdataException() {
				Message msg = mHandler.obtainMessage(JSON_EXCEPTION);
				mHandler.sendMessage(msg);
			}

			@Override
			public void initdataEnd() {
				Message msg = mHandler.obtainMessage(INIT_DATA_END);
				mHandler.sendMessage(msg);
			}
		});
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("oldCurrentItem", oldCurrentItem);
	}

	/**
	 * Reads the channel list off the main thread, then builds the strip and the pager on the main
	 * thread.
	 */
	class InitAsyncTask extends AsyncTask<Void, Void, List<NewsClassify>> {

		@Override
		protected List<NewsClassify> doInBackground(Void... params) {
			// Sets the shared db field that showPopupWindow and the dismiss thread use later;
			// add_column becomes clickable only after this task finishes.
			db = Womedia.getInstance(getActivity()).getApp().getDb();
			List<NewsClassify> userList;
			try {
				// Only subscribed channels marked shown, in their saved order. If the query throws,
				// the built-in default channel list is used instead, each marked as subscribed.
				userList = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
			} catch (DbException e) {
				userList = new ArrayList<NewsClassify>();
				for (String[] strings : WomediaConstants.DEFAULT_NEWS_CLASSIFY_ARRAY) {
					NewsClassify mNewsClassify = new NewsClassify();
					mNewsClassify.setId(strings[0]);
					mNewsClassify.setCart(strings[1]);
					mNewsClassify.setSubscription(true);
					userList.add(mNewsClassify);
				}
			}
			return userList;
		}

		@Override
		protected void onPostExecute(List<NewsClassify> result) {
			if (getActivity() == null) {// the screen was left before the channels were read
				return;
			}
			mNavigationAdapter = new NavigationAdapter(getActivity(), result);
			mNavigationAdapter.setParentWidth(mHorizontalScrollViewWidth);
			mHorizontalScrollView.setAdapter(mNavigationAdapter);
			ArrayList<Fragment> fragmentNewsFList = new ArrayList<>();
			if (result != null) {
				for (NewsClassify newsClassify : result) {
					// Ids 2130 and 2129 get a ZhengwuFragment with 4 and 3, and every other id
					// gets a NewsFragment; the dismiss listener repeats this mapping, so change
					// both together.
					if ("2130".equals(newsClassify.getId())) {
						fragmentNewsFList.add(com.ralnoro.bluevideo.fragment.ZhengwuFragment.newInstance(newsClassify, 4));
					} else if ("2129".equals(newsClassify.getId())) {
						fragmentNewsFList.add(com.ralnoro.bluevideo.fragment.ZhengwuFragment.newInstance(newsClassify, 3));
					} else {
						fragmentNewsFList.add(NewsFragment.newInstance(newsClassify));
					}
				}
			}

			mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragmentNewsFList);
			news_viewPager.setAdapter(mNewsPagerAdapter);
			news_viewPager.setOffscreenPageLimit(5);
			// Called with position equal to oldCurrentItem, so it takes the first-load branch,
			// which highlights the restored item and scrolls the strip to it.
			onPageSelected(oldCurrentItem);
			add_column.setClickable(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				startActivity(new Intent(getActivity(), PersionActivity.class));
			} else {
				// Started through the activity, so the login result goes to the hosting activity
				// and not to this fragment.
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN_REQUEST);
			}
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.add_column:
			showPopupWindow();
			break;
		case R.id.search_iv:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		}
	}

	/**
	 * Builds the popup only on the first call and shows it under the action bar; later calls reuse
	 * that first build's grids and adapters. If a query fails, popupWindow stays null and the next
	 * click rebuilds it.
	 */
	private void showPopupWindow() {
		if (popupWindow == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.addchannel_pop_layout, null);
			userDragGridView = (DragGridView) view.findViewById(R.id.have_channel_gridview);
			otherDragGridView = (DragGridView) view.findViewById(R.id.no_have_channel_gridview);

			if (numColumns == 0) {
				View myView = inflater.inflate(R.layout.channel_item, view, false);
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				myView.measure(w, h);
				int width = myView.getMeasuredWidth();
				int screenWidth = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
				// Example: with a 1080 px screen and 240 px items this gives 4 columns; at 30 px
				// spacing, 4*240 + 5*30 = 1110 > 1080, so the check below drops it to 3.
				numColumns = screenWidth / width;

				// 使每一个都，若你需要间距，在写你所需要的间距
				int horizontalSpacing = DensityUtil.dip2px(getActivity(), 10);
				// Counts one gap between each pair of columns plus one at each edge, which is
				// numColumns + 1 gaps.
				if (numColumns * width + (numColumns - 1 + 2) * horizontalSpacing > screenWidth) {
					numColumns--;
				}
			}

			userDragGridView.setNumColumns(numColumns);
			otherDragGridView.setNumColumns(numColumns);

			// If either query fails, a toast is shown and the popup is not opened.
			try {
				List<NewsClassify> userList = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
				userAdapter = new DragViewAdapter(getActivity(), userList, true);
				List<NewsClassify> otherList = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", false).and("isshow", "=", "1"));
				otherAdapter = new DragViewAdapter(getActivity(), otherList, false);
			} catch (DbException e) {
				Womedia.getInstance(getActivity()).toast(R.string.db_error);
				return;
			}

			view.findViewById(R.id.pop_add_column).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			DisplayMetrics metrics = Womedia.getInstance(getActivity()).getApp().getMetric();

			// Uses the full screen width, and takes the action bar's height off the screen height
			// because the popup opens below the bar.
			popupWindow = new PopupWindow(view, metrics.widthPixels, metrics.heightPixels - actionbar.getHeight());

		}

		// gridview监听监控
		new DragGridViewOnItemClickListener(getActivity(), userDragGridView, otherDragGridView, userAdapter, otherAdapter);
		// Replaced on every show; it compares the edited subscribed list with the list the strip
		// currently shows.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				final List<NewsClassify> userList = userAdapter.getChannelLst();
				boolean isCompare = arrayListCompare(mNavigationAdapter.getList(), userList);
				if (!isCompare) {// 数据不发生变化则什么也不做
					// The pager returns to channel 0 below, so the remembered item and the strip
					// scroll count restart from 0.
					oldCurrentItem = 0;
					rightScollNum = 0;
					mNavigationAdapter.getList().clear();
					mNewsPagerAdapter.getFragments().clear();
					for (NewsClassify newsClassify : userList) {
						mNavigationAdapter.getList().add(newsClassify);
						if ("2130".equals(newsClassify.getId())) {// 政务
							ZhengwuFragment zhengwuFragment = ZhengwuFragment.newInstance(newsClassify, 4);
							mNewsPagerAdapter.getFragments().add(zhengwuFragment);
						} else if ("2129".equals(newsClassify.getId())) {
							ZhengwuFragment quxianFragment = ZhengwuFragment.newInstance(newsClassify, 3);
							mNewsPagerAdapter.getFragments().add(quxianFragment);
						} else {
							NewsFragment newsFragment = NewsFragment.newInstance(newsClassify);
							mNewsPagerAdapter.getFragments().add(newsFragment);
						}
					}
					mNewsPagerAdapter.notifyDataSetChanged();
					mNavigationAdapter.notifyDataSetChanged();
					news_viewPager.setOffscreenPageLimit(5);

					// 回到第一个频道
					click(0);
					mHorizontalScrollView.scrollTo(0, 0);

					// Rewrites the table off the main thread: it deletes every row, saves
					// subscribed channels with orderId 0, 1, 2 and so on, then saves the rest as
					// unsubscribed. A failure is only printed.
					new Thread() {
						@Override
						public void run() {
							try {
								db.deleteAll(NewsClassify.class);
								int i = 0;
								for (NewsClassify newsClassify : userList) {
									newsClassify.setOrderId(i++);
									newsClassify.setSubscription(true);
								}
								db.saveAll(userList);
								for (NewsClassify newsClassify : otherAdapter.getChannelLst()) {
									newsClassify.setSubscription(false);
								}
								db.saveAll(otherAdapter.getChannelLst());
							} catch (DbException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}

			}
		});

		// Together these settings let a touch outside the popup dismiss it, which runs the
		// listener above.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.anim_add_channel_pop);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(actionbar, 0, 0);
	}

	/**
	 * 比较两个ArrayList是不是相等
	 * 
	 * @param listone
	 * @param listtwo
	 * @return
	 */
	private boolean arrayListCompare(List<?> listone, List<?> listtwo) {

		// 如果两个都未空
		if (listone == null && listtwo == null)
			return true;

		// 有一个为空
		if (listone == null && listtwo != null)
			return false;
		if (listone != null && listtwo == null)
			return false;

		// 长度不等
		if (listone.size() != listtwo.size())
			return false;

		for (int i = 0; i < listone.size(); i++) {
			// Compares position by position, so order matters: [A, B] against [B, A] fails at
			// index 0, which means a reorder counts as a change.
			if (!listone.get(i).equals(listtwo.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the strip by at most one item per call. Moving right, it skips the last item and any
	 * position below showViewNum - 1. Moving left, it scrolls back only when position equals
	 * rightScollNum and is above 0. Example with showViewNum 3: going from 1 to 2 scrolls right,
	 * giving rightScollNum 1; going back to 1 gives 1 - 1 = 0, so it scrolls left.
	 */
	@Override
	public void onPageSelected(int position) {
		if (showViewNum == 0) {
			showViewNum = 3;
		}

		if (convertViewWidth == 0) {// 当个view的宽度
			convertViewWidth = mNavigationAdapter.getConvertViewWidth();
		}
		if (position > oldCurrentItem) {// 向右滑
			if (position == (mNavigationAdapter.getCount() - 1) || position < showViewNum - 1) {

			} else {
				mHorizontalScrollView.smoothScrollBy(convertViewWidth, 0);
				++rightScollNum;
			}
		} else if (position == oldCurrentItem) {// 第一次加载的时候调用
			mHorizontalScrollView.resetFirstTextColor();
			mHorizontalScrollView.setOldPosition(position);
			handler.sendEmptyMessage(1);
		} else {
			if (position == 0 || position - rightScollNum != 0) {

			} else {
				mHorizontalScrollView.smoothScrollBy(-convertViewWidth, 0);
				--rightScollNum;
			}
		}
		mHorizontalScrollView.setCurrentItem(position, first);
		first = 1;
		oldCurrentItem = position;
	}

	/**
	 * Runs the first-load scroll: when the restored item is at or past showViewNum - 1, it scrolls
	 * (oldCurrentItem - showViewNum + 2) widths. Example: item 4 with showViewNum 3 scrolls 3
	 * widths.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (oldCurrentItem >= showViewNum - 1) {
				mHorizontalScrollView.smoothScrollBy((oldCurrentItem - showViewNum + 2) * convertViewWidth, 0);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Strip item click; when the page changes, ViewPager calls onPageSelected, which updates the
	 * strip.
	 */
	@Override
	public void click(int position) {
		news_viewPager.setCurrentItem(position);
	}
}
