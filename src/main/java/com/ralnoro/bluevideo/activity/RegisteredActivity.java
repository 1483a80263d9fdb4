/*
 * Registration form. Tapping complete_tv checks four text fields in order and, only if all checks
 * pass, POSTs form fields to the register endpoint. A progress dialog is shown while the request
 * runs. When the reply's error field is 1, the activity returns RESULT_OK with the values passed
 * to register as extras and closes; otherwise the server's message is toasted. The back icon
 * closes the form without setting a result.
 */
package com.ralnoro.bluevideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_registered_layout)
public class RegisteredActivity extends ActionBarBaseActivity implements View.OnClickListener{
	@ViewInject(R.id.complete_tv)
	private TextView complete_tv;
	@ViewInject(R.id.nickname_et)
	private EditText nickname_et;
	@ViewInject(R.id.emaill_et)
	private EditText emaill_et;
	@ViewInject(R.id.name_et)
	private EditText name_et;
	@ViewInject(R.id.password_et)
	private EditText password_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields marked @ViewInject are null before this call, so the listener setup must follow
		// it.
		ViewUtils.inject(this);

		settingActionBar();

	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(this);
		// This activity is the click listener for all three views; onClick tells them apart by
		// view id and handles R.id.left_image and R.id.complete_tv.
		complete_tv.setOnClickListener(this);

		// With the right icon hidden, complete_tv is the only way to start registration.
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);
		right.setOnClickListener(this);

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.registered_str);

	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			break;
		case R.id.complete_tv :
			//第一步先判断非空
			String nickname = nickname_et.getText().toString().trim();
			// Each failed check shows its own toast and breaks out of the switch, so only the
			// first problem is reported and no request is sent.
			if(TextUtils.isEmpty(nickname)){
				Womedia.getInstance(this).toast(R.string.nickname_null_alert);
				break;
			}
			
			String emaill = emaill_et.getText().toString().trim();
			if(TextUtils.isEmpty(emaill)){
				Womedia.getInstance(this).toast(R.string.email_null_alert);
				break;
			}
			
			String name = name_et.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				Womedia.getInstance(this).toast(R.string.name_null_alert);
				break;
			}
			
			String password = password_et.getText().toString().trim();
			if(TextUtils.isEmpty(password)){
				Womedia.getInstance(this).toast(R.string.password_null_alert);
				break;
			}
			
			if(!emaill.equals(password)){
				Womedia.getInstance(this).toast(R.string.password_error_alert);
				break;
			}
			
			register(nickname,password);
			break;

		}
		
	}

	private void register(final String emaill, final String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("c", "api");
		params.put("m", "userregister");
		
		// The query selects c=api and m=userregister; the form fields travel in the POST body.
		String url = Womedia.getInstance(this).getApp().getUrl("https://register.app.example/index.php", params);
		
		RequestParams requestParams = new RequestParams();
		// The body is built from the current field contents, trimmed the same way as in onClick.
		requestParams.addBodyParameter("username", nickname_et.getText().toString().trim());
		requestParams.addBodyParameter("password", emaill_et.getText().toString().trim());
		requestParams.addBodyParameter("nickname", name_et.getText().toString().trim());
		
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, requestParams,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(RegisteredActivity.this).toast(R.string.http_error);
				progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				// The dialog is created on first use and reused afterwards, so a repeated attempt
				// only updates its message and shows it again.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(RegisteredActivity.this, null, "正在注册...");
				} else {
					progressDialog.setMessage("正在注册...");
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jso = new JSONObject(responseInfo.result);
					int error = jso.getInt("error");
					// getString throws when message is absent, so a reply without it goes to the
					// json_error toast even if error is 1.
					String data = jso.getString("message");
					
					// In this reply an error value of 1 means success; any other value shows the
					// server's message as a toast.
					if(error == 1){
						// The launching intent is reused as the result, so the caller gets its own
						// original extras back alongside the two added here.
						Intent intent = getIntent();
						intent.putExtra("emaill", emaill);
						intent.putExtra("password", password);
						setResult(Activity.RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
					}else{
						Womedia.getInstance(RegisteredActivity.this).toast(data);
					}
				} catch (Exception e) {
					Womedia.getInstance(RegisteredActivity.this).toast(R.string.json_error);
				} finally {
					// Dismisses the dialog after every response that reaches onSuccess, whether
					// parsing worked or not; it relies on onStart having created the dialog.
					progressDialog.dismiss();
				}
			};
			
		});
		
		
	}

	
	
}
