/*
 * Inflates a placeholder layout and immediately starts ZhongchouActivity for a result through the
 * host activity.
 */
package com.ralnoro.bluevideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.activity.ZhongchouActivity;

public class ZhongChouFragment extends Fragment{
	
	private static final int REQUEST_CODE_FOR_ZHONG_CHOU = 1016;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhong_chou_layout, null);
        ViewUtils.inject(this, view);
        final Intent intent = new Intent(getActivity(), ZhongchouActivity.class);
		// Runs on every view creation, so the activity is started again each time this fragment's
		// view is rebuilt. The result goes to the host activity, not this fragment.
		getActivity().startActivityForResult(intent, REQUEST_CODE_FOR_ZHONG_CHOU);
        return view;
    }

}
