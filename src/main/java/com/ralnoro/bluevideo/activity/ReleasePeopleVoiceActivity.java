/*
 * Collects a submission form (phone, contact person, description, a chosen category and any number
 * of picked photos) and posts it as one multipart request. The action bar's submit button checks
 * the fields in a fixed order and only then calls submit. The category row opens a bottom popup
 * that writes the chosen label into states_tv, and submit sends that text unchanged. Photos come
 * back from the photo selector through onActivityResult, which prepends them to imageList and adds
 * one thumbnail per photo to image_ly. imageList is what submit uploads, so deleting a thumbnail
 * also removes its photo there.
 */
package com.ralnoro.bluevideo.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.DensityUtil;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_release_peoplevoice_layout)
public class ReleasePeopleVoiceActivity extends ActionBarBaseActivity {

	/**
	 * Request code passed to the photo selector and matched in onActivityResult.
	 */
	private static final int SELECT_PHOTO_REQUEST = 1008;
	@ViewInject(R.id.states_tv)
	private TextView states_tv;
	@ViewInject(R.id.content_et)
	private EditText content_et;
	@ViewInject(R.id.contact_person_et)
	private EditText contact_person_et;
	@ViewInject(R.id.telephon_et)
	private EditText telephon_et;
	@ViewInject(R.id.add_image)
	private ImageView add_image;
	@ViewInject(R.id.image_ly)
	private LinearLayout image_ly;

