package com.ralnoro.bluevideo.activity;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.fragment.CommentFragment;

/**
 * The comments of one item (extra "id"): CommentFragment under the title bar.
 */
@ContentView(R.layout.activity_comment_list_layout)
public class CommentListActivity extends ActionBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        showBackBar(getString(R.string.comment_list_title));
        // After a recreation the FragmentManager brings the fragment back with its arguments.
        if (savedInstanceState == null) {
            CommentFragment commentFragment = new CommentFragment();
            Bundle args = new Bundle();
            args.putString("id", getIntent().getStringExtra("id"));
            commentFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.comment_list_container, commentFragment).commit();
        }
    }

}
