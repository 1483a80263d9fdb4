package com.ralnoro.bluevideo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;

/**
 * Base of the screens with the app's title bar: back button (left, id left_image), title
 * (actionBarTitle) and an action button (right, id right_image). The bar is made in onCreate, before
 * the subclass's ViewUtils.inject sets its @ContentView; setContentView then puts the bar above
 * the subclass's layout in a vertical LinearLayout, so the theme needs no action bar.
 */
public class ActionBarBaseActivity extends FragmentActivity {

    protected ImageView left;
    protected ImageView right;
    protected TextView actionBarTitle;
    /** For the subclasses' own "please wait" dialogs; created by them when first needed. */
    protected ProgressDialog progressDialog = null;

    private View actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureActionBar();
    }

    private void ensureActionBar() {
        if (actionBarView != null) {
            return;
        }
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar_base_layout, null, false);
        left = (ImageView) actionBarView.findViewById(R.id.left_image);
        right = (ImageView) actionBarView.findViewById(R.id.right_image);
        actionBarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        // Back by default; the subclasses set their own listeners.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
    }

    /** The bar of a plain screen: back on the left, the title, nothing on the right. */
    protected void showBackBar(CharSequence title) {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        right.setVisibility(View.GONE);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(title);
    }

    /** A vertical root holding the bar and, below it, the frame that takes the subclass's layout. */
    private FrameLayout newRootWithBar() {
        ensureActionBar();
        if (actionBarView.getParent() != null) {
            ((ViewGroup) actionBarView.getParent()).removeView(actionBarView);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(actionBarView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        return content;
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout content = newRootWithBar();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        newRootWithBar().addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        newRootWithBar().addView(view, params);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