	private PopupWindow statesPopupWindow;
	/**
	 * Photos to upload, newest first; it stays null until the first selection returns, and submit
	 * then sends no files.
	 */
	private ArrayList<PhotoModel> imageList = null;
	/**
	 * Maps the id given to each thumbnail ImageView to its photo, so a delete tap can find which
	 * imageList entry to drop.
	 */
	private Map<Integer, PhotoModel> imageMap = null;
	/**
	 * Number of thumbnails added so far; together with total it derives each new thumbnail's id,
	 * e.g. a first batch of 3 sets total to 3 and gives ids 2, 1, 0 as position goes 0, 1, 2.
	 */
	private int position = 0;
	/**
	 * Running count of photos returned across all selections; deleting a thumbnail never lowers
	 * it.
	 */
	private int total = 0;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
		// Fetched once here and reused for the popup and the thumbnails; showStatesPopupWindow
		// fetches it again if it is null.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置Actionbar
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
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.submit_icon);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in order: phone, contact, content, then content length. The
				// first failure shows its toast and stops, so nothing is sent.
				String tel = telephon_et.getText().toString().trim();
				if (TextUtils.isEmpty(tel)) {
					Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(
							R.string.contact_phone_null_alert);
				} else {
					String person = contact_person_et.getText().toString()
							.trim();
					if (TextUtils.isEmpty(person)) {
						Womedia.getInstance(ReleasePeopleVoiceActivity.this)
								.toast(R.string.contact_null_alert);
					} else {
						String content = content_et.getText().toString().trim();
						if (TextUtils.isEmpty(content)) {
							Womedia.getInstance(ReleasePeopleVoiceActivity.this)
									.toast(
											R.string.content_people_voice_null_alert);
						} else {

							// Trimmed content under 14 characters is rejected; 13 characters gets
							// the "less" toast, 14 goes through.
							if (content.length() < 14) {
								Womedia.getInstance(
										ReleasePeopleVoiceActivity.this)
										.toast(
												R.string.content_people_voice_less_alert);

							} else {
								// The category is whatever label states_tv currently shows, either
								// set by the popup or left as the layout's default text.
								String states = states_tv.getText().toString();
								submit(tel, person, content, states);
							}
						}
					}
				}
			}
		});
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.tab_people_voice);
	}

	@OnClick({ R.id.states_rly, R.id.add_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.states_rly:
			showStatesPopupWindow();
			break;
		case R.id.add_image:
			// The selector's result comes back to onActivityResult under SELECT_PHOTO_REQUEST.
			CommonUtils.launchActivityForResult(
					ReleasePeopleVoiceActivity.this,
					PhotoSelectorActivity.class, SELECT_PHOTO_REQUEST);
			break;
		}
	}

	/**
	 * 显示类型选择弹窗
	 */
	private void showStatesPopupWindow() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		// The popup is built only on the first call; later calls reapply the settings below and
		// show the same instance.
		if (statesPopupWindow == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			}
			View view = inflater.inflate(
					R.layout.release_people_voice_pop_states_layout, null);
			view.findViewById(R.id.help_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							states_tv.setText(R.string.help);
							statesPopupWindow.dismiss();
						}
					});
			view.findViewById(R.id.baoliao_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							states_tv.setText(R.string.tip_off);
							statesPopupWindow.dismiss();
						}
					});
			view.findViewById(R.id.xiansuo_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							states_tv.setText(R.string.clue);
							statesPopupWindow.dismiss();
						}
					});
			view.findViewById(R.id.cancle_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							statesPopupWindow.dismiss();
						}
					});

			// Measuring with UNSPECIFIED specs gives the content's natural height before it is
			// attached, so the popup spans the screen width and is exactly as tall as its content.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			statesPopupWindow = new PopupWindow(view, screenWidth,
					view.getMeasuredHeight());
		}
		statesPopupWindow.setAnimationStyle(R.style.anim_release_peoplevoice_pop);
		statesPopupWindow.setFocusable(true);
		statesPopupWindow.setOutsideTouchable(false);
		statesPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored to the bottom centre of the view with id main.
		statesPopupWindow.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 提交数据
	 */
	private void submit(String tel, String person, String content, String states) {
		// Because File values are added below, xUtils sends the body as multipart.
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "add");
		// user_id is sent only when a user is stored; otherwise the field is left out.
		User user = Womedia.getInstance(this).getApp().getLoginUser();
		if (user != null) {
			params.addBodyParameter("user_id", user.getUser_id());
		}
		if (imageList != null) {
			int i = 0;
			for (PhotoModel photoModel : imageList) {
				// Files are named fn0, fn1, … in imageList order, so fn0 is the most recently
				// picked photo.
				params.addBodyParameter("fn" + i, new File(photoModel
						.getOriginalPath()));
				i++;
			}
		}
		params.addBodyParameter("des", content);
		params.addBodyParameter("name", person);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("cart", states);
		params.addBodyParameter("check", "1");
		params.addBodyParameter("db", "jamus");
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST,
				"https://media.example/api/a/baoliao.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The response must be JSON with an integer "error" and a string
							// "data". If "data" is missing, getString throws and the catch shows
							// the JSON-error toast even when error is 0.
							JSONObject jso = new JSONObject(
									responseInfo.result);
							int error = jso.getInt("error");
							jso.getString("data");
							if (error == 0) {
								Womedia.getInstance(
										ReleasePeopleVoiceActivity.this)
										.toast(R.string.baoliao_suc);
								// RESULT_OK tells the calling activity that the submission went
								// through.
								setResult(RESULT_OK);
								finish();
								overridePendingTransition(R.anim.no_change,
										R.anim.out_to_right);
							} else {
								Womedia.getInstance(
										ReleasePeopleVoiceActivity.this)
										.toast(R.string.upload_failed);
							}
						} catch (Exception e) {
							Womedia.getInstance(
									ReleasePeopleVoiceActivity.this).toast(
									R.string.json_error);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Womedia.getInstance(ReleasePeopleVoiceActivity.this)
								.toast(R.string.http_error);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case SELECT_PHOTO_REQUEST:
			// A cancelled selection or one without extras is ignored.
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				@SuppressWarnings("unchecked")
				List<PhotoModel> photos = (List<PhotoModel>) data
						.getExtras().getSerializable("photos");
				if (imageList == null) {
					imageList = new ArrayList<PhotoModel>();
				}
				if (imageMap == null) {
					imageMap = new HashMap<Integer, PhotoModel>();
				}
				// total is raised before the loop so this batch's ids count down from total - 1.
				total += photos.size();
				if (photos.size()>0) {
					// Child 0 is skipped because new thumbnails are always inserted after it.
					// Every existing thumbnail's id, and its imageMap key, is shifted up by the batch size.
					Map<Integer, PhotoModel> shifted = new HashMap<Integer, PhotoModel>();
					for (int i = 1; i < image_ly.getChildCount(); i++) {
						ImageView imageView = (ImageView) ((FrameLayout) image_ly
								.getChildAt(i)).getChildAt(0);
						shifted.put(imageView.getId() + photos.size(), imageMap.get(imageView.getId()));
						imageView.setId(imageView.getId() + photos.size());
					}
					imageMap = shifted;
				}
				for (PhotoModel photo : photos) {
					View v = inflater.inflate(R.layout.selected_image_layout, image_ly, false);
					// Each thumbnail takes the current laid-out size of add_image.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							add_image.getWidth(), add_image.getHeight());
					v.setLayoutParams(layoutParams);
					ImageView imageView = (ImageView) v
							.findViewById(R.id.selected_image);
					// The photo is prepended so imageList order matches the views, which are
					// inserted at index 1 (newest first).
					imageList.add(0, photo);
					imageMap.put(total - position - 1, photo);
					imageView.setPadding(0, DensityUtil.dip2px(this, 10), 0, 0);
					FrameLayout.LayoutParams layps = (FrameLayout.LayoutParams) imageView
							.getLayoutParams();
					layps.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
					imageView.setId(total - position - 1);
					// A tap flips each thumbnail's delete badge individually: visible ones are
					// hidden and hidden ones shown.
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int count = image_ly.getChildCount();
							for (int i = 1; i < count; i++) {
								FrameLayout selectedFly = (FrameLayout) image_ly
										.getChildAt(i);
								ImageView del = (ImageView) selectedFly
										.getChildAt(1);
								if (del.getVisibility() == View.VISIBLE) {
									selectedFly
											.findViewById(R.id.del_iamge)
											.setVisibility(View.GONE);
								}else {
									selectedFly.findViewById(R.id.del_iamge)
									.setVisibility(View.VISIBLE);
								}
							}
						}
					});
					// A long press shows every delete badge; returning true consumes the event so
					// no click follows.
					imageView
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									int count = image_ly.getChildCount();
									for (int i = 1; i < count; i++) {
										image_ly
												.getChildAt(i)
												.findViewById(R.id.del_iamge)
												.setVisibility(View.VISIBLE);
									}
									return true;
								}
							});
					ImageView delImageView = (ImageView) v
							.findViewById(R.id.del_iamge);
					// Delete badges start hidden and appear only through the tap or long-press
					// handlers.
					delImageView.setVisibility(View.GONE);
					delImageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The badge's parent is the thumbnail FrameLayout, and its
									// child 0 is the image whose id keys imageMap. Removing that
									// photo from imageList keeps it out of the upload. The
									// imageMap entry and total are left unchanged.
									FrameLayout selectedFly = (FrameLayout) v
											.getParent();
									imageList.remove(imageMap.get(selectedFly
											.getChildAt(0).getId()));
									image_ly.removeView(selectedFly);
								}
							});
					position++;
					// A new BitmapUtils is created for each photo, caching under SAVE_DIR; display
					// loads the local file into the thumbnail asynchronously.
					bitmapUtils = new BitmapUtils(this,
							WomediaConstants.SAVE_DIR);
					bitmapUtils.display(imageView, photo.getOriginalPath());
					// Insertion at index 1 keeps child 0 first and puts the newest thumbnail right
					// after it.
					image_ly.addView(v, 1);
				}
			}
			break;

		default:
			break;
		}
	}

}
