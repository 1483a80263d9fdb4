/*
 * Shows one image full screen: a WomediaPhotoPreview becomes the whole content view. It loads the
 * "url" intent extra only when that extra is non-null and non-empty; otherwise the preview is
 * shown without an image.
 */
package com.ralnoro.bluevideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnoro.bluevideo.view.WomediaPhotoPreview;

public class ImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WomediaPhotoPreview photoPreview = new WomediaPhotoPreview(this);
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)){
			photoPreview.loadImage(url);
		}
		setContentView(photoPreview);
	}
}
