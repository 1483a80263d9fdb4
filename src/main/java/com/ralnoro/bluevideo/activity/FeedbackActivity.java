/*
 * Collects a contact detail and feedback text, rejects either one if blank, and sends both as
 * parameters of a GET request. The JSON reply's error field decides the outcome. A value of 0
 * shows a thank-you toast and closes the screen. Any other value shows the reply's data string and
 * keeps the form open.
 */
package com.ralnoro.bluevideo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback_layout)
public class FeedbackActivity extends ActionBarBaseActivity {

	@ViewInject(R.id.contact_information_ed)
	private EditText contact_information_ed;
	@ViewInject(R.id.content_ed)

	private EditText content_ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the injected EditText fields and the @OnClick handler, both of which onClick
		// relies on.
		ViewUtils.inject(this);

		settingActionBar();

	}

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

		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.feedback);
	}

	/**
	 * Bound by ViewUtils.inject; only the submit_tv view is routed here.
	 */
	@OnClick(value = {R.id.submit_tv})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_tv:
			// Trimming makes input that is only whitespace count as empty. The contact detail is
			// checked first, so the user sees at most one toast per tap.
			String contact_information = contact_information_ed.getText().toString()
			.trim();
			String content = content_ed.getText().toString().trim();
			if (TextUtils.isEmpty(contact_information)) {
				Womedia.getInstance(FeedbackActivity.this).toast(R.string.contact_type_alert);
				return;
			}
			if (TextUtils.isEmpty(content)) {
				Womedia.getInstance(FeedbackActivity.this).toast(R.string.content_null_alert);
				return;
			}
			submit(contact_information, content);

			break;
		default:
			break;
		}
	}

	/**
	 * 提交意见反馈
	 * 
	 * @param contact
	 *            联系方式
	 * @param content
	 *            内容
	 */
	private void submit(String contact, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("tel", contact);
		params.put("con", content);
		params.put("db", "jamus");
		// The typed text reaches the server only through the params map given to getUrl.
		String url = Womedia.getInstance(this).getApp()
				.getUrl("http://media.example/api/a/feedback.ashx", params);

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// getInt throws when "error" is missing or not an integer, and that
							// case ends in the json_error toast.
							JSONObject jso = new JSONObject(responseInfo.result);
							int error = jso.getInt("error");
							if (error == 0) {
								Womedia.getInstance(FeedbackActivity.this).toast(R.string.feedback_thanks);
								finish();
								overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
							} else {
								// A nonzero error is expected to carry a readable message in
								// "data"; if it does not, getString throws and the json_error
								// toast is shown instead.
								String data = jso.getString("data");
								Womedia.getInstance(FeedbackActivity.this).toast(data);
							}
						} catch (Exception e) {
							Womedia.getInstance(FeedbackActivity.this).toast(R.string.json_error);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The activity stays open with the fields intact, so the user can tap
						// submit again.
						Womedia.getInstance(FeedbackActivity.this).toast(R.string.http_error);
					}
				});

	}



}
