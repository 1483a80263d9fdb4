/*
 * Shows the profile screen, with the logged-in user's details or a login prompt, and sends row
 * taps to other screens. onCreateView inflates the layout and binds the annotated fields and the
 * click handler. onViewCreated then sets up image loading and calls initInfo, which needs both the
 * bound views and bitmapUtils. Logging out clears the stored user and calls initInfo again. The
 * clear-cache row asks for confirmation and then deletes the save directory recursively through
 * deleteFolder, deleteSaveFile and deleteDirectory.
 */
package com.ralnoro.bluevideo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.AboutMeActivity;
import com.ralnoro.bluevideo.activity.FeedbackActivity;
import com.ralnoro.bluevideo.activity.LoginActivity;
import com.ralnoro.bluevideo.activity.MyCommentOrCollectionActivity;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.view.RoundImageView;

import java.io.File;

public class PersionNewFragment extends Fragment{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@ViewInject(R.id.login_img)
	private ImageView login_img;
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bitmapUtils must be assigned before initInfo runs, because initInfo's logged-in branch
		// calls display on it to load the avatar.
		bitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
		initInfo();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_persion_new_layout, container, false);
		// Binds every @ViewInject field and the @OnClick handler to this view, so the fields are
		// null until this line runs and initInfo cannot be called earlier.
		ViewUtils.inject(this, view);
		return view;
	}
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.logout_ry)
	private RelativeLayout logout_ry;
	@ViewInject(R.id.persion_head_iv)
	private RoundImageView persion_head_iv;
	@ViewInject(R.id.login_tv)
	private TextView login_tv;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.account_name)
	private TextView account_name;
	/**
	 * Reads the login user from the app object and keeps it in the user field, which onClick later
	 * checks. With a user, it fills in the name, account and avatar, shows those views and the
	 * logout row, and hides the login text. Without one, the visibility is reversed. It can be
	 * called again at any time to redraw the screen after the login state changes.
	 */
	public void initInfo() {
		user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
		if (user != null){
			user_name.setText(user.getNickname());
			account_name.setText("账号："+user.getName());
			login_tv.setVisibility(View.GONE);
			bitmapUtils.display(persion_head_iv, user.getHeaderpic());
			
			login_img.setVisibility(View.VISIBLE);
			logout_ry.setVisibility(View.VISIBLE);
			persion_head_iv.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.VISIBLE);
			account_name.setVisibility(View.VISIBLE);
		} else {
			login_tv.setVisibility(View.VISIBLE);
			login_img.setVisibility(View.GONE);
			logout_ry.setVisibility(View.GONE);
			persion_head_iv.setVisibility(View.GONE);
			user_name.setVisibility(View.GONE);
			account_name.setVisibility(View.GONE);
		}
	}
	private User user;
	/**
	 * Request code for the login screen. Both login launches use it, and the result goes to the
	 * host activity rather than to this fragment.
	 */
	private static final int LOGIN_REQUEST_PERSION = 1010;
	@OnClick({R.id.login_tv, R.id.my_collection_ry,R.id.feedback_ry, R.id.clear_cash_ry, R.id.about_me_ry, R.id.logout_ry})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.login_tv:
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			// Launched through the activity, so onActivityResult for this request code reaches the
			// activity, not this fragment.
			getActivity().startActivityForResult(loginIntent, LOGIN_REQUEST_PERSION);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.my_collection_ry:
			// Opening the collection needs a user id, so without a logged-in user the login screen
			// opens instead, with the same request code.
			if (user != null){
				Intent collectionIntent = new Intent(getActivity(), MyCommentOrCollectionActivity.class);
				collectionIntent.putExtra("userId", user.getUser_id());
				// The collection row sends the stored user id and the value 1 as "type" to the
				// shared comment-or-collection screen.
				collectionIntent.putExtra("type", 1);
				getActivity().startActivity(collectionIntent);
			} else {
				Intent loginIntent2 = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(loginIntent2, LOGIN_REQUEST_PERSION);	
			}
			// The slide-in transition applies to whichever screen the branch above started.
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.feedback_ry:
			Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(feedbackIntent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.clear_cash_ry:
			showDialog();
			break;
		case R.id.about_me_ry:
			Intent aboutIntent = new Intent(getActivity(), AboutMeActivity.class);
			startActivity(aboutIntent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
			/**
			 * 退出登录
			 */
		case R.id.logout_ry:
			// Logout clears the stored User object, saved under the class name key, and the
			// in-memory user. It must do this before initInfo, which then reads null and switches
			// to the logged-out layout.
			Womedia.getInstance(getActivity()).getApp().setObject("com.ralnoro.bluevideo.model.User",null);
			Womedia.getInstance(getActivity()).getApp().setUser(null);
			deleteThreeLogin();
			initInfo();
			break;
			
		default:
			break;
		}
	}
	
	private final void deleteThreeLogin(){
		
	}
	/**
	 * 弹窗
	 */
	private void showDialog(){
		// Only the positive button deletes anything. The negative button's listener does nothing,
		// so the dialog just closes.
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity()) 
			.setTitle(R.string.confirm_clear_cash) 
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
				/**
				 * 删除缓存
				 */
				public void onClick(DialogInterface dialog, int whichButton) { 
					// The boolean result of the deletion is dropped, and the user gets no success
					// or failure message.
					deleteFolder(WomediaConstants.SAVE_DIR);
				} 
			}) 
			.setNegativeButton(R.string.cancel , new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					
				} 
			});
		b.create().show();
	}
	
	
	
	/**
	 * Chooses the delete routine by path type: a missing path returns false, a file goes to
	 * deleteSaveFile, and a directory goes to deleteDirectory.
	 */
	private boolean deleteFolder(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) { // 不存在返回 false
            return flag;
        } else {
            // 判断是否为文件
            if (file.isFile()) { // 为文件时调用删除文件方法
                return deleteSaveFile(sPath);
            } else { // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    /** * 删除单个文件 * @param sPath 被删除文件的文件名 * @return 单个文件删除成功返回true，否则返回false */
    private boolean deleteSaveFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            // flag becomes true after delete is called on an existing file, without checking the
            // boolean that delete returns.
            file.delete();
            flag = true;
        }
        return flag;
    }

    /** * 删除目录（文件夹）以及目录下的文件 * @param sPath 被删除目录的文件路径 * @return 目录删除成功返回true，否则返回false */
    private boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // Adds a trailing separator, so "/x/cache" becomes "/x/cache/". File resolves both to
            // the same directory.
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles returns null if the directory cannot be read. The loop is then skipped and the
        // code goes straight to deleting the directory itself.
        if (files != null){
        	// Depth-first: files are deleted directly and subdirectories recursively. The first
        	// failure stops the loop, so later entries stay in place.
        	for (int i = 0; i < files.length; i++) {
                // 删除子文件
                if (files[i].isFile()) {
                    flag = deleteSaveFile(files[i].getAbsolutePath());
                    if (!flag) break;
                } // 删除子目录
                else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) break;
                }
            }
        }
        
        // A failed child leaves the directory non-empty, so the method returns false without
        // trying to delete it.
        if (!flag) return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}
